/*
 * Tests MapLocaActivity. Opened from a detail screen's title button, it titles itself with the
 * pano and puts one marker with its position and address. It shows that marker's info window at
 * zoom 15 and closes on back. Opened without an address, it shows an error toast and finishes at
 * once.
 */
package com.renralin.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.DetailActivity;
import com.renralin.visiospace.ui.Panoramas;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.NetApiHelper;

@RunWith(RobolectricTestRunner.class)
public class MapLocaActivityTest {
	@Test
	public void theDetailsMapButtonMarksThePanoAndZoomsIn() {
		Panoramas.appInit();
		// The first pano of the hot list, fetched through NetApiHelper.
		PanoBean bean = NetApiHelper.doHotlistOp("").get(0);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, Panoramas.detailIntent(bean)).setup().get();
		detail.findViewById(R.id.title_right_bt).performClick();
		MapLocaActivity map = Loop.next(detail, MapLocaActivity.class);

		assertEquals(bean.title, Panoramas.text(map, R.id.title_text));
		AMap amap = ((MapView) map.findViewById(R.id.mapView)).getMap();
		// The marker is placed after a delay, so the looper runs until one exists.
		Loop.until("the marker, a second after the map loaded", () -> !amap.getMarkers().isEmpty());
		Marker marker = amap.getMarkers().get(0);
		// Positions are compared within 1e-5 degrees rather than exactly.
		assertEquals(bean.getLatitude(), marker.getPosition().latitude, 1e-5);
		assertEquals(bean.getLongitude(), marker.getPosition().longitude, 1e-5);
		assertEquals(bean.address, marker.getSnippet());
		assertSame(marker, amap.getInfoWindowMarker());
		assertEquals(15f, amap.getCameraPosition().zoom, 0f);
		map.findViewById(R.id.title_back_bt).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void withoutAnAddressItWarnsAndCloses() {
		// Only latitude, longitude and name are set; there is no address extra.
		Intent noAddress = new Intent(Loop.app(), MapLocaActivity.class).putExtra(MapLocaActivity.LocationLatitude_Key, 30.25f)
				.putExtra(MapLocaActivity.LocationLongitude_Key, 120.13f).putExtra(MapLocaActivity.LocationName_Key, "西湖");
		MapLocaActivity map = Robolectric.buildActivity(MapLocaActivity.class, noAddress).setup().get();
		assertTrue(map.isFinishing());
		assertEquals(map.getString(R.string.province_parse_data_error), Panoramas.toast());
	}
}
