// Stand-in for the Xiaomi push client: registers at once, acknowledges subscriptions, and delivers only the messages a test hands it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MiPushClient {
	public static abstract class MiPushClientCallback {
		public abstract void onInitializeResult(long resultCode, String reason, String regId);

		public abstract void onReceiveMessage(String content, String alias, String topic, boolean isMsgClicked);

		public abstract void onSubscribeResult(long resultCode, String reason, String topic);

		public abstract void onUnsubscribeResult(long resultCode, String reason, String topic);

		public abstract void onCommandResult(String command, long resultCode, String reason, List<String> params);
	}

	private static MiPushClientCallback callback;

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Registers the callback and reports success with a local registration id on the main thread. */
	public static void initialize(Context context, String appId, String appKey, final MiPushClientCallback cb) {
		callback = cb;
		final String regId = "local-" + Integer.toHexString((context.getPackageName() + "/" + appId).hashCode());
		Logger.log("initialize " + appId + " -> " + regId);
		onMain(new Runnable() {
			public void run() {
				cb.onInitializeResult(0, null, regId);
			}
		});
	}

	/** Acknowledges the topic through the registered callback's onSubscribeResult on the main thread. */
	public static void subscribe(Context context, final String topic, String category) {
		final MiPushClientCallback cb = callback;
		if (cb == null) {
			Logger.log("subscribe " + topic + " before initialize: ignored");
			return;
		}
		Logger.log("subscribe " + topic);
		onMain(new Runnable() {
			public void run() {
				cb.onSubscribeResult(0, null, topic);
			}
		});
	}

	/**
	 * Delivers one push message to the registered callback on the main thread, as the push
	 * service does when a message arrives (clicked = the user tapped its notification).
	 * Returns false when initialize has not registered a callback.
	 */
	public static boolean deliverMessage(final String content, final String alias, final String topic, final boolean clicked) {
		final MiPushClientCallback cb = callback;
		if (cb == null) {
			return false;
		}
		onMain(new Runnable() {
			public void run() {
				cb.onReceiveMessage(content, alias, topic, clicked);
			}
		});
		return true;
	}
}
