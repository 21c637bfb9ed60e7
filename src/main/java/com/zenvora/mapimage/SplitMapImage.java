/*
 * Shows a very large image on an IMapView in two layers: a low-resolution thumbnail stretched over
 * the visible area, then full-resolution tiles from a directory once few enough would cover the
 * screen. drawImage runs drawSingleImage, then judgeNeedDrawSplitImage, then setSrcDstRect, which
 * fills srcRect and dstRect for splitAndDrawRects to read. Tiles missing from the shared
 * BitmapCache are queued on LoadCenter, which calls background to decode them through the cache
 * and then loaded to invalidate the view, so the next draw finds them. The constructor creates the
 * cache singleton and onDestroy destroys it.
 */
package com.zenvora.mapimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.zenvora.map.DisplayState;
import com.zenvora.map.IMapImage;
import com.zenvora.map.IMapView;

import java.io.File;

/** 图片拆分叠加显示，目的是为了快速加载高清大图
 * 使用两张图,一张是整图的,一张为拆分的
 * 当拆分的图放大到不足以与第一张清晰度一样时，则加载拆分图(只加载显示区域内的)
 */
public class SplitMapImage implements IMapImage, LoadCenter.LoadListener<Bitmap>{
	/** 图片可以用多大的拆分分块
	 * 单次处理大小为多少的拆分图 
	 * 拆分图遍像素宽度
	 */
	protected final int split_width, 
	/** 拆分图图片像素高度 */
						split_height, 
	/** 拼接图片像素宽度 */
						whole_width, 
						/** 拼接图片像素高度 */
						whole_height;
	/** 拆分图目录位置 */
	protected final File mImageDir;
	
	/**
	 * Null if the file cannot be decoded, in which case the thumbnail layer is skipped.
	 */
	protected final Bitmap thumbBitmap;
	
	private IMapView mapView;
	
	private Rect srcRect,
				dstRect,
				srcSingle,
				dstSingle;
	
	/**
	 * Static, so every instance shares it; it records whether the last draw took the tile path.
	 */
	public static Boolean touchSize = false;
	/** 清晰度加载器 */
	protected final LoadCenter<Bitmap> loadCenter;
	
	/** 构建函数
	 * @param context
	 * @param mapView  调用图
	 * @param dir 拆分图目录 
	 * @param initImageFile 初始化显示图片地址
	 * @param split_width 拆分图遍像素宽度
	 * @param split_height 拆分图图片像素高度
	 * @param whole_width 拼接图片像素宽度
	 * @param whole_height 拼接图片像素高度
	 */
	public SplitMapImage( Context context, IMapView mapView,
						File dir,
						String initImageFile,
						int split_width, int split_height,
						int whole_width, int whole_height ){
		this.mapView = mapView;
		this.split_width = split_width;
		this.split_height = split_height;
		this.whole_width = whole_width;
		this.whole_height = whole_height;
		this.mImageDir = dir;
		this.thumbBitmap = BitmapFactory.decodeFile(initImageFile);
		
		// The cache holds as many tiles as fit in a third of the heap at 4 bytes per pixel, capped
		// at 36; e.g. a 192 MB heap with 512x512 tiles gives 64 MB / 1 MB = 64, which is capped to
		// 36. An unbounded heap goes straight to the cap.
		final int max_size = 36;
		int size = 0;
		long max = Runtime.getRuntime().maxMemory();
		if( max==Long.MAX_VALUE ){
			size = max_size;
		}
		else{
			max = max/3;
			long split_size = split_width*split_height*4;
			size = (int)(max/split_size);
		}
		if( size>max_size )
			size = max_size;
		
		// This capacity is passed to the shared cache, and both tile-count checks compare against
		// the cache's max size.
		BitmapCache.createInstance(context, size);
		this.srcRect = new Rect();
		this.dstRect = new Rect();
		this.srcSingle = new Rect();
		this.dstSingle = new Rect();
		this.loadCenter = new LoadCenter<Bitmap>(this);
	}
	
	/**
	 * 获取缩略图宽度
	 * @return
	 */
	private int getThumbWidth(){
		return thumbBitmap!=null ? thumbBitmap.getWidth() : 0;
	}
	/**
	 * 获取缩略图高度
	 * @return
	 */
	private int getThumbHeight(){
		return thumbBitmap!=null ? thumbBitmap.getHeight() : 0;
	}
	
	@Override
	public int getWidth(IMapView mapView) {
		final int ow = this.getOriginWidth();
		final DisplayState state = mapView.getDisplayState();
		// Displayed size is the full pixel size times the view scale; e.g. 8000 px at 0.25 gives
		// 2000.
		return (int) (((float) ow) * state.scale);
	}

