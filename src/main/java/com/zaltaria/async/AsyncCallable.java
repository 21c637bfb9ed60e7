/*
 * Subclasses pass the Handler whose thread receives the result; mHandler is package-visible so
 * CacheExecutor, in the same package, can obtain the message from it.
 */
package com.zaltaria.async;

import android.os.Handler;
import android.os.Message;

/**
 * A job for CacheExecutor: doCall runs on a worker thread and fills a message of the handler, which
 * is then sent to that handler.
 */
public abstract class AsyncCallable {
	final Handler mHandler;

	public AsyncCallable(Handler handler) {
		mHandler = handler;
	}

	public abstract void doCall(Message outMsg) throws Exception;
}
