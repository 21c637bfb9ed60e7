/*
 * Static entry points for photos. downList runs PhotoListTask, which picks a VrApi list or search
 * call from the list-type and operation codes on a background thread and hands the result to the
 * callback on the UI thread. Preview, existence checks, downloads and deletion all key on a URL
 * that VrApi builds from the photo id, and they go to CacheHelper's store. play acts only when the
 * panorama is already cached: it fires a play-count request and opens PhotoPlayerActivity on the
 * cached pano.
 */
package com.brarator.vr;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brarator.api.CacheHelper;
import com.brarator.api.HttpUtil;
import com.brarator.api.VrApi;
import com.brarator.vr.Mgr.DownFileCallBack;
import com.brarator.vr.Mgr.DownListType;
import com.brarator.vr.Mgr.DownOpType;
import com.brarator.vr.Mgr.DownResCallBack;
import com.ta.net.AsyncHttpClient;
import com.ta.util.TALogger;
import com.ta.util.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class PhotoMgr {

	/**
	 * One task per downList call; keyword may be replaced during the fetch, so an instance is not
	 * meant to be reused.
	 */
	private static class PhotoListTask extends AsyncTask<Object, Object, Object> {

		private int pageSize;
		private String keyword;
		private DownListCallBack callback;
		private int listType = 0;
		private int opType = 0;

		public PhotoListTask(int pageSize, String keyword, DownListCallBack callback) {
			this.pageSize = pageSize;
			this.keyword = keyword;
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// downList is the only place this private task is executed, and it always passes an
			// Integer[] whose first element is the list type and whose second is the operation, so
			// the cast holds.
			return fetchList((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverList((List<PhotoBean>) result);
		}

		protected List<PhotoBean> fetchList(Integer... params) {
			listType = params[0];
			opType = params[1];

			List<PhotoBean> lstPhoto = null;
			// Codes not matched below, such as Search with Refresh or LoadMore, or an unknown list
			// type, leave the list null, and the callback receives null.
			if (listType == DownListType.Newest.value()) {
				if (opType == DownOpType.InitData.value()) {
					// On the first Newest load, a null or empty keyword is replaced with
					// CacheHelper.formatExpiredTime() and stored in the field before listPhotos
					// receives it.
					if (keyword == null || keyword.equalsIgnoreCase("")) {
						keyword = CacheHelper.formatExpiredTime();
					}
					lstPhoto = VrApi.listPhotos(keyword, pageSize, 2);
				} else if (opType == DownOpType.Refresh.value()) {
					lstPhoto = VrApi.listPhotos(keyword, pageSize, 1);
				} else if (opType == DownOpType.LoadMore.value()) {
					lstPhoto = VrApi.listPhotos(keyword, pageSize, 2);
				}
			} else if (listType == DownListType.Search.value()) {
				if (opType == DownOpType.InitData.value()) {
					lstPhoto = VrApi.searchPhotos(keyword);
				}
			}

			return lstPhoto;
		}

		protected void deliverList(List<PhotoBean> lstPhoto) {
			// Runs on the UI thread after the fetch; a null callback would throw a
			// NullPointerException here.
			callback.onResult(lstPhoto);
			super.onPostExecute(lstPhoto);
		}

	}

	public interface DownListCallBack {
		public void onResult(List<PhotoBean> lstPhoto);
	}

	public static void downList(int listType, int opType, int pageSize, String keyword, DownListCallBack callback) {
		new PhotoListTask(pageSize, keyword, callback).execute(new Integer[] { listType, opType });
	}

	/**
	 * The thumbnail key goes to CacheHelper.CacheLoadTask together with the id, and the task
	 * reports the bytes through the DownFileCallBack.
	 */
	public static void downPreview(String id, DownFileCallBack callback) {
		String key = VrApi.getPhotoThumbUrl(id);
		CacheHelper.CacheLoadTask task = new CacheHelper.CacheLoadTask(callback);
		task.execute(new String[] { id, key });
	}

	/**
	 * Only the panorama itself is checked, not its thumbnail; play depends on this check before it
	 * launches the player.
	 */
	public static boolean hasRes(String id) {
		String key = VrApi.getPanoUrl(id);
		return CacheHelper.getStore().isCached(key);
	}

	public static void downRes(String id, DownResCallBack callback) {
		String key = VrApi.getPanoUrl(id);
		CacheHelper.getStore().startDownload(key, callback);
	}

	public static boolean ClearResCache(String id) {
		String key = VrApi.getPanoUrl(id);
		boolean bRet = false;
		long l = CacheHelper.getStore().deleteFile(key);
		// deleteFile deletes the file and returns its size, so this is true only when a file was removed.
		if (0 < l) {
			bRet = true;
		}
		return bRet;
	}

	public static boolean play(String id, final Context context) {
		boolean play = false;
		if (hasRes(id)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			String url = VrApi.getPhotoPlayCountUrl(id);
			// The expire info goes onto the URL as the ak query parameter.
			url = HttpUtil.buildUrl(url, "ak", CacheHelper.getExpireInfo());
			play = true;
			// Only a successful reply is logged, and the player starts without waiting for this
			// request.
			httpClient.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject resp) {
					TALogger.d("PhotoMgr", "onSuccess Count:" + resp.toString());
				}
			});

			// The player reads secPath back to parse the photo id, and it reads fstype with
			// Integer.parseInt, so the type is passed as the string "1".
			String firPath = PhotoPlayerActivity.FS_ROOT;
			String secPath = VrApi.getPanoUrl(id);
			int fstype = 1;

			Intent intent = new Intent(context, PhotoPlayerActivity.class);
			intent.putExtra("firPath", firPath);
			intent.putExtra("secPath", secPath);
			intent.putExtra("fstype", "" + fstype);
			context.startActivity(intent);
		}

		return play;
	}

}
