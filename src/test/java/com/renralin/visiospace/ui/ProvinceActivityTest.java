/*
 * Robolectric tests for the region screen. The first test opens it from the main screen's region
 * waterfall by clicking the cell named 浙江. It checks that the timeline holds the area's panoCount
 * rows, all in that province, and then opens a detail from row 0 and a tour download from the last
 * row that has a downloadUrl. The second test builds the screen straight from an Intent whose area
 * JSON cannot be parsed.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.zaltaria.beans.TourPanoBean;
import com.zaltaria.track.activity.CityListActivity;

@RunWith(RobolectricTestRunner.class)
public class ProvinceActivityTest {
	@Test
	public void aRegionCellShowsItsPanosTimelineOpensADetailAndATourDownload() {
		MainActivity main = Panoramas.appInit();
		// Reused on each poll and cleared first, so views found on an earlier pass cannot satisfy
		// a later one.
		ArrayList<View> found = new ArrayList<View>();
		Loop.until("the regions waterfall", () -> {
			found.clear();
			main.getWindow().getDecorView().findViewsWithText(found, "浙江", View.FIND_VIEWS_WITH_TEXT);
			// The text search also matches other views showing the same name, so only the
			// province-name TextView is kept.
			found.removeIf(v -> v.getId() != R.id.tvProvinceName);
			return !found.isEmpty();
		});
		View cell = found.get(0);
		// Climbs from the name TextView up to its enclosing ProvinceItemView, because the click is
		// performed on the whole cell.
		while (!(cell instanceof ProvinceItemView))
			cell = (View) cell.getParent();
		cell.performClick();
		ProvinceActivity province = Loop.next(main, ProvinceActivity.class);

		assertEquals("浙江", Panoramas.text(province, R.id.title_text));
		ListView timeline = (ListView) province.findViewById(R.id.province_timeline);
		// The empty view turns GONE once the timeline has data, so rows are counted only after
		// that.
		Loop.until("the timeline", () -> province.findViewById(R.id.empty_view).getVisibility() == View.GONE);
		int n = Panoramas.rows(timeline);
		assertEquals(province.area.panoCount, n);
		PanoBean tour = null;
		for (int i = 0; i < n; i++) {
			PanoBean bean = (PanoBean) Panoramas.row(timeline, i);
			assertTrue(bean.province.startsWith("浙江"));
			// Keeps the last row with a non-empty downloadUrl; if no row has one, tour stays null
			// and the later click on its row fails.
			if (!bean.downloadUrl.isEmpty())
				tour = bean;
		}

		// Some view in the first row carries the Integer tag 0, and it exists only once rows are
		// laid out.
		Loop.until("the rows are shown", () -> timeline.findViewWithTag(0) != null);
		People.tap(timeline.findViewWithTag(0));
		DetailActivity detail = Loop.next(province, DetailActivity.class);
		assertEquals(((PanoBean) Panoramas.row(timeline, 0)).title, Panoramas.text(detail, R.id.title_text));

		// Scrolls to the last data row, header count added, so rows near the end get views before
		// the tour's row is looked up.
		timeline.setSelection(timeline.getHeaderViewsCount() + Panoramas.rows(timeline) - 1);
		// A final copy that the lambda can capture, since tour is reassigned inside the loop.
		PanoBean withTour = tour;
		Loop.until("the tour's row", () -> timeline.findViewWithTag(withTour) != null);
		timeline.findViewWithTag(withTour).performClick();
		// Robolectric records started activities instead of running them, so CityListActivity is
		// only inspected through its Intent.
		Intent download = shadowOf(province).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), download.getComponent().getClassName());
		// The serialized TourPanoBean must carry the same downloadUrl as the row's PanoBean.
		assertEquals(tour.downloadUrl, ((TourPanoBean) download.getSerializableExtra("TourPanoBean")).downloadUrl);
	}

	@Test
	public void aBrokenRegionWarnsAndCloses() {
		// The area extra is the single character "{", which is not valid JSON, so parsing fails
		// while the screen is being created.
		Intent broken = new Intent(Loop.app(), ProvinceActivity.class).putExtra("key_area_sort", "{").putExtra("key_circle_string", "zhejiang");
		ProvinceActivity province = Robolectric.buildActivity(ProvinceActivity.class, broken).setup().get();
		// setup runs create through resume, and the screen has already called finish by the time
		// it returns.
		assertTrue(province.isFinishing());
		assertEquals(province.getString(R.string.province_parse_data_error), Panoramas.toast());
	}
}
