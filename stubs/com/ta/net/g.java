// Stand-in for ThinkAndroid's obfuscated FileHttpResponseHandler name (com.ta.net.g): f() = getUrl, a(boolean) = setInterrupt, a(long,long,long) = onProgress, b() = onStart, a() = onFinish.
package com.ta.net;

public class g extends FileHttpResponseHandler {
	public g(String url, String rootFile, String fileName) {
		super(url, rootFile, fileName);
	}

	public String f() {
		return getUrl();
	}

	public void a(boolean interrupt) {
		setInterrupt(interrupt);
	}

	@Override
	public void onProgress(long totalSize, long currentSize, long speed) {
		a(totalSize, currentSize, speed);
	}

	public void a(long totalSize, long currentSize, long speed) {
		super.onProgress(totalSize, currentSize, speed);
	}

	@Override
	public void onStart() {
		b();
	}

	public void b() {
		super.onStart();
	}

	@Override
	public void onFinish() {
		a();
	}

	public void a() {
		super.onFinish();
	}
}
