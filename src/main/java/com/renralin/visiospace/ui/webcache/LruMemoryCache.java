/*
 * An LruCache whose sizes are counted in bytes for bitmaps, so maxBytes caps the bitmaps' pixel
 * memory.
 */
package com.renralin.visiospace.ui.webcache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An LRU cache whose limit is in bytes: a bitmap counts its pixel bytes, any other value 1.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {

	public LruMemoryCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(K key, V value) {
		if (value instanceof Bitmap) {
			Bitmap bitmap = (Bitmap) value;
			// Row stride times height: 400-byte rows over 100 rows count as 40000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
		return 1;
	}

	public void removeAll() {
		evictAll();
	}
}
