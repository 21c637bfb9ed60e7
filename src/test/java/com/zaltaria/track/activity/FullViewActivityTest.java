/*
 * Follows a tour point from the point list into the panorama screen, with the test acting as the
 * panorama page. The test opens PointActivity for the gugong tour, taps the first point, then
 * calls the js2java object the screen registered on its CordovaWebView. After each call it idles
 * the main looper so that what the call posted reaches the views and the media player. The checks
 * cover the title, the text page, the narration's data source, the text and voice toggles, and the
 * map button that closes both screens.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.zaltaria.utils.MyConstants;

@RunWith(RobolectricTestRunner.class)
public class FullViewActivityTest {
	@Before
	public void setUp() throws Exception {
		Loop.start();
		Tours.open("gugong");
	}

	/**
	 * The panorama page gets its scene; the page's calls on the js2java bridge for a scene (made
	 * here as the page's JavaScript makes them) give that point's title, text and narration, and a
	 * "null" scene changes nothing; text and voice toggle; the map button closes the tour screens.
	 */
	@Test
	public void followsThePanoramaAndGoesBackToTheMap() {
		PointActivity points = Robolectric.buildActivity(PointActivity.class, new Intent(Loop.app(), PointActivity.class)
				.putExtra("pathName", "gugong").putExtra("gaode", "passMedia")).setup().get();
		ListView list = (ListView) points.findViewById(R.id.lvPoints);
		Loop.until("the points", () -> list.getAdapter() != null);
		// Row 0 is 太和殿, a point with a panorama, so the click leads to FullViewActivity.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		FullViewActivity a = Loop.next(points, FullViewActivity.class);

		// as a device's player: a call on a released player throws
		shadowOf(a.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		CordovaWebView pano = (CordovaWebView) a.findViewById(R.id.tutorialView);
		TextView title = (TextView) a.findViewById(R.id.tvSpotTitle);
		WebView text = (WebView) a.findViewById(R.id.wbFullview);
		// The panorama page loads first from the tour folder; the scene is set only afterwards
		// through a javascript: URL, so the test waits for that second load.
		assertEquals("file://" + MyConstants.RES + "gugong/view_fullview/mytour/tour.html", shadowOf(pano).getLastLoadedUrl());
		Loop.until("the scene", () -> "javascript:setCurScene('taihedian')".equals(shadowOf(pano).getLastLoadedUrl()));
		FullViewActivity.JSInvokeClass page = (FullViewActivity.JSInvokeClass) shadowOf(pano).getJavascriptInterface("js2java");
		page.back("taihedian");
		page.backname("太和殿");
		// The 100 ms idle runs what the bridge calls posted to the main looper before the views
		// are read.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("太和殿", title.getText().toString());
		assertEquals(DataSource.toDataSource(MyConstants.RES + "gugong/view_fullview/mytour/mp3/taihedian.mp3"), shadowOf(a.mMediaPlayer).getDataSource());
		assertTrue(a.mMediaPlayer.isPlaying());

		// The string "null" is ignored: title and narration stay on 太和殿.
		page.backname("null");
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("太和殿", title.getText().toString());
		page.backname("乾清宫");
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("乾清宫", title.getText().toString());
		// After backname("乾清宫") alone, the text page and the mp3 switch to qianqinggong, so the
		// screen finds a point's files from its name.
		assertEquals("file://" + MyConstants.RES + "gugong/view_text/qianqinggong.html", shadowOf(text).getLastLoadedUrl());
		assertEquals(DataSource.toDataSource(MyConstants.RES + "gugong/view_fullview/mytour/mp3/qianqinggong.mp3"), shadowOf(a.mMediaPlayer).getDataSource());

		// tbText toggles the text page between GONE and VISIBLE; tbVoice pauses the narration and
		// restarts it, and the restart again needs an idle.
		a.findViewById(R.id.tbText).performClick();
		assertEquals(View.GONE, text.getVisibility());
		a.findViewById(R.id.tbText).performClick();
		assertEquals(View.VISIBLE, text.getVisibility());
		a.findViewById(R.id.tbVoice).performClick();
		assertFalse(a.mMediaPlayer.isPlaying());
		a.findViewById(R.id.tbVoice).performClick();
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(a.mMediaPlayer.isPlaying());

		// The map button finishes this screen and the point list under it, and stores the current
		// point name, not its scene id, in MyConstants.mSelectScence.
		a.findViewById(R.id.ivMap).performClick();
		assertTrue(a.isFinishing());
		assertTrue(points.isFinishing());
		assertEquals("乾清宫", MyConstants.mSelectScence);
		// The 3-second idle runs delayed work the screen posted before the test ends.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
