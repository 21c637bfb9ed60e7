// Stand-in for the AMap location SDK's fix: an android Location with the address parts the stand-in client knows.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** The stand-in's location type: a fix read from the amap.location setting. */
	public static final int LOCATION_TYPE_SETTING = 0;
	public static final int ERROR_CODE_BAD_SETTING = 1;

	private int errorCode = 0;
	private String errorInfo = "";
	private String province = "";
	private String city = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	void setAddress(String province, String city) {
		this.province = province;
		this.city = city;
	}

	void setError(int code, String info) {
		errorCode = code;
		errorInfo = info;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return errorInfo;
	}

	public int getLocationType() {
		return LOCATION_TYPE_SETTING;
	}

	public String getCountry() {
		return "";
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getAdCode() {
		return "";
	}

	public String getAddress() {
		return province + city;
	}

	public String getPoiName() {
		return "";
	}
}
