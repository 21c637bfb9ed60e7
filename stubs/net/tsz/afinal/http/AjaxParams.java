// Stand-in for afinal's AjaxParams (net.tsz.afinal.http): request parameters, sent as a URL-encoded query or form, or as multipart/form-data when a file is put.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	/**
	 * A null value is kept and sent empty; afinal drops a null key or value.
	 */
	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * The file is opened only when the body is written, so a missing file fails the request;
	 * afinal's put opens it at once and throws FileNotFoundException.
	 */
	public void put(String key, File file) {
		files.put(key, file);
	}

	public boolean hasFiles() {
		return !files.isEmpty();
	}

	/** The text parameters as key=value pairs, UTF-8 URL-encoded, joined by '&'; null is sent empty. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** Writes every parameter and file as a multipart/form-data body with the given boundary. */
	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n");
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
