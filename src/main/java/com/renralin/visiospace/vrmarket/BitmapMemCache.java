/*
 * Keeps decoded bitmaps in an LRU cache keyed by file path or by a resource id turned into a
 * string, capped at 4 MB measured in kilobytes, and decodes only on a miss. Both load methods look
 * in the cache first, decode with one shared RGB_565, one-eighth sample option set when
 * optimization is on, and store what they decode. All cache access holds a single static lock
 * object. Static helpers decode raw image bytes in two passes: the first reads only the bounds,
 * and the second decodes with a sample size chosen so the result fits the given limits.
 */
package com.renralin.visiospace.vrmarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;

/**
 * 管理Bitmap图片内存缓存，
 * KEY可以用文件路径，也可以用资源的ID值
 * 打开多个Bitmap的时候，也适用最小内存方式打开，防止溢出
 */

public class BitmapMemCache {
	/**
	 * Byte budget for the whole cache: 4 * 1024 * 1024 = 4194304 bytes, which is a limit of 4096
	 * in the cache's KB units.
	 */
	private static final int MAX_MEMSIZE = 1024 * 1024 * 4;
	/**
	 * Static, so every instance of this class locks on the same object, not just the instance that
	 * owns the cache.
	 */
	private static final byte[] sync_obj = new byte[0];

	private LruMemoryCache mMemoryCache;
	/**
	 * A single Options object is reused for every cached decode while useOptimizeMemory is true.
	 */
	private Options minMemoryBitmapOption = null;
	private boolean useOptimizeMemory = true;

	public BitmapMemCache() {
		// sizeOf() counts in KB, so the byte limit is converted to KB
		mMemoryCache = new LruMemoryCache(MAX_MEMSIZE / 1024);
		minMemoryBitmapOption = new BitmapFactory.Options();
		minMemoryBitmapOption.inPreferredConfig = Bitmap.Config.RGB_565;
		minMemoryBitmapOption.inPurgeable = true;
		minMemoryBitmapOption.inInputShareable = true;
		// A sample size of 8 keeps every eighth pixel in each direction, so a 2048x1024 file
		// decodes to 256x128, which is 64 KB at the 2 bytes per pixel of RGB_565.
		minMemoryBitmapOption.inSampleSize = 8;
	}

