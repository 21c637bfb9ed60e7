/*
 * Drives PhotoPlayerActivity from the VR market and from a direct intent under Robolectric. The
 * first test starts a streamed video from a market row and downloads it with the player's buttons.
 * It then hands the player's result back to MainActivity until the row shows the video as
 * downloaded. The second test opens a photo and waits for its sound and run log. It then makes the
 * player show a notice whose cancel button closes it.
 */
package com.brarator.vr;

import static com.renralin.visiospace.vrmarket.VREyeMarketTest.openVrTab;
import static com.renralin.visiospace.vrmarket.VREyeMarketTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarator.api.VrApi;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.MainActivity;

import standin.VrApiServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoPlayerActivityTest {
	@Before
	public void setUp() {
		Loop.start();
	}

	@Test
	public void aStreamedVideoIsDownloadedFromThePlayerWhoseResultRefreshesTheMarket() {
		MainActivity main = openVrTab();
		View row = row(main.findViewById(R.id.pull_refresh_listC), "v12");
		// The overlay icon starts the player for a result rather than playing in place.
		row.findViewById(R.id.imageView_icon_overplay).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(201501, started.requestCode);
		// secPath is the video URL with an ak parameter appended.
		assertTrue(started.intent.getStringExtra("secPath").startsWith(VrApi.getVideoUrl("v12", "3") + "&ak="));
		PhotoPlayerActivity player = Robolectric.buildActivity(PhotoPlayerActivity.class, started.intent).setup().get();

		View controls = player.getWindow().getDecorView();
		// The controls are looked up by tag across the whole window.
		View down = controls.findViewWithTag("tagBtnDown");
		View local = controls.findViewWithTag("tagBtnPlayLocal");
		assertEquals(View.VISIBLE, down.getVisibility());
		down.performClick();
		// The local play button appears only once the download ends, and the round control then
		// reads 100.0%.
		Loop.until("the 4K video is downloaded", () -> local.getVisibility() == View.VISIBLE);
		assertEquals("100.0%", ((TextView) controls.findViewWithTag("tagBtnRound")).getText().toString());
		Loop.until("the player's result asks for a refresh", () -> shadowOf(player).getResultCode() == 201502);
		player.onBackPressed();
		assertTrue(player.isFinishing());
		assertEquals("Video", shadowOf(player).getResultIntent().getStringExtra("Result_VR"));

		// The two activities were built separately, so the player's result is handed to the main
		// screen by hand.
		shadowOf(main).receiveResult(started.intent, 201502, shadowOf(player).getResultIntent());
		Loop.until("the market shows the video downloaded", () -> row(main.findViewById(R.id.pull_refresh_listC), "v12")
				.findViewById(R.id.vr_bt_play).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPhotoGetsItsSoundThePlayerLogsTheDeviceAndItsNoticeQuits() throws Exception {
		MainActivity main = openVrTab();
		// The extras this case needs: FS_ROOT, a pano URL, and fstype "1".
		Intent intent = new Intent(main, PhotoPlayerActivity.class).putExtra("firPath", PhotoPlayerActivity.FS_ROOT)
				.putExtra("secPath", VrApi.getPanoUrl("p1")).putExtra("fstype", "1");
		// The log count before launch, so a new entry can be told apart from those of earlier
		// tests.
		int logs = VrApiServer.runlog.size();
		PhotoPlayerActivity player = Robolectric.buildActivity(PhotoPlayerActivity.class, intent).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The label is the first child of the content view's first child.
		TextView label = (TextView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		Loop.until("the sound is fetched", () -> label.getText().toString().contains("sound: /"));
		assertFalse(loading.isShowing());
		// The greedy dot-all pattern strips everything through the last "sound: ", leaving only
		// the path.
		String sound = label.getText().toString().replaceFirst("(?s).*sound: ", "");
		// The saved sound file must hold all 2044 bytes.
		assertEquals(2044, new File(sound).length());
		Loop.until("the run log is sent", () -> VrApiServer.runlog.size() > logs);
		JSONObject log = VrApiServer.runlog.get(VrApiServer.runlog.size() - 1);
		assertEquals(Build.MODEL, log.getString("jixing"));

		// Called directly with a GLDesc message, which must bring up a dialog other than the
		// loading one.
		player.OnFSInfo("GLDesc|1|");
		Loop.until("the notice", () -> ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		notice.getWindow().getDecorView().findViewWithTag("tagBtnCancel").performClick();
		Loop.until("the player quits", () -> player.isFinishing());
		assertFalse(notice.isShowing());
	}
}
