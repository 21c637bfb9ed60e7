// Stand-in for ThinkAndroid's DownLoadCallback (com.ta.util.download): the same callback as com.ta.net.DownLoadCallback.
package com.ta.util.download;

public class DownLoadCallback extends com.ta.net.DownLoadCallback {
}
