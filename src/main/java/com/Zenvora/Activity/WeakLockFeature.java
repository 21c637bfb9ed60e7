/*
 * Keeps the screen on and bright while the activity is in front, taking a wake lock on resume and
 * releasing it on pause.
 */
package com.Zenvora.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

public class WeakLockFeature {
	protected Activity activity;
	protected PowerManager.WakeLock mWakeLock;
	public WeakLockFeature(Activity act){
		activity = act;
	}
	public void onResume() {
		// Each call makes a new lock and replaces the field, so onPause releases only the most
		// recent one.
		mWakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
			.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FoxitReader");
		mWakeLock.acquire();
	}
	public void onPause() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}
	
}
