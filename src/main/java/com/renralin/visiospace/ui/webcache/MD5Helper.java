/*
 * Hands the hashing of a key string to Md5Util.md5 and returns its result unchanged.
 */
package com.renralin.visiospace.ui.webcache;

import com.VelraNex.FullScene360.Util.Md5Util;

/**
 * MD5 of a cache key, as 32 lowercase hex characters; FileCache names its files after it.
 */
public class MD5Helper {
	public static String MD5(String str) {
		return Md5Util.md5(str);
	}
}
