/*
 * Holds one published panorama with its location, media URLs, counters and owner, parsed from a
 * server JSON object. The raw JSON is kept in origin_json alongside the parsed fields, and the
 * class is Serializable together with its PanoUser. Coordinates stay as text and are converted on
 * demand by the getters.
 */
package com.renralin.visiospace.ui.web.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class PanoBean implements Serializable {
	public String				publishPanoId;
	public String				title;
	public String				address;
	public String				audioLength;
	public String				province;
	/** 纬度 */
	public String				lat;
	/** 经度 */
	public String				lng;
	public String				downloadUrl;
	public String				configUrl;
	public String				audioPlayCount;
	public String				commentCount;
	public String				loveCount;
	public String				publishTime;
	public String				description;
	/** 0未赞，1已赞 */
	public String				isenjoy;
	public PanoUser				user;

	/**
	 * Raw text of the object that parseJson read; null for beans made with the public constructor.
	 */
	public String				origin_json;

	private PanoBean() {

	}

	public PanoBean(String publish_pano_id) {
		this.publishPanoId = publish_pano_id;
	}

	/**
	 * Returns -1.0 when lat is null, empty or not a number; for example, "31.2" gives 31.2f.
	 * getLongitude works the same way for lng.
	 */
	public float getLatitude() {
		float latitude = -1.0f;
		if (lat != null) {
			try {
				latitude = Float.parseFloat(lat);
			} catch (NumberFormatException e) {
			}
		}
		return latitude;
	}

	public float getLongitude() {
		float longitude = -1.0f;
		if (lng != null) {
			try {
				longitude = Float.parseFloat(lng);
			} catch (NumberFormatException e) {
			}
		}
		return longitude;
	}

	public static PanoBean parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		PanoBean item = new PanoBean();
		item.publishPanoId = json.optString("publishPanoId");
		item.title = json.optString("title");
		item.audioLength = json.optString("audioLength");
		item.address = json.optString("address");
		item.province = json.optString("province");
		item.lat = json.optString("lat");
		item.lng = json.optString("lng");
		item.downloadUrl = json.optString("downloadUrl");
		item.configUrl = json.optString("configUrl");
		item.audioPlayCount = json.optString("audioPlayCount");
		item.commentCount = json.optString("commentCount");
		item.loveCount = json.optString("loveCount");
		item.publishTime = json.optString("publishTime");
		item.description = json.optString("description");
		item.isenjoy = json.optString("isenjoy");
		JSONObject user = json.optJSONObject("user");
		item.user = PanoUser.parseJson(user);
		item.origin_json = json.toString();
		// Empty play and love counts are set to "0"; other empty counts keep an empty string.
		if (item.audioPlayCount.length() == 0) {
			item.audioPlayCount = "0";
		}
		if (item.loveCount.length() == 0) {
			item.loveCount = "0";
		}
		return item;
	}
}
