/*
 * Robolectric tests of the settings screen, each starting from a fresh install. The tests bind
 * Sina and Tencent accounts and check AppConfig, the screen's views and the server's copy of the
 * profile. They edit the profile, feeding camera, gallery and crop results back through asked and
 * answer, and they clear the caches and open the store listing from the sidebar. asked drains
 * Robolectric's queue of started activities, so each answer reaches the request the screen made
 * most recently, and a request already drained is never seen again.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.User360User;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Before
	public void setUp() throws Exception {
		// Nothing is bound at the start of any test, so every bound state comes from the test's
		// own clicks.
		People.freshInstall();
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The request for a result the screen started last (Robolectric's queue also holds every plain start). */
	static IntentForResult asked(Activity act) {
		IntentForResult last = null;
		// Drains the whole queue and keeps the last entry; plain starts carry a negative request
		// code and are skipped, and the result is null when nothing was asked.
		for (IntentForResult r; (r = shadowOf(act).getNextStartedActivityForResult()) != null;)
			if (r.requestCode >= 0)
				last = r;
		return last;
	}

	/** Another app (camera, gallery, crop) answers the screen's last request. */
	static Intent answer(Activity act, Intent data) {
		IntentForResult r = asked(act);
		// Answers with RESULT_OK; if no request is pending, r is null and this throws
		// NullPointerException.
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, data);
		// Returns the request's Intent so callers can check what the screen asked for.
		return r.intent;
	}

	/** The media provider, which turns the camera's output file into a content Uri for an app of this target SDK. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
			return out;
		}

		/**
		 * Returns true so the provider counts as loaded; the remaining methods return null or 0,
		 * so queries, inserts, deletes and updates do nothing.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void bindingSinaBindsOnTheServerShowsTheProfileAndSavesIt() {
		// Built directly with nothing bound yet, so the screen starts in its unbound state.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent(Loop.app(), SettingActivity.class)).setup().get();
		// Before binding, the profile section is hidden and the Sina label offers to bind.
		assertEquals(View.GONE, setting.findViewById(R.id.self_info_setting_layout).getVisibility());
		assertEquals(setting.getString(R.string.setting_bind_weibo), text(setting, R.id.setting_show_weibo_text));

		setting.findViewById(R.id.setting_bind_weibo_tv).performClick();
		// Sina's own profile cannot be reached from here: its error may show after the save's success
		Loop.until("bound, loaded and saved", () -> ShadowToast.showedToast(setting.getString(R.string.setting_success)));
		AppConfig ac = AppConfig.getInstance();
		// A Sina bind as the first account makes 1 the main bind type; the Tencent test expects 2.
		assertEquals(1, ac.getUserMainBindedType());
		// Once bound, the screen sets result code 100001 for whatever started it.
		assertEquals(100001, shadowOf(setting).getResultCode());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.self_info_setting_layout).getVisibility());
		assertEquals(setting.getString(R.string.setting_already_bind_weibo), text(setting, R.id.setting_show_weibo_text));
		// the main account cannot be unbound here
		assertEquals(View.GONE, setting.findViewById(R.id.setting_bind_weibo_tv).getVisibility());
		// Settling first means the name read from AppConfig is the one the save wrote, and it must
		// equal the server's userName for the same id.
		People.settled();
		assertEquals(ac.getUserName(setting), NetApiHelper.viewUserInfo(ac.getUserId()).userName);
	}

	@Test
	public void editsTheProfileWithACroppedHeadAndSavesItToTheServer() throws Exception {
		// Starts bound, because the profile fields are shown only after a bind.
		SettingActivity setting = People.bindInSettings();
		((EditText) setting.findViewById(R.id.setting_nick_name_et)).setText("小周");
		((EditText) setting.findViewById(R.id.setting_sign_et)).setText("走遍西湖");
		setting.findViewById(R.id.setting_gender_woman).performClick();
		// Turns on earphone mode, which is checked after the save through AppConfig and the
		// speakerphone.
		setting.findViewById(R.id.setting_tele_mode_ctv).performClick();
		setting.findViewById(R.id.setting_picture_image).performClick();
		// Picks the third background image in the dialog; the server later holds backgroundPano
		// "2" for it.
		ShadowDialog.getLatestDialog().findViewById(R.id.set_user_bg_image3).performClick();

		// Registered under the "media" authority before the camera item is chosen, since the
		// camera path asks that provider for a content Uri.
		Robolectric.setupContentProvider(Media.class, "media");
		// Menu item ids are passed straight to the handler; no context menu is actually opened.
		setting.onContextItemSelected(new RoboMenuItem(R.id.setting_head_image_menu_from_camera));
		// The capture is answered with no data, because the photo is expected in the cache file
		// checked on the next line.
		assertEquals("android.media.action.IMAGE_CAPTURE", answer(setting, null).getAction());
		File photo = new File(FileCache.getInstance().getCacheFileValue(SettingActivity.take_picture_cache_file_name));
		assertEquals(Uri.fromFile(photo), asked(setting).intent.getData()); // the crop, left unanswered: the gallery is used instead

		// The crop request for the camera photo was already drained by asked, so the next answer
		// reaches the gallery pick.
		setting.onContextItemSelected(new RoboMenuItem(R.id.setting_head_image_menu_from_gallery));
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Answering the pick with a content Uri makes the screen ask for a crop of that same Uri.
		assertEquals(Intent.ACTION_PICK, answer(setting, new Intent().setData(picked)).getAction());
		// A 90×90 bitmap returned in the crop's "data" extra; the thumbnail's width of 90 shows
		// that the cropped image was used.
		Bitmap cropped = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		Intent crop = answer(setting, new Intent().putExtra("data", cropped));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		assertEquals(90, ((BitmapDrawable) ((ImageView) setting.findViewById(R.id.setting_thumb_image)).getDrawable()).getBitmap().getWidth());

		// The title bar's right button saves, and the screen finishes only after the save
		// completes.
		setting.findViewById(R.id.title_right_bt).performClick();
		Loop.until("saved and closed", () -> setting.isFinishing());
		User360User me = NetApiHelper.viewUserInfo(AppConfig.getInstance().getUserId());
		assertEquals("小周", me.userName);
		assertEquals("走遍西湖", me.userDescription);
		// Picking the woman option is sent as userSex "0".
		assertEquals("0", me.userSex);
		assertEquals("2", me.backgroundPano);
		assertFalse(me.userThumbImage.isEmpty());
		assertTrue(AppConfig.getInstance().getEnableEarphoneMode());
		// With earphone mode on, the speakerphone reads as off.
		assertFalse(((AudioManager) setting.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
	}

	@Test
	public void tencentBindsAsTheMainAccountSinaBindsBesideItAndOnlySinaUnbinds() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent(Loop.app(), SettingActivity.class)).setup().get();
		setting.findViewById(R.id.setting_bind_tencent_weibo_tv).performClick();
		// A one-element array lets the polling lambda hand back the request it found.
		IntentForResult[] asked = new IntentForResult[1];
		// Polls until a request with a non-negative code appears, which is the Tencent sign-in.
		Loop.until("the Tencent sign-in screen", () -> (asked[0] = asked(setting)) != null);
		// a sign-in that hands back the token unverified: the exchange is refused and nothing is bound
		shadowOf(setting).receiveResult(asked[0].intent, OAuthV1AuthorizeWebView.RESULT_AUTHORIZED, new Intent().putExtras(asked[0].intent));
		Loop.until("the refusal shown", () -> setting.getString(R.string.net_operate_not_done).equals(Panoramas.toast()));
		// The refused exchange leaves Tencent unbound.
		assertFalse(AppConfig.getInstance().isTencentBind(setting));

		setting.findViewById(R.id.setting_bind_tencent_weibo_tv).performClick();
		Loop.until("the Tencent sign-in screen again", () -> (asked[0] = asked(setting)) != null);
		// The request code must be RequestTencent_Authorize for the result to reach the Tencent
		// handler.
		assertEquals(TencentWeiboAction.RequestTencent_Authorize, asked[0].requestCode);
		// This time the sign-in screen actually runs, and its own result code and Intent are
		// passed back, not a copy of the request's extras.
		OAuthV1AuthorizeWebView signIn = Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, asked[0].intent).setup().get();
		shadowOf(setting).receiveResult(asked[0].intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		Loop.until("bound, loaded and saved", () -> setting.getString(R.string.setting_success).equals(Panoramas.toast()));
		People.settled();
		AppConfig ac = AppConfig.getInstance();
		String me = ac.getUserId();
		// 2 marks Tencent as the main account.
		assertEquals(2, ac.getUserMainBindedType());
		// Once Tencent is the main account its bind control is hidden, so it cannot be unbound
		// from this screen.
		assertEquals(View.GONE, setting.findViewById(R.id.setting_bind_tencent_weibo_tv).getVisibility());
		// the Tencent profile was sent to the new server user
		assertTrue(NetApiHelper.viewUserInfo(me).userName.startsWith("tencent_"));

		setting.findViewById(R.id.setting_bind_weibo_tv).performClick();
		// Waits for both the flag and the button's switch to the release-bind text, since the
		// label updates after the bind completes.
		Loop.until("Sina bound beside it", () -> ac.isSinaWeiboBinded() && setting.getString(R.string.setting_release_bind).equals(text(setting, R.id.setting_bind_weibo_tv)));
		People.settled();
		// Binding Sina beside Tencent keeps the same server user id.
		assertEquals(me, ac.getUserId());
		// A second click on the same control unbinds, and the asserts that follow expect it to
		// take effect at once.
		setting.findViewById(R.id.setting_bind_weibo_tv).performClick();
		assertFalse(ac.isSinaWeiboBinded());
		assertEquals(setting.getString(R.string.setting_bind_weibo), text(setting, R.id.setting_show_weibo_text));
		// The main type stays 2: unbinding the secondary account leaves the main one in place.
		assertEquals(2, ac.getUserMainBindedType());
	}

	@Test
	public void fromTheSidebarClearsTheCachesAndOpensRateUs() {
		// Built directly, because setUp has already run the fresh install's launch.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Loop.app(), MainActivity.class)).setup().get();
		((ListView) main.findViewById(R.id.sidebar_listview)).performItemClick(null, 3, 3);
		SettingActivity setting = Loop.next(main, SettingActivity.class);
		FileCache cache = FileCache.getInstance();
		String url = NetApiHelper.getPanoPreviewImageUrl("101");
		// A preview is fetched into the file cache first, so the clear has a real file to remove.
		assertTrue(cache.loadWebFile(url, AppConfig.getInstance().getExpired_time(url)).isFile());

		setting.findViewById(R.id.setting_clear_memory).performClick();
		// The result toast begins with the prefix string, and the rest of its text is appended
		// after it.
		assertTrue(Panoramas.toast().startsWith(setting.getString(R.string.setting_clear_memory_result_prefix)));
		// The cached preview no longer exists at its cache path.
		assertFalse(new File(cache.getCacheFileValue(url)).exists());

		setting.findViewById(R.id.setting_contact_us).performClick(); // the feedback stand-in only logs
		setting.findViewById(R.id.setting_rate_us).performClick();
		Intent rate = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The market Uri names the app's own package.
		assertEquals("market://details?id=com.renralin.visiospace", rate.getDataString());
	}
}
