// Stand-in for the Sina Weibo SDK's access token.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;

	public Oauth2AccessToken(String token, String expiresIn) {
		// The expiry passed in is dropped, unlike the Sina SDK's token, which turns expiresIn into
		// an expiry time.
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
