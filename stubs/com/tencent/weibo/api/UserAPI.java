// Stand-in for the Tencent Weibo user API: user/info answers the signed-in local account's profile (head picture served by the stand-in server).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import org.json.JSONObject;

public class UserAPI {
	public UserAPI(String apiVersion) {
	}

	public String info(OAuthV1 oauth, String format) throws Exception {
		String openId = LocalUser.openId(oauth);
		if (openId == null) {
			return LocalUser.NOT_SIGNED_IN;
		}
		JSONObject data = new JSONObject()
				.put("openid", openId)
				.put("name", "tencent_" + openId)
				.put("introduction", "Local account " + openId)
				.put("head", "http://app.panotour.example/img/tencent_" + openId + ".jpg")
				.put("sex", 1);
		return new JSONObject().put("errcode", 0).put("msg", "ok").put("data", data).toString();
	}

	// No connection is opened, so there is nothing to shut down.
	public void shutdownConnection() {
	}
}
