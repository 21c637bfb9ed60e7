package com.zenvora.map.point;

//point projection between geo point and map pixel
public abstract class Projection {
	/**
	 * Writes into the caller's result point instead of returning a new one.
	 */
	public abstract void toPixels(GeoPoint geoPoint, MapPoint result);
	public abstract GeoPoint fromPixels(MapPoint point);
}
