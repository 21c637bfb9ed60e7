/*
 * Contract for a cell in a waterfall grid: its row and column slot, its pixel size, a
 * back-reference to the container, and recycle and reload hooks.
 */
package com.renralin.visiospace.ui.waterfall;

public interface IWaterFallItem {

	int getColumnIndex();

	int getItemHeight();

	int getItemWidth();

	int getRowIndex();

	void recycle();

	void reload();

	void setColumnIndex(int index);

	void setItemHeight(int height);

	void setItemWidth(int width);

	void setRowIndex(int index);

	void setWaterFall(IWaterFall iWaterFall);

}
