/*
 * Parses the circle that owns a panorama: its id, name, description, images at several sizes,
 * friend and follower counts, background pano, follow flag and panorama count. Every value is kept
 * as a string, including isfollow, which in the sample arrives as a JSON number and which
 * optString reads as text.
 */
package com.renralin.visiospace.ui.web.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class PanoUser implements Serializable {

	/**
	 * {"circleId":"35"
	 * ,"circleName":"\u5386\u53f2","circleImg":"..."
	 * ,"circleMiddleImage":"..."
	 * ,
	 * "circleOriginalImage":"..."
	 * ,
	 * "circleThumbImage":"..."
	 * ,"panoCount":"0","circleDes":"\u5386\u53f2",
	 * "friendsCount":"0","followersCount"
	 * :"0","backgroundPano":"...",
	 * "isfollow":1}
	 */

	public String	circleId;
	public String	circleName;
	public String	circleImg;
	public String	circleMiddleImage;
	public String	circleOriginalImage;
	public String	circleThumbImage;
	public String	circleDes;
	public String	friendsCount;
	public String	followersCount;
	public String	backgroundPano;
	public String	isfollow;
	public String	panoCount;

	private PanoUser() {
	}

	/**
	 * Null input yields null, and each absent key becomes an empty string; the object is
	 * Serializable so it can travel with its PanoBean.
	 */
	public static PanoUser parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		PanoUser item = new PanoUser();
		item.circleId = json.optString("circleId");
		item.circleName = json.optString("circleName");
		item.circleImg = json.optString("circleImg");
		item.circleMiddleImage = json.optString("circleMiddleImage");
		item.circleOriginalImage = json.optString("circleOriginalImage");
		item.circleThumbImage = json.optString("circleThumbImage");
		item.circleDes = json.optString("circleDes");
		item.friendsCount = json.optString("friendsCount");
		item.followersCount = json.optString("followersCount");
		item.backgroundPano = json.optString("backgroundPano");
		item.isfollow = json.optString("isfollow");
		item.panoCount = json.optString("panoCount");
		return item;
	}

}
