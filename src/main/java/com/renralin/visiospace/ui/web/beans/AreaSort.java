/*
 * Holds one area or circle entry from the server and converts it to and from JSON. Entries arrive
 * one at a time through the String constructor or as a JSON array through parseAreaSortApi.
 * toString writes the same keys back, so its output can be fed to the String constructor. Entries
 * are matched on circleId alone.
 */
package com.renralin.visiospace.ui.web.beans;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaSort {

	/**
	 * {"circleId":"39","circleName":"默认","circleIcon":
	 * "...",
	 * "total":"8"},
	 */
	public String	circleId;
	public String	circleName;
	public String	circleIcon;
	public String	total;

	/**
	 * These stay 0 when the source omits them, or, in parseAreaSortApi, when a value is not an
	 * integer.
	 */
	public int		width;
	public int		height;
	public int		panoCount;

	public AreaSort() {
	}

	public AreaSort(String name, int width, int height, int panoCount) {
		this.circleName = name;
		this.width = width;
		this.height = height;
		this.panoCount = panoCount;
	}

	/**
	 * optInt accepts numbers or numeric strings and yields 0 otherwise, and a missing string key
	 * becomes an empty string. JSONException is thrown only when the text is not a JSON object.
	 */
	public AreaSort(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		this.circleId = jo.optString("circleId");
		this.circleName = jo.optString("circleName");
		this.circleIcon = jo.optString("circleIcon");
		this.width = jo.optInt("width");
		this.height = jo.optInt("height");
		this.panoCount = jo.optInt("panoCount");
		this.total = jo.optString("total");
	}

	/**
	 * Returns null for null input and an empty list when the text is not a JSON array; elements
	 * that are not objects are skipped.
	 */
	public static List<AreaSort> parseAreaSortApi(String response_str) {
		if (response_str == null) {
			return null;
		}
		List<AreaSort> areaSorts = new LinkedList<AreaSort>();
		try {
			JSONArray arr = new JSONArray(response_str);
			final int N = arr.length();
			for (int i = 0; i < N; i++) {
				JSONObject item = arr.optJSONObject(i);
				if (item == null) {
					continue;
				}
				AreaSort mItem = new AreaSort();
				mItem.circleId = item.optString("circleId");
				mItem.circleName = item.optString("circleName");
				mItem.circleIcon = item.optString("circleIcon");
				mItem.total = item.optString("total");
				// The values are parsed in order, so one bad value stops the rest. For example,
				// width "100" with height "" sets width to 100 and leaves height and panoCount at
				// 0.
				try {
					mItem.width = Integer.parseInt(item.optString("width"));
					mItem.height = Integer.parseInt(item.optString("height"));
					mItem.panoCount = Integer.parseInt(item
							.optString("panoCount"));
				} catch (NumberFormatException e) {
					// ignore
				}
				areaSorts.add(mItem);
			}
		} catch (JSONException e) {
			// ignore
		}
		return areaSorts;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("circleId", circleId);
			json.put("circleName", circleName);
			json.put("circleIcon", circleIcon);
			json.put("width", width);
			json.put("height", height);
			json.put("panoCount", panoCount);
			json.put("total", total);
			return json.toString();
		} catch (JSONException e) {
			// ignore
		}
		return null;
	}

	/**
	 * Matches on circleId only; a null circleId never matches, even against another null.
	 */
	public boolean valueEquals(AreaSort value) {
		if (value != null) {
			return circleId != null && circleId.equals(value.circleId);
		}
		return false;
	}
}
