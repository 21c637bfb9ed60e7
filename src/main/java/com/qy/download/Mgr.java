/*
 * Static entry points for the download module: each call forwards to MgrImpl, so Init must run
 * first to create the shared cache and the resource download manager.
 */
package com.qy.download;

import android.content.Context;

public class Mgr {

	public static interface DownFileCallBack {
		/**
		 * Receives the resource ID passed to downFile and the loaded bytes, or null when nothing
		 * could be loaded.
		 */
		abstract public void onResult(String resID, byte[] data);
	}

	public static void Init(Context context, String strRoot, String user_ID) {
		MgrImpl.Init(context, strRoot, user_ID);
	}

	public static long ClearCache() {
		return MgrImpl.ClearCache();
	}

	
	/**
	 * Each call needs a new task because an AsyncTask runs only once; the callback fires on the
	 * main thread.
	 */
	public static void downFile(String resID, String strUrl,
			DownFileCallBack callback) {
		(new MgrImpl.DownFileTask(callback)).execute(resID, strUrl);
	}


	public static boolean hasRes(String strUrl) {
		return MgrImpl.getResDownMgr().hasRes(strUrl);
	}

	public static void downRes(String strUrl, DownResCallBack callback) {
		MgrImpl.getResDownMgr().downRes(strUrl, callback);
	}

	public static interface DownResCallBack {
		//list: (finishedsize, totleSize, speed)
		abstract public void onLoading(String strUrl, long finishedSize, long totalSize, long speed);
		abstract public void onFailure(String strUrl, String strMsg);
		abstract public void onSuccess(String strUrl);
		
		abstract public void onAdd(String strUrl, Boolean bWaiting);
		abstract public void onFinish(String strUrl);
		

	}
}
