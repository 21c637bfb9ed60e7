/*
 * One lazily created instance gives the device id, and the display size in pixels from the given
 * context's resources.
 */
package com.zaltaria.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class GetSystem {
	private static GetSystem instance;

	public static GetSystem getInstance() {
		if (instance == null) {
			instance = new GetSystem();
		}
		return instance;
	}

	/**
	 * The phone's IMEI, or its ANDROID_ID where the system doesn't give the IMEI (no permission,
	 * Android 10 and later, no phone).
	 */
	public String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId throws SecurityException without the phone-state permission; the
				// catch lets the ANDROID_ID fallback below run.
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// isEmpty covers both a null and an empty id.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public int getDisplayWidth(Context context) {
		// Width in the current orientation, so it swaps with the height on rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
