// Stand-in for the Tencent Weibo OAuth v1 client: no sign-in service exists, so the tokens name a local account (openid stable per consumer key).
package com.tencent.weibo.oauthv1;

import com.tencent.weibo.utils.QHttpClient;

public class OAuthV1Client {
	public static final String REQUEST_PREFIX = "request.";
	public static final String ACCESS_PREFIX = "access.";
	private static QHttpClient qHttpClient = new QHttpClient();

	public static QHttpClient getQHttpClient() {
		return qHttpClient;
	}

	public static void setQHttpClient(QHttpClient client) {
		qHttpClient = client;
	}

	/** The local account's openid: the same for the same consumer key in every run. */
	public static String localOpenId(String consumerKey) {
		return String.format("%08X", String.valueOf(consumerKey).hashCode());
	}

	/** Status 0 with a request token, or 1 without consumer key and secret. */
	public static OAuthV1 requestToken(OAuthV1 oauth) throws Exception {
		if (isEmpty(oauth.consumerKey) || isEmpty(oauth.consumerSecret)) {
			oauth.status = 1;
		} else {
			oauth.setOauthToken(REQUEST_PREFIX + localOpenId(oauth.consumerKey));
			oauth.status = 0;
		}
		return oauth;
	}

	/** Status 0 with an access token, or 1 unless a verified request token is held. */
	public static OAuthV1 accessToken(OAuthV1 oauth) throws Exception {
		String token = oauth.getOauthToken();
		if (token == null || !token.startsWith(REQUEST_PREFIX) || isEmpty(oauth.getOauthVerifier())) {
			oauth.status = 1;
		} else {
			oauth.setOauthToken(ACCESS_PREFIX + token.substring(REQUEST_PREFIX.length()));
			oauth.status = 0;
		}
		return oauth;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
