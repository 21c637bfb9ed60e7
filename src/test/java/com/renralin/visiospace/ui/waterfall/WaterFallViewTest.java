/*
 * Checks WaterFallView's column choice: each new cell goes into the column that is currently
 * shortest. Four cells are placed in two columns, and each cell's chosen column index is recorded.
 */
package com.renralin.visiospace.ui.waterfall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.LayoutInflater;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.MainActivity;
import com.renralin.visiospace.ui.ProvinceItemView;
import com.renralin.visiospace.ui.web.beans.AreaSort;

@RunWith(RobolectricTestRunner.class)
public class WaterFallViewTest {
	@Test
	public void eachRegionGoesBelowTheShortestColumn() {
		Loop.start();
		MainActivity main = Loop.launch(); // the app's set-up, whose executor loads the cells' images
		LayoutInflater inflater = LayoutInflater.from(main);
		// The view is inflated with no parent and only configured; it is never attached to a
		// window.
		WaterFallView fall = (WaterFallView) inflater.inflate(R.layout.waterfall_display, null);
		fall.initWaterFallOption(new WaterFallOption(150, 2));
		int[] heights = { 600, 100, 100, 100 };
		int[] columns = new int[heights.length];
		// Traced with halved heights: after cell 0 the columns are [300, 0]. Cell 1 goes to column
		// 1, giving [300, 50], then cells 2 and 3 give [300, 100] and [300, 150]. Column 1 stays
		// the shorter throughout.
		for (int i = 0; i < heights.length; i++) {
			ProvinceItemView cell = (ProvinceItemView) inflater.inflate(R.layout.waterfall_item, null);
			cell.setItemInfoAndStart(fall, 150, new AreaSort("北京", 300, heights[i], 1));
			columns[i] = cell.getColumnIndex();
		}
		// 300 px high in the first column; the next three (50 px each) stay below it in the second
		assertEquals("[0, 1, 1, 1]", java.util.Arrays.toString(columns));
	}
}
