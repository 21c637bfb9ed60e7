// Stand-in for ThinkAndroid's obfuscated TAStringUtils name (com.ta.net.q): a(String) = isEmpty.
package com.ta.net;

public class q extends TAStringUtils {
	public static boolean a(String str) {
		return isEmpty(str);
	}
}
