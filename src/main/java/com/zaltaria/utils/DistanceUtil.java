/*
 * Haversine distance on a sphere of radius EARTH_RADIUS metres.
 */
package com.zaltaria.utils;

public class DistanceUtil {
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * Great-circle distance between two points given in degrees, in whole metres, as digits.
	 */
	public static String DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat1 - radLat2;
		double dLng = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Central angle in radians. E.g. two points one degree of latitude apart on the same
		// meridian give π/180 ≈ 0.0174533, times 6378137 ≈ 111319 m, returned as "111319".
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2)));
		return String.valueOf(Math.round(s * EARTH_RADIUS));
	}
}
