/*
 * Drives the drawn map screen of the lingyin tour: taps on its points, the narration held in the
 * static TestActivity.mMediaPlayer, and zooming by buttons and by a two-finger pinch. Map places
 * go through MapView's projection and its toPixel and fromPixel conversions, so taps and zoom
 * centres are worked out in screen pixels. Both tests first wait for the map to have a width,
 * since pixel positions mean nothing before layout.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evlato.bean.PointBean;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.zenvora.map.MapView;
import com.zenvora.map.point.GeoPoint;
import com.zenvora.map.point.MapPoint;
import com.zenvora.mapimage.SplitMapImage;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	@Before
	public void setUp() throws Exception {
		Loop.start();
		Tours.open("lingyin");
	}

	/**
	 * The drawn map of a map_into "2" tour as CityListActivity opens it, with its narration; a tap
	 * on a point opens it and stops the narration, which starts again back on the map; the point
	 * list reached through the spot rewinds the narration too.
	 */
	private static ActivityController<TestActivity> open() {
		// Only pathName is passed, with no passMedia, so the spot opened from this map gets no
		// passMedia extra.
		return Robolectric.buildActivity(TestActivity.class,
				new Intent(Loop.app(), TestActivity.class).putExtra("pathName", "lingyin")).setup();
	}

	@Test
	public void drawnMapWithItsPointsAndNarration() {
		ActivityController<TestActivity> c = open();
		TestActivity a = c.get();
		assertEquals("灵隐寺", ((TextView) a.findViewById(R.id.tvTourTitle)).getText().toString());
		MapView map = (MapView) a.findViewById(R.id.mapLayout);
		// The lingyin map uses a SplitMapImage and starts its narration when the screen opens.
		assertTrue(map.getMapImage() instanceof SplitMapImage);
		assertTrue(TestActivity.mMediaPlayer.isPlaying());

		Loop.until("the map laid out", () -> map.getWidth() > 0);
		// The 100 ms idle runs work the map posted after layout before a place is turned into
		// pixels.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(100));
		MapPoint at = new MapPoint();
		// The place 30.2405, 120.0990 is 飞来峰's; it is projected to map coordinates, then to screen
		// pixels for the tap.
		map.getProjection().toPixels(new GeoPoint(30.2405, 120.0990), at);
		Point p = map.toPixel(at);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same pixel, 50 ms apart, make a tap.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		PicViewActivity pic = Loop.next(a, PicViewActivity.class);
		assertEquals("飞来峰", ((TextView) pic.findViewById(R.id.tvSpotTop)).getText().toString());
		assertFalse(TestActivity.mMediaPlayer.isPlaying());
		// Back from the point, then a pause and resume of the map, start the narration again.
		pic.onBackPressed();
		c.pause().resume();
		assertTrue(TestActivity.mMediaPlayer.isPlaying());

		a.findViewById(R.id.ivDetail).performClick();
		SpotActivity spot = Loop.next(a, SpotActivity.class);
		// passMedia is absent, not empty.
		assertNull(spot.getIntent().getStringExtra("passMedia"));
		spot.findViewById(R.id.btnPointList).performClick();
		PointActivity points = Loop.next(spot, PointActivity.class);
		ListView list = (ListView) points.findViewById(R.id.lvPoints);
		Loop.until("the points", () -> list.getAdapter() != null);
		// The narration plays on while the point list is shown; tapping row 1 stops it and opens
		// 大雄宝殿's panorama.
		assertTrue(TestActivity.mMediaPlayer.isPlaying());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertFalse(TestActivity.mMediaPlayer.isPlaying());
		assertEquals("大雄宝殿", ((PointBean) Loop.next(points, FullViewActivity.class).getIntent().getSerializableExtra("PointBean")).getPoint_name());
	}

	/** Two fingers on a diagonal, half each way from the centre on both axes. */
	private static MotionEvent fingers(int action, float half, Point c) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits at centre minus half on both axes and pointer 1 at centre plus half,
			// so their span is 2·half·√2, about 283 pixels for half 100.
			coords[i].x = c.x + (i == 0 ? -half : half);
			coords[i].y = c.y + (i == 0 ? -half : half);
		}
		long now = SystemClock.uptimeMillis();
		// After the coords come metaState and buttonState 0, x and y precision 1, then device id,
		// edge flags, source and flags, all 0.
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void assertNear(Point expected, Point actual, int within) {
		// Both axes must be within the tolerance; on failure the message shows both points.
		assertTrue(expected + " vs " + actual, Math.abs(expected.x - actual.x) <= within && Math.abs(expected.y - actual.y) <= within);
	}

	/** The zoom buttons zoom on the screen's centre; a slow pinch zooms on the point between the fingers. */
	@Test
	public void zoomKeepsItsCentre() {
		TestActivity a = open().get();
		MapView map = (MapView) a.findViewById(R.id.mapLayout);
		Loop.until("the map laid out", () -> map.getWidth() > 0);
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		// The zoom buttons are checked against the centre of the display, not of the map view.
		Point centre = new Point(dm.widthPixels / 2, dm.heightPixels / 2);
		MapPoint at = map.fromPixel(centre);
		// Zooming in and then out must each keep the map point under the centre within 3 pixels.
		a.findViewById(R.id.btnSetBig).performClick();
		assertNear(centre, map.toPixel(at), 3);
		a.findViewById(R.id.btnSetSmall).performClick();
		assertNear(centre, map.toPixel(at), 3);

		Point focus = new Point(map.getWidth() / 2, map.getHeight() / 2);
		at = map.fromPixel(focus);
		float scale = map.getDisplayState().scale;
		// The first finger goes down alone at focus minus 100, the spot pointer 0 has in fingers.
		map.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, focus.x - 100, focus.y - 100, 0));
		// POINTER_DOWN with index 1 shifted into the action adds the second finger.
		map.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, focus));
		// a pixel a finger each move: the scale changes under a hundredth each time
		for (int half = 100; half <= 160; half++) map.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, half, focus));
		// half growing from 100 to 160 widens the span 1.6 times; the scale must grow by more than
		// 1.3 times, and the map point at the focus must stay within 8 pixels.
		assertTrue(map.getDisplayState().scale > scale * 1.3f);
		assertNear(focus, map.toPixel(at), 8);
	}
}
