/*
 * Keeps the user's account and settings in one private preferences file behind a singleton that
 * createInstance builds from the application context. The getters read the preferences on every
 * call, and the setters commit at once, so nothing is cached in the object. Binding state is
 * derived from stored values: a non-empty Sina token, a non-empty serialized Tencent OAuth, and a
 * main bind type that is not 0. The static dialog and posting helpers call getInstance, so they
 * need createInstance to have run first. Tencent posts fetch the picture through FileCache on a
 * background thread before sending it.
 */
package com.renralin.visiospace.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Settings and account of the app user, kept in shared preferences: the server user id and
 * profile, the bound Sina/Tencent weibo accounts, and the cache and playback settings.
 * createInstance may run off the main thread; every getter reads the preferences directly.
 */
public class AppConfig {
	/**
	 * These are not assigned in this class and stay 0 until other code sets them;
	 * getPreviewWidthLimit returns 0 until then.
	 */
	public static int Screen_Width_Pixel;
	public static int Screen_Height_Pixel;
	public static float Screen_Density;

	/**
	 * The file name and the keys below are what the stored data is found by; renaming one makes
	 * its existing values unreachable.
	 */
	private static final String PREFS_NAME = "visio_config";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_SIGN = "user_sign";
	private static final String KEY_USER_GENDER = "user_gender";
	private static final String KEY_USER_BG_INDEX = "user_bg_index";
	private static final String KEY_MAIN_BINDED_TYPE = "user_main_binded_type";
	private static final String KEY_WEIBO_TOKEN = "save_weibo_taken_key";
	private static final String KEY_WEIBO_EXPIRES_IN = "save_weibo_expired_in_key";
	private static final String KEY_WEIBO_UID = "weibo_uid";
	private static final String KEY_TENCENT_OAUTH = "tencent_oauth";
	private static final String KEY_TENCENT_HEAD_URL = "tencent_head_url";
	private static final String KEY_EARPHONE_MODE = "earphone_mode";

	private static final String TENCENT_APP_KEY = "YOUR_TENCENT_APP_KEY";
	private static final String TENCENT_APP_SECRET = "YOUR_TENCENT_APP_SECRET";

	/** Backgrounds a user can pick, by index 0-3 (SettingActivity's set_user_bg_image1..4). */
	private static final int[] USER_BG_IDS = { R.drawable.gugong, R.drawable.tiantan, R.drawable.yiheyuan,
			R.drawable.yuanmingyuan };

	/** Picture posted with the "bound through the app" status. */
	private static final String BIND_WEIBO_PIC_URL = "http://app.panotour.example/img/app_logo.png";

	/**
	 * 10 * 60 * 1000 = 600,000 ms.
	 */
	private static final long API_EXPIRED_TIME = 10 * 60 * 1000L;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long MEDIA_EXPIRED_TIME = 24 * 60 * 60 * 1000L;

	/**
	 * Set once by createInstance and never replaced.
	 */
	private static AppConfig instance;

	private final Context mContext;
	private final SharedPreferences mPrefs;

