/*
 * Lays loaded items out as a waterfall: initWaterFallOption builds one vertical column per
 * option.column_count inside waterfall_container, and itemViewLoaded appends each item to the
 * column with the smallest running height. Each item carries its column and row index, which
 * deleteItems uses to find and remove it before renumbering the rows below it. initWaterFallOption
 * must run before the other calls, since it creates the columns and the height array they index.
 */
package com.renralin.visiospace.ui.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renralin.visiospace.R;

/**
 * Root of layout waterfall_display: a vertical scroll (waterfall_scroll) over a row of columns
 * (waterfall_container). Each loaded item goes at the bottom of the shortest column.
 */
public class WaterFallView extends LinearLayout implements IWaterFall {
	private WaterFallOption option;
	private LinearLayout[] columns;
	/**
	 * Running sum of getItemHeight() per column; deleteItems subtracts what itemViewLoaded added.
	 */
	private int[] column_heights;

	public WaterFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initWaterFallOption(WaterFallOption waterFallOption) {
		option = waterFallOption;
		LinearLayout container = (LinearLayout) findViewById(R.id.waterfall_container);
		// Clearing first lets a second call rebuild the columns, with every height back to zero.
		container.removeAllViews();
		columns = new LinearLayout[option.column_count];
		column_heights = new int[option.column_count];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(getContext());
			columns[i].setOrientation(LinearLayout.VERTICAL);
			container.addView(columns[i], new LinearLayout.LayoutParams(option.itemWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public WaterFallOption getWaterFallOption() {
		return option;
	}

	@Override
	public void itemViewLoaded(IWaterFallItem item) {
		// The heights are the items' own, so the choice does not wait for a layout pass.
		int shortest = 0;
		// Ties keep the lower index: heights {300, 200, 200} pick column 1.
		for (int i = 1; i < columns.length; i++) {
			if (column_heights[i] < column_heights[shortest]) {
				shortest = i;
			}
		}
		item.setColumnIndex(shortest);
		item.setRowIndex(columns[shortest].getChildCount());
		column_heights[shortest] += item.getItemHeight();
		columns[shortest].addView((View) item);
	}

	@Override
	public void deleteItems(IWaterFallItem item) {
		LinearLayout column = columns[item.getColumnIndex()];
		column.removeView((View) item);
		column_heights[item.getColumnIndex()] -= item.getItemHeight();
		for (int i = item.getRowIndex(); i < column.getChildCount(); i++) {
			((IWaterFallItem) column.getChildAt(i)).setRowIndex(i);
		}
	}
}
