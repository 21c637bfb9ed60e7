// Stand-in for afinal's FinalHttp (net.tsz.afinal): get, form or multipart post and file download over HttpURLConnection on a worker thread, callbacks on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call posts onStart, then runs the request on a worker thread and posts onSuccess or
 * onFailure(error, message) to the main thread. A reply with status 300 or above is a failure.
 */
public class FinalHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final int TIMEOUT = 15000;

	/** GET with params appended to the URL as its query. */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send(url, null, null, false, callBack);
	}

	/** POST of params: multipart/form-data when they hold a file, else a URL-encoded form. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params == null ? new AjaxParams() : params, null, false, callBack);
	}

	/**
	 * GET saved to target (parent folders made). With isResume, an existing target is continued
	 * with a Range request when the server allows it. onLoading(total, current) reports progress.
	 */
	public void download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		send(url, null, new File(target), isResume, callBack);
	}

	private <T> void send(final String url, final AjaxParams params, final File target, final boolean isResume,
			final AjaxCallBack<T> callBack) {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		POOL.execute(new Runnable() {
			public void run() {
				try {
					final Object result = request(url, params, target, isResume, callBack);
					post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							callBack.onSuccess((T) result);
						}
					});
				} catch (final Exception e) {
					post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage() != null ? e.getMessage() : e.toString());
						}
					});
				}
			}
		});
	}

	/** Runs on the worker thread; returns the body text, or target once saved. */
	private Object request(String url, AjaxParams params, File target, boolean isResume,
			final AjaxCallBack<?> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			long done = target != null && isResume ? target.length() : 0;
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			if (params != null) {
				conn.setDoOutput(true);
				if (params.hasFiles()) {
					String boundary = "----FinalHttp" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					conn.setChunkedStreamingMode(8192);
					OutputStream out = conn.getOutputStream();
					params.writeMultipart(out, boundary);
					out.close();
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(params.getParamString().getBytes("UTF-8"));
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			if (target == null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copy(in, bytes, 0, -1, null);
				return bytes.toString("UTF-8");
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			long length = conn.getContentLength();
			target.getAbsoluteFile().getParentFile().mkdirs();
			copy(in, new FileOutputStream(target, done > 0), done, length < 0 ? -1 : done + length, callBack);
			return target;
		} finally {
			conn.disconnect();
		}
	}

	/** Copies in to out and closes both, posting onLoading at most every 200 ms and at the end. */
	private static void copy(InputStream in, OutputStream out, long done, long total, final AjaxCallBack<?> callBack)
			throws IOException {
		long last = 0;
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				long now = System.currentTimeMillis();
				if (callBack != null && (now - last >= 200)) {
					last = now;
					loading(callBack, total < 0 ? done : total, done);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		if (callBack != null) {
			loading(callBack, total < 0 ? done : total, done);
		}
	}

	private static void loading(final AjaxCallBack<?> callBack, final long count, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