	private AppConfig(Context context) {
		// The application context is kept so that this long-lived singleton holds no reference to
		// the activity that created it.
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two first callers get the same object; once an instance exists, the
	 * context argument is ignored.
	 */
	public static synchronized AppConfig createInstance(Context context) {
		if (instance == null)
			instance = new AppConfig(context);
		return instance;
	}

	public static AppConfig getInstance() {
		// Not synchronized, and returns null before createInstance has run; the static helpers
		// below then fail with a NullPointerException.
		return instance;
	}

	// ----------------------------------------------------------- preferences

	public void saveSharedPreference(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns; it is also
		// visible at once to later reads on any thread.
		mPrefs.edit().putString(key, value).commit();
	}

	/** The stored value, or "" when none. */
	public String getSharedPreferenctValue(String key) {
		// Because the default is "", callers can test with length() or isEmpty without a null
		// check.
		return mPrefs.getString(key, "");
	}

	// ----------------------------------------------------------- user

	public String getUserId() {
		return getSharedPreferenctValue(KEY_USER_ID);
	}

	public void setUserId(String userId) {
		saveSharedPreference(KEY_USER_ID, userId);
	}

	/** The stored nickname, or the default name when none is set. */
	public String getUserName(Context context) {
		String name = getSharedPreferenctValue(KEY_USER_NAME);
		// Both an empty name and a missing one show the default name, so saving "" resets the
		// nickname.
		return TextUtils.isEmpty(name) ? context.getString(R.string.setting_default_name) : name;
	}

	public void setUserName(String name) {
		saveSharedPreference(KEY_USER_NAME, name);
	}

	/** The stored sign as it is; fixUserSign gives the text to show. */
	public String getUserSign(Context context) {
		return getSharedPreferenctValue(KEY_USER_SIGN);
	}

	public void setUserSign(String sign) {
		saveSharedPreference(KEY_USER_SIGN, sign);
	}

	public static String fixUserSign(String sign, Context context) {
		// Both null and "" give the default sign; any other text is returned as it is.
		return TextUtils.isEmpty(sign) ? context.getString(R.string.setting_default_sign) : sign;
	}

	/** 1 male, 0 female. */
	public int getUserGender() {
		// An unset gender reads as 1.
		return mPrefs.getInt(KEY_USER_GENDER, 1);
	}

	public void setUserGender(int gender) {
		mPrefs.edit().putInt(KEY_USER_GENDER, gender).commit();
	}

	public int getUserBgIndex() {
		return mPrefs.getInt(KEY_USER_BG_INDEX, 0);
	}

	public void setUserBgIndex(int index) {
		mPrefs.edit().putInt(KEY_USER_BG_INDEX, index).commit();
	}

	/** The drawable of a background index, or 0 for an index out of range. */
	public int getUserBgIdByIndex(int index) {
		// Example: index 2 gives the third drawable, while 4 or -1 give 0, so callers must treat 0
		// as no background.
		return index >= 0 && index < USER_BG_IDS.length ? USER_BG_IDS[index] : 0;
	}

	/** The local JPEG of the user's head image. */
	public String getUserHeadFilepath(Context context) {
		// There is one fixed file in the app's internal files folder, so a new head image
		// overwrites the previous one.
		return new File(context.getFilesDir(), "user_head.jpg").getAbsolutePath();
	}

	// ----------------------------------------------------------- bind state

	/** 0 none, 1 Sina, 2 Tencent: the account the server user was created or found with. */
	public int getUserMainBindedType() {
		return mPrefs.getInt(KEY_MAIN_BINDED_TYPE, 0);
	}

	public void setUserMainBindedType(int type) {
		mPrefs.edit().putInt(KEY_MAIN_BINDED_TYPE, type).commit();
	}

	/** True once a weibo account has been bound to a server user (the user is logged in). */
	public boolean hasWeiboAccountBinded() {
		// Only the stored type is checked; tokens are not looked at, so this stays true until the
		// type is set back to 0.
		return getUserMainBindedType() != 0;
	}

	// ----------------------------------------------------------- Sina

	public String getWeiboAppkey() {
		return ConstantS.APP_KEY;
	}

	public String getWeiboRedirectUrl() {
		return ConstantS.REDIRECT_URL;
	}

	public void saveWeiboToken(String token, String expiresIn) {
		mPrefs.edit().putString(KEY_WEIBO_TOKEN, token).putString(KEY_WEIBO_EXPIRES_IN, expiresIn).commit();
	}

	public boolean isSinaWeiboBinded() {
		// Binding is inferred from a non-empty token, so saving an empty token unbinds Sina.
		return getSharedPreferenctValue(KEY_WEIBO_TOKEN).length() > 0;
	}

	public long getWeiboUid(long defValue) {
		// The caller chooses what an unset uid reads as.
		return mPrefs.getLong(KEY_WEIBO_UID, defValue);
	}

	public void setWeiboUid(long uid) {
		mPrefs.edit().putLong(KEY_WEIBO_UID, uid).commit();
	}

	// ----------------------------------------------------------- Tencent

	public String getTencentWeiboAppKey() {
		return TENCENT_APP_KEY;
	}

	public String getTencentWeiboSecret() {
		return TENCENT_APP_SECRET;
	}

	public boolean isTencentBind(Context context) {
		return getSharedPreferenctValue(KEY_TENCENT_OAUTH).length() > 0;
	}

	/** Stores the authorized OAuth (serialized); null unbinds Tencent. */
	public void saveTencentOAuth(Context context, OAuthV1 oauth) {
		// Stays empty if serialization fails, so a failed save leaves Tencent unbound rather than
		// storing partial data.
		String value = "";
		if (oauth != null) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(oauth);
				out.close();
				// NO_WRAP keeps the value on one line; getTencentOAuth must decode with the same
				// flag.
				value = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
			} catch (Exception e) {
			}
		}
		// An empty value is stored for null as well, which is what makes isTencentBind false.
		saveSharedPreference(KEY_TENCENT_OAUTH, value);
	}

	/** The stored OAuth, or null when Tencent is not bound. */
	private OAuthV1 getTencentOAuth() {
		String value = getSharedPreferenctValue(KEY_TENCENT_OAUTH);
		if (value.length() == 0)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
			try {
				// Returns the stored object as saved; a value written by another class layout can
				// fail here.
				return (OAuthV1) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any decode or deserialization failure gives null, and postWeibo then posts nothing
			// to Tencent.
			return null;
		}
	}

	public void setTencentUrl(String headUrl) {
		saveSharedPreference(KEY_TENCENT_HEAD_URL, headUrl);
	}

	/** The Tencent head image URL. */
	public String getUserPic(Context context) {
		// Returns the Tencent head URL, or "" when none has been saved.
		return getSharedPreferenctValue(KEY_TENCENT_HEAD_URL);
	}

	// ----------------------------------------------------------- settings and cache

	public boolean getEnableEarphoneMode() {
		return mPrefs.getBoolean(KEY_EARPHONE_MODE, false);
	}

	public void setEnableEarphoneMode(boolean enable) {
		mPrefs.edit().putBoolean(KEY_EARPHONE_MODE, enable).commit();
	}

	/**
	 * How long (ms) FileCache keeps the file of a URL: API answers 10 minutes, audio files (which
	 * never change) forever, images one day.
	 */
	public long getExpired_time(String url) {
		// The checks run in order, so a URL containing api.php always gets 600,000 ms even if it
		// also ends in .m4a.
		if (url.contains("api.php"))
			return API_EXPIRED_TIME;
		// This is a suffix match, so "a.m4a" is kept forever while "a.m4a?x=1" falls through to
		// one day.
		if (url.endsWith(".m4a"))
			return FileCache.FOREVER_TIME;
		// Everything else, such as "pic.jpg", is kept for 86,400,000 ms.
		return MEDIA_EXPIRED_TIME;
	}

	/** The widest a preview is decoded: the screen width. */
	public int getPreviewWidthLimit() {
		return Screen_Width_Pixel;
	}

	/** Clears the web views' cookies and cache, so the next weibo authorization asks for a login. */
	public static void clearAllCache(Context context) {
		// On older Android versions the CookieSyncManager has to exist before CookieManager is
		// used.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		// With true, a throwaway WebView clears the app's shared WebView cache, including the
		// files on disk.
		new WebView(context).clearCache(true);
	}

	// ----------------------------------------------------------- weibo binding and posting

	/** Offers to bind Sina or Tencent weibo; the listener hears when the bind completes. */
	public static Dialog createBindWeiboDlg(final Activity act, final IWeiboListener listener) {
		return new AlertDialog.Builder(act)
				.setMessage(R.string.detail_weibo_dlg_message)
				.setPositiveButton(R.string.detail_weibo_dlg_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getInstance must already be set here, which holds once createInstance
						// has run at startup.
						AppConfig ac = getInstance();
						Weibo weibo = Weibo.getInstance(ac.getWeiboAppkey(), ac.getWeiboRedirectUrl());
						// Dropping the saved token and passing forcelogin makes the dialog ask for
						// a login instead of reusing a session.
						weibo.accessToken = null;
						WeiboParameters parameters = new WeiboParameters();
						parameters.add("forcelogin", "true");
						// WeiboAuthCallback receives the result and reports to the listener.
						weibo.startDialog(act, parameters, new WeiboAuthCallback(act, listener));
					}
				})
				.setNegativeButton(R.string.detail_tencent_weibo_dlg_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The authorization comes back through the activity's onActivityResult.
						clearAllCache(act);
						TencentWeiboAction.bindTencentClick(act);
					}
				})
				.create();
	}

	/** Posts that the weibo account of type (1 Sina, 2 Tencent) was bound through the app. */
	public static void sendOnBindWeiboByApp(Context context, int type) {
		// The type is passed through to postWeibo, where any value other than 1 takes the Tencent
		// path.
		postWeibo(type, context.getString(R.string.app_name) + " http://app.panotour.example/", BIND_WEIBO_PIC_URL);
	}

	/** Posts the liked pano, with its preview and page, to every bound weibo account. */
	public static void sendOnLikePanoWeiboByApp(String panoId, String text, Context context) {
		AppConfig ac = getInstance();
		// Example: text "Nice" gives "Nice " followed by the pano's show URL.
		String content = text + " " + NetApiHelper.getPanoShowUrl(panoId);
		String picUrl = NetApiHelper.getPanoPreviewImageUrl(panoId);
		// Sina and Tencent are checked separately, so a user bound to both gets two posts.
		if (ac.isSinaWeiboBinded())
			postWeibo(1, content, picUrl);
		if (ac.isTencentBind(context))
			postWeibo(2, content, picUrl);
	}

	/** Sina takes the picture by URL; Tencent needs a local file, fetched through the cache first. */
	private static void postWeibo(int type, final String content, final String picUrl) {
		// Sina is posted at once; Tencent needs the picture as a local file first.
		if (type == 1) {
			WeiboAuthCallback.sendWeiboWithUrl(content, picUrl);
			return;
		}
		// The OAuth is read on the calling thread before the task starts; without one, nothing is
		// sent.
		final OAuthV1 oauth = getInstance().getTencentOAuth();
		if (oauth == null)
			return;
		// doInBackground runs off the main thread, and onPostExecute then sends the post from the
		// main thread.
		new AsyncTask<String, Integer, File>() {
			@Override
			protected File doInBackground(String... params) {
				// The picture goes through the cache with the expiry for its URL, so a preview is
				// reused for up to a day.
				return FileCache.getInstance().loadWebFile(params[0], getInstance().getExpired_time(params[0]));
			}

			@Override
			protected void onPostExecute(File pic) {
				// A failed download gives null, and the post is dropped.
				if (pic != null)
					TencentWeiboAction.sendTencentWeibo(oauth, content, pic.getAbsolutePath());
			}
		}.execute(picUrl);
	}
}
