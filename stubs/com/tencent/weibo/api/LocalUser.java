// Stand-in helper for the Tencent Weibo API stand-ins: the openid of a signed-in local account, or null.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

class LocalUser {
	static final String NOT_SIGNED_IN = "{\"errcode\":1,\"msg\":\"not signed in\"}";

	static String openId(OAuthV1 oauth) {
		String token = oauth == null ? null : oauth.getOauthToken();
		if (token == null || !token.startsWith(OAuthV1Client.ACCESS_PREFIX)) {
			return null;
		}
		return token.substring(OAuthV1Client.ACCESS_PREFIX.length());
	}
}
