/*
 * Contract for a waterfall container: it holds the layout option and receives callbacks when an
 * item is deleted or its view has loaded.
 */
package com.renralin.visiospace.ui.waterfall;

public interface IWaterFall {

	void deleteItems(IWaterFallItem item);

	/**
	 * 获得WaterFall 配置数值
	 */
	WaterFallOption getWaterFallOption();

	void initWaterFallOption(WaterFallOption waterFallOption);

	void itemViewLoaded(IWaterFallItem item);
}
