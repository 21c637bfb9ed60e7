/*
 * Base list adapter that loads row preview bitmaps in the background. setPreviewImage shows a
 * bitmap that is already cached, or queues the position and URL. A worker thread started in the
 * constructor takes queued requests, loads each from the file cache or the web, and posts the
 * result to a Handler, which calls onLoadedOneImage. The result goes into whichever view
 * mask_images holds for that position; subclasses keep that map current with updateMaskImageMap.
 * The thread runs until stopAdapter is called.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.FileCache;

import java.util.LinkedList;
import java.util.List;

public abstract class PreviewListAdapter  extends BaseAdapter{
	
	protected Context mContext;
	/**
	 * Positions already queued, so a row redrawn while its image loads is not queued twice.
	 */
	protected List<Integer> loadingList = new LinkedList<Integer>();
	/**
	 * Position to view; each view is held under at most one position.
	 */
	protected SparseArray<ImageView> mask_images=new SparseArray<ImageView>();
	private List<LoadParam> tobeLoadList = new LinkedList<LoadParam>();
	/**
	 * Lock object guarding tobeLoadList.
	 */
	private final byte[] sync_tobeloadlist=new byte[0];
	PreviewHandler previewHandler = new PreviewHandler(this);
	/**
	 * 0 means no fallback image is shown when a load fails.
	 */
	protected int default_drawable_id;
	/**
	 * Volatile so the worker thread sees the write made by stopAdapter.
	 */
	private volatile boolean stopThread=false;
	
	public PreviewListAdapter(Context context,int default_drawable_id){
		mContext = context;
		this.default_drawable_id = default_drawable_id;
		new LoadThread().start();
	}

	protected void setPreviewImage(int position,ImageView image,String preview_url,boolean setLoadingImage) {
		System.gc();
		FileCache cache = FileCache.getInstance();
		String local_file=cache.getCacheFileValue(preview_url);
		BitmapCache drawable_cache = BitmapCache.getInstance();
		
		Bitmap d = drawable_cache.loadFileBitmap(local_file);
		if(d!=null){
			if(image instanceof VisionImageView){
				VisionImageView v = (VisionImageView)image;
				v.setShowAsImageView(false);
				v.setImageBitmap(d);
			}
			else{
				image.setImageBitmap(d);
			}
		}
		else{
			// A position is queued once and stays in loadingList until onLoadedOneImage handles
			// its result.
			if(!loadingList.contains(position)){
				LoadParam p = new LoadParam(position,preview_url);
				loadingList.add(position);
				addLoadParam(p);
			}
			if(setLoadingImage){
				Bitmap loading = drawable_cache.loadResourceBitmap(mContext, R.drawable.loading_image);
				if(loading!=null){
					image.setImageBitmap(loading);
				}
			}
		}
	}

	/**
	 * Unmapping the view from its old position stops a late bitmap for an earlier row landing in a
	 * recycled view. Example: a view mapped to 2 is reused for 9, so entry 2 is removed and a
	 * later bitmap for 2 finds no view.
	 */
	protected void updateMaskImageMap(int pos,ImageView view){
		synchronized(mask_images){
			int N=mask_images.size();
			for(int i=0;i<N;i++){
				if(view==mask_images.valueAt(i)){
					mask_images.remove(mask_images.keyAt(i));
					// a view is mapped at most once; indices shift after removal
					break;
				}
			}
			mask_images.put(pos, view);
		}
	}


	/**
	 * Returns the newest request without removing it, so the rows requested last load first. The
	 * worker removes the entry after loading it.
	 */
	private LoadParam getOneLoadParam(){
		LoadParam p = null;
		synchronized (sync_tobeloadlist) {
			if(tobeLoadList.size()>0){
				p = tobeLoadList.get(tobeLoadList.size()-1);
			}
			return p;	
		}
	}

	private void removeLoadParam(LoadParam p){
		synchronized (sync_tobeloadlist) {
			tobeLoadList.remove(p);		
		}
	}

	private void addLoadParam(LoadParam p){
		synchronized (sync_tobeloadlist) {
			tobeLoadList.add(p);
		}
	}
	
	public final void stopAdapter(){
		stopThread=true;
	}

	/**
	 * Caches and shows a loaded bitmap, or shows the default image on failure. Either way the
	 * position leaves loadingList, so a later redraw can queue it again.
	 */
	private void onLoadedOneImage(LoadParam param){
		if(param.bitmap!=null){
			FileCache cache = FileCache.getInstance();
			if(cache==null){
				return;
			}
			String local_file = cache.getCacheFileValue(param.load_url);
			BitmapCache dc = BitmapCache.getInstance();
			if(dc==null){
				return;
			}
			dc.cacheBitmap(local_file, param.bitmap);
			synchronized (mask_images) {
				ImageView view=mask_images.get(param.position);
				if(view!=null){
					if(view instanceof VisionImageView){
						VisionImageView v = (VisionImageView)view;
						v.setShowAsImageView(false);
						v.setImageBitmap(param.bitmap);
					}else{
						view.setImageBitmap(param.bitmap);
					}
				}
			}
		}
		//display default icon when bitmap load fail.
		else if(default_drawable_id!=0){
			synchronized (mask_images) {
				ImageView view=mask_images.get(param.position);
				if(view!=null){
					if(view instanceof VisionImageView){
						VisionImageView v = (VisionImageView)view;
						v.setShowAsImageView(false);
						v.setImageResource(default_drawable_id);
					}else{
						view.setImageResource(default_drawable_id);
					}
				}
			}
		}
		// Casting to Integer selects remove(Object) rather than remove by index.
		loadingList.remove((Integer)param.position);
	}

	private static class PreviewHandler extends Handler{
		PreviewListAdapter adapter;
		private PreviewHandler(PreviewListAdapter adapter){
			this.adapter=adapter;
		}
		@Override
		public void handleMessage(Message msg) {
			LoadParam param = (LoadParam)msg.obj;
			if(param!=null){
				adapter.onLoadedOneImage(param);
			}
		}
	}

	private class LoadThread extends Thread{
		@Override
		public void run() {
			FileCache cache = FileCache.getInstance();
			// The worker drains the queue with an 800 ms pause after each image, then polls every
			// 200 ms. The stop flag is only checked between drains.
			while(true){
				if(PreviewListAdapter.this.stopThread)
					break;
				LoadParam param=null;
				while(true){
					param = getOneLoadParam();
					if(param==null)
						break;
					
					AppConfig ac = AppConfig.getInstance();

					long expire_time = ac.getExpired_time(param.load_url);
					// The cached copy is tried first with the expiry for this URL; only if that
					// fails is the image loaded from the web.
					param.bitmap=cache.getBitmap(param.load_url, expire_time, -1,ac.getPreviewWidthLimit());
					if(param.bitmap!=null){
						Message msg = new Message();
						msg.obj = param;
						previewHandler.sendMessage(msg);
						removeLoadParam(param);
					}
					else {
						param.bitmap = cache.loadWebImage(param.load_url, expire_time, -1,ac.getPreviewWidthLimit());
						Message msg = new Message();
						msg.obj = param;
						previewHandler.sendMessage(msg);
						removeLoadParam(param);
					}
					synchronized (this) {
						try{
							sleep(800);
						}catch(InterruptedException e){
						}
					}
				}
				synchronized (this) {
					try{
						sleep(200);
					}catch(InterruptedException e){
					}
				}
			}
		}
	}

	/**
	 * One request: the row position, the URL and the bitmap the worker fills in, where null means
	 * the load failed.
	 */
	protected static class LoadParam{

		public int position;

		public String load_url;

		public Bitmap bitmap;

		public LoadParam(int pos,String load_url){
			this.position = pos;
			this.load_url = load_url;
			this.bitmap=null;
		}
	}
}
