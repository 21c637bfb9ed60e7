/*
 * Sets up the app's caches from a configuration string and serves cached or downloaded bytes. init
 * must run first: it stores the context that hasNetwork uses, splits the string into the text
 * returned by getExpireInfo and a per-item override map, and copies the bundled assets with those
 * overrides. It then creates the FileCache2 singleton and the ResourceManager returned by
 * getStore. CacheLoadTask reads through FileCache2 off the main thread and hands the bytes to a
 * callback on it.
 */
package com.brarator.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.VelraNex.FullScene360.Util.FSUtil;
import com.brarator.vr.Mgr;
import com.brarator.vr.PhotoPlayerActivity;
import com.ta.net.TANetWorkUtil;
import com.ta.util.TALogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 统一缓存管理器,管理可缓存资源的加载与卸载
 * 
 *
 */
public class CacheHelper {
	private static final String TAG=CacheHelper.class.getSimpleName();
	
	/**
	 * Holds the whole string given to init, or only the part before ":::" when it has one; empty
	 * until init runs.
	 */
	private static String expireInfo="";
	
	private static Context appContext=null;
	
	private static ResourceManager store=null;
	
	public static String getExpireInfo(){
		return expireInfo;
	}

	/***
	 * 获取缓存的累计时间，单位毫秒
	 */
	public static long getCacheDuration(String key){
		if(null!=key && key.length()>=3){
			key=key.substring(key.length()-3);
			String[] imgsuf={"jpg", "png","m4a","mp3"};
			int i=0;
			
			for(int len=imgsuf.length; i<len; i++){
				if(key.equalsIgnoreCase(imgsuf[i])){
					break;
				}
			}
			
			if(i==imgsuf.length){
				return 86400000L;
			}
		}
		return 86400000L;
	}
	
	/**
	 * Formats the current time, not a stored expiry, in the device's default time zone. A new
	 * formatter is built on each call, so no formatter is shared between threads.
	 */
	public static String formatExpiredTime(){
		long cur=System.currentTimeMillis();
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String time=format.format(new Date(cur));
		TALogger.d(TAG, "CurExpired_time:"+time);
		
		return time;
	}
	
	/**
	 * Expected format is "info:::row|||row", with each row as "key,flag||value". Example:
	 * "abc:::s1,1||null|||s2,0||v" gives expireInfo "abc" and the map {s1: genMapKey(scene zip
	 * URL), s2: "v"}. A row missing "||", such as the empty one of "abc:::", is skipped; one
	 * missing "," throws StringIndexOutOfBoundsException.
	 */
	public static void init(Context context, String expire){
		appContext=context;
		expireInfo=expire;
		
		Map<String, String> updateMap=null;
		int pos=expire.indexOf(":::");
		if(-1!=pos){
			expireInfo=expire.substring(0, pos);
			updateMap=new HashMap<String, String>();
			String data=expire.substring(pos+3, expire.length());
			String[] rows=data.split("\\|\\|\\|");
			for(int i=0; i<rows.length; i++){
				String row=rows[i];
				int pos2=row.indexOf("||");
				if(-1==pos2){
					continue;
				}
				String key=row.substring(0, pos2);
				String value=row.substring(pos2+2, row.length());
				int pos3=key.indexOf(",");
				String[] fields={key.substring(0, pos3), key.substring(pos3+1, key.length())};
				Log.d("sAM", fields[0]+" SAM "+fields[1]);
				// A flag other than "1" keeps the value as written, so "s3,0||null" stores the
				// literal string "null".
				if(value.equals("null") && fields[1].equals("1")){
					String url=VrApi.getSceneZipUrl(fields[0]);
					String imgPath=FSUtil.genMapKey(url);
					value=imgPath;
				}
				Log.d("sAM", fields[0]+" SAM "+value);
				updateMap.put(fields[0], value);
			}
		}
		// updateMap is still null when the string has no ":::", and copyAssets receives that null.
		CacheHelper.copyAssets(appContext, updateMap);
		
		// FileCache2.init keeps the first instance it builds, so a second init does not move the
		// file cache; the ResourceManager below is replaced on every call.
		FileCache2.init(FSUtil.genCacheDir("QJKTour/Cache", appContext));
	
		String cachePath=FSUtil.genCacheDir(PhotoPlayerActivity.FS_ROOT+"/"+"Cache", appContext);
		store=new ResourceManager(cachePath);
	}
	
	// Clears the file cache and returns the number of bytes freed
	public static long clearCache(){
		return FileCache2.getInstance().clearAll();
	}
	
	public static boolean hasNetwork(){
		return TANetWorkUtil.isNetworkConnected(appContext);
	}
	
	public static ResourceManager getStore(){
		return store;
	}
	
	/**
	 * Clears FS_ROOT when the stored counter is not 116 or the folder holds no files. It then
	 * copies the bundled asset folder under FSUtil's root path on every call, applying updateMap,
	 * and stores 116 so the next start skips the clearing while files remain.
	 */
	@SuppressLint("WorldReadableFiles")
	public static void copyAssets(Context context, Map<String, String> updateMap){
		SharedPreferences data=context.getSharedPreferences("FullScene360Count", Context.MODE_WORLD_READABLE);
		
		int count=data.getInt("FullScene360Count", 0);
		String dstDir=PhotoPlayerActivity.FS_ROOT;
		if(count!=116 || !FSUtil.IsDirExistFiles(dstDir)){
			FSUtil.DeleteFolder(dstDir);
			count=116;
		}
		
		String assetsDir="FullScene360";
		FSUtil.CopyAllFile(context.getAssets(), assetsDir, FSUtil.getRootPath("QJKTour"), updateMap);
		
		SharedPreferences.Editor editor=data.edit();
		editor.putInt("FullScene360Count", count);
		editor.commit();
	}
	
	/***
	 * 从缓存获取或下载指定URL
	 */
	public static class CacheLoadTask extends AsyncTask<String,String,byte[]>{
		
		private String url; // of the requested item
		/**
		 * Used both as the cache key and as the address FileCache2 downloads from when nothing is
		 * cached; url only labels the result for the callback.
		 */
		private String key;
		private Mgr.DownFileCallBack callback;
		
		public CacheLoadTask(Mgr.DownFileCallBack callback) {
			this.callback=callback;
		}
		
		@Override
		protected byte[] doInBackground(String... args) {
			return loadBytes(args);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			deliverResult(result);
		}
		
		/**
		 * Runs on the worker thread through doInBackground; execute needs at least two strings,
		 * url then key, or args[1] throws.
		 */
		protected byte[] loadBytes(String... args){
			url=args[0];
			key=args[1];
			
			long duration=CacheHelper.getCacheDuration(key);
			return FileCache2.getInstance().loadBytes(key, duration);
		}
		
		/**
		 * Runs on the main thread from onPostExecute; result may be null when no usable file was
		 * cached or fetched.
		 */
		protected void deliverResult(byte[] result){
			callback.onResult(url, result);
			super.onPostExecute(result);
		}
	}

}
