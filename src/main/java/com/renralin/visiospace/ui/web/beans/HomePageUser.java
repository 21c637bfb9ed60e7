/*
 * Parses a home page user profile from a JSON object into strings: identity, sex code, image URLs
 * at several sizes, description, friend and follower counts, and a background pano.
 */
package com.renralin.visiospace.ui.web.beans;

import org.json.JSONObject;

public class HomePageUser {

	/**
	 * userId":"66","userName":"...","userSex":"1",
	 * "userImage":"...",
	 * "userMiddleImage":"...",
	 * "userOriginalImage":"...",
	 * "userThumbImage":"...",
	 * "userDescription"
	 * :"...","friendsCount":"0","followersCount":"1",
	 * "backgroundPano":"..."
	 */

	public String	userId;
	public String	userName;
	public String	userSex;
	public String	userImage;
	public String	userMiddleImage;
	public String	userOriginalImage;
	public String	userThumbImage;
	public String	userDescription;
	public String	friendsCount;
	public String	followersCount;
	public String	backgroundPano;
	
	/**
	 * Private, so parseJson is the only way to build one.
	 */
	private HomePageUser(){
		
	}

	/**
	 * Null input gives null, and absent keys give empty strings, so callers only need to check the
	 * returned object for null.
	 */
	public static HomePageUser parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		HomePageUser mItem = new HomePageUser();
		mItem.userId = json.optString("userId");
		mItem.userName = json.optString("userName");
		mItem.userSex = json.optString("userSex");
		mItem.userImage = json.optString("userImage");
		mItem.userMiddleImage = json.optString("userMiddleImage");
		mItem.userOriginalImage = json.optString("userOriginalImage");
		mItem.userThumbImage = json.optString("userThumbImage");
		mItem.userDescription = json.optString("userDescription");
		mItem.friendsCount = json.optString("friendsCount");
		mItem.followersCount = json.optString("followersCount");
		mItem.backgroundPano = json.optString("backgroundPano");
		return mItem;
	}
}
