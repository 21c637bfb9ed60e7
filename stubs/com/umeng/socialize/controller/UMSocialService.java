// Stand-in for the Umeng social share service: keeps the share content; opening the share panel is only logged.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final String descriptor;
	private final ShareConfig config = new ShareConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public ShareConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Log.d("UMSocialService", descriptor + " openShare: no share service in this build; content="
				+ shareContent + ", media=" + shareMedia + ", " + config);
	}
}
