// Stand-in for the AMap location client: reports the fix set in the JVM property amap.location ("lat,lng,province,city") on the main thread, once or every interval.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	public static final String PROPERTY = "amap.location";
	static final String DEFAULT_LOCATION = "30.2741,120.1551,浙江省,杭州市";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started = false;

	private final Runnable report = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			AMapLocationListener l = listener;
			if (l != null) {
				l.onLocationChanged(readSetting());
			}
			if (option.onceLocation) {
				started = false;
			} else {
				handler.postDelayed(this, option.interval);
			}
		}
	};

	/**
	 * The context is unused here, while the real AMap client needs it to reach the device's
	 * location services.
	 */
	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		started = true;
		handler.post(report);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	/** A malformed setting gives a fix with an error code, as a failed location would. */
	static AMapLocation readSetting() {
		String setting = System.getProperty(PROPERTY, DEFAULT_LOCATION);
		AMapLocation loc = new AMapLocation("lbs");
		loc.setTime(System.currentTimeMillis());
		String[] parts = setting.split(",", 4);
		try {
			if (parts.length < 4) {
				throw new NumberFormatException(setting);
			}
			loc.setLatitude(Double.parseDouble(parts[0].trim()));
			loc.setLongitude(Double.parseDouble(parts[1].trim()));
			loc.setAddress(parts[2].trim(), parts[3].trim());
		} catch (NumberFormatException e) {
			loc.setError(AMapLocation.ERROR_CODE_BAD_SETTING, "bad " + PROPERTY + " setting: " + setting);
		}
		return loc;
	}
}
