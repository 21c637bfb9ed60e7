/*
 * One lazily created instance keeps weak references to pushed screens. popAllActivity finishes
 * those still alive and not already finishing, then empties the list so the next tour starts with
 * none.
 */
package com.zaltaria.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The tour screens opened over a tour's map screen, so that one tap can close them all.
 */
public class ActivityManager {
	private static ActivityManager instance;
	// weak, as a screen closed by the user stays listed until popAllActivity
	private List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		mActivities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every pushed screen still open.
	 */
	public void popAllActivity() {
		for (WeakReference<Activity> ref : mActivities) {
			Activity activity = ref.get();
			// Cleared references and screens already finishing are skipped, so finish is not
			// called on them again.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}
}
