// Stand-in for ThinkAndroid's obfuscated TANetWorkUtil name (com.ta.net.o): a(Context) = isNetworkConnected.
package com.ta.net;

import android.content.Context;

public class o extends TANetWorkUtil {
	public static boolean a(Context context) {
		return isNetworkConnected(context);
	}
}
