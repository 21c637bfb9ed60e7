// Stand-in for ThinkAndroid's DownloadManager (com.ta.util.download): downloads URLs into rootPath under the file name the URL ends with.
package com.ta.util.download;

import com.ta.common.TAStringUtils;
import com.ta.net.AsyncHttpClient;
import com.ta.net.FileHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * One manager per process (a new one when the root changes), so a screen opened again gets the
 * download still running. Each download reports to the callback set at that moment, on the main
 * thread: onLoading while it runs, then onSuccess or onFailure, then onFinish. isRunning() is true
 * from addHandler until the download has ended. Call from the main thread.
 */
public class DownloadManager {
	private static DownloadManager instance;

	private final String rootPath;
	private final AsyncHttpClient client = new AsyncHttpClient();
	private final List<String> running = new ArrayList<String>();
	private DownLoadCallback callback;

	private DownloadManager(String rootPath) {
		this.rootPath = rootPath;
	}

	public static DownloadManager getDownloadManager(String rootPath) {
		if (instance == null || !instance.rootPath.equals(rootPath)) {
			instance = new DownloadManager(rootPath);
		}
		return instance;
	}

	public void setDownLoadCallback(DownLoadCallback callback) {
		this.callback = callback;
	}

	public boolean isRunning() {
		return !running.isEmpty();
	}

	/** A URL that is already downloading is ignored. */
	public void addHandler(final String url) {
		if (running.contains(url)) {
			return;
		}
		running.add(url);
		client.download(url, new FileHttpResponseHandler(url, rootPath, TAStringUtils.getFileNameFromUrl(url)) {
			@Override
			public void onProgress(long totalSize, long currentSize, long speed) {
				if (callback != null) {
					callback.sendLoadMessage(url, totalSize, currentSize, speed);
				}
			}

			@Override
			public void onSuccess(String content) {
				if (callback != null) {
					callback.sendSuccessMessage(url);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.sendFailureMessage(url, String.valueOf(error));
				}
			}

			@Override
			public void onFinish() {
				running.remove(url);
				if (callback != null) {
					callback.sendFinishMessage(url);
				}
			}
		});
	}
}
