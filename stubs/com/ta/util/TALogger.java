// Stand-in for ThinkAndroid's TALogger (com.ta.util): debug logging through android.util.Log.
package com.ta.util;

import android.util.Log;

public class TALogger {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
