/*
 * Hashes text or bytes with MD5 and returns the digest as lowercase hex text.
 */
package com.VelraNex.FullScene360.Util;

import java.security.MessageDigest;

public class Md5Util {
	
	/**
	 * 获得输入值字符串md5 值
	 * 
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
		return md5(str.toCharArray());
	}

	/**
	 * 获得输入值字符数组md5 值
	 * 
	 * @param chars
	 * @return
	 */
	public static String md5(char[] chars) {
		// Each char keeps only its low 8 bits, so text beyond Latin-1 hashes differently from its
		// UTF-8 bytes.
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; ++i) {
			bytes[i] = (byte) chars[i];
		}
		return md5(bytes);
	}

	/**
	 * 获得输入值字节数组md5 值
	 * 
	 * @param bytes
	 * @return
	 */
	public static String md5(byte[] bytes) {
		String result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			byte[] mdValues = md5.digest();
			StringBuffer temp = new StringBuffer();
			int tmp;
			for (int i = 0; i < mdValues.length; i++) {
				// Masking gives 0 to 255, and values under 16 get a leading zero so the result has
				// 32 characters; for example, 0x0a becomes "0a".
				tmp = (mdValues[i] & 0xff);
				if (tmp < 16)
					temp.append("0");
				temp.append(Integer.toHexString(tmp));
			}		
			result = temp.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null when the digest fails, such as when MD5 is not available.
		return result;
	}
}
