/*
 * Robolectric tests of the VR tab on the main screen. The tab has three pull-to-refresh lists, for
 * videos, photos and scenes, and the tests cover paging, offline loading from saved times, failing
 * pulls, download-then-play for each media type, swipe-to-delete, and clearing the cache from
 * settings. Shared static helpers unwrap the list's adapter, list item ids in order, find a
 * laid-out row by tag, and play a finished pull gesture. FSSearchActivityTest also uses these
 * helpers.
 */
package com.renralin.visiospace.vrmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.VelraNex.FullScene360.Util.FSUtil;
import com.brarator.api.CacheHelper;
import com.brarator.api.FileCache2;
import com.brarator.api.VrApi;
import com.brarator.vr.PhotoMgr;
import com.brarator.vr.PhotoPlayerActivity;
import com.brarator.vr.VideoMgr;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.EntryActivity;
import com.renralin.visiospace.ui.MainActivity;
import com.renralin.visiospace.ui.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class VREyeMarketTest {
	@Before
	public void setUp() {
		Loop.start();
	}

	/**
	 * A later launch: EntryActivity runs the app's set-up and opens the main screen, whose VR tab is
	 * then chosen. The VR file cache, a singleton that outlives a test in this JVM over that test's
	 * storage, is made anew by the launch as in a new process.
	 */
	public static MainActivity openVrTab() {
		MainActivity main = Loop.launch();
		main.findViewById(R.id.tab_tour_eyelist).performClick();
		return main;
	}

	/** The rows (adapter) of a list. */
	public static ListAdapter rows(View list) {
		ListAdapter a = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
		// A ListView with headers or footers wraps its adapter, so the wrapped adapter is returned
		// to count only the data rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The ids of the list's items, in order. */
	static String ids(View list) {
		ListAdapter a = rows(list);
		StringBuilder s = new StringBuilder();
		// publishPanoId is read by reflection, which keeps the helper independent of each tab's
		// item class.
		for (int i = 0; i < a.getCount(); i++) s.append(i == 0 ? "" : ",").append(ReflectionHelpers.getField(a.getItem(i), "publishPanoId").toString());
		return s.toString();
	}

	/** The row that shows the item, once it is laid out. */
	public static View row(View list, String id) {
		ListView lv = ((PullToRefreshListView) list).getRefreshableView();
		// Rows are tagged with their item's id once bound, so the wait ends when that row has been
		// laid out.
		Loop.until("the row of " + id, () -> lv.findViewWithTag(id) != null);
		return lv.findViewWithTag(id);
	}

	/** A finished pull down (newer) or up (older), as the list's gesture reports it: the list is left refreshing. */
	static void pull(View list, boolean down) {
		// The listener is read from the library's private field so a test can call it directly,
		// without scripting the drag.
		PullToRefreshBase.OnRefreshListener2<ListView> l = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		((PullToRefreshListView) list).setRefreshing(false);
		if (down) l.onPullDownToRefresh((PullToRefreshListView) list);
		else l.onPullUpToRefresh((PullToRefreshListView) list);
	}

	@Test
	public void tabsShowTheirNewestPageAndAPullUpAddsTheOlderOnes() {
		MainActivity main = openVrTab();
		View videos = main.findViewById(R.id.pull_refresh_listC);
		Loop.until("the videos' first page", () -> rows(videos).getCount() == 10);
		// The server answers pages of ten, newest first.
		assertEquals("v13,v12,v11,v10,v9,v8,v7,v6,v5,v4", ids(videos));
		pull(videos, false);
		Loop.until("the older videos", () -> rows(videos).getCount() == 13);
		// The older page brings v3 to v1 after v4. The count is 13 rather than 14, so v4 is not
		// listed twice.
		assertTrue(ids(videos).endsWith("v4,v3,v2,v1"));

		main.findViewById(R.id.textView_images).performClick();
		View photos = main.findViewById(R.id.pull_refresh_listA);
		assertEquals(View.VISIBLE, photos.getVisibility());
		// Only the selected tab's list is visible. The videos list is hidden, not removed.
		assertEquals(View.GONE, videos.getVisibility());
		Loop.until("the photos' first page", () -> rows(photos).getCount() == 10);
		assertEquals("p14", ids(photos).split(",")[0]);
		main.findViewById(R.id.textView_scenes).performClick();
		View scenes = main.findViewById(R.id.pull_refresh_listB);
		Loop.until("the scenes' first page", () -> rows(scenes).getCount() == 10);
		View row = row(scenes, "s11");
		assertEquals("外滩场景", ((TextView) row.findViewById(R.id.textView_title)).getText().toString());
		assertEquals("50次", ((TextView) row.findViewById(R.id.textView_downcount)).getText().toString());
	}

	@Test
	public void offlineEachListAsksFromItsOwnSavedTimeAndAPullDownBringsTheNewer() {
		// the times the last online run saved
		Loop.app().getSharedPreferences("VideoInitData", 0).edit().putString("VideoInitData", "2015-05-06 00:00:00").commit();
		Loop.app().getSharedPreferences("PhotoInitData", 0).edit().putString("PhotoInitData", "2015-03-04 00:00:00").commit();
		ConnectivityManager cm = (ConnectivityManager) Loop.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline. The original
		// NetworkInfo is kept so it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = openVrTab();
		View videos = main.findViewById(R.id.pull_refresh_listC);
		// Offline, videos come only from before 2015-05-06, which leaves five.
		Loop.until("the videos older than their saved time", () -> rows(videos).getCount() == 5);
		assertEquals("v5,v4,v3,v2,v1", ids(videos));
		main.findViewById(R.id.textView_images).performClick();
		View photos = main.findViewById(R.id.pull_refresh_listA);
		Loop.until("the photos older than theirs", () -> rows(photos).getCount() == 3);

		shadowOf(cm).setActiveNetworkInfo(online);
		main.findViewById(R.id.textView_videos).performClick();
		pull(videos, true);
		// Back online, a pull down loads the videos newer than the shown ones and puts them in
		// front: 8 new ones plus the existing 5 give 13.
		Loop.until("the newer videos", () -> rows(videos).getCount() == 13);
		assertTrue(ids(videos).startsWith("v13,v12,v11,v10,v9,v8,v7,v6,v5"));
	}

	@Test
	public void aPullWhoseRequestFailsStillEndsOnEachTab() {
		MainActivity main = openVrTab();
		int[][] tabs = { { R.id.textView_videos, R.id.pull_refresh_listC }, { R.id.textView_images, R.id.pull_refresh_listA },
				{ R.id.textView_scenes, R.id.pull_refresh_listB } };
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			View list = main.findViewById(tab[1]);
			Loop.until("the first page", () -> rows(list).getCount() == 10);
		}
		// the VR cache folder is gone (storage cleared), so a list's answer cannot be kept and its request fails
		FSUtil.DeleteFolder(FSUtil.genCacheDir("QJKTour/Cache", main));
		for (int[] tab : tabs) {
			main.findViewById(tab[0]).performClick();
			PullToRefreshListView list = main.findViewById(tab[1]);
			for (boolean down : new boolean[] { true, false }) {
				pull(list, down);
				// Each pull, down and then up, must leave the refreshing state even though its
				// request fails. Otherwise the list would stay stuck refreshing.
				Loop.until("the pull ends", () -> !list.isRefreshing());
			}
			// A failed pull keeps the rows already shown.
			assertEquals(10, rows(list).getCount());
		}
	}

	@Test
	public void aPhotoRowLoadsItsCoverDownloadsWithItsRingPlaysAndASwipeDeletesIt() {
		MainActivity main = openVrTab();
		main.findViewById(R.id.textView_images).performClick();
		View photos = main.findViewById(R.id.pull_refresh_listA);
		View row = row(photos, "p14");
		ImageView cover = (ImageView) row.findViewById(R.id.imageView_icon);
		// 160 is the width the cover is decoded to, so the wait ends only once the downloaded
		// cover is shown, not a placeholder.
		Loop.until("the cover", () -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 160);
		BtnHolder buttons = new BtnHolder(row);
		assertEquals(View.VISIBLE, buttons.mBtnDown.getVisibility());
		buttons.mBtnDown.performClick();
		Loop.until("downloaded", () -> buttons.mBtnPlay.getVisibility() == View.VISIBLE);
		// The ring's last text is 100.0%, and it is hidden once the play button replaces the
		// download button.
		assertEquals("100.0%", ReflectionHelpers.getField(buttons.mRoundBar, "text"));
		assertEquals(View.GONE, buttons.mRoundBar.getVisibility());

		buttons.mBtnPlay.performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(VrApi.getPanoUrl("p14"), play.getStringExtra("secPath"));
		// fstype "1" marks a photo. The scene test expects "0" and the video test "2".
		assertEquals("1", play.getStringExtra("fstype"));
		assertEquals(PhotoPlayerActivity.FS_ROOT, play.getStringExtra("firPath"));

		// a swipe to the left opens the downloaded row on its delete button
		ListView lv = ((PullToRefreshListView) photos).getRefreshableView();
		// The row is looked up again after layout settles, since the view held from before the
		// play need not be the one now bound to p14.
		Loop.until("the list is laid out", () -> !lv.isLayoutRequested());
		row = row(photos, "p14");
		// The point is a quarter of the way across the list, on the cover and away from the row's
		// buttons, which might otherwise take the touch.
		float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() / 4f; // on the cover, left of the row's buttons
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 40, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 80, y, 0));
		// Checked before the UP: a row scrolled 80 px left shows the drag is being applied to the
		// row, not to the list.
		assertTrue(row.getScrollX() > 0);
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 80, y, 0));
		row.findViewById(R.id.img_delete_cache).performClick();
		assertFalse(PhotoMgr.hasRes("p14"));
		// A new BtnHolder reads the row's buttons as they are after deletion, so the download
		// button shows again.
		assertEquals(View.VISIBLE, new BtnHolder(row).mBtnDown.getVisibility());
	}

	@Test
	public void aSceneZipIsUnzippedUnderItsThemeFolderBehindAProgressDialogBeforeThePlayerOpens() {
		MainActivity main = openVrTab();
		main.findViewById(R.id.textView_scenes).performClick();
		BtnHolder buttons = new BtnHolder(row(main.findViewById(R.id.pull_refresh_listB), "s12"));
		buttons.mBtnDown.performClick();
		Loop.until("the zip is downloaded", () -> buttons.mBtnPlay.getVisibility() == View.VISIBLE);
		buttons.mBtnPlay.performClick();
		Dialog unzipping = ShadowDialog.getLatestDialog();
		// The dialog is shown right after the play click, while the unzip is still running.
		assertTrue(unzipping instanceof ProgressDialog && unzipping.isShowing());
		Intent play = Loop.next(main, PhotoPlayerActivity.class).getIntent();
		// By the time the player has started, the progress dialog has been dismissed.
		assertFalse(unzipping.isShowing());
		assertEquals("Theme/s12", play.getStringExtra("secPath"));
		assertEquals("0", play.getStringExtra("fstype"));
		// The zip's contents are unpacked into a Download folder under Theme/s12 inside FS_ROOT,
		// where the player is pointed.
		String theme = PhotoPlayerActivity.FS_ROOT + "/Theme/s12/Download/";
		assertTrue(new File(theme + "scene.xml").isFile());
		assertTrue(new File(theme + "images/pano.png").isFile());
	}

	@Test
	public void aSceneZipThatFailsToUnzipLeavesNoThemeThatANextPlayWouldOpen() throws Exception {
		MainActivity main = openVrTab();
		main.findViewById(R.id.textView_scenes).performClick();
		BtnHolder buttons = new BtnHolder(row(main.findViewById(R.id.pull_refresh_listB), "s12"));
		buttons.mBtnDown.performClick();
		Loop.until("the zip is downloaded", () -> buttons.mBtnPlay.getVisibility() == View.VISIBLE);
		// The downloaded zip is overwritten in place with bytes that are not a valid zip, so the
		// unzip that play starts must fail.
		Files.write(new File(CacheHelper.getStore().getCachedPath(VrApi.getSceneZipUrl("s12"))).toPath(), "damaged".getBytes());
		buttons.mBtnPlay.performClick();
		Dialog unzipping = ShadowDialog.getLatestDialog();
		Loop.until("the unzip ends", () -> !unzipping.isShowing());
		// No Theme/s12 folder is left, so a later play cannot open a partly unpacked theme.
		assertFalse(new File(PhotoPlayerActivity.FS_ROOT + "/Theme/s12").exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aVideoRowDownloadsFromItsButtonAndThenPlaysTheLocalFile() {
		MainActivity main = openVrTab();
		View videos = main.findViewById(R.id.pull_refresh_listC);
		BtnHolder buttons = new BtnHolder(row(videos, "v13"));
		assertEquals(View.VISIBLE, buttons.mBtnDown.getVisibility());
		buttons.mBtnDown.performClick();
		// Right after the click the video is already marked as downloading.
		assertTrue(VideoMgr.isResDownloading("v13", true));
		Loop.until("the video is downloaded", () -> buttons.mBtnPlay.getVisibility() == View.VISIBLE);
		buttons.mBtnPlay.performClick();
		// Videos are started for a result, unlike photos and scenes, so the Intent is read from
		// the for-result queue.
		Intent play = shadowOf(main).getNextStartedActivityForResult().intent;
		String local = CacheHelper.getStore().getCachedPath(VrApi.getVideoUrl("v13", "4"));
		assertEquals(local, play.getStringExtra("secPath"));
		// The local file holds the full 128 KiB answer.
		assertEquals(128 * 1024, new File(local).length());
		assertEquals("2", play.getStringExtra("fstype"));
	}

	@Test
	public void settingsClearCachesAlsoEmptiesTheVrCache() {
		MainActivity main = openVrTab();
		View row = row(main.findViewById(R.id.pull_refresh_listC), "v13");
		ImageView cover = (ImageView) row.findViewById(R.id.imageView_icon);
		// Waiting for the decoded cover ensures the VR cache has written at least one file before
		// it is cleared.
		Loop.until("the cover", () -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 160);
		File vrCache = new File(FSUtil.genCacheDir("QJKTour/Cache", main));
		assertTrue(vrCache.list().length > 0);

		((ListView) main.findViewById(R.id.sidebar_listview)).performItemClick(null, 3, 3);
		SettingActivity setting = Loop.next(main, SettingActivity.class);
		setting.findViewById(R.id.setting_clear_memory).performClick();
		// Clearing caches in settings also empties the VR cache folder, not only the app's own
		// caches.
		assertEquals(0, vrCache.list().length);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(setting.getString(R.string.setting_clear_memory_result_prefix)));
	}
}
