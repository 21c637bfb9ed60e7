/*
 * readFile is the only method that reads the disk: it stores the text in the static configInfo,
 * from which screens later call the parse methods. Each parse method rebuilds its beans from the
 * text on every call and keeps nothing. getInstance creates one instance lazily. destroyInstance
 * drops it, but configInfo is static and keeps the last text.
 */
package com.zaltaria.utils;

import android.content.Context;

import com.evlato.bean.MapBean;
import com.evlato.bean.PointBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a tour's view_config.json (MyConstants.RES + folder + "/view_config.json", UTF-8) and
 * parses it. The file is one object with three members:
 * <pre>
 * {
 *   "map": {
 *     "map_name": "西湖", "map_id": "12", "map_pinyin": "xihu", "map_into": "3",
 *     "map_spot": "/view_icons/spot_", "map_text": "/view_text/map.html", "map_price": "免费",
 *     "map_latitude": "30.2590", "map_longitude": "120.1388"
 *   },
 *   "points": [
 *     {
 *       "point_id": "1", "point_name": "断桥残雪", "point_pinyin": "duanqiaocanxue",
 *       "point_scene": "duanqiao", "point_text": "/view_text/1.html", "point_icons": "/view_icons/p1_",
 *       "point_media": "", "point_fullview": "/view_fullview/mytour/tour.html",
 *       "point_x": "420", "point_y": "310", "point_latitude": "30.2620", "point_longitude": "120.1530"
 *     }
 *   ],
 *   "paths": [ ["1", "2", "5"], ["5", "3"] ]
 * }
 * </pre>
 * Every value is read as a string (numbers are taken as written); a missing member reads as "".
 * map_pinyin is the tour's folder name. map_into picks the first screen: "1" scenic spot, "2" drawn
 * map, "3" AMap. map_spot / point_icons are "/view_icons/" followed by the start of the names of
 * the pictures in the view_icons folder. map_text, point_text and point_fullview are paths inside
 * the tour's folder, each starting with "/"; point_fullview "" means the point has no panorama.
 * point_scene names the panorama scene and the narration view_fullview/mytour/mp3/&lt;scene&gt;.mp3.
 * point_pinyin is lower case. point_x / point_y are the point's pixel on the drawn map. Each path
 * lists point_ids in walking order.
 */
public class ReadJsonUtil {
	// the text of the config file read last
	public static String configInfo;

	private static ReadJsonUtil instance;
	/**
	 * Application context, so the long-lived instance holds on to no screen.
	 */
	private Context mContext;

	public static ReadJsonUtil getInstance() {
		if (instance == null) {
			instance = new ReadJsonUtil();
		}
		return instance;
	}

	public static void destroyInstance() {
		// The next getInstance builds a new instance, whose context must be set again.
		instance = null;
	}

	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Returns the file's text and keeps it in configInfo.
	 */
	public String readFile(String path) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Decoded as UTF-8 whatever the platform default; a missing file throws
		// FileNotFoundException here and configInfo keeps its old text.
		Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
		try {
			char[] buf = new char[4096];
			int len;
			// read returns -1 at end of file; chunks of up to 4096 chars are appended in order.
			while ((len = reader.read(buf)) > 0) {
				sb.append(buf, 0, len);
			}
		} finally {
			// Closed even when reading fails.
			reader.close();
		}
		// Overwritten on every successful read, so it holds whichever tour was read last.
		configInfo = sb.toString();
		return configInfo;
	}

	/**
	 * The "map" object; null when the text holds none.
	 */
	public MapBean ParseMap(String json) {
		try {
			// Text that isn't JSON, or that has no "map" object, throws JSONException and gives
			// null.
			JSONObject map = new JSONObject(json).getJSONObject("map");
			MapBean bean = new MapBean();
			bean.map_name = map.optString("map_name");
			bean.map_id = map.optString("map_id");
			bean.map_pinyin = map.optString("map_pinyin");
			bean.map_into = map.optString("map_into");
			bean.map_spot = map.optString("map_spot");
			bean.map_text = map.optString("map_text");
			bean.map_price = map.optString("map_price");
			bean.map_latitude = map.optString("map_latitude");
			bean.map_longitude = map.optString("map_longitude");
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The "points" array, in file order; empty when the text holds none.
	 */
	public LinkedList<PointBean> ParsePoint(String json) {
		LinkedList<PointBean> list = new LinkedList<PointBean>();
		try {
			// A bad element mid-array ends parsing, but the points read before it are kept; e.g.
			// if the third element isn't an object, the list holds the first two.
			JSONArray points = new JSONObject(json).getJSONArray("points");
			for (int i = 0; i < points.length(); i++) {
				JSONObject point = points.getJSONObject(i);
				PointBean bean = new PointBean();
				bean.point_id = point.optString("point_id");
				bean.point_name = point.optString("point_name");
				bean.point_pinyin = point.optString("point_pinyin");
				bean.point_scene = point.optString("point_scene");
				bean.point_text = point.optString("point_text");
				bean.point_icons = point.optString("point_icons");
				bean.point_media = point.optString("point_media");
				bean.point_fullview = point.optString("point_fullview");
				bean.point_x = point.optString("point_x");
				bean.point_y = point.optString("point_y");
				bean.point_latitude = point.optString("point_latitude");
				bean.point_longitude = point.optString("point_longitude");
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Never null, so callers can index it without a check.
		return list;
	}

	/**
	 * The "paths" array, each path as its point_ids; empty when the text holds none.
	 */
	public List<String[]> parsePath(String json) {
		List<String[]> list = new ArrayList<String[]>();
		try {
			JSONArray paths = new JSONObject(json).getJSONArray("paths");
			for (int i = 0; i < paths.length(); i++) {
				// Each path must itself be an array; getString gives numbers as text, so [1, 2]
				// reads as "1", "2".
				JSONArray path = paths.getJSONArray(i);
				String[] ids = new String[path.length()];
				for (int j = 0; j < ids.length; j++) {
					ids[j] = path.getString(j);
				}
				// Added only once complete, so a path that fails partway is dropped along with all
				// paths after it, while earlier paths stay.
				list.add(ids);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
