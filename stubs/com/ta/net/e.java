// Stand-in for ThinkAndroid's obfuscated DownLoadCallback name (com.ta.net.e): a(..)/b(url) = send*Message, b(..)/c(url)/d(url) = on*.
package com.ta.net;

/**
 * a(url, msg) = sendFailureMessage, a(url) = sendSuccessMessage, a(url, total, current, speed) =
 * sendLoadMessage, a(url, isInterrupt) = sendAddMessage, b(url) = sendFinishMessage;
 * b(url, isInterrupt) = onAdd, b(url, total, current, speed) = onLoading, c(url) = onSuccess,
 * b(url, msg) = onFailure, d(url) = onFinish.
 */
public class e extends DownLoadCallback {
	public void a(String url, String strMsg) {
		super.sendFailureMessage(url, strMsg);
	}

	public void a(String url) {
		super.sendSuccessMessage(url);
	}

	public void a(String url, long totalSize, long currentSize, long speed) {
		super.sendLoadMessage(url, totalSize, currentSize, speed);
	}

	public void a(String url, Boolean isInterrupt) {
		super.sendAddMessage(url, isInterrupt);
	}

	public void b(String url) {
		super.sendFinishMessage(url);
	}

	@Override
	public void onAdd(String url, Boolean isInterrupt) {
		b(url, isInterrupt);
	}

	public void b(String url, Boolean isInterrupt) {
		super.onAdd(url, isInterrupt);
	}

	@Override
	public void onLoading(String url, long totalSize, long currentSize, long speed) {
		b(url, totalSize, currentSize, speed);
	}

	public void b(String url, long totalSize, long currentSize, long speed) {
		super.onLoading(url, totalSize, currentSize, speed);
	}

	@Override
	public void onSuccess(String url) {
		c(url);
	}

	public void c(String url) {
		super.onSuccess(url);
	}

	@Override
	public void onFailure(String url, String strMsg) {
		b(url, strMsg);
	}

	public void b(String url, String strMsg) {
		super.onFailure(url, strMsg);
	}

	@Override
	public void onFinish(String url) {
		d(url);
	}

	public void d(String url) {
		super.onFinish(url);
	}
}
