// Stand-in for ThinkAndroid's AsyncHttpClient (com.ta.net): starts each request on a worker thread; the handler reads the reply.
package com.ta.net;

import com.ta.util.http.RequestParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public void get(String url, AsyncHttpResponseHandler handler) {
		send(url, null, handler);
	}

	/** POSTs params as an application/x-www-form-urlencoded body. */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(url, params.getParamString(), handler);
	}

	/** A GET whose reply the handler (a FileHttpResponseHandler) writes to its file. */
	public void download(String url, AsyncHttpResponseHandler handler) {
		send(url, null, handler);
	}

	private void send(final String url, final String form, final AsyncHttpResponseHandler handler) {
		POOL.execute(new Runnable() {
			public void run() {
				handler.run(url, form);
			}
		});
	}
}
