/*
 * Mutable layout settings for a waterfall: the only constructor sets the column count and item
 * width, and the message delay defaults to 200.
 */
package com.renralin.visiospace.ui.waterfall;

public class WaterFallOption {

	public int		column_count	= 3;
	public int		itemWidth;
	public int		message_delay	= 200;

	public WaterFallOption(int itemWidth, int column_count) {
		this.itemWidth = itemWidth;
		this.column_count = column_count;
	}



}
