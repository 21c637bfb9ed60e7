// Stand-in for ThinkAndroid's obfuscated AsyncHttpClient name (com.ta.net.a): b(url, g) = download.
package com.ta.net;

public class a extends AsyncHttpClient {
	public void b(String url, g handler) {
		download(url, handler);
	}
}
