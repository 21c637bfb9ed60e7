package com.zenvora.map;

import android.graphics.Point;

import com.zenvora.map.point.MapPoint;
import com.zenvora.map.point.Projection;

public interface IMapView {

	/**
	 * method for Map Overlay
	 */
	Point toPixel(MapPoint point);
	
	/**
	 * MapView returns null here without a map image; its toPixel also returns null when the
	 * point's level differs from the image level.
	 */
	MapPoint fromPixel(Point p);
	
	/**
	 * is the pixel point was visialbe,
	 * usually used for check mapview display in a screen
	 */
	boolean pixelVisiable(Point pixel);

	/**
	 * MapView gives the padding offsets here.
	 */
	int getStartDisplayX();

	int getStartDisplayY();

	int getDisplayWidth();

	int getDisplayHeight();

	Projection getProjection();

	void setProjection(Projection projection);

	IMapImage getMapImage();

	void setMapImage(IMapImage mapImage);

	DisplayState getDisplayState();

	void addOverlay(IOverlay overlay);

	void removeOverlay(IOverlay overlay);

}
