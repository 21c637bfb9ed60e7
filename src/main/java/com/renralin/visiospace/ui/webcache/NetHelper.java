/*
 * Opens HTTP GETs with a fixed timeout and rejects any status but 200, then streams the body into
 * memory or into a file. File writes go through write(), which fills a .tmp sibling and renames it
 * over the target, deleting the temporary file whatever happens. Form posts are handed to
 * FinalHttp.
 */
package com.renralin.visiospace.ui.webcache;

import com.brarator.api.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Network I/O of the web cache. Downloads go to a temporary file that replaces the target only
 * when the whole body has arrived, so a failed download never leaves a partial cache file behind.
 * Any HTTP status but 200 is an ErrorException.
 */
public class NetHelper {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/** Opens a GET; noCache asks every cache on the way for a fresh copy. */
	static HttpURLConnection open(String url, boolean noCache) throws IOException, ErrorException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (noCache) {
			conn.setUseCaches(false);
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Pragma", "no-cache");
		}
		// Reading the status sends the request; on a non-200 answer the connection is closed here,
		// so callers only ever receive connections they must disconnect themselves.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new ErrorException("HTTP " + code + ": " + url);
		}
		return conn;
	}

	public static void downloadRawFile(String url, String path) throws IOException, ErrorException {
		save(open(url, false), path);
	}

	/** As downloadRawFile, but bypasses HTTP caches (the start ad is re-fetched this way). */
	public static void downloadRawFileEx(String url, String path) throws IOException, ErrorException {
		save(open(url, true), path);
	}

	/** Saves a text body as UTF-8, decoding it with the charset the server names (UTF-8 if none). */
	public static void downloadUTF8File(String url, String path) throws IOException, ErrorException {
		HttpURLConnection conn = open(url, false);
		try {
			String charset = "UTF-8";
			String type = conn.getContentType();
			// Content type "text/html; charset=\"gbk\"" yields gbk: the text after "charset=" (8
			// characters), up to any ';', trimmed and stripped of quotes.
			int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
			if (at >= 0)
				charset = type.substring(at + 8).split(";")[0].trim().replace("\"", "");
			String text = readText(conn.getInputStream(), charset);
			// The decoded text is stored re-encoded as UTF-8, whatever charset the server used.
			write(new ByteArrayInputStream(text.getBytes("UTF-8")), path);
		} finally {
			conn.disconnect();
		}
	}

	public static String readFile(String path) throws IOException {
		return HttpUtil.readFileText(path);
	}

	/** Reads the whole stream as text; null when reading fails. The caller closes the stream. */
	public static String readInputStream(InputStream in, String charset) {
		try {
			return readText(in, charset);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Buffers the whole body before decoding, so a multi-byte character split between reads is
	 * decoded intact.
	 */
	private static String readText(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString(charset);
	}

	private static void save(HttpURLConnection conn, String path) throws IOException {
		try {
			write(conn.getInputStream(), path);
		} finally {
			conn.disconnect();
		}
	}

	private static void write(InputStream in, String path) throws IOException {
		File target = new File(path);
		File tmp = new File(path + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
			// On success tmp no longer exists, so the delete in finally only removes a leftover
			// after a failed copy or rename; the input stream is closed either way.
			if (!tmp.renameTo(target))
				throw new IOException("cannot write " + path);
		} finally {
			in.close();
			tmp.delete();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
	}

	public static class UploadUtil {
		/** Posts the form, as multipart when params holds files; callbacks come as FinalHttp gives them. */
		public static void postForm(String url, AjaxParams params, AjaxCallBack<String> callBack) {
			new FinalHttp().post(url, params, callBack);
		}
	}
}
