/*
 * Shared vocabulary for the photo and scene managers: int codes that choose which list to fetch
 * and which list operation to run, callback types for file and resource downloads, and static
 * calls that set up and clear the cache through CacheHelper.
 */
package com.brarator.vr;

import android.content.Context;

import com.brarator.api.CacheHelper;

public class Mgr {

	/**
	 * The list tasks compare raw ints against value(), so callers pass these codes, not ordinals.
	 */
	public enum DownListType {
		Newest(1), Search(2);
		private int value = 0;

		private DownListType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

	}

	public enum DownOpType {
		InitData(1), Refresh(2), LoadMore(3);
		private int value = 0;

		private DownOpType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	public interface DownFileCallBack {
		public void onResult(String file_key, byte[] file_data);
	}

	/**
	 * Every hook is an empty no-op, so subclasses override only the events they handle.
	 */
	public static class DownResCallBack {
		public String id = "";

		public DownResCallBack() {

		}

		public DownResCallBack(String id) {
			this.id = id;
		}

		public void onAdd(String url, Boolean result) {

		}

		public void onLoading(String url, long count, long current, long speed) {

		}

		public void onSuccess(String url) {

		}

		public void onFailure(String url, String strMsg) {

		}

		public void onFinish(String url) {

		}
	}

	public static void Init(Context context, String rootCacheDir) {
		CacheHelper.init(context, rootCacheDir);
	}

	public static long ClearCache() {
		return CacheHelper.clearCache();
	}

}
