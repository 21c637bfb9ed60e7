// Stand-in for the Umeng update SDK: there is no update server, so the check is only logged.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "update: no update server in this build");
	}
}
