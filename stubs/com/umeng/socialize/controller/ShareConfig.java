// Stand-in for the Umeng social share configuration: keeps the WeChat platform settings.
package com.umeng.socialize.controller;

import android.content.Context;

public class ShareConfig {
	private String wxAppId;
	private String wxUrl;
	private String wxCircleUrl;

	public void supportWXPlatform(Context context, String appId, String url) {
		wxAppId = appId;
		wxUrl = url;
	}

	public void supportWXCirclePlatform(Context context, String appId, String url) {
		wxAppId = appId;
		wxCircleUrl = url;
	}

	@Override
	public String toString() {
		return "wx " + wxAppId + ": " + wxUrl + ", circle: " + wxCircleUrl;
	}
}
