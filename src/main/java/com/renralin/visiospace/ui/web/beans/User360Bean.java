/*
 * Parses one publication in a user's pano feed: its ids, image and audio URLs, counters, publish
 * time, the current user's like flag and the nested author. The raw object text is also kept in
 * origin_json.
 */
package com.renralin.visiospace.ui.web.beans;

import org.json.JSONObject;

public class User360Bean {

	/**
	 * "publishPanoId":"522","userId"
	 * :"51","panoImg":"...","audio"
	 * :"..."
	 * ,"audioLength":"8",
	 * "audioPlayCount":"2","commentCount":"1","loveCount"
	 * :"0","publishTime":"2015-05-05 16:48:40","isenjoy":1
	 * ,"user":{"userId":"51","userName"
	 * :"...","userSex":"0","userImage":"..."
	 * ,
	 * "userMiddleImage":"..."
	 * ,"userOriginalImage":"..."
	 * ,"userThumbImage":"..."
	 * }
	 */

	public String	publishPanoId;
	public String	userId;
	public String	panoImg;
	public String	audio;
	public String	audioLength;
	/** 播放数量 */
	public String	audioPlayCount;
	/** 评论数量 */
	public String	commentCount;
	/** 用户点赞数量 */
	public String	loveCount;
	public String	publishTime;
	/** 当前用户是否给该发布点赞 */
	public String	isenjoy;
	public User360User	user;
	/** Origin response json */
	public String	origin_json;

	private User360Bean() {
	}

	/**
	 * Null input yields null; absent string keys become empty strings.
	 */
	public static User360Bean parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		User360Bean mItem = new User360Bean();
		mItem.publishPanoId = json.optString("publishPanoId");
		mItem.userId = json.optString("userId");
		mItem.panoImg = json.optString("panoImg");
		mItem.audio = json.optString("audio");
		mItem.audioLength = json.optString("audioLength");
		mItem.audioPlayCount = json.optString("audioPlayCount");
		mItem.commentCount = json.optString("commentCount");
		mItem.loveCount = json.optString("loveCount");
		mItem.publishTime = json.optString("publishTime");
		mItem.isenjoy = json.optString("isenjoy");
		// An absent or non-object user value gives a null user, while the rest of the bean is
		// still filled.
		JSONObject userObject = json.optJSONObject("user");
		mItem.user = User360User.parseJson(userObject);
		// Keeps the whole object as text, including the nested user.
		mItem.origin_json = json.toString();
		return mItem;
	}
}