	@Override
	public int getHeight(IMapView mapView) {
		final int oh = this.getOriginHeight();
		final DisplayState state = mapView.getDisplayState();
		return (int) (((float) oh) * state.scale);
	}
	
	@Override
	public int getOriginWidth(){
		return this.whole_width;
	}

	@Override
	public int getOriginHeight(){
		return this.whole_height;
	}

	@Override
	public int calcuLevel(float scale, IMapView mapView) {
		return 0;
	}

	@Override
	public void setLevel(int level, IMapView mapView) {
	}

	@Override
	public int getLevel() {
		return 0;
	}
	/**
	 * 获取图片文件名
	 * @param startx
	 * @param starty
	 * @param sizex
	 * @param sizey
	 * @return
	 */
	private String getImageFileName(final int startx, final int starty,
		final int sizex, final int sizey ){
		// Builds names in the form left,top,width,height,level.png, e.g. "512,1024,512,512,0.png".
		// The level is always 0 here, and edge tiles carry their clipped width or height.
		final StringBuilder sb = new StringBuilder();
		sb.append(startx);
		sb.append(",");
		sb.append(starty);
		sb.append(",");
		sb.append(sizex);
		sb.append(",");
		sb.append(sizey);
		sb.append(",");
		sb.append(this.getLevel());
		sb.append(".png");
		final File image = new File(this.mImageDir, sb.toString());
		return image.getAbsolutePath();
	}
	
	/**
	 * 获取拆分图片文件
	 * @param rect
	 * @return
	 */
	private String getImageFileImage(final Rect rect){
		return getImageFileName(rect.left, rect.top, rect.width(), rect.height());
	}
	
	/**
	 * 从缓存获取Bitmap
	 * @param startx
	 * @param starty
	 * @param sizex
	 * @param sizey
	 * @return
	 */
	private Bitmap getImageBitmap(final int startx, final int starty,
			final int sizex, final int sizey ){
		final String imageFile = this.getImageFileName(startx, starty, sizex, sizey);
		final BitmapCache cache = BitmapCache.getInstance();
		// Looks only in the cache; null means the tile is not loaded yet.
		return cache.getCacheBitmap(imageFile);
	}
	
	/**
	 * 从缓存获取拆分img
	 * @param rect
	 * @return
	 */
	private Bitmap getImageBitmap(Rect rect){
		return getImageBitmap(rect.left, rect.top, rect.width(), rect.height());
	}
	
	/**
	 * 设置图片显示矩阵
	 * @param mapView
	 */
	private void setSrcDstRect(IMapView mapView){
		// dstRect is the visible part in screen pixels and srcRect the same region in full-image
		// pixels. state.startx is the scaled image's scroll offset: at or below 0 the image starts
		// -startx pixels inside the view, above 0 its left part is scrolled off.
		final DisplayState state = mapView.getDisplayState();
		int img_width = getWidth(mapView);
		int img_height = getHeight(mapView);
		int dis_width = mapView.getDisplayWidth();
		int dis_height = mapView.getDisplayHeight();
		int dis_startx = mapView.getStartDisplayX();
		int dis_starty = mapView.getStartDisplayY();
		int startx = (int)state.startx;
		int starty = (int)state.starty;
		float scale = state.scale;
		
		int show_width;
		int show_height;
		if( startx<=0 ){
			dstRect.left = dis_startx - startx;
			srcRect.left = 0;
		}
		else{
			dstRect.left = dis_startx;
			srcRect.left = (int)(startx/scale);
		}
		// If more of the image remains than the display is wide, the right edge is clipped to the
		// display; otherwise the image ends inside it.
		if( img_width-startx>dis_width ){
			dstRect.right = dis_startx+dis_width;
		}
		else{
			if( startx<=0 )
				dstRect.right = dstRect.left + img_width;
			else
				dstRect.right = dstRect.left + (img_width - startx);
		}
		show_width = dstRect.width();
		// e.g. scale 0.5, startx 100, display 1080 at x=0 gives dst 0..1080 and src 200..2360.
		srcRect.right = srcRect.left+(int)(show_width/scale);
		if( starty<=0 ){
			srcRect.top = 0;
			dstRect.top = dis_starty - starty;
		}
		else{
			dstRect.top = dis_starty;
			srcRect.top = (int)(starty/scale);
		}
		if( img_height-starty>dis_height ){
			dstRect.bottom = dis_starty+dis_height;
		}
		else{
			if( starty<=0 )
				dstRect.bottom = dstRect.top + img_height;
			else
				dstRect.bottom = dstRect.top + (img_height - starty);
		}
		show_height = dstRect.height();
		srcRect.bottom = srcRect.top+(int)(show_height/scale);
	}
	
