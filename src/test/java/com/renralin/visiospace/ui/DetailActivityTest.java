/*
 * Drives DetailActivity for the most loved pano of the hot list, rebuilt in setUp from
 * Panoramas.detailIntent so each test starts on a fresh screen. The tests cover the header, audio
 * and likes, the download that unlocks the VR player, paging and reloading comments, and a
 * recorded comment's upload. Actions that need an account, liking and recording, first open a bind
 * dialog; the test binds in it and repeats the action.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brarator.api.VrApi;
import com.brarator.vr.PhotoPlayerActivity;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.web.beans.CommentBean;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.NetApiHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	DetailActivity detail;
	PanoBean bean;

	@Before
	public void setUp() {
		Panoramas.appInit();
		// the most loved pano: its likers and comments fill more than one page
		bean = NetApiHelper.doHotlistOp("").get(0);
		detail = Robolectric.buildActivity(DetailActivity.class, Panoramas.detailIntent(bean)).setup().get();
	}

	@Test
	public void showsThePanoPlaysItsAudioLikesItOnceBoundAndOpensItsProvince() {
		assertEquals(bean.title, Panoramas.text(detail, R.id.title_text));
		// The play counter must read the bean's audioPlayCount plus one without any tap on play,
		// e.g. "37" becomes "38".
		Loop.until("the play is counted", () -> Panoramas.text(detail, R.id.detail_play_text)
				.equals("" + (Integer.parseInt(bean.audioPlayCount) + 1)));
		VisionImageView preview = (VisionImageView) detail.findViewById(R.id.detail_main_top_view);
		Loop.until("the preview arrives", () -> preview.getDrawable() != null);
		Loop.until("the likers show", () -> detail.findViewById(R.id.detail_love_text_background).getVisibility() == View.VISIBLE);

		ImageView audio = (ImageView) detail.findViewById(R.id.detail_audio_play_image);
		detail.findViewById(R.id.detail_audio_play_layout).performClick();
		Loop.until("the official audio plays", () -> audio.getDrawable() instanceof AnimationDrawable
				&& detail.mSelectedAudioPlayState == DetailActivity.PlayState_Playing);
		// A tap on the playing image itself pauses at once, with no wait needed.
		audio.performClick();
		assertEquals(DetailActivity.PlayState_Paused, detail.mSelectedAudioPlayState);

		// not bound yet: the like count asks to bind first, then likes
		detail.findViewById(R.id.detail_love_text).performClick();
		Panoramas.bindInDialog();
		// Computed from the bean before the second tap, since the screen's text changes once the
		// like is counted.
		String liked = "" + (Integer.parseInt(bean.loveCount) + 1);
		detail.findViewById(R.id.detail_love_text).performClick();
		Loop.until("the like is counted", () -> Panoramas.text(detail, R.id.detail_love_text).equals(liked));
		assertTrue(detail.findViewById(R.id.detail_love_text_background_img).isSelected());
		// liking is all this screen offers: a second tap sends nothing
		detail.findViewById(R.id.detail_love_text_background_img).performClick();
		// likeAsyncTask staying null shows the tap on the selected heart started no request.
		assertNull(detail.likeAsyncTask);

		detail.findViewById(R.id.detail_show_introduce).performClick();
		assertEquals(bean.description, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		detail.findViewById(R.id.detail_province_image).performClick();
		assertEquals(bean.province, Panoramas.text(Loop.next(detail, ProvinceActivity.class), R.id.title_text));
	}

	@Test
	public void downloadsThePanoForTheVrPlayerAndPlaysIt() {
		View download = detail.findViewById(R.id.vr_bt_download), play = detail.findViewById(R.id.vr_bt_play);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		Loop.until("the download ends", () -> play.getVisibility() == View.VISIBLE);
		play.performClick();
		PhotoPlayerActivity player = Loop.next(detail, PhotoPlayerActivity.class);
		// The player receives, under the secPath extra, the pano URL built from publishPanoId.
		assertEquals(VrApi.getPanoUrl(bean.publishPanoId), player.getIntent().getStringExtra("secPath"));
	}

	@Test
	public void pagesOlderCommentsByTimeAndAPullReloadsTheFirstPage() {
		XListView list = (XListView) detail.findViewById(R.id.detail_comments_list);
		// Ten rows make the first comment page, and the footer stays visible while older pages may
		// remain.
		Loop.until("the first page", () -> Panoramas.rows(list) == 10);
		View footer = detail.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());

		((View) footer.getParent()).performClick();
		// Clicking the footer's parent, the view that takes the load-more click, must append rows
		// past the first ten.
		Loop.until("the older page", () -> Panoramas.rows(list) > 10);
		// commentTime strictly decreases across both pages, so the older page is appended below in
		// order.
		for (int i = 1; i < Panoramas.rows(list); i++)
			assertTrue(time(list, i - 1) > time(list, i));
		// no older comments: loading more turns off, until a pull reloads the first page
		((View) footer.getParent()).performClick();
		Loop.until("no more", () -> footer.getVisibility() == View.GONE);

		Panoramas.pullDown(list);
		// The pull must be done when pullDown returns: the list is back to one page and the footer
		// is shown again.
		assertEquals(10, Panoramas.rows(list));
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void aHeldRecordingIsUploadedAsTheNewestComment() throws Exception {
		XListView list = (XListView) detail.findViewById(R.id.detail_comments_list);
		Loop.until("the comments", () -> Panoramas.rows(list) > 0);
		ImageView record = (ImageView) detail.findViewById(R.id.detail_record_comment_text);
		// Before any account is bound, the first long press only opens the bind dialog; recording
		// starts on the second.
		record.performLongClick();
		Panoramas.bindInDialog();

		record.performLongClick();
		View volume = detail.findViewById(R.id.detail_record_volume_status_image);
		assertEquals(View.VISIBLE, volume.getVisibility());
		// the microphone's recording, held for more than 2 s
		Environment.getExternalStorageDirectory().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "tmp_comment.m4a"))) {
			// Writes 2048 zero bytes to tmp_comment.m4a under external storage before the press is
			// released.
			out.write(new byte[2048]);
		}
		// Sleeps 2.1 s of real time rather than idling the looper; the uploaded comment's
		// audioLength is then "2".
		Thread.sleep(2100);
		long t = SystemClock.uptimeMillis();
		// Releasing the press ends recording, and the volume indicator hides at once.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.GONE, volume.getVisibility());
		// The newest row must belong to the bound user but not be the local isSelfUserBean row,
		// and mCommentTask must be cleared.
		Loop.until("the comment is uploaded and the list reloaded", () -> detail.mCommentTask == null
				&& AppConfig.getInstance().getUserId().equals(((CommentBean) Panoramas.row(list, 0)).userId)
				&& !((CommentBean) Panoramas.row(list, 0)).isSelfUserBean);
		assertEquals("2", ((CommentBean) Panoramas.row(list, 0)).audioLength);
	}

	static long time(XListView list, int i) {
		// commentTime is a numeric string; Long.parseLong throws if a row holds anything else.
		return Long.parseLong(((CommentBean) Panoramas.row(list, i)).commentTime);
	}

	@Test
	public void withoutThePanoItWarnsAndCloses() {
		DetailActivity empty = Robolectric.buildActivity(DetailActivity.class, new Intent(Loop.app(), DetailActivity.class)).setup().get();
		assertTrue(empty.isFinishing());
		assertEquals(empty.getString(R.string.detail_data_missing), Panoramas.toast());
		// The screen built in setUp stays open, so only the screen without a pano is closed.
		assertFalse(detail.isFinishing());
	}
}
