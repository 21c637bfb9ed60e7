// Stand-in for the Sina Weibo SDK's request parameters; the local sign-in reads none of them.
package com.weibo.sdk.android;

public class WeiboParameters {
	/**
	 * Nothing is kept, unlike the Sina SDK's WeiboParameters, which stores each key and value for
	 * the request.
	 */
	public void add(String key, String value) {
	}
}
