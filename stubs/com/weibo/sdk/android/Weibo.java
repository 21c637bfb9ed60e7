// Stand-in for Sina Weibo sign-in: no sign-in service exists, so the dialog signs a local account (uid stable per app key) in at once.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	/** Lifetime in seconds of the tokens the stand-in hands out. */
	static final String EXPIRES_IN = "86400";
	private static Weibo instance;

	public Oauth2AccessToken accessToken;
	private final String appKey;

	private Weibo(String appKey) {
		this.appKey = appKey;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !String.valueOf(appKey).equals(instance.appKey)) {
			instance = new Weibo(appKey);
		}
		return instance;
	}

	/** The local account's uid: the same for the same app key in every run. */
	public static long localUid(String appKey) {
		return 1000000000L + (String.valueOf(appKey).hashCode() & 0x7fffffff) % 1000000000L;
	}

	/** The dialog closes at once with the local account signed in (on the main thread, as a dialog's result). */
	public void startDialog(Context context, WeiboParameters parameters, final WeiboAuthListener listener) {
		final String token = "local." + localUid(appKey);
		accessToken = new Oauth2AccessToken(token, EXPIRES_IN);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", token);
				values.putString("expires_in", EXPIRES_IN);
				listener.onComplete(values);
			}
		});
	}
}
