/*
 * Static entry points for listing and searching videos, fetching previews, and checking,
 * downloading, clearing and playing video resources. Listing runs on an AsyncTask and hands the
 * list to a callback on the UI thread. Each resource method first turns an ID and a 4K flag into a
 * key with buildResKey. It then asks the shared store from CacheHelper.getStore() about that key,
 * so the same ID and flag must be used when checking, downloading and playing.
 */
package com.brarator.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.VelraNex.FullScene360.Util.FSUtil;
import com.brarator.api.CacheHelper;
import com.brarator.api.HttpUtil;
import com.brarator.api.VrApi;
import com.ta.net.AsyncHttpClient;
import com.ta.util.TALogger;
import com.ta.util.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class VideoMgr {
	/**
	 * listType and opType go to execute as the two Integer params that queryList reads back in
	 * that order.
	 */
	public static void downList(int listType, int opType, int pageSize, String keyword, DownListCallBack callBack)
	{
		DownListTask task=new DownListTask(pageSize, keyword, callBack);
		task.execute(listType, opType);
	}
		private static class DownListTask extends AsyncTask<Integer, Void, List<VideoBean> > {
			private String keyword;
			private int pageSize;
			private int listType=0;
			private int opType=0;
			private DownListCallBack callBack;
			
			public DownListTask(int pageSize, String keyword, DownListCallBack callBack)
			{
				this.pageSize=pageSize;
				this.keyword=keyword;
				this.callBack=callBack;
			}
			
			@Override
			protected List<VideoBean> doInBackground(Integer... params) {
				return queryList(params);
			}

			@Override
			protected void onPostExecute(List<VideoBean> result) {
				deliverResult(result);
			}

			/**
			 * Only the Newest and Search list types are handled, and Search only for InitData. Any
			 * other combination returns null, and that null still reaches the callback.
			 */
			protected List<VideoBean> queryList(Integer...params) {
				listType=params[0];
				opType=params[1];
				List<VideoBean> list=null;
				if(listType==Mgr.DownListType.Newest.value())
				{
					if(opType==Mgr.DownOpType.InitData.value())
						{//新数据
						// An empty or null keyword on first load is replaced with
						// CacheHelper.formatExpiredTime(), and that value is kept in the field for
						// this task.
						if(keyword==null||keyword.equalsIgnoreCase("")) {
							keyword=CacheHelper.formatExpiredTime();
						}
						// InitData and LoadMore pass 2 as the last listVideos argument, while
						// Refresh passes 1.
						list=VrApi.listVideos(keyword, pageSize, 2);
					}
					else if(opType==Mgr.DownOpType.Refresh.value())
					{//更新数据
						list=VrApi.listVideos(keyword, pageSize, 1);
					}else if(opType==Mgr.DownOpType.LoadMore.value())
					{//加载更多数据
						list=VrApi.listVideos(keyword, pageSize, 2);
					}
				} else if(listType==Mgr.DownListType.Search.value()) {
					if(opType==Mgr.DownOpType.InitData.value())
					{//新数据
						list=VrApi.searchVideos(keyword);
					}
				}
				return list;
			}

			/**
			 * Called from onPostExecute, so the callback runs on the UI thread with the list from
			 * doInBackground, which may be null.
			 */
			protected void deliverResult(List<VideoBean>data) {
				callBack.onResult(data);
				super.onPostExecute(data);
			}
		}
		public static interface DownListCallBack {
			void onResult(List<VideoBean>data);
		}
		/**
		 * The ID and the thumbnail URL are passed to CacheHelper.CacheLoadTask, which reports to
		 * the given callback.
		 */
		public 	static void 	downPreview(String ID, Mgr.DownFileCallBack callBack) 
		{
			String url=VrApi.getVideoThumbUrl(ID);
			CacheHelper.CacheLoadTask task=new CacheHelper.CacheLoadTask(callBack);
			task.execute(ID, url);
		}
		/**
		 * A resource counts as ready if a file exists under its key or the store reports it as
		 * cached.
		 */
		public 	static boolean hasRes(String ID, boolean is4k) 
		{
			String filename=buildResKey(ID, is4k);
			return isResReady(filename);
		}
		
		/**
		 * Returns true only when the store's deleteFile reports a positive result for the key.
		 */
		public	static boolean ClearResCache(String ID, boolean is4k)
		{
			String filename=buildResKey(ID, is4k);
			long ret=CacheHelper.getStore().deleteFile(filename);
			return ret>0;
		}
		
		public 	static boolean isResDownloading(String ID, boolean is4k) 
		{
			String filename=buildResKey(ID, is4k);
			return CacheHelper.getStore().isDownloading(filename);
		}
		
		public 	static boolean addResDownCallBack(String ID, boolean is4k, Mgr.DownResCallBack downCallBack)
		{
			String filename=buildResKey(ID, is4k);
			return CacheHelper.getStore().addCallback(filename, downCallBack);
		}
		
		public static boolean removeResDownCallBack(String ID, boolean is4k, Mgr.DownResCallBack downCallBack)
		{
			String filename=buildResKey(ID, is4k);
			return CacheHelper.getStore().removeCallback(filename, downCallBack);
		}
		
		public 	static void 	downRes(String ID, boolean is4k, Mgr.DownResCallBack downCallBack) 
		{
			String filename=buildResKey(ID, is4k);
			startResDownload(filename, downCallBack);
		}
		/**
		 * A 4K video plays only from a cached path, and returns false if none exists. A non-4K
		 * video sends a fire-and-forget request to the download-stat URL, whose reply is only
		 * logged. It then plays straight from the built key, which is a URL carrying the "ak"
		 * parameter.
		 */
		public 	static boolean 	playID(String ID, boolean is4k, Context context) 
		{
			boolean ret=false;
			if(is4k)
			{
				String key=buildResKey(ID, is4k);
				String path=CacheHelper.getStore().getCachedPath(key);
				if(path == null) {
					ret=false;
				} else {
					ret=play(path, context);
				}
			} else {
				String url=VrApi.getVideoDownStatUrl(ID);
				AsyncHttpClient httpClient=new AsyncHttpClient();  
				httpClient.get(HttpUtil.buildUrl(url, "ak", CacheHelper.getExpireInfo()), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject msg) {
					TALogger.d("VideoMgr", "onSuccess Count:"+msg.toString());
						}
				});	
				ret=play(buildResKey(ID, is4k), context);
			}
			return ret;
		}
		
		/**
		 * The context is cast to Activity, so it must be one. The player receives the fixed root,
		 * the given path and type "2", and is started with request code 201501. The method always
		 * returns true.
		 */
		public	static boolean play(String path, Context context) {
			boolean bRet = true;
			{
				String firPath = PhotoPlayerActivity.FS_ROOT;
				String secPath = path;
				String fstype = "2"; 
				Intent intent = new Intent(context, PhotoPlayerActivity.class);
				intent.putExtra("firPath", firPath);
				intent.putExtra("secPath", secPath);
				intent.putExtra("fstype", fstype);
	
				((Activity) context).startActivityForResult(
						intent,201501
						);
			}
			return bRet;
		}
		
		private static String buildResKey(String ID, boolean is4k)
		{
			// The 4K key is the plain video URL for quality "4". Otherwise the key is the quality
			// "3" URL with an "ak" query parameter taken from CacheHelper.getExpireInfo().
			return is4k?VrApi.getVideoUrl(ID, "4"):HttpUtil.buildUrl(VrApi.getVideoUrl(ID, "3"), "ak", CacheHelper.getExpireInfo());
		}
		private static boolean isResReady(String filename)
		{
			boolean ret=FSUtil.IsFileExist(filename);
			if(!ret)
			{
				boolean inCache=CacheHelper.getStore().isCached(filename);
				if(inCache) ret=true;
			}
			return ret;
		}
		
		private static void startResDownload(String url, Mgr.DownResCallBack callBack)
		{
			CacheHelper.getStore().startDownload(url, callBack);
		}
}
