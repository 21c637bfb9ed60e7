// Stand-in for the Sina Weibo users API: answers the local account's own profile (picture served by the stand-in server).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, RequestListener listener) {
		LocalAccount.reply(token, listener, new LocalAccount.Answer() {
			public String answer(long self) throws WeiboException {
				// Only the signed-in account's own uid is answered; the Sina SDK's show looks up
				// any user.
				if (uid != self) {
					throw new WeiboException("User does not exists: " + uid);
				}
				try {
					return new JSONObject().put("id", uid)
							.put("screen_name", "sina_" + uid)
							.put("description", "Local account " + uid)
							.put("gender", "m")
							.put("profile_image_url", "http://app.panotour.example/img/sina_" + uid + ".jpg")
							.toString();
				} catch (JSONException e) {
					throw new WeiboException(e.toString());
				}
			}
		});
	}
}
