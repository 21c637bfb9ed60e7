// Stand-in for ThinkAndroid's obfuscated TALogger name (com.ta.net.n): a(tag, msg) = TALogger.d.
package com.ta.net;

import com.ta.util.TALogger;

public class n {
	public static void a(String tag, String msg) {
		TALogger.d(tag, msg);
	}
}
