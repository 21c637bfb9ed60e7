package com.zenvora.mapimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * bitmap缓存
 * 
 */
public class BitmapCache {
	private int max_size;
	private LruCache<String, Bitmap> mCache;
	private static BitmapCache instance = null;
	private boolean useOptimizeMemory = true;
	BitmapFactory.Options minMemoryBitmapOption;

	private BitmapCache(int max_size) {
		this.max_size = max_size;
		// LruCache's default sizeOf counts entries, so max_size is a number of bitmaps, not bytes.
		mCache = new LruCache<String, Bitmap>(max_size);
		minMemoryBitmapOption = new BitmapFactory.Options();
		// RGB_565 uses half the memory of ARGB_8888 but drops alpha. Newer Android ignores the
		// purgeable and shareable flags.
		minMemoryBitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
		minMemoryBitmapOption.inPurgeable = true;
		minMemoryBitmapOption.inInputShareable = true;
	}

	/**
	 * Only the first call's max_size takes effect; context is not used.
	 */
	public static BitmapCache createInstance(Context context, int max_size) {
		if (instance == null) {
			instance = new BitmapCache(max_size);
		}
		return instance;
	}

	/**
	 * getInstance returns null until createInstance runs again. Cached bitmaps are dropped, not
	 * recycled.
	 */
	public static void destroyInstance() {
		instance = null;
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	public void setUseOptimizeMemory(boolean use) {
		useOptimizeMemory = use;//if true, files are decoded with minMemoryBitmapOption
	}

	//put b into the cache according to the key
	public void cacheBitmap(String key, Bitmap b) {
		if ((b != null) && (key != null)) {
			mCache.put(key, b);
		}
	}
//get the max size of the cache
	public int getMaxSize() {
		return max_size;
	}

	//according to the key to get the corresponding bitmap(cached)
	public Bitmap getCacheBitmap(String key) {
		// A null key makes LruCache throw NullPointerException.
		return mCache.get(key);
	}
//load file to bitmap based on the file path and file name and cache into memory
	//before load the image file, first attempt to take it through the corresponding pictures look from the cache, if not to conduct file loading process
	public Bitmap loadFileBitmap(String file) {
		Bitmap b;
		Bitmap cache = getCacheBitmap(file); //look up in cache
		if (cache == null) {
			// A failed decode caches nothing, so the next call tries the file again. With the
			// optimization off, default decode options apply.
			b = BitmapFactory.decodeFile(file,
					useOptimizeMemory ? minMemoryBitmapOption : null);
			if (b != null) {
				cacheBitmap(file, b);
				cache = b;
			} else {
				cache = null;
			}
		}
		return cache;
	}
}
