// Stand-in for ThinkAndroid's obfuscated AsyncHttpClient name (com.ta.net.a): a(url, i) = get, a(url, j, c) = post, b(url, g) = download.
package com.ta.net;

public class a extends AsyncHttpClient {
	public void a(String url, i handler) {
		get(url, handler);
	}

	public void a(String url, j params, c handler) {
		post(url, params.getParamString(), handler);
	}

	public void b(String url, g handler) {
		download(url, handler);
	}
}
