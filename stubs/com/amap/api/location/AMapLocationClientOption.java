// Stand-in for the AMap location SDK's request options; the stand-in client reads the once flag and the interval.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving
	}

	boolean onceLocation = false;
	long interval = 2000;

	public void setOnceLocation(boolean once) {
		onceLocation = once;
	}

	public void setInterval(long millis) {
		interval = millis;
	}

	// The fix comes from a setting, so mode, address, scan and mock choices change nothing.
	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean need) {
	}

	public void setWifiActiveScan(boolean scan) {
	}

	public void setMockEnable(boolean enable) {
	}
}
