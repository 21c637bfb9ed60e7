/*
 * parseJson copies nine members with optString, so every field is a string and none is null.
 */
package com.zaltaria.beans;

import org.json.JSONObject;

/**
 * A paid tour of the op=dyt_tourlist list, as MyGridViewAdapter shows and opens it.
 */
public class PayBean {
	public String provinceId;
	public String provinceName;
	// "1" once this device has paid for the tour
	public String pay_state;
	public String title;
	public String description;
	public String price;
	public String publishPanoId;
	public String downloadUrl;
	public String configUrl;

	public static PayBean parseJson(JSONObject json) {
		PayBean item = new PayBean();
		item.provinceId = json.optString("provinceId");
		item.provinceName = json.optString("provinceName");
		item.pay_state = json.optString("pay_state");
		item.title = json.optString("title");
		item.description = json.optString("description");
		// Kept as text: MyGridViewAdapter shows it after ￥ and passes it as the price extra to the
		// pay screen.
		item.price = json.optString("price");
		item.publishPanoId = json.optString("publishPanoId");
		item.downloadUrl = json.optString("downloadUrl");
		item.configUrl = json.optString("configUrl");
		return item;
	}
}
