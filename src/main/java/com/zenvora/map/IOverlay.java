package com.zenvora.map;

import android.graphics.Canvas;
import android.graphics.Point;

import com.zenvora.map.point.GeoPoint;
import com.zenvora.map.point.MapPoint;

/**
 * 覆盖物
 *
 *
 */
public interface IOverlay {

	/**
	 * draw overlay
	 * @return false if overlay need draw again
	 */
	boolean draw(Canvas canvas, IMapView mapView);
	
	/**
	 * 
	 * @param geoPoint tapped point in geo coordinates, null without projection
	 * @return true if click event was prossessed
	 */
	public boolean onTap(GeoPoint geoPoint, MapPoint point, Point screen_point, IMapView mapview);
	
}
