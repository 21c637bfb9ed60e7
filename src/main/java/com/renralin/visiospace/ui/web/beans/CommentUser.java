/*
 * Describes a comment author, parsed from server JSON or built from the signed-in user's AppConfig
 * values. The follow state lives in the isfollow string, which isFollow reads and
 * reverseFollowState flips between "1" and "0".
 */
package com.renralin.visiospace.ui.web.beans;

import android.content.Context;

import com.renralin.visiospace.ui.AppConfig;

import org.json.JSONObject;

public class CommentUser {

	/*
	 * "userId": "27", "userName": "...", "userSex": "0", "userImage":"...",
	 * "userThumbImage"
	 * :"",
	 * "userMiddleImage":"...", "userOriginalImage"
	 * :"..."
	 */
	public String	userId;
	public String	isfollow;
	public String	userName;
	/**
	 * 0:保密，1:男，2:女
	 */
	public String	userSex;
	/**
	 * 用户缩略图
	 */
	public String	userThumbImage;

	/**
	 * Custom field 用以判断这个对象是否由本地产生
	 */
	public boolean	isNativeSelf	= false;

	private CommentUser() {
	}

	/**
	 * Flips by rewriting the string: any value containing "1" becomes "0", and anything else,
	 * including null, becomes "1".
	 */
	public void reverseFollowState() {
		if (isFollow()) {
			isfollow = "0";
		} else {
			isfollow = "1";
		}
	}

	public boolean isFollow() {
		// This is a substring test, so "1" and "11" both count as following; null is not
		// following.
		return (isfollow != null && isfollow.contains("1"));
	}

	public static CommentUser genSelfAsUser(Context context) {
		AppConfig config = AppConfig.getInstance();
		CommentUser result = new CommentUser();
		result.userId = config.getUserId();
		// A locally built user starts as not followed.
		result.isfollow = "0";
		result.userName = config.getUserName(context);
		result.userSex = Integer.toString(config.getUserGender());
		result.userThumbImage = config.getUserHeadFilepath(context);
		result.isNativeSelf = true;
		return result;
	}

	public static CommentUser parseCommentUser(JSONObject json) {
		if (json == null) {
			return null;
		}
		CommentUser item = new CommentUser();
		item.userId = json.optString("userId");
		item.userName = json.optString("userName");
		item.userSex = json.optString("userSex");
		item.userThumbImage = json.optString("userThumbImage");
		item.isfollow = json.optString("isfollow");
		item.collectTime = json.optString("collectTime");
		// Thumbnail values shorter than 10 characters are treated as no image and cleared to an
		// empty string.
		if (item.userThumbImage == null || item.userThumbImage.length() < 10) {
			item.userThumbImage = "";
		}
		return item;
	}

	public String	collectTime;

}
