/*
 * Plain mutable latitude and longitude pair with public fields.
 */
package com.zenvora.map.point;

// geo point
public class GeoPoint {
	public double latitude;
	public double longitude;
	public GeoPoint() {
	}
	public GeoPoint(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}
}
