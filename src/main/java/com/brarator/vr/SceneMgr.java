/*
 * Static entry points for scenes, which arrive as zip archives and are unpacked into a theme
 * folder under the player root. downList mirrors the photo list flow with VrApi's scene calls. A
 * scene counts as present when its theme folder holds files or its zip is cached. play fires a
 * download-stat request, then either opens the extracted theme at once or runs ThemeUnzipTask,
 * which shows a progress dialog, extracts the cached zip, and opens the theme only on success. A
 * failed extraction deletes the theme folder. ClearResCache removes both the folder and the cached
 * zip.
 */
package com.brarator.vr;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.VelraNex.FullScene360.Util.FSUtil;
import com.brarator.api.CacheHelper;
import com.brarator.api.DialogHelper;
import com.brarator.api.HttpUtil;
import com.brarator.api.ProgressListener;
import com.brarator.api.VrApi;
import com.brarator.api.ZipUtil;
import com.brarator.vr.Mgr.DownFileCallBack;
import com.brarator.vr.Mgr.DownListType;
import com.brarator.vr.Mgr.DownOpType;
import com.brarator.vr.Mgr.DownResCallBack;
import com.ta.net.AsyncHttpClient;
import com.ta.util.TALogger;
import com.ta.util.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class SceneMgr {

	/**
	 * Same contract as the photo list task: one instance per downList call, and an unmatched code
	 * pair delivers null.
	 */
	private static class SceneListTask extends AsyncTask<Object, Object, Object> {
		private int pageSize;
		private String keyword;
		private DownListCallBack callback;
		private int listType = 0;
		private int opType = 0;

		public SceneListTask(int pageSize, String keyword, DownListCallBack callback) {
			this.pageSize = pageSize;
			this.keyword = keyword;
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// downList is the only caller and passes Integer[] {listType, opType}, so the cast
			// holds.
			return fetchList((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverList((List<SceneBean>) result);
		}

		protected List<SceneBean> fetchList(Integer... params) {
			listType = params[0];
			opType = params[1];

			List<SceneBean> lstScene = null;
			if (listType == DownListType.Newest.value()) {
				if (opType == DownOpType.InitData.value()) {
					// A null or empty keyword on the first Newest load becomes
					// CacheHelper.formatExpiredTime() before listScenes receives it.
					if (keyword == null || keyword.equalsIgnoreCase("")) {
						keyword = CacheHelper.formatExpiredTime();
					}
					lstScene = VrApi.listScenes(keyword, pageSize, 2);
				} else if (opType == DownOpType.Refresh.value()) {
					lstScene = VrApi.listScenes(keyword, pageSize, 1);
				} else if (opType == DownOpType.LoadMore.value()) {
					lstScene = VrApi.listScenes(keyword, pageSize, 2);
				}
			} else if (listType == DownListType.Search.value()) {
				if (opType == DownOpType.InitData.value()) {
					lstScene = VrApi.searchScenes(keyword);
				}
			}

			return lstScene;
		}

		protected void deliverList(List<SceneBean> lstScene) {
			// Runs on the UI thread; a null callback would throw here.
			callback.onResult(lstScene);
			super.onPostExecute(lstScene);
		}

	}

	public interface DownListCallBack {
		public void onResult(List<SceneBean> lstScene);
	}

	public static void downList(int listType, int opType, int pageSize, String keyword, DownListCallBack callback) {
		new SceneListTask(pageSize, keyword, callback).execute(new Integer[] { listType, opType });
	}

	public static void downPreview(String id, DownFileCallBack callback) {
		String key = VrApi.getSceneThumbUrl(id);
		CacheHelper.CacheLoadTask task = new CacheHelper.CacheLoadTask(callback);
		task.execute(new String[] { id, key });
	}

	/**
	 * The extracted theme folder is checked first, and the cached zip is consulted only when the
	 * folder holds no files.
	 */
	public static boolean hasRes(String id) {
		boolean bExist = hasLocalTheme(id);
		if (!bExist) {
			String key = VrApi.getSceneZipUrl(id);
			bExist = CacheHelper.getStore().isCached(key);
		}
		return bExist;
	}

	public static void downRes(String id, DownResCallBack callback) {
		String url = VrApi.getSceneZipUrl(id);
		CacheHelper.getStore().startDownload(url, callback);
	}

	public static boolean ClearResCache(String id) {
		String key = VrApi.getSceneZipUrl(id);
		// The extracted folder is removed when it holds files, but the return value reflects only
		// the zip: true only when deleteFile reports a size above zero.
		String file = getThemeDir(id);
		if (FSUtil.IsDirExistFiles(file)) {
			FSUtil.DeleteFolder(file);
		}
		boolean bRet = false;
		long l = CacheHelper.getStore().deleteFile(key);
		if (0 < l) {
			bRet = true;
		}
		return bRet;
	}

	public static boolean play(String id, Context context) {
		boolean play = false;
		if (hasRes(id)) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			String url = VrApi.getSceneDownStatUrl(id);
			url = HttpUtil.buildUrl(url, "ak", CacheHelper.getExpireInfo());
			play = true;
			httpClient.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject resp) {
					TALogger.d("SceneMgr", "onSuccess Scene:" + resp.toString());
				}
			});

			// An extracted theme opens directly; otherwise the cached zip is unpacked first, and
			// openTheme then runs from the task's onUnzipped.
			if (hasLocalTheme(id)) {
				openTheme(context, id);
			} else {
				String file = getLocalPath(id);
				String name = PhotoPlayerActivity.FS_ROOT;
				String save = "Theme/" + id;
				// For id 42 this extracts into FS_ROOT/Theme/42/Download, inside the folder that
				// hasLocalTheme later checks.
				String dst = name + "/" + save + "/Download";
				new ThemeUnzipTask(context, file, dst, id).execute(new Integer[0]);
			}
		}

		return play;
	}

	private static void openTheme(Context context, String id) {
		String path = PhotoPlayerActivity.FS_ROOT;
		String post = "Theme/" + id;
		String dst = path + "/" + post;
		// For id 42 this launches the player with firPath FS_ROOT, secPath "Theme/42" and fstype
		// "0", but only when that folder holds files; otherwise nothing opens.
		if (FSUtil.IsDirExistFiles(dst)) {
			Intent fsIntent = new Intent(context, PhotoPlayerActivity.class);
			fsIntent.putExtra("firPath", path);
			fsIntent.putExtra("secPath", post);
			fsIntent.putExtra("fstype", "0");
			context.startActivity(fsIntent);
		}
	}

	private static String getLocalPath(String id) {
		String key = VrApi.getSceneZipUrl(id);
		// The zip path comes from CacheHelper's store, keyed by the same zip URL that hasRes and
		// downRes use.
		return CacheHelper.getStore().getCachedPath(key);
	}

	private static boolean hasLocalTheme(String id) {
		String file = getThemeDir(id);
		return FSUtil.IsDirExistFiles(file);
	}

	/**
	 * For id 42 this gives FS_ROOT + "/Theme/42".
	 */
	private static String getThemeDir(String id) {
		String path = PhotoPlayerActivity.FS_ROOT;
		String post = "Theme/" + id;
		return path + "/" + post;
	}

	/**
	 * Extracts one cached zip on a background thread while a DialogHelper progress dialog is
	 * shown, then opens or removes the theme on the UI thread.
	 */
	private static class ThemeUnzipTask extends AsyncTask<Object, Object, Object> {
		private DialogHelper dialog;
		private Context context;
		private String zipPath, targetDir, themeName;
		private int total = 0;

		public ThemeUnzipTask(Context context, String zipPath, String targetDir, String themeName) {
			this.context = context;
			dialog = new DialogHelper(this.context);
			this.zipPath = zipPath;
			this.targetDir = targetDir;
			this.themeName = themeName;
			// The target folder is created on the calling thread, before execute, so it exists
			// when the unzip starts.
			if (!FSUtil.IsDirExist(targetDir)) {
				FSUtil.CreateDir(targetDir);
			}
		}

		protected void onPreExecute() {
			dialog.showProgress();
			// The listener is created here, before doInBackground uses it. The total goes into a
			// field, and the current count goes through publishProgress.
			progressListener = new ProgressListener() {
				@Override
				public void onProgress(int total, int current) {
					// The listener is called during the unzip, off the UI thread; publishProgress
					// hands the count to onProgressUpdate on the UI thread.
					ThemeUnzipTask.this.total = total;
					publishProgress(new Integer[] { current });
				}
			};
		}

		@Override
		protected Object doInBackground(Object... params) {
			return unzipTheme((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUnzipped((String) result);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Integer[]) values);
		}

		private ProgressListener progressListener = null;

		protected String unzipTheme(Integer... params) {
			// Returns "OK" only on RESULT_SUCCESS. Any other result returns the string "null", so
			// onUnzipped never receives an actual null.
			int ret = ZipUtil.unzip(zipPath, targetDir, progressListener);
			if (ZipUtil.RESULT_SUCCESS == ret) {
				return "OK";
			} else {
				return "null";
			}
		}

		protected void updateProgress(Integer... values) {
			// Pairs the latest total with the published count; for example, total 200 and current
			// 50 pass (200, 50) to the dialog.
			dialog.updateProgress(total, values[0]);
		}

		protected void onUnzipped(String result) {
			// The progress dialog closes on both outcomes, before the theme is opened or deleted.
			dialog.dismiss();

			if (result.equalsIgnoreCase("OK")) {
				openTheme(context, themeName);
			} else {
				// What a failed extraction left would pass for the theme at the next play.
				FSUtil.DeleteFolder(getThemeDir(themeName));
			}
		}

	}
}
