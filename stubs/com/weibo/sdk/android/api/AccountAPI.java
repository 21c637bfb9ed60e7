// Stand-in for the Sina Weibo account API: answers the signed-in local account's uid.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI {
	private final Oauth2AccessToken token;

	public AccountAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void getUid(RequestListener listener) {
		LocalAccount.reply(token, listener, new LocalAccount.Answer() {
			public String answer(long uid) {
				return "{\"uid\":" + uid + "}";
			}
		});
	}
}
