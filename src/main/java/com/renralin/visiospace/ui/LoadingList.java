/*
 * Shows preview images in list rows and loads missing ones in the background. setPreviewImage
 * first looks in the bitmap cache, using the local file path that the file cache maps the URL to.
 * On a miss it shows a default bitmap and starts one LoadTask for the position if none is already
 * running. The task reads the file cache and falls back to a web download, then publishes each
 * result. On the UI thread the result is cached and set on whatever view mask_images maps to that
 * position. Adapters call updateMaskImageMap when binding a view, so a late result reaches the
 * recycled view now showing that position.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ImageView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.FileCache;

import java.util.LinkedList;
import java.util.List;

/** 实现一套加载表机制以及可服用的加载逻辑
 */
public class LoadingList {
	/**
	 * Positions with a task in flight. onProgressUpdate removes each entry whether or not a bitmap
	 * arrived, so a failed load is started again on the next setPreviewImage for that position.
	 */
	protected List<Integer> loadingList = new LinkedList<Integer>();//LoadList
	/**
	 * Each view sits under at most one position key; updateMaskImageMap keeps this true.
	 */
	protected SparseArray<ImageView>  mask_images = new SparseArray<ImageView>();//实例化的遮罩图片的SparseArray映射索引列表
	protected Context mContext;
	
	/**
	 * 初始化的时候实现上下文绑定
	 * @param context
	 */
	public LoadingList(Context context){
		this.mContext=context;
	}
	
    protected void setPreviewImage(int position, ImageView image, String preview_url,int default_res) {
    	System.gc();//用一个动作通知系统暂时释放一下不必要的资源
    	
        FileCache cache = FileCache.getInstance();
        // The same URL-to-file mapping is used when storing in onProgressUpdate, so lookups and
        // stores share one key.
        String local_file = cache.getCacheFileValue(preview_url);
        
        BitmapCache drawable_cache = BitmapCache.getInstance();
        
        Bitmap cacheBitmap = drawable_cache.getCacheBitmap(local_file);
        
        //如果预览图片已经存在于本地的话,直接将本地的图片显示;
        if(cacheBitmap !=null){
        	image.setImageBitmap(cacheBitmap);
        }else{
        	//如果该position尚未在加载中,则从网络中获取;
			if(!loadingList.contains(position)){
				LoadParam param = new LoadParam(position, preview_url);
				new LoadTask().execute(param);
				loadingList.add(position);
			}
			//先显示默认图片,加载图片成功之后再替换;
        	Bitmap bitmap = drawable_cache.loadResourceBitmap(mContext, default_res);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }
    /**设置不带default_res默认值的,提供一个统一的默认值;
     * @param position
     * @param image
     * @param preview_url
     */
    protected void setPreviewImage(int position, ImageView image, String preview_url){
    	setPreviewImage(position, image, preview_url, R.drawable.loading_image);
    }
	
    /** 更新 mask_images映射关系;
	 * @param pos
	 * @param view
	 */
	protected void updateMaskImageMap(int pos, ImageView view){
    	synchronized (mask_images) {
    		int count = mask_images.size();
    		//项目较多的时候,遍历倾向于降低执行效率
    		
    		for (int i = 0; i < count; i++) {
    			// Compares by identity. A recycled view that moved from position 3 to 7 loses its
    			// 3 entry here, so a late result for 3 cannot overwrite the image for 7.
    			if(view == mask_images.valueAt(i)){
    				mask_images.remove(mask_images.keyAt(i));
    				break;
    			}
			}
    		// put also replaces any other view that was mapped to pos.
    		mask_images.put(pos, view);
		}
    }
	
	/**
	 * Carries the position and URL into the task and the loaded bitmap back out to
	 * onProgressUpdate.
	 */
	protected static class LoadParam {
		public int position;
		public String load_url;
		public Bitmap bitmap;

		public LoadParam(int pos, String l_url) {
			position = pos;
			load_url = l_url;
			bitmap = null;
		}
	}

	/**
	 * 
	 * 另外一个线程去执行图片的下载,使UI对下载过程不再那么敏感;
	 * 可服用的下载线程;
	 *
	 */
	protected class LoadTask extends
			AsyncTask<LoadParam, LoadParam, Integer> {
		public LoadTask() {
		}

		@Override
		protected Integer doInBackground(LoadParam... params) {
			FileCache cache = FileCache.getInstance();
			for (LoadParam param : params) {
				
				AppConfig appConfig = AppConfig.getInstance();
				// The same per-URL expiry is passed to both the local read and the web download.
				long expire_time = appConfig.getExpired_time(param.load_url);
				//先从本地下载图片
				param.bitmap = cache.getBitmap(param.load_url, expire_time, -1,
						appConfig.getPreviewWidthLimit());
				if (param.bitmap != null) {// 加载预览图
					publishProgress(param);
				} else {
					//本地没有,从网络下载图片
					param.bitmap = cache.loadWebImage(param.load_url,
									expire_time, -1,
									appConfig.getPreviewWidthLimit());
					// Published even when the bitmap is null, so onProgressUpdate still clears the
					// position from loadingList.
					publishProgress(param);
				}
			}
			return 0;

		}

		@Override
		protected void onProgressUpdate(LoadParam... values) {
			LoadParam param = values[0];
			if (param.bitmap != null) {
				FileCache cache = FileCache.getInstance();
				if (cache == null) {
					return;
				}
				
				String local_file = cache.getCacheFileValue(param.load_url);
				
				BitmapCache bitmapCache =BitmapCache.getInstance();
				if(bitmapCache==null)return;
				
				// Stored under the key setPreviewImage looks up, so the next bind of this URL is
				// served from memory.
				bitmapCache.cacheBitmap(local_file, param.bitmap);

				synchronized (mask_images) {
					
					// The view is looked up when the result is delivered, not when it was
					// requested, so the bitmap goes to the row showing the position now.
					ImageView imageView = mask_images.get(param.position);
			        
					if (imageView != null) {
		    	    	imageView.setImageBitmap(param.bitmap);
		    	    }
				}
			}
			
			// Boxing with Integer.valueOf selects List.remove(Object); a bare int would call
			// remove(int index) instead.
			loadingList.remove(Integer.valueOf(param.position));
		}

		@Override
		protected void onPostExecute(Integer result) {
		}
	}
}
