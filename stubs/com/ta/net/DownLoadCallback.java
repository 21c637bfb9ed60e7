// Stand-in for ThinkAndroid's DownLoadCallback (com.ta.net): each send*Message may come from any thread and calls the matching on* method on the main thread.
package com.ta.net;

public class DownLoadCallback {
	public void sendAddMessage(final String url, final Boolean isInterrupt) {
		AsyncHttpResponseHandler.post(new Runnable() {
			public void run() {
				onAdd(url, isInterrupt);
			}
		});
	}

	public void sendLoadMessage(final String url, final long totalSize, final long currentSize, final long speed) {
		AsyncHttpResponseHandler.post(new Runnable() {
			public void run() {
				onLoading(url, totalSize, currentSize, speed);
			}
		});
	}

	public void sendSuccessMessage(final String url) {
		AsyncHttpResponseHandler.post(new Runnable() {
			public void run() {
				onSuccess(url);
			}
		});
	}

	public void sendFailureMessage(final String url, final String strMsg) {
		AsyncHttpResponseHandler.post(new Runnable() {
			public void run() {
				onFailure(url, strMsg);
			}
		});
	}

	public void sendFinishMessage(final String url) {
		AsyncHttpResponseHandler.post(new Runnable() {
			public void run() {
				onFinish(url);
			}
		});
	}

	public void onStart() {
	}

	public void onAdd(String url, Boolean isInterrupt) {
	}

	public void onLoading(String url, long totalSize, long currentSize, long speed) {
	}

	public void onSuccess(String url) {
	}

	public void onFailure(String url, String strMsg) {
	}

	public void onFinish(String url) {
	}

	public void onStop() {
	}
}
