// Stand-in for ThinkAndroid's AsyncHttpResponseHandler (com.ta.net): runs one request on a worker thread and reports it on the main thread.
package com.ta.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Callbacks, all on the main thread: onStart, then onSuccess(body) or onFailure(error), then
 * onFinish. A reply with status 300 or above is a failure.
 */
public class AsyncHttpResponseHandler {
	private static final int TIMEOUT = 15000;

	public void onStart() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	public void onFinish() {
	}

	/** Called by AsyncHttpClient on a worker thread; form is the POST body, or null for a GET. */
	void run(String url, String form) {
		post(new Runnable() {
			public void run() {
				onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			prepare(conn);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			receive(conn);
		} catch (final Exception e) {
			post(new Runnable() {
				public void run() {
					onFailure(e);
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			post(new Runnable() {
				public void run() {
					onFinish();
				}
			});
		}
	}

	/** Sets request headers before the request is sent. */
	void prepare(HttpURLConnection conn) {
	}

	/** Reads a successful reply; here the whole body as UTF-8 text. */
	void receive(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		sendSuccess(bytes.toString("UTF-8"));
	}

	void sendSuccess(final String content) {
		post(new Runnable() {
			public void run() {
				onSuccess(content);
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
