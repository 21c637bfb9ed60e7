// Stand-in for ThinkAndroid's FileHttpResponseHandler (com.ta.net): saves a download to rootFile/fileName, resuming a partial temp file.
package com.ta.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The body goes to getTempFile() and is renamed to getFile() once complete; onSuccess then gets the
 * file's path. A temp file left by an earlier try is continued with a Range request. onProgress
 * (total, current, bytes per second) comes on the main thread. setInterrupt(true) stops the
 * transfer: the temp file stays, and only onFinish follows.
 */
public class FileHttpResponseHandler extends AsyncHttpResponseHandler {
	private final String url;
	private final File file;
	private final File tempFile;
	private volatile boolean interrupt = false;

	public FileHttpResponseHandler(String url, String rootFile, String fileName) {
		this.url = url;
		this.file = new File(rootFile, fileName);
		this.tempFile = new File(rootFile, fileName + ".tmp");
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public File getTempFile() {
		return tempFile;
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	public void onProgress(long totalSize, long currentSize, long speed) {
	}

	@Override
	void prepare(HttpURLConnection conn) {
		if (tempFile.length() > 0) {
			conn.setRequestProperty("Range", "bytes=" + tempFile.length() + "-");
		}
	}

	@Override
	void receive(HttpURLConnection conn) throws IOException {
		boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
		long current = append ? tempFile.length() : 0;
		long length = conn.getContentLength();
		long total = length < 0 ? -1 : current + length;
		tempFile.getAbsoluteFile().getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(tempFile, append);
		long start = System.currentTimeMillis();
		long last = 0;
		long read = 0;
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				if (interrupt) {
					return;
				}
				out.write(buf, 0, n);
				current += n;
				read += n;
				long now = System.currentTimeMillis();
				if (now - last >= 200) {
					last = now;
					sendProgress(total < 0 ? current : total, current, read * 1000 / Math.max(1, now - start));
				}
			}
		} finally {
			out.close();
			in.close();
		}
		sendProgress(total < 0 ? current : total, current,
				read * 1000 / Math.max(1, System.currentTimeMillis() - start));
		file.delete();
		if (!tempFile.renameTo(file)) {
			throw new IOException("cannot move " + tempFile + " to " + file);
		}
		sendSuccess(file.getAbsolutePath());
	}

	private void sendProgress(final long totalSize, final long currentSize, final long speed) {
		post(new Runnable() {
			public void run() {
				onProgress(totalSize, currentSize, speed);
			}
		});
	}
}
