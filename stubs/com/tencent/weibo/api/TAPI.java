// Stand-in for the Tencent Weibo post API: nothing is published; a picture post by the signed-in local account is acknowledged.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

public class TAPI {
	public TAPI(String apiVersion) {
	}

	public String addPic(OAuthV1 oauth, String format, String content, String clientIp, String picPath) throws Exception {
		String openId = LocalUser.openId(oauth);
		if (openId == null) {
			return LocalUser.NOT_SIGNED_IN;
		}
		if (picPath == null || !new File(picPath).isFile()) {
			throw new FileNotFoundException(String.valueOf(picPath));
		}
		JSONObject data = new JSONObject().put("openid", openId).put("text", content);
		return new JSONObject().put("errcode", 0).put("msg", "ok").put("data", data).toString();
	}

	// No connection is opened, so there is nothing to shut down.
	public void shutdownConnection() {
	}
}
