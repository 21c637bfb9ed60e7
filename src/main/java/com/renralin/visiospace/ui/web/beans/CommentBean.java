/*
 * Represents an audio comment, built either from a server JSON object or locally for the current
 * user's fresh recording. Locally built comments carry isSelfUserBean and the recorded file, while
 * parsed ones carry a commentId and a nested user.
 */
package com.renralin.visiospace.ui.web.beans;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public class CommentBean {

	/** custom field */
	public boolean			isSelfUserBean	= false;
	/**
	 * Set only by genSelfComment; parsed comments leave it null.
	 */
	public File				selfRecordAudioFile;

	public String			userId;
	public String			audioLength;
	public String			commentId;
	/** 评论时间 */
	public String			commentTime;
	public CommentUser		user;
	
	private CommentBean() {

	}

	/**
	 * generate the self comment by my self
	 * 
	 * @param context
	 * @param recordAudioFile
	 *            The record audio file
	 * @return CommentBean
	 */
	public static CommentBean genSelfComment(Context context,
			String audio_length, File recordAudioFile) {
		CommentUser self = CommentUser.genSelfAsUser(context);
		CommentBean result = new CommentBean();
		result.userId = self.userId;
		result.user = self;
		result.audioLength = audio_length;
		result.isSelfUserBean = true;
		// Milliseconds since the epoch as text; commentId stays null for a locally built comment.
		result.commentTime = Long.toString(System.currentTimeMillis());
		result.selfRecordAudioFile = recordAudioFile;
		return result;
	}

	public static CommentBean parseCommentBean(JSONObject json) {
		if (json == null) {
			return null;
		}
		CommentBean comment = new CommentBean();
		comment.commentId = json.optString("commentId");
		comment.audioLength = json.optString("audioLength");
		comment.userId = json.optString("userId");
		comment.commentTime = json.optString("commentTime");
		// A missing or non-object user value yields a null user.
		comment.user = CommentUser.parseCommentUser(json.optJSONObject("user"));
		return comment;
	}

}
