/*
 * Converts geographic coordinates to level-0 map pixels by linear interpolation between the two
 * configured reference points nearest the target. The constructor loads reference pairs through
 * ReadJsonUtil into the parallel arrays mMapPoints and geoPoints, which share indices. toPixels
 * ranks the reference points by planar degree distance, then scales the target's offset from the
 * nearest one using per-axis pixel-per-degree ratios. fromPixels returns null. check repeats the
 * nearest-two search and returns one or both reference points, depending on their DistanceUtil
 * distances compared with 30.
 */
package com.zenvora.map.point;

import android.content.Context;

import com.zaltaria.utils.DistanceUtil;
import com.zaltaria.utils.ReadJsonUtil;
import com.evlato.bean.PointBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TestProjection extends Projection {

	/**
	 * Planar Euclidean distance in raw degree units that ignores earth curvature; the search loops
	 * use it to rank candidates.
	 */
	static double disGeoPoint(GeoPoint p1, GeoPoint p2) {
		double dis = (p1.latitude - p2.latitude)
				* (p1.latitude - p2.latitude)
				+ (p1.longitude - p2.longitude)
				* (p1.longitude - p2.longitude);
		return Math.sqrt(dis);
	}

	// @geo1:p1 geo,@map1:p1 map,@geo2:p2 geo,@map2:p2 map,@dstGeo:dst geo in
	// question
	static MapPoint locMapPoint(GeoPoint geo1, MapPoint map1, GeoPoint geo2,
			MapPoint map2, GeoPoint dstGeo) {
		// calc first
		double lat_ratio = (map1.y - map2.y) / (geo1.latitude - geo2.latitude);
		// Ratios are pixels per degree. The int difference becomes a double through the division,
		// so two reference points with equal longitude give an infinite or NaN ratio.
		double lng_ratio = (map1.x - map2.x) / (geo1.longitude - geo2.longitude);
		double lat_dis = dstGeo.latitude - geo1.latitude;
		// Example: latitude 10.0 at y 100 and latitude 12.0 at y 0 give a ratio of -50, so a
		// target at 11.0 gives pixel_dis -50 and y 50; the int cast truncates toward zero.
		int pixel_dis = (int) (lat_dis * lat_ratio);
		int y = map1.y + pixel_dis;
		double lng_dis = dstGeo.longitude - geo1.longitude;
		pixel_dis = (int) (lng_dis * lng_ratio);
		int x = map1.x + pixel_dis;
		return new MapPoint(map1.level, x, y);
	}

	// @geos:geo points,@maps:predefined map point,@dstGeo:dst geo in question
	static MapPoint locMapPoint(GeoPoint[] geos, MapPoint[] maps,
			GeoPoint dstGeo) {
		// Both indices start at 0, so with a single reference point both refer to it, and with an
		// empty array geos[0] throws.
		int N = geos.length;
		// find the nearest
		int minIndex = 0;
		int secondMinIndex = 0;
		double min = Double.MAX_VALUE;
		double secondMin = Double.MAX_VALUE;
		for (int i = 0; i < N; i++) {
			double dis = disGeoPoint(geos[i], dstGeo);
			// A new minimum pushes the previous best into second place, keeping the two smallest
			// distances in order.
			if (dis < min) {
				secondMinIndex = minIndex;
				secondMin = min;
				minIndex = i;
				min = dis;
			} else if (dis < secondMin) {
				secondMinIndex = i;
				secondMin = dis;
			}
		}
		return locMapPoint(geos[minIndex], maps[minIndex], geos[secondMinIndex],
				maps[secondMinIndex], dstGeo);
	}

	private MapPoint[] mMapPoints;
	private GeoPoint[] geoPoints;

	public TestProjection(Context context) {
		ReadJsonUtil.getInstance().setContext(context);
		LinkedList<PointBean> mList = ReadJsonUtil.getInstance().ParsePoint(
				ReadJsonUtil.configInfo);
		mMapPoints = new MapPoint[mList.size()];
		geoPoints = new GeoPoint[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			// Level is fixed at 0, and a malformed string field throws NumberFormatException and
			// aborts construction.
			mMapPoints[i] = new MapPoint(0, Integer.parseInt(mList.get(i).point_x),
					Integer.parseInt(mList.get(i).point_y));
			geoPoints[i] = new GeoPoint(Double.parseDouble(mList.get(i).point_latitude),
					Double.parseDouble(mList.get(i).point_longitude));
		}
	}

	@Override
	public void toPixels(GeoPoint geo, MapPoint mapPoint) {
		// The result is copied into the caller's mapPoint rather than returned.
		MapPoint dst = locMapPoint(geoPoints, mMapPoints, geo);
		mapPoint.copy(dst);
	}

	@Override
	public GeoPoint fromPixels(MapPoint mapPoint) {
		return null;
	}

	public List<GeoPoint> check(GeoPoint dstGeo) {
		List<GeoPoint> mList = new ArrayList<GeoPoint>();
		int N = geoPoints.length;
		// find the nearest
		int minIndex = 0;
		int secondMinIndex = 0;
		double min = Double.MAX_VALUE;
		double secondMin = Double.MAX_VALUE;
		for (int i = 0; i < N; i++) {
			double dis = disGeoPoint(geoPoints[i], dstGeo);
			if (dis < min) {
				secondMinIndex = minIndex;
				secondMin = min;
				minIndex = i;
				min = dis;
			} else if (dis < secondMin) {
				secondMinIndex = i;
				secondMin = dis;
			}
		}
		GeoPoint mGeoPoint = new GeoPoint();
		Double dou1 = Double.parseDouble(DistanceUtil
				.DistanceOfTwoPoints(geoPoints[minIndex].latitude,
						geoPoints[minIndex].longitude, dstGeo.latitude,
						dstGeo.longitude));
		Double dou2 = Double.parseDouble(DistanceUtil.DistanceOfTwoPoints(
				geoPoints[secondMinIndex].latitude,
				geoPoints[secondMinIndex].longitude, dstGeo.latitude,
				dstGeo.longitude));
		// Only the closer point is returned, and only if it lies within 30. On a tie, or when the
		// closer one is beyond 30, both are returned with the second-nearest first.
		if (dou1 > dou2 && dou2 <= 30) {
			mGeoPoint.latitude = geoPoints[secondMinIndex].latitude;
			mGeoPoint.longitude = geoPoints[secondMinIndex].longitude;
			mList.add(mGeoPoint);
		} else if (dou1 < dou2 && dou1 <= 30) {
			mGeoPoint.latitude = geoPoints[minIndex].latitude;
			mGeoPoint.longitude = geoPoints[minIndex].longitude;
			mList.add(mGeoPoint);
		} else {
			mGeoPoint.latitude = geoPoints[secondMinIndex].latitude;
			mGeoPoint.longitude = geoPoints[secondMinIndex].longitude;
			mList.add(mGeoPoint);
			GeoPoint mGeoPoint1 = new GeoPoint();
			mGeoPoint1.latitude = geoPoints[minIndex].latitude;
			mGeoPoint1.longitude = geoPoints[minIndex].longitude;
			mList.add(mGeoPoint1);
		}
		return mList;
	}
}