	/**
	 * 拆分显示矩形相关变量
	 */				
	Rect splitSrc = new Rect(),
		 splitDst = new Rect(),
		 splitDrawSrc = new Rect(),
		 splitCoverDst = new Rect();
	
	/**
	 * 拆分图像并绘制
	 * @param canvas
	 */
	private void splitAndDrawRects( Canvas canvas ){
		// Tile indices of the visible source corners; e.g. 512 px tiles and src x 200..2360 give
		// columns 0..4.
		int startSplitXIndex = srcRect.left / split_width,
				startSplitYIndex = srcRect.top / split_height,
				endSplitXIndex = srcRect.right / split_width,
				endSplitYIndex = srcRect.bottom / split_height;
		BitmapCache cache = BitmapCache.getInstance();
		int max_cache_size = cache.getMaxSize();
		// 需要拆分对象数量
		int need_split_size = (endSplitXIndex-startSplitXIndex+1)*(endSplitYIndex-startSplitYIndex+1);
		if(max_cache_size >= need_split_size){
			Bitmap bitmap;
			String value;
			// Screen pixels per source pixel, which converts tile sizes to screen sizes.
			float widthScale = ((float)dstRect.width())/srcRect.width();// 映射目标矩形X方向缩放比例
			float heightScale = ((float)dstRect.height())/srcRect.height();// 映射目标矩形Y方向缩放比例
			int lastDstx, lastDsty;
			int x, y;
			// 如果结束拆分矩阵不被整除
			if( srcRect.right%split_width!=0 ){
				endSplitXIndex++;
			}
			if( srcRect.bottom%split_height!=0  ){
				endSplitYIndex++;
			}
			// Pushes the cover rect outward by the hidden parts of the first and last tiles,
			// scaled to the screen; e.g. src left 200 with the tile starting at 0 and scale 0.5
			// moves it 100 px left.
			splitCoverDst.left = (int)(dstRect.left - (srcRect.left-split_width*startSplitXIndex)*widthScale);
			splitCoverDst.right = (int)(dstRect.right + (split_width*endSplitXIndex-srcRect.right)*widthScale);
			splitCoverDst.top = (int)(dstRect.top - (srcRect.top-split_height*startSplitYIndex)*heightScale);
			splitCoverDst.bottom = (int)(dstRect.bottom + (split_height*endSplitYIndex-srcRect.bottom)*heightScale);
			// Each tile starts where the previous one ended instead of at a position computed from
			// its index, so truncation to int leaves no gaps between tiles.
			lastDstx = splitCoverDst.left;
			for( x=startSplitXIndex;x<endSplitXIndex;++x ){
				splitSrc.left = split_width*x;
				//下面的判断是为了解决因颗粒度的问题导致的线裂闪烁
				if( splitSrc.left > whole_width-split_width  ){
					splitSrc.right = whole_width; 
				}
				else{
					splitSrc.right = splitSrc.left + split_width;
				}
				splitDst.left = lastDstx;
				splitDst.right = (int)(splitDst.left + splitSrc.width()*widthScale);
				lastDsty = splitCoverDst.top;
				for( y=startSplitYIndex;y<endSplitYIndex;++y ){
					splitSrc.top = split_height*y;
					//下面的判断是为了解决因颗粒度的问题导致的线裂闪烁
					if( splitSrc.top > whole_height-split_height  ){
						splitSrc.bottom = whole_height;
					}
					else{
						splitSrc.bottom = splitSrc.top + split_height; 
					}
					splitDst.top = lastDsty;
					splitDst.bottom = (int)(splitDst.top + splitSrc.height()*heightScale);
					bitmap = this.getImageBitmap(splitSrc);
					if( bitmap!=null ){
						//图片尺寸是动态的，因此按实际尺寸绘制
						splitDrawSrc.left = 0;
						splitDrawSrc.top = 0;
						splitDrawSrc.right = bitmap.getWidth();
						splitDrawSrc.bottom = bitmap.getHeight();
						canvas.drawBitmap(bitmap, splitDrawSrc, splitDst, null);
					}
					else{
						value = this.getImageFileImage(splitSrc);
						// Queues the tile's file path; LoadCenter later calls background and then
						// loaded for it.
						loadCenter.pushLoad(value);
					}
					lastDsty = splitDst.bottom;
				}
				lastDstx = splitDst.right;
			}
		}
	}
	
