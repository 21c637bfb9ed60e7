/*
 * Represents a comment on a publication, flattened so the author's name, sex and thumbnail sit on
 * the bean itself. It is built either by parseJson from server JSON or by genSelfComment from
 * AppConfig for the current user's new recording, which also sets isSelfUserBean and the audio
 * file.
 */
package com.renralin.visiospace.ui.web.beans;

import android.content.Context;

import com.renralin.visiospace.ui.AppConfig;

import java.io.File;

import org.json.JSONObject;

public class User360CommentBean {

	// "userId":"51","commentInfo":"wwwwwwwwwwwwww",
	// "commentTime":"1430704027","audioLength":"2","user":{"userName"
	// :"...","userSex":"0",
	// "userThumbImage":"..."}

	public String	userId;
	/** 评论内容 */
	public String	commentInfo;
	public String	commentTime;
	public String	audioLength;
	public String	userName;
	public String	userSex;
	public String	userThumbImage;

	/** custom field */
	public boolean	isSelfUserBean	= false;
	/**
	 * Set only for locally built comments; it stays null after parseJson.
	 */
	public File		selfRecordAudioFile;

	private User360CommentBean() {
	}

	/**
	 * generate the self comment by my self
	 * 
	 * @param context
	 * @param recordAudioFile
	 *            The record audio file
	 * @return User360CommentBean
	 */
	public static User360CommentBean genSelfComment(Context context,
			String audio_length, File recordAudioFile) {
		// commentInfo is not set for a locally built comment, so it stays null.
		User360CommentBean result = new User360CommentBean();
		AppConfig config = AppConfig.getInstance();
		result.userId = config.getUserId();
		result.userName = config.getUserName(context);
		result.userSex = Integer.toString(config.getUserGender());
		result.userThumbImage = config.getUserHeadFilepath(context);
		result.audioLength = audio_length;
		result.isSelfUserBean = true;
		// Seconds since the epoch, as text, as the server's comment times.
		result.commentTime = Long.toString(System.currentTimeMillis() / 1000);
		result.selfRecordAudioFile = recordAudioFile;
		return result;
	}

	public static User360CommentBean parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		User360CommentBean mItem = new User360CommentBean();
		mItem.userId = json.optString("userId");
		mItem.commentInfo = json.optString("commentInfo");
		mItem.commentTime = json.optString("commentTime");
		mItem.audioLength = json.optString("audioLength");
		JSONObject userObject = json.optJSONObject("user");
		// Without a user object, the author fields stay null rather than becoming empty strings.
		if (userObject != null) {
			mItem.userName = userObject.optString("userName");
			mItem.userSex = userObject.optString("userSex");
			mItem.userThumbImage = userObject.optString("userThumbImage");
		}
		return mItem;
	}

}
