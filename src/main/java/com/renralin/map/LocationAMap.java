/*
 * Wraps an AMap location client as one shared instance that forwards each fix to registered
 * callbacks. The constructor sets battery-saving mode and the other options, then registers this
 * object as the client's listener. startLocation pushes those options into the client and starts
 * it. Each fix reaching onLocationChanged is posted to mHandler, which stores it as the latest
 * location, delivers it to the callback list according to each entry's remaining count, and logs
 * it as text. Callers use createInstance before getInstance, and releaseInstance to destroy the
 * client.
 */
package com.renralin.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAMap implements AMapLocationListener{
	/**
	 * Set by createInstance and cleared by releaseInstance; getInstance returns null outside that
	 * span.
	 */
	private static LocationAMap s_LocationAMap = null;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private AMapLocation mLocation = null;
	/**
	 * Callbacks in registration order; entries are pruned only inside mHandler, once their count
	 * has reached zero.
	 */
	private List<LocaCallBackInfo> mListCallBack = null; 
	public interface LocationCallBack{
		void onResult(AMapLocation location);
	}
	
	public LocationAMap(Context cxt) {
		locationClient = new AMapLocationClient(cxt);
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// Runs after the option object exists, since initOption does nothing when it is null.
		initOption();
		locationClient.setLocationListener(this);
		mListCallBack = new ArrayList<LocaCallBackInfo>();
	}
	
	/**
	 * Only the first call builds the client; later calls return the same instance and ignore their
	 * context.
	 */
	public static LocationAMap createInstance(Context cxt) {
		if(s_LocationAMap == null) {
			s_LocationAMap = new LocationAMap(cxt);
		}
		return s_LocationAMap;
	}
	public static LocationAMap getInstance() {
		return s_LocationAMap;
	}
	public static void releaseInstance() {
		if(s_LocationAMap != null) {
			s_LocationAMap.Release();
		}
		s_LocationAMap = null;
	}
	
	public void Release() {
		if(locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}
	
	/**
	 * Only edits the option object; the change reaches the client at the next startLocation, which
	 * calls setLocationOption.
	 */
	public void turnOnceMode(boolean bOnce) {
		if(locationOption != null) {
			locationOption.setOnceLocation(bOnce);
		}
	}
	
	public void startLocation() {
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
		mHandler.sendEmptyMessage(MSG_LOCATION_START);
	}
	
	public void stopLocation() {
		locationClient.stopLocation();
		mHandler.sendEmptyMessage(MSG_LOCATION_STOP);
	}
	
	/**
	 * nTime is how many fixes the callback receives: a positive value counts down per delivery,
	 * zero removes it at the next fix without a call, and a negative value never changes, so it is
	 * called on every fix.
	 */
	public void pushCallBack(LocationCallBack callback, int nTime) {
		mListCallBack.add(new LocaCallBackInfo(callback, nTime));
	}
	
	public synchronized AMapLocation getLocation() {
		return mLocation;
	}
	
	private void initOption() {
		if(locationOption != null) {
			locationOption.setNeedAddress(true);
			locationOption.setInterval(2000);
			locationOption.setWifiActiveScan(true);
			locationOption.setMockEnable(false);
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation loc) {
		// Hands the fix to mHandler so that storing it and running callbacks happen on the
		// handler's looper thread, not the location client's thread.
		if(loc != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = loc;
			msg.what = MSG_LOCATION_FINISH;
			mHandler.sendMessage(msg);
		}
	}
	
	public static synchronized String getLocationStr(AMapLocation location){  
        if(null == location){
            return null;
        }
        StringBuffer sb = new StringBuffer();  
        //errCode等于0代表定位成功，其他的为定位失败  
        if(location.getErrorCode() == 0){  
            sb.append("Success\n");  
            sb.append("LocationType: " + location.getLocationType() + "\n");  
            sb.append("Longitude   : " + location.getLongitude() + "\n");  
            sb.append("Latitude    : " + location.getLatitude() + "\n");  
            sb.append("Accuracy    : " + location.getAccuracy() + "m\n");  
            sb.append("Provider    : " + location.getProvider() + "\n");  
            if (location.getProvider().equalsIgnoreCase(  
                    android.location.LocationManager.GPS_PROVIDER)) {  
                // 以下信息只有提供者是GPS时才会有  
                //获取当前速度，单位：m/s  
                sb.append("Speed       : " + location.getSpeed() + "m/s\n");  
                //获取当前的方向，单位度  
                sb.append("Bearing     : " + location.getBearing() + "\n");  
                //获取当前使用的卫星数  
                sb.append("satellites  : " + location.getExtras().getInt("satellites", 0) + "\n");  
            } else {  
                //当网络定位结果，包括定位点的描述信息  
                sb.append("Country     : " + location.getCountry() + "\n");  
                sb.append("Province    : " + location.getProvince() + "\n");  
                sb.append("City        : " + location.getCity() + "\n");  
                sb.append("CityCode    : " + location.getCityCode() + "\n");  
                sb.append("District    : " + location.getDistrict() + "\n");  
                sb.append("AdCode      : " + location.getAdCode() + "\n");  
                sb.append("Address     : " + location.getAddress() + "\n");  
                sb.append("PoiName     : " + location.getPoiName() + "\n");  
            }  
        }else{  
            //定位失败  
            sb.append("Error\n");  
            sb.append("Code        : " + location.getErrorCode() + "\n");  
            sb.append("Info        : " + location.getErrorInfo() + "\n");  
            sb.append("Detail      : " + location.getLocationDetail() + "\n");  
        }  
        return sb.toString();  
    } 
	
	private static final int MSG_LOCATION_START = 0;
	private static final int MSG_LOCATION_FINISH = 1;
	private static final int MSG_LOCATION_STOP = 2;
	/**
	 * Constructed without a looper, so it binds to the looper of the thread that creates this
	 * LocationAMap.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOCATION_FINISH:
				mLocation = (AMapLocation) msg.obj;
				LocaCallBackInfo cbInfo;
				// Example with counts 2 and 0: the first entry is called and drops to 1, the
				// second is removed, and stepping i and l back together keeps the next entry, now
				// in slot i, from being skipped. A count of 2 gets calls on two fixes and is
				// removed on the third.
				int l = mListCallBack.size();
				for(int i = 0; i < l; i++) {
					cbInfo = mListCallBack.get(i);
					if(cbInfo.nTime == 0) {
						mListCallBack.remove(i);
						i--;
						l--;
						continue;
					}
					else if(cbInfo.nTime > 0) {
						cbInfo.nTime--;
					}
					cbInfo.cb.onResult(mLocation);
				}
				Log.d("LocationAMap", LocationAMap.getLocationStr(mLocation));
				break;
			// Start and stop messages carry no work here; only finished fixes are handled.
			case MSG_LOCATION_STOP:
				break;
			case MSG_LOCATION_START:
				break;
			}
		}

	};
	
	private static class LocaCallBackInfo {
		public LocaCallBackInfo(LocationCallBack _cb, int _nTime) {
			cb = _cb;
			nTime = _nTime;
		}
		public LocationCallBack cb;
		public int nTime;
	}
}
