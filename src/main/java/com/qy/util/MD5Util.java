/*
 * Gives the MD5 of a string by delegating to Md5Util.
 */
package com.qy.util;

import com.VelraNex.FullScene360.Util.Md5Util;

/**
 * MD5 of a string, as 32 lowercase hex characters; FSUtil.genMapKey names cache files after it.
 */
public class MD5Util {
	public static String getStringMD5(String str) {
		return Md5Util.md5(str);
	}
}
