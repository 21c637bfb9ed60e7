/*
 * Robolectric tests of the screen that shows one user's 360, opened by open() from the first row
 * of UserTakenActivity. The tests toggle a like and back, checking that the count and the liker
 * avatars agree; they play and pause the official audio and check the play count; and they open
 * the photo viewer. They also record a voice comment after binding from the prompt, and follow
 * clip downloads that fail or are still running when the screen is destroyed. Counts come from the
 * header's TextViews through number, which parses them as integers.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brarator.vr.PhotoPlayerActivity;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.User360CommentBean;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
	@Before
	public void setUp() throws Exception {
		People.freshInstall();
	}

	/** The newest 360, opened from everyone's list as a tap on its picture does. */
	static UserDetailActivity open() {
		UserTakenActivity list = Robolectric.buildActivity(UserTakenActivity.class, new Intent(Loop.app(), UserTakenActivity.class)).setup().get();
		// list is set once everyone's 360s arrive; until then there is no row 0 to open.
		Loop.until("everyone's 360s", () -> list.list != null);
		// Builds row 0's view straight from the adapter rather than from the laid-out list, then
		// taps its picture.
		People.tap(list.userTakenAdapter.getView(0, null, (ViewGroup) list.findViewById(R.id.user_taken_list)).findViewById(R.id.user_taken_item_image));
		return Loop.next(list, UserDetailActivity.class);
	}

	static int number(UserDetailActivity act, int id) {
		// Throws NumberFormatException if the text is not a plain integer.
		return Integer.parseInt(((TextView) act.list_header_view.findViewById(id)).getText().toString());
	}

	@Test
	public void togglesTheLikeWithItsLikersPlaysTheAudioAndOpensTheViewer() {
		// Binds before opening, so the like clicks below act as a bound user.
		People.bindInSettings();
		UserDetailActivity act = open();
		ViewGroup likers = (ViewGroup) act.list_header_view.findViewById(R.id.detail_love_people_layout);
		int loves = number(act, R.id.detail_love_text);
		// isenjoy "1" means already liked, so the first click removes a like and the count goes
		// down.
		boolean liked = "1".equals(act.mBean.isenjoy);
		// One avatar per like: the liker row's child count must equal the count.
		Loop.until("the likers", () -> likers.getChildCount() == loves);

		act.love_text.performClick();
		// Example: 5 likes not yet liked gives 6 after the first click; if already liked, it gives
		// 4.
		int now = loves + (liked ? -1 : 1);
		Loop.until("the like toggled", () -> number(act, R.id.detail_love_text) == now && likers.getChildCount() == now);
		act.love_text.performClick();
		Loop.until("toggled back", () -> number(act, R.id.detail_love_text) == loves && likers.getChildCount() == loves);
		// After two toggles the bean's flag is back where it started.
		assertEquals(liked ? "1" : "0", act.mBean.isenjoy);

		int plays = number(act, R.id.detail_play_text);
		act.list_header_view.findViewById(R.id.detail_audio_play_text).performClick();
		// A play is counted only once playback begins, and the counter must rise by exactly one.
		Loop.until("the official audio plays and is counted", () -> act.mSelectedAudioPlayState == UserDetailActivity.PlayState_Playing
				&& number(act, R.id.detail_play_text) == plays + 1);
		act.list_header_view.findViewById(R.id.detail_audio_play_text).performClick();
		// A second click pauses rather than stops, and it takes effect without waiting.
		assertEquals(UserDetailActivity.PlayState_Paused, act.mSelectedAudioPlayState);

		ImageView preview = (ImageView) act.list_header_view.findViewById(R.id.detail_main_top_view);
		// The tap must wait for the preview's drawable to load before it opens the viewer.
		Loop.until("the preview", () -> preview.getDrawable() != null);
		People.tap(preview);
		PhotoPlayerActivity viewer = Loop.next(act, PhotoPlayerActivity.class);
		// The viewer receives a local path in secPath, and that file must already exist.
		assertTrue(new File(viewer.getIntent().getStringExtra("secPath")).isFile());
	}

	@Test
	public void holdToRecordAsksToBindFirstThenUploadsTheVoiceComment() throws Exception {
		// Nothing is bound, since setUp is a fresh install.
		UserDetailActivity act = open();
		View record = act.findViewById(R.id.detail_record_comment_text);
		record.performLongClick();
		// Without an account, the long press shows a bind prompt instead of recording.
		AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(act.getString(R.string.detail_weibo_dlg_message), shadowOf(bind).getMessage().toString());
		Panoramas.bindInDialog();
		String me = AppConfig.getInstance().getUserId();
		// A bound account has a non-empty user id.
		assertFalse(me.isEmpty());

		int comments = number(act, R.id.detail_comment_text);
		// With an account bound, the same long press now starts recording.
		record.performLongClick();
		// the microphone writes the recording while the finger stays down
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "tmp_comment.m4a"));
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		Thread.sleep(2200); // RecordModule times the hold by the wall clock
		long t = SystemClock.uptimeMillis();
		// Only the release is sent, because performLongClick already began the hold; lifting the
		// finger ends the recording and starts the upload.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// The header's comment count rises by one once the upload is done and the list has
		// reloaded.
		Loop.until("the comment uploaded and the list reloaded", () -> number(act, R.id.detail_comment_text) == comments + 1);
		// The comments list wraps its adapter with headers, so items are read from the wrapped
		// adapter.
		ListAdapter rows = ((HeaderViewListAdapter) act.comments_list.getAdapter()).getWrappedAdapter();
		// Item 0 must be the new comment, so the reloaded list puts the newest first.
		User360CommentBean mine = (User360CommentBean) rows.getItem(0);
		assertEquals(me, mine.userId);
		assertFalse(mine.isSelfUserBean);
		// The 2.2 s hold is reported as audioLength "2", whole seconds.
		assertEquals("2", mine.audioLength);
		View row = rows.getView(0, null, act.comments_list);
		// the server's time is in seconds: the row shows today's date
		assertTrue(((TextView) row.findViewById(R.id.detail_comment_item_time)).getText().toString()
				.startsWith(DateFormat.format("MM-dd", System.currentTimeMillis()).toString()));
		row.findViewById(R.id.detail_comment_item_audio_text).performClick();
		// Tapping the row's audio plays comment index 0 through the same play state as the
		// official audio.
		Loop.until("my voice comment plays", () -> act.mAudioCommentPlayingIndex == 0 && act.mSelectedAudioPlayState == UserDetailActivity.PlayState_Playing);
	}

	@Test
	public void aClipThatFailsToDownloadCanBeTappedAgainAndOneStillDownloadingStaysSilentOnceTheScreenCloses() throws Exception {
		UserDetailActivity shown = open();
		// The raw JSON the first screen was opened with, reused to build two more screens.
		String json = shown.getIntent().getStringExtra(UserDetailActivity.BundlePanoStringKey);
		// the 360 was taken down after the list loaded: the server no longer has its clip
		Intent gone = new Intent(Loop.app(), UserDetailActivity.class).putExtra(UserDetailActivity.BundlePanoStringKey,
				new JSONObject(json).put("audio", "audio/u360_gone.m4a").toString());
		// A second screen built from the edited JSON; the first screen is left as it was.
		UserDetailActivity act = Robolectric.buildActivity(UserDetailActivity.class, gone).setup().get();
		act.list_header_view.findViewById(R.id.detail_audio_play_text).performClick();
		// Right after the click the clip is still downloading, so the state is Preparing.
		assertEquals(UserDetailActivity.PlayState_Preparing, act.mSelectedAudioPlayState);
		// A failed download resets the state to None, so the clip can be tapped again to start a
		// fresh download.
		Loop.until("the failed download frees the clip", () -> act.mSelectedAudioPlayState == UserDetailActivity.PlayState_None);

		// A third screen built from the original Intent, whose clip is still on the server.
		ActivityController<UserDetailActivity> leaving = Robolectric.buildActivity(UserDetailActivity.class, shown.getIntent()).setup();
		UserDetailActivity left = leaving.get();
		left.list_header_view.findViewById(R.id.detail_audio_play_text).performClick();
		// Destroyed while the download is still running; the task itself keeps going.
		leaving.pause().stop().destroy();
		Loop.until("the download ends", () -> left.downloadAudioTask.getStatus() == AsyncTask.Status.FINISHED);
		// The finished download leaves the state at Preparing, so nothing plays after the screen
		// has closed.
		assertEquals(UserDetailActivity.PlayState_Preparing, left.mSelectedAudioPlayState);
	}
}
