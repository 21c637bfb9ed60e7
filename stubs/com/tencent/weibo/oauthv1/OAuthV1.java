// Stand-in for the Tencent Weibo SDK's OAuth v1 state: consumer key/secret, the current token and verifier, and the last step's status (0 = OK).
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

public class OAuthV1 implements Serializable {
	private static final long serialVersionUID = 1L;

	String consumerKey;
	String consumerSecret;
	private String oauthToken;
	private String oauthVerifier;
	int status = 1;

	public void setOauthConsumerKey(String key) {
		consumerKey = key;
	}

	public void setOauthConsumerSecret(String secret) {
		consumerSecret = secret;
	}

	public int getStatus() {
		return status;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	void setOauthToken(String token) {
		oauthToken = token;
	}

	public String getOauthVerifier() {
		return oauthVerifier;
	}

	public void setOauthVerifier(String verifier) {
		oauthVerifier = verifier;
	}
}
