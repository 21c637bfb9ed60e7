/*
 * Opens the AMap map screen of the xihu tour at a position given through the system property
 * AMapLocationClient.PROPERTY, then clicks markers and their info windows. open waits for the
 * static GaoDeActivity.geoLat to hold the given latitude, so the screen has its position before
 * any marker is read. It returns the map of the R.id.map fragment. walk clicks a marker and reads
 * the title and snippet views of its window; the snippet carries the walking time.
 */
package com.zaltaria.track.activity;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.evlato.bean.PointBean;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;

@RunWith(RobolectricTestRunner.class)
public class GaoDeActivityTest {
	@Before
	public void setUp() throws Exception {
		Loop.start();
		Tours.open("xihu");
	}

	@After
	public void tearDown() {
		// The property is set in open; clearing it keeps one test's position out of the next.
		System.clearProperty(AMapLocationClient.PROPERTY);
	}

	/** The map as CityListActivity opens it, standing where the location stand-in reports (lat, lng). */
	private static AMap open(double lat, double lng, GaoDeActivity[] out) {
		// The value is latitude, longitude, province and city, comma-separated in that order.
		System.setProperty(AMapLocationClient.PROPERTY, lat + "," + lng + ",浙江省,杭州市");
		// out carries the activity back to the caller, which needs both it and the map returned.
		out[0] = Robolectric.buildActivity(GaoDeActivity.class, new Intent(Loop.app(), GaoDeActivity.class)
				.putExtra("pathName", "xihu").putExtra("passMedia", "passMedia")).setup().get();
		Loop.until("a location fix", () -> Double.valueOf(lat).equals(GaoDeActivity.geoLat));
		return ((SupportMapFragment) out[0].getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String walk(GaoDeActivity a, AMap map, Marker marker) {
		map.clickMarker(marker);
		TextView title = (TextView) a.findViewById(R.id.title);
		return title.getText() + " " + ((TextView) a.findViewById(R.id.snippet)).getText();
	}

	/** A marker per point, the camera on the first; a marker's window opens its point's screen; the detail button the spot. */
	@Test
	public void showsThePointsOnTheMap() {
		GaoDeActivity[] a = new GaoDeActivity[1];
		AMap map = open(30.2741, 120.1551, a);
		List<Marker> markers = map.getMarkers();
		// xihu has three points with one marker each; the camera starts on the first, at latitude
		// 30.2620 and zoom 16.
		assertEquals(3, markers.size());
		assertEquals(30.2620, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(16f, map.getCameraPosition().zoom, 0);
		// 18 minutes at 75 m a minute puts the first point between 1350 and 1424 m from the
		// position given.
		assertEquals("断桥残雪 步行约18分钟", walk(a[0], map, markers.get(0)));

		// Marker 0 has a panorama and opens FullViewActivity; marker 1, 三潭印月, opens
		// PicViewActivity.
		map.clickInfoWindow(markers.get(0));
		FullViewActivity full = Loop.next(a[0], FullViewActivity.class);
		assertEquals("xihu", ((PointBean) full.getIntent().getSerializableExtra("PointBean")).getPathName());
		map.clickInfoWindow(markers.get(1));
		assertEquals("三潭印月", ((PointBean) Loop.next(a[0], PicViewActivity.class).getIntent().getSerializableExtra("PointBean")).getPoint_name());
		// The detail button passes the passMedia extra on to SpotActivity.
		a[0].findViewById(R.id.ivDetail).performClick();
		SpotActivity spot = Loop.next(a[0], SpotActivity.class);
		assertEquals("passMedia", spot.getIntent().getStringExtra("passMedia"));
	}

	/** The walking minutes are the metres to the point over 75, rounded down. */
	@Test
	public void walkingMinutesFromWhereYouStand() {
		GaoDeActivity[] a = new GaoDeActivity[1];
		AMap map = open(30.2620, 120.1530, a);
		// Standing beside the first point gives under 75 m and so 0 minutes; 46 minutes to 雷峰塔
		// means between 3450 and 3524 m.
		assertEquals("断桥残雪 步行约0分钟", walk(a[0], map, map.getMarkers().get(0)));
		assertEquals("雷峰塔 步行约46分钟", walk(a[0], map, map.getMarkers().get(2)));
	}
}