	// 清空所有缓存
	public void destroyAllCaches() {
		synchronized (sync_obj) {
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
	}

	// 加载图片采用的方式（是否使用最小内存方式）
	public void setUseOptimizeMemory(boolean use) {
		this.useOptimizeMemory = use;
	}

	// 添加到缓存
	public void cacheBitmap(String key, Bitmap bmp) {
		// A null key or bitmap is dropped without a call, because LruCache rejects null keys and
		// values with NullPointerException.
		if (bmp != null && key != null) {
			synchronized (sync_obj) {
				// If the key is already cached, the existing entry is kept and this bitmap is not
				// stored.
				mMemoryCache.addBitmapToMemoryCache(key, bmp);
			}
		}
	}

	// 取得缓存的Bitmap
	public Bitmap getCacheBitmap(String key) {
		synchronized (sync_obj) {
			return mMemoryCache.getBitmapFromMemCache(key);
		}
	}

	// 移除一个Bitmap
	public void removeCachedBitmap(String key) {
		synchronized (sync_obj) {
			Bitmap bmp = mMemoryCache.getBitmapFromMemCache(key);
			if (bmp != null) {
				mMemoryCache.remove(key);
				// The bitmap is recycled as well as removed, so any caller still holding it must
				// stop drawing it.
				bmp.recycle();
			}
		}
	}

	// 用文件路径从内存中取的一张Bitmap（如果内存中没有的话，就加载文件并缓存起来）
	public Bitmap loadFileBitmap(String fileAbsPath) {
		// The lookup and the store take the lock separately, so two threads can decode the same
		// path. The second store is then skipped and that thread returns its own uncached copy.
		Bitmap cache = getCacheBitmap(fileAbsPath);
		if (cache == null) {
			try {
				// With null options the file decodes at full size in the platform's default
				// config.
				Bitmap bmp = BitmapFactory.decodeFile(fileAbsPath, useOptimizeMemory ? minMemoryBitmapOption : null);
				if (bmp != null) {
					cacheBitmap(fileAbsPath, bmp);
					cache = bmp;
				}
			} catch (Exception e) {
				// A decode that throws leaves nothing cached and makes the method return null, the
				// same as an undecodable file.
				cache = null;
			}
		}
		return cache;
	}
	// 取得资源中的一张BItmap（返回Bitmap和缓存到内存）
	public Bitmap loadResourceBitmap(Context context, int resId) {
		// The id becomes its decimal string, so 2130837504 is stored under "2130837504". This key
		// shares its space with file paths.
		String key = Integer.toString(resId);
		Bitmap cache = getCacheBitmap(key);
		if (cache == null) {
			try {
				Bitmap bmp = BitmapFactory.decodeResource(
						context.getResources(), resId, useOptimizeMemory ? minMemoryBitmapOption : null);
				if (bmp != null) {
					cacheBitmap(key, bmp);
					cache = bmp;
				}
			} catch (Exception e) {
				cache = null;
			}
		}
		return cache;
	}

	////////////////////////////////////////////////////////////////////////////
	// 产生合适（合适的图片，指宽高显示大小正好边界，但是不比边界小）显示的图片
	////////////////////////////////////////////////////////////////////////////
	// 生成合适大小的Bitmap
	public static Bitmap genBitmapFromData(byte[] rawData, int limit_width, int limit_height) {
		if (rawData == null) {
			return null;
		}
		final Options op = new Options();
		// A zero limit falls back to the defaults of 800 wide and 200 high.
		if (limit_width == 0) {
			limit_width = 800;
		}
		if (limit_height == 0) {
			limit_height = 200;
		}

		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(rawData, 0, rawData.length, op);
		final int img_width = op.outWidth;
		final int img_height = op.outHeight;

		// A zero dimension is treated as data that holds no image.
		if (img_width == 0 || img_height == 0) {
			Log.d("bitmap_oom", "Data Not Exist:" + rawData.toString());
			return null;
		}

		final double w_sample = (double) img_width / (double) limit_width;
		final double h_sample = (double) img_height / (double) limit_height;
		// The larger ratio wins and is at least 1. For 3000x600 against 800x200 the ratios are
		// 3.75 and 3, so sample is 3.75, and the cast below turns it into 3.
		final double sample = Math.max(Math.max(w_sample, h_sample), 1);

		op.inJustDecodeBounds = false;
		op.inSampleSize = (int) sample;

		Log.d("bitmap_oom","Data img_width, img_height, sample:" + img_width + " "
						+ img_height + " " + op.inSampleSize);

		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inPurgeable = true;
		op.inInputShareable = true;

		return  BitmapFactory.decodeByteArray(rawData, 0, rawData.length, op);
	}

	/**
	 * Uses the same bounds pass and ratio as the overload above. It gets the fractional ratio by
	 * combining a power-of-two sample size with density scaling to the screen's dpi.
	 */
	public static Bitmap genBitmapFromData(byte[] rawData, int limit_width, int limit_height, Context context) {
		if (rawData == null) {
			return null;
		}
		final Options op = new Options();
		if (limit_width == 0) {
			limit_width = 800;
		}
		if (limit_height == 0) {
			limit_height = 200;
		}

		op.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(rawData, 0, rawData.length, op);
		final int img_width = op.outWidth;
		final int img_height = op.outHeight;

		if (img_width == 0 || img_height == 0) {
			Log.d("bitmap_oom", "Data Not Exist:" + rawData.toString());
			return null;
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int targetDensity = dm.densityDpi;


		final double w_sample = (double) img_width / (double) limit_width;
		final double h_sample = (double) img_height / (double) limit_height;
		final double sample = Math.max(Math.max(w_sample, h_sample), 1);

		op.inScaled = true;
		op.inTargetDensity = targetDensity;

		op.inJustDecodeBounds = false;
		// Must follow the bounds pass, since it reads outWidth and outHeight. For 3000x600 against
		// 800x200 it returns 2.
		op.inSampleSize = calculateInSampleSize(op, limit_width, limit_height);
		// Density scaling makes the decoder multiply the sampled size by
		// inTargetDensity/inDensity, which is inSampleSize/sample, so that the two together shrink
		// by sample. With 480 dpi, sample 3.75 and inSampleSize 2, inDensity is 900 and 3000x600
		// becomes 800x160.
		op.inDensity = (int)(targetDensity * sample / op.inSampleSize);

		Log.d("bitmap_oom","Data img_width, img_height, sample:" + img_width + " "
				+ img_height + " " + op.inSampleSize + " " + op.inDensity + " " + op.inTargetDensity);

		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inPurgeable = true;
		op.inInputShareable = true;

		return  BitmapFactory.decodeByteArray(rawData, 0, rawData.length, op);
	}

	private static final double s_limit_width = 800;
	private static final double s_limit_height = 200;
	//////////////////////////////////////////////////////////////////////////////
	private class LruMemoryCache extends LruCache<String, Bitmap> {

		public LruMemoryCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Sizes are in whole KB and round down, so a 256x128 RGB_565 bitmap (65536 bytes)
			// counts 64, and a bitmap under 1 KB counts 0.
			return bitmap.getByteCount() / 1024;
		}

		public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			// The get also marks an existing entry as most recently used.
			if (getBitmapFromMemCache(key) == null) {
				put(key, bitmap);
			}
		}

		public Bitmap getBitmapFromMemCache(String key) {
			return get(key);

		}
	}
	
	/**
	 * Returns the largest power of two that still leaves both halved dimensions above the request.
	 * For 4000x2000 against 800x200, the halves are 2000x1000 and the loop doubles 1 to 2 to 4,
	 * stopping because 2000/4 = 500 is not above 800.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    // An image already within both limits gets 1.
	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        while ((halfHeight / inSampleSize > reqHeight)
	                && (halfWidth / inSampleSize > reqWidth)) {
	            inSampleSize *= 2;
	        }
	    }
	    return inSampleSize;
	}
}
