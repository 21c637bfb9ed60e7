// Stand-in for the Tencent Weibo SDK's HTTP client: the local sign-in opens no connections, so there is nothing to shut down.
package com.tencent.weibo.utils;

public class QHttpClient {
	public void shutdownConnection() {
	}
}
