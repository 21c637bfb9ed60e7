// Stand-in for the Umeng feedback SDK: no feedback service exists, so the calls are only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d(TAG, "enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.d(TAG, "openUmengFeedbackSDK: no feedback service in this build");
	}
}
