/*
 * Holds the static state behind Mgr. Init stores the context, root and user ID, then builds the
 * shared FileCache singleton for the cache directory and a ResDownMgr on the same path.
 * DownFileTask loads bytes through that singleton off the main thread and reports them back.
 * ClearCache and the resource calls use the same objects, so all of them need Init first.
 */
package com.qy.download;

import android.content.Context;
import android.os.AsyncTask;

import com.qy.util.FSUtil;
import com.ta.net.TANetWorkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MgrImpl {

	private static final String TAG = MgrImpl.class.getSimpleName();

	public static final String QJK_ROOT = "QJKTour";

	public static final int QJK_VR_PHOTO = 1001;

	public static final int QJK_VR_SCENE = 1002;

	public static final String STR_OK = "OK";
	public static final String STR_NONE = "null";

	public static final int HANDLE_DOWN = 1;
	public static final int HANDLE_UP = 2;
	private static String s_RootPath = "";

	private static String s_UserID = "";
	private static Context s_Context = null;

	private static ResDownMgr s_ResDownMgr = null;

	public static String getUserID() {
		return s_UserID;
	}

	public static long getExpired_time(String url) {
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, the age limit returned for every URL.
		long expired_duration = 1000 * 60 * 60 * 24;

		if (url == null || url.length() < 3) {
			return expired_duration;
		}

		String img_postfix[] = { "jpg", "png", "m4a", "mp3" };
		// Takes the last three characters, such as jpg from a name ending in .jpg; the length
		// check above keeps substring in range.
		String urlPostfix = url.substring(url.length() - 3);
		int N = img_postfix.length;
		for (int i = 0; i < N; i++) {
			if (urlPostfix.equalsIgnoreCase(img_postfix[i])) {
				break;
			}
		}

		return expired_duration;
	}

	public static String getCurTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	// Keeps the android context and sets up the cache and download manager
	public static void Init(Context context, String strRoot, String user_ID) {
		s_Context = context;
		s_RootPath = strRoot;
		s_UserID = user_ID;

		String cacheAbsPath = FSUtil.genCacheDir(s_RootPath, s_Context);

		FileCache.createInstance(cacheAbsPath);
		s_ResDownMgr = new ResDownMgr(cacheAbsPath);
	}

	public static class DownFileTask extends AsyncTask<String, String, byte[]> {
		private Mgr.DownFileCallBack mCallback;

		private String doingResID;
		private String doingResURL;

		public DownFileTask(Mgr.DownFileCallBack callback) {
			mCallback = callback;
		}

		/**
		 * Runs on a worker thread; params are the resource ID then the URL, kept in fields for
		 * onPostExecute on the main thread.
		 */
		protected byte[] doInBackground(String... params) {
			doingResID = params[0];
			doingResURL = params[1];

			long expiredTime = getExpired_time(doingResURL);

			FileCache cache = FileCache.getInstance();

			return cache.loadWebdata(doingResURL, expiredTime);

		}

		protected void onPostExecute(byte[] result) {
			mCallback.onResult(doingResID, result);

			super.onPostExecute(result);
		}
	}

	public static long ClearCache() {
		FileCache cache = FileCache.getInstance();
		// Returns the number of bytes deleted from the shared cache directory.
		return cache.deleteAllCachedFile();
	}

	
	
	public static boolean hasNetWork() {
		return TANetWorkUtil.isNetworkConnected(s_Context);
	}

	public static ResDownMgr getResDownMgr() {
		return s_ResDownMgr;
	}
}
