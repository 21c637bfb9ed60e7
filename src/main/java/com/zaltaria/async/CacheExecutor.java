/*
 * createInstance must run before getInstance, which otherwise returns null. The single worker
 * thread runs pushed tasks in order, one at a time.
 */
package com.zaltaria.async;

import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs AsyncCallables one after another on a worker thread.
 */
public class CacheExecutor {
	private static CacheExecutor instance;
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public static void createInstance() {
		if (instance == null) {
			instance = new CacheExecutor();
		}
	}

	public static CacheExecutor getInstance() {
		return instance;
	}

	/**
	 * Calls task.doCall with a message of its handler and sends that message; a call that throws
	 * sends nothing.
	 */
	public void pushTask(final AsyncCallable task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Taken from the task's own handler, so sendToTarget delivers it there.
				Message msg = task.mHandler.obtainMessage();
				try {
					task.doCall(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// The handler then never hears of the failure; only the stack trace is
					// printed.
					return;
				}
				msg.sendToTarget();
			}
		});
	}
}
