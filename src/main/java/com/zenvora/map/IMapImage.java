package com.zenvora.map;

import android.graphics.Canvas;

/**
 * MapView run in 2D plane
 * WGS84 path is mapping to this plane,
 * 
 * Map image is a part of this plane.
 * 
 * level, big to small implement 
 *
 */
public interface IMapImage {

	/**
	 * MapView calls this with the display scale when a pinch ends, then applies the result through
	 * setLevel.
	 */
	int calcuLevel(float widthScale, IMapView view);

	void setLevel(int level, IMapView view);

	int getLevel();

	/**
	 * MapView clamps panning against this size, so it is the size drawn at the current scale.
	 */
	int getWidth(IMapView view);

	int getHeight(IMapView view);
	
	int getOriginWidth();
	
	int getOriginHeight();
	
	void drawImage(Canvas canvas, IMapView view);

    /**
     * When map widget destroy
     * please record displaystate in the IMapView to extenal datebase
     * then can init it in future
     */
	void onDestroy();
	
}
