/*
 * Wraps the web cache's download and read helpers for the FileCache, turning their ErrorException
 * into TAException and letting IOException through unchanged.
 */
package com.qy.download;

import com.renralin.visiospace.ui.webcache.ErrorException;
import com.ta.net.TAException;

import java.io.IOException;

/**
 * Downloads for the qy FileCache: the web cache's NetHelper, with its failures as TAException.
 */
public class NetHelper {
	public static void downloadRawFile(String url, String path) throws IOException, TAException {
		try {
			com.renralin.visiospace.ui.webcache.NetHelper.downloadRawFile(url, path);
		} catch (ErrorException e) {
			// Only the message is carried over, so the original exception's cause and stack trace
			// are not kept.
			throw new TAException(e.getMessage());
		}
	}

	public static void downloadUTF8File(String url, String path) throws IOException, TAException {
		try {
			com.renralin.visiospace.ui.webcache.NetHelper.downloadUTF8File(url, path);
		} catch (ErrorException e) {
			throw new TAException(e.getMessage());
		}
	}

	public static String readFile(String path) throws IOException {
		// Passes the read straight through; there is no exception to convert here.
		return com.renralin.visiospace.ui.webcache.NetHelper.readFile(path);
	}
}
