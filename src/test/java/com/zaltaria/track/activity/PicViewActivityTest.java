/*
 * Exercises the picture screen for a point without a panorama, reached from the gugong point list
 * or built straight from a PointBean. It reads the private mMediaPlayer through ReflectionHelpers
 * to check the narration's data source and play state. Before the voice button is tried, it idles
 * the main looper so playback time passes.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlato.bean.PointBean;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.zaltaria.utils.MyConstants;
import com.zaltaria.utils.ReadJsonUtil;

@RunWith(RobolectricTestRunner.class)
public class PicViewActivityTest {
	@Before
	public void setUp() throws Exception {
		Loop.start();
		Tours.open("gugong");
	}

	/** A point's pictures, page and narration (paused and resumed by the voice button), and "back to map" closing the point list too. */
	@Test
	public void showsThePointAndGoesBackToTheMap() {
		PointActivity points = Robolectric.buildActivity(PointActivity.class, new Intent(Loop.app(), PointActivity.class)
				.putExtra("pathName", "gugong").putExtra("gaode", "passMedia")).setup().get();
		ListView list = (ListView) points.findViewById(R.id.lvPoints);
		Loop.until("the points", () -> list.getAdapter() != null);
		// Row 2 is 御花园, a point without a panorama, so the list opens PicViewActivity.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		PicViewActivity a = Loop.next(points, PicViewActivity.class);

		assertEquals("御花园", ((TextView) a.findViewById(R.id.tvSpotTop)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
		Loop.until("the pictures", () -> pager.getAdapter() != null);
		// The pager holds the point's two pictures, the web view its page in view_text and the
		// player its mp3, all named by the scene yuhuayuan.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("file://" + MyConstants.RES + "gugong/view_text/yuhuayuan.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
		MediaPlayer player = ReflectionHelpers.getField(a, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(MyConstants.RES + "gugong/view_fullview/mytour/mp3/yuhuayuan.mp3"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());

		// One second of idle takes the player past 1000 ms, so the position check after the
		// restart shows playback went on from where it paused, not from the start.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(R.id.ivVoice).performClick();
		assertFalse(player.isPlaying());
		a.findViewById(R.id.ivVoice).performClick();
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() >= 1000);

		// btnMap finishes this screen and the point list, sets mBackFromFullViewActivity, and
		// records the scene id yuhuayuan rather than the point name.
		a.findViewById(R.id.btnMap).performClick();
		assertTrue(a.isFinishing());
		assertTrue(points.isFinishing());
		assertTrue(MyConstants.mBackFromFullViewActivity);
		assertEquals("yuhuayuan", MyConstants.mSelectScence);
	}

	/** Narration the voice button turned off stays off when the screen is paused and resumed. */
	@Test
	public void voiceOffStaysOffAfterAPause() {
		// The third point parsed from ReadJsonUtil.configInfo, given the pathName gugong, goes
		// straight into the Intent with no point list in between.
		PointBean point = ReadJsonUtil.getInstance().ParsePoint(ReadJsonUtil.configInfo).get(2);
		point.setPathName("gugong");
		ActivityController<PicViewActivity> c = Robolectric.buildActivity(PicViewActivity.class,
				new Intent(Loop.app(), PicViewActivity.class).putExtra("PointBean", point)).setup();
		MediaPlayer player = ReflectionHelpers.getField(c.get(), "mMediaPlayer");
		shadowOf(c.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
		c.get().findViewById(R.id.ivVoice).performClick();
		// The narration ivVoice turned off must not be started again by the pause and resume.
		c.pause().resume();
		assertFalse(player.isPlaying());
	}
}
