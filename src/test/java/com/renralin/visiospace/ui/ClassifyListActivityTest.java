/*
 * Opens ClassifyListActivity with the extras the main screen sends: show_hot_list for the hot
 * list, or classify_id for one classify, with classify_name as the title. The tests check that
 * loveCount never rises down the rows and that a pull reload keeps the row count. They also check
 * that a tapped row opens its detail, and that an Intent with neither extra finishes with the
 * missing-data toast.
 */
package com.renralin.visiospace.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.web.beans.PanoBean;

@RunWith(RobolectricTestRunner.class)
public class ClassifyListActivityTest {
	@Before
	public void setUp() {
		Panoramas.appInit();
	}

	/**
	 * setClass changes the Intent passed in, so the caller's Intent now names
	 * ClassifyListActivity.
	 */
	static ClassifyListActivity open(Intent i) {
		return Robolectric.buildActivity(ClassifyListActivity.class, i.setClass(Loop.app(), ClassifyListActivity.class)).setup().get();
	}

	/** The rows, checked to run from the most loved down. */
	static int sortedByLoves(XListView list) {
		// Equal counts pass, and with fewer than two rows nothing is checked. The row count is
		// returned so callers can compare it after a reload.
		int n = Panoramas.rows(list);
		for (int i = 1; i < n; i++)
			assertTrue(loves(list, i - 1) >= loves(list, i));
		return n;
	}

	static int loves(XListView list, int i) {
		return Integer.parseInt(((PanoBean) Panoramas.row(list, i)).loveCount);
	}

	@Test
	public void theHotListRunsByLovesReloadsOnAPullAndOpensADetail() {
		ClassifyListActivity hot = open(new Intent().putExtra("show_hot_list", true).putExtra("classify_name", "热度排行"));
		assertEquals("热度排行", Panoramas.text(hot, R.id.title_text));
		XListView list = (XListView) hot.findViewById(R.id.main_list);
		Loop.until("the hot list", () -> Panoramas.rows(list) > 1);
		int n = sortedByLoves(list);

		Panoramas.pullDown(list);
		assertEquals(n, sortedByLoves(list));

		PanoBean top = (PanoBean) Panoramas.row(list, 0);
		// Rows are found by their position tag, so row 0 must be laid out before it can be tapped.
		Loop.until("the rows are shown", () -> list.findViewWithTag(0) != null);
		People.tap(list.findViewWithTag(0));
		DetailActivity detail = Loop.next(hot, DetailActivity.class);
		assertEquals(top.title, Panoramas.text(detail, R.id.title_text));
	}

	@Test
	public void aClassifyListsItsPanosByLovesAndNoClassifyWarns() {
		ClassifyListActivity classify = open(new Intent().putExtra("classify_id", "14").putExtra("classify_name", "山水"));
		XListView list = (XListView) classify.findViewById(R.id.main_list);
		Loop.until("the classify's panos", () -> Panoramas.rows(list) > 1);
		sortedByLoves(list);

		ClassifyListActivity none = open(new Intent().putExtra("classify_name", "山水"));
		assertTrue(none.isFinishing());
		assertEquals(none.getString(R.string.detail_data_missing), Panoramas.toast());
	}
}
