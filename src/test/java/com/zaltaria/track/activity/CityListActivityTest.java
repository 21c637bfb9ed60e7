/*
 * Drives the tour download screen through Robolectric. Each test builds a TourPanoBean, hands it
 * over in the Intent Bundle under "TourPanoBean" through open, and clicks the download and enter
 * buttons. It then checks the views, the files under MyConstants.RES and the next activity
 * started. Each test clears its tour folder with Tours.delete before opening the screen, so a
 * folder left by an earlier test does not turn the download into a plain enter. setUp must run
 * before open, since it creates the caches and settings the screen uses.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.AppConfig;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.zaltaria.beans.TourPanoBean;
import com.zaltaria.utils.DialogUtil;
import com.zaltaria.utils.MyConstants;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {
	@Before
	public void setUp() {
		// Loop.start comes before the createInstance calls, which take Loop.app() as their
		// context.
		Loop.start();
		// the caches and settings EntryActivity.applicationInit creates
		FileCache.createInstance(Loop.app());
		BitmapCache.createInstance(Loop.app());
		AppConfig.createInstance(Loop.app());
	}

	/** The screen as a province pano row's download-tour button opens it (TimelineAdapter). */
	private static CityListActivity open(String title, String downloadUrl) {
		TourPanoBean bean = new TourPanoBean();
		bean.setTitle(title);
		bean.setDescription("紫禁城是明清两代的皇宫，导览带你走过太和殿、乾清宫和御花园，听讲解、看全景、读介绍。");
		bean.setPublishPanoId("tour_" + title);
		bean.setDownloadUrl(downloadUrl);
		Bundle bundle = new Bundle();
		bundle.putSerializable("TourPanoBean", bean);
		// setup() runs create, start and resume, so the views asserted on are already filled from
		// the bean when this returns.
		return Robolectric.buildActivity(CityListActivity.class, new Intent(Loop.app(), CityListActivity.class).putExtras(bundle)).setup().get();
	}

	private static void back(Activity a) {
		// Only the key-down event is sent, the one onKeyDown receives; whether the screen closed
		// is read from isFinishing afterwards.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Downloads a tour, refusing back meanwhile, unpacks it on enter and opens its first screen; a second visit enters the folder. */
	@Test
	public void downloadsAndEntersATour() {
		// With the unpacked folder gone, the screen offers the download instead of the direct
		// enter seen on the second visit below.
		Tours.delete(new File(MyConstants.RES + "gugong"));
		CityListActivity a = open("故宫", Tours.url("gugong"));
		assertEquals("故宫", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		// 37 is shorter than the 42-character description set in open, so tvDes1 does not hold the
		// whole text.
		assertEquals(37, ((TextView) a.findViewById(R.id.tvDes1)).getText().length());
		View go = a.findViewById(R.id.ibGoTour);
		// Before a download the enter button is INVISIBLE, not GONE; GONE is what a bean with an
		// empty download URL gets.
		assertEquals(View.INVISIBLE, go.getVisibility());

		a.findViewById(R.id.ibDownloadRes).performClick();
		// Back pressed while the download runs must leave the screen open and show the wait toast
		// instead.
		back(a);
		assertFalse(a.isFinishing());
		assertEquals("资源下载中...请稍等...", ShadowToast.getTextOfLatestToast());
		// The round bar going GONE marks the end of the download; the progress text then reads
		// 100.0% and the zip lies in RES under the tour name.
		Loop.until("the download", () -> a.findViewById(R.id.roundBar).getVisibility() == View.GONE);
		assertEquals("100.0%", ((TextView) a.findViewById(R.id.tvProgress)).getText().toString());
		assertTrue(new File(MyConstants.RES + "gugong.zip").isFile());

		go.performClick();
		// Entering unpacks first: the unzip bar ends full, its dialog is closed, the folder holds
		// view_config.json and the zip is removed; this tour's first screen is SpotActivity, given
		// the folder name as pathName.
		SpotActivity spot = Loop.next(a, SpotActivity.class);
		ProgressBar unzip = DialogUtil.getInstance().unProgressBar;
		assertEquals(unzip.getMax(), unzip.getProgress());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("gugong", spot.getIntent().getStringExtra("pathName"));
		assertEquals("passMedia", spot.getIntent().getStringExtra("passMedia"));
		assertTrue(new File(MyConstants.RES + "gugong/view_config.json").isFile());
		assertFalse(new File(MyConstants.RES + "gugong.zip").exists());
		// Once the tour has been entered, back does finish the screen, unlike during the download.
		back(a);
		assertTrue(a.isFinishing());

		// A new screen for the same tour finds the folder, hides download and shows enter, which
		// goes straight to SpotActivity.
		CityListActivity again = open("故宫", Tours.url("gugong"));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.ibDownloadRes).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ibGoTour).getVisibility());
		again.findViewById(R.id.ibGoTour).performClick();
		Loop.next(again, SpotActivity.class);
	}

	/** map_into picks the tour's first screen: "2" the drawn map, "3" the AMap map ("1" above). */
	@Test
	public void mapIntoChoosesTheScreen() {
		// tours and screens are read in pairs by index: lingyin must open TestActivity, xihu
		// GaoDeActivity.
		String[] tours = { "lingyin", "xihu" };
		Class<?>[] screens = { TestActivity.class, GaoDeActivity.class };
		for (int i = 0; i < tours.length; i++) {
			Tours.delete(new File(MyConstants.RES + tours[i]));
			CityListActivity a = open(tours[i], Tours.url(tours[i]));
			a.findViewById(R.id.ibDownloadRes).performClick();
			Loop.until("the download", () -> a.findViewById(R.id.roundBar).getVisibility() == View.GONE);
			a.findViewById(R.id.ibGoTour).performClick();
			// asSubclass turns the Class<?> into a Class<? extends Activity> for Loop.next.
			Loop.next(a, screens[i].asSubclass(Activity.class));
		}
	}

	/** A tour row without a zip offers no way in, and the download button does nothing. */
	@Test
	public void aTourWithoutDownloadUrlCannotBeEntered() {
		// An empty download URL: enter is GONE, and the download click leaves the round bar
		// INVISIBLE, so no download starts.
		CityListActivity a = open("无导览", "");
		assertEquals(View.GONE, a.findViewById(R.id.ibGoTour).getVisibility());
		a.findViewById(R.id.ibDownloadRes).performClick();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.roundBar).getVisibility());
		back(a);
		assertTrue(a.isFinishing());
	}

	/** A downloaded tour zip without view_config.json is unpacked on enter and opens nothing. */
	@Test
	public void aTourWithoutConfigOpensNothing() throws Exception {
		Tours.delete(new File(MyConstants.RES + "noconfig"));
		// RES may not exist yet on a fresh run, so it is made before the zip is written into it.
		new File(MyConstants.RES).mkdirs();
		// The zip holds one entry under the noconfig folder and no view_config.json;
		// try-with-resources closes it, which finishes the file, before the screen reads it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(MyConstants.RES + "noconfig.zip"))) {
			zip.putNextEntry(new ZipEntry("noconfig/view_text/map.html"));
			zip.write("<p>map</p>".getBytes("UTF-8"));
		}
		CityListActivity a = open("无配置", Tours.url("noconfig"));
		// The zip is already in RES, so enter is clicked with no download; once the unzip dialog
		// closes, the entry is on disk and no activity was started.
		a.findViewById(R.id.ibGoTour).performClick();
		Loop.until("the unzip", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(MyConstants.RES + "noconfig/view_text/map.html").isFile());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
