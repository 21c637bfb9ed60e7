// Stand-in for ThinkAndroid's TAStringUtils (com.ta.common): string helpers.
package com.ta.common;

public class TAStringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** The last path segment of url, without query or fragment: ".../tours/a/b.zip?x=1" gives "b.zip". */
	public static String getFileNameFromUrl(String url) {
		String path = url;
		int cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
