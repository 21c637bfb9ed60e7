// Stand-in for ThinkAndroid's obfuscated AsyncHttpResponseHandler name (com.ta.net.c): a(String) = onSuccess, a(Throwable) = onFailure.
package com.ta.net;

public class c extends AsyncHttpResponseHandler {
	@Override
	public void onSuccess(String content) {
		a(content);
	}

	public void a(String content) {
		super.onSuccess(content);
	}

	@Override
	public void onFailure(Throwable error) {
		a(error);
	}

	public void a(Throwable error) {
		super.onFailure(error);
	}
}
