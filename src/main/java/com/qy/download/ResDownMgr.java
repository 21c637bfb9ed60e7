/*
 * Answers whether a URL's file already exists in the cache directory and, when it does not, passes
 * the URL and callback to FSDownloadManager; it uses its own FileCache rather than the singleton.
 */
package com.qy.download;

public class ResDownMgr {
	private FileCache mFileCache = null;

	private FSDownloadManager mDownMgr = null;

	public ResDownMgr(String cachePath) {
		mFileCache = new FileCache(cachePath);
		mDownMgr = new FSDownloadManager(cachePath, null);
	}

	public boolean hasRes(String url) {
		return mFileCache.hasFileData(url);
	}

	public void downRes(String url, Mgr.DownResCallBack callback) {
		if (mFileCache.hasFileData(url)) {
			return;
		}

		mDownMgr.addHandler(url, callback);
	}

	public String hasResCache(String url) {
		if (mFileCache.hasFileData(url)) {
			return mFileCache.getCacheFileValue(url);
		} else {
			// Returns the string "null", not a null reference, when the file is missing.
			return MgrImpl.STR_NONE;
		}
	}

}
