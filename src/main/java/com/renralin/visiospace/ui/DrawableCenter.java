/*
 * Holds one lazily created DrawableCenter in a static field; getInstance returns null until
 * createInstance runs or after destroyInstance.
 */
package com.renralin.visiospace.ui;

import android.content.Context;

public class DrawableCenter {

	private static DrawableCenter instance;

	private DrawableCenter(Context context) {

	}

	public static DrawableCenter createInstance(Context context) {
		if (instance == null) {
			instance = new DrawableCenter(context);
		}

		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	public static DrawableCenter getInstance() {
		return instance;
	}

}
