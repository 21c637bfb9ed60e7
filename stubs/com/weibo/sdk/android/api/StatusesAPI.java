// Stand-in for the Sina Weibo statuses API: nothing is published; a post by the signed-in local account is acknowledged.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

public class StatusesAPI {
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void upload(final String status, final String file, String lat, String lon, RequestListener listener) {
		LocalAccount.reply(token, listener, new LocalAccount.Answer() {
			public String answer(long uid) throws FileNotFoundException {
				if (!new File(file).isFile()) {
					throw new FileNotFoundException(file);
				}
				return acknowledge(uid, status);
			}
		});
	}

	public void uploadUrlText(final String status, String imageUrl, String lat, String lon, RequestListener listener) {
		LocalAccount.reply(token, listener, new LocalAccount.Answer() {
			public String answer(long uid) {
				// imageUrl, lat and lon are ignored here; the Sina SDK sends them with the new
				// post.
				return acknowledge(uid, status);
			}
		});
	}

	private static String acknowledge(long uid, String status) {
		return "{\"uid\":" + uid + ",\"text\":" + JSONObject.quote(status) + "}";
	}
}
