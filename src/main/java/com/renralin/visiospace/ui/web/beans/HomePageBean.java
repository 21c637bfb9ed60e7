/*
 * Parses one home page publication summary from a JSON object into string fields, keeping counts,
 * audio length and publish time as the server's text.
 */
package com.renralin.visiospace.ui.web.beans;

import org.json.JSONObject;

public class HomePageBean {

	/**
	 * {"panoImg":"...",
	 * "audio":"...","audioLength":"20",
	 * "audioPlayCount":"3","commentCount"
	 * :"0","loveCount":"0","publishTime":"2014-02-24 15:16:39"}
	 */

	public String	panoImg;
	public String	audio;
	public String	audioLength;
	public String	audioPlayCount;
	public String	commentCount;
	public String	loveCount;
	public String	publishTime;
	
	private HomePageBean(){
		
	}

	/**
	 * Returns null for null input; each absent key becomes an empty string rather than null.
	 */
	public static HomePageBean parseJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		HomePageBean item = new HomePageBean();
		item.panoImg = json.optString("panoImg");
		item.audio = json.optString("audio");
		item.audioLength = json.optString("audioLength");
		item.audioPlayCount = json.optString("audioPlayCount");
		item.commentCount = json.optString("commentCount");
		item.loveCount = json.optString("loveCount");
		item.publishTime = json.optString("publishTime");
		return item;
	}

}
