// Stand-in helper for the Sina Weibo API stand-ins: reads the local account out of a token and answers on a worker thread.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

class LocalAccount {
	interface Answer {
		String answer(long uid) throws IOException, WeiboException;
	}

	/** Runs the answer on a worker thread for the token's account; a token the stand-in did not issue is refused. */
	static void reply(final Oauth2AccessToken token, final RequestListener listener, final Answer answer) {
		new Thread("weibo-request") {
			@Override
			public void run() {
				String t = token == null ? null : token.getToken();
				long uid;
				try {
					if (t == null || !t.startsWith("local.")) {
						throw new WeiboException("invalid_access_token");
					}
					try {
						uid = Long.parseLong(t.substring("local.".length()));
					} catch (NumberFormatException e) {
						throw new WeiboException("invalid_access_token");
					}
					listener.onComplete(answer.answer(uid));
				} catch (WeiboException e) {
					listener.onError(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}
}