	/**
	 * 判断当前地图是否需要加载分块显示图像
	 * @param mapView
	 * @return true 则加载分块显示图像
	 */
	private boolean judgeNeedDrawSplitImage( IMapView mapView ){
		int dis_width = mapView.getDisplayWidth();
		int dis_height = mapView.getDisplayHeight();
		BitmapCache cache = BitmapCache.getInstance();
		int max_size = cache.getMaxSize();
		float scale = mapView.getDisplayState().scale;
		// Estimates how many scaled tiles span the display, plus one per axis for partial tiles;
		// e.g. scale 1 with 512 px tiles on 1080x1920 gives 3*4=12, below 36, so tiles are drawn.
		// At scale 0.1 the count far exceeds 36, so only the thumbnail shows.
		int scale_split_width = (int)(split_width*scale);
		int scale_split_height = (int)(split_height*scale);
		int width_count = (dis_width/scale_split_width)+1;//must +1
		int height_count = (dis_height/scale_split_height)+1;//ditto
		if( (width_count*height_count)<max_size ){
			return true;
		}
		else{
			return false;
		}
	}
	
	@Override
	public void drawImage(Canvas canvas, IMapView mapView) {
		//显示缩略图
		drawSingleImage(canvas,mapView);
		//先判断当前显示是否需要分块显示
		touchSize = false;
		if(judgeNeedDrawSplitImage( mapView )){
			touchSize = true;
			setSrcDstRect(mapView);
			splitAndDrawRects( canvas );
		}
	}

	@Override
	public void onDestroy() {
		BitmapCache.destroyInstance();
	}

	@Override
	public Bitmap background(String value) {
		final BitmapCache cache = BitmapCache.getInstance();
		// Decoding and caching are left to the shared cache, so later draws find the tile there.
		return cache.loadFileBitmap(value);
	}

	@Override
	public void loaded(String key, Bitmap value) {
		// The key and bitmap are unused because the redraw triggered by invalidate reads the tile
		// from the cache; nothing happens if the map is not a View.
		final IMapView map = this.getMapView();
		if( map instanceof View ){
			View view = (View)map;
			view.invalidate();
		}
		
	}
	/**
	 * 显示缩略图
	 */
	public void drawSingleImage( Canvas canvas, IMapView mapView ){
		if(thumbBitmap!=null){
			DisplayState state = mapView.getDisplayState();
			int img_width = getWidth(mapView);
			int img_height = getHeight(mapView);
			int dis_width = mapView.getDisplayWidth();
			int dis_height = mapView.getDisplayHeight();
			int dis_startx = mapView.getStartDisplayX();
			int dis_starty = mapView.getStartDisplayY();
			int startx = (int)state.startx;
			int starty = (int)state.starty;
			int thumbWidth = getThumbWidth();
			// Uses the same clipping as setSrcDstRect, but scale here maps screen pixels to
			// thumbnail pixels; e.g. 2000 px shown from a 500 px thumbnail gives 4, so a scroll of
			// 100 starts at thumbnail x 25.
			float scale = (((float)img_width)/(float)thumbWidth);
			int show_width;
			int show_height;
			if( startx<=0 ){
				dstSingle.left = dis_startx - startx;
				srcSingle.left = 0;
			}
			else{
				dstSingle.left = dis_startx;
				srcSingle.left = (int)(startx/scale);
			}
			if( img_width-startx>dis_width ){
				dstSingle.right = dis_startx+dis_width;
			}
			else{
				if( startx<=0 )
					dstSingle.right = dstSingle.left + img_width;
				else
					dstSingle.right = dstSingle.left + (img_width - startx);
			}
			show_width = dstSingle.width();
			srcSingle.right = srcSingle.left+(int)(show_width/scale);
			if( starty<=0 ){
				srcSingle.top = 0;
				dstSingle.top = dis_starty - starty;
			}
			else{
				dstSingle.top = dis_starty;
				srcSingle.top = (int)(starty/scale);
			}
			if( img_height-starty>dis_height ){
				dstSingle.bottom = dis_starty+dis_height;
			}
			else{
				if( starty<=0 )
					dstSingle.bottom = dstSingle.top + img_height;
				else
					dstSingle.bottom = dstSingle.top + (img_height - starty);
			}
			show_height = dstSingle.height();
			srcSingle.bottom = srcSingle.top+(int)(show_height/scale);
			canvas.drawBitmap(thumbBitmap, srcSingle, dstSingle, null);
		}
	}
	
	/** 获取显示组件 */
	public IMapView getMapView(){
		return this.mapView;
	}
}
