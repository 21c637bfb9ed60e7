/*
 * Parses one user who liked a publication into id, name, sex code and thumbnail strings.
 */
package com.renralin.visiospace.ui.web.beans;

import org.json.JSONObject;

public class User360LoveUser {

	// [{"userId":"51","userName":"...","userSex":"0","userThumbImage"
	// :"..."}]

	public String	userId;
	public String	userName;
	public String	userSex;
	public String	userThumbImage;

	private User360LoveUser() {
	}

	/**
	 * This method has no null guard, so json must be non-null or a NullPointerException is thrown.
	 */
	public static User360LoveUser parseJson(JSONObject json) {
		User360LoveUser mItem = new User360LoveUser();
		mItem.userId = json.optString("userId");
		mItem.userName = json.optString("userName");
		mItem.userSex = json.optString("userSex");
		mItem.userThumbImage = json.optString("userThumbImage");
		return mItem;
	}

}
