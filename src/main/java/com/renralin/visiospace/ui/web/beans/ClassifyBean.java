/*
 * Parses one classification entry from a JSON object into string fields, keeping sizes and counts
 * as text; null input yields null and absent keys become empty strings.
 */
package com.renralin.visiospace.ui.web.beans;

import org.json.JSONObject;

public class ClassifyBean {
	public String	id;
	public String	classifyName;
	public String	thumb;
	public String	width;
	public String	height;
	public String	panoCount;

	public static ClassifyBean parseClassifyBeans(JSONObject json) {

		if (json == null) {
			return null;
		}
		ClassifyBean mItem = new ClassifyBean();
		mItem.id = json.optString("id");
		mItem.classifyName = json.optString("classifyName");
		mItem.thumb = json.optString("thumb");
		mItem.width = json.optString("width");
		mItem.height = json.optString("height");
		mItem.panoCount = json.optString("panoCount");
		return mItem;

	}

}
