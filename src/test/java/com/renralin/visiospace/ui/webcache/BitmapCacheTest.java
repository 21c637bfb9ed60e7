/*
 * Checks that BitmapCache evicts by least-recent use once four 1 MB bitmaps are held, and that
 * destroyAllCaches empties it.
 */
package com.renralin.visiospace.ui.webcache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import com.renralin.visiospace.Loop;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {
	@Test
	public void keepsFourMegabytesOfBitmapsAndDropsTheLeastRecentlyUsed() {
		BitmapCache cache = BitmapCache.createInstance(Loop.app());
		// Clearing first keeps bitmaps from other tests from counting against the four-megabyte
		// budget.
		cache.destroyAllCaches();
		// 512x512 ARGB_8888 is 1 MB, so the fifth pushes one out
		for (int i = 0; i < 4; i++) cache.cacheBitmap("p" + i, Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
		// This read makes p0 the most recently used entry, so p1 becomes the eldest and is the one
		// evicted by p4.
		assertNotNull(cache.getCacheBitmap("p0"));
		cache.cacheBitmap("p4", Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
		assertNull(cache.getCacheBitmap("p1"));
		assertNotNull(cache.getCacheBitmap("p0"));
		assertNotNull(cache.getCacheBitmap("p4"));
		// After destroyAllCaches even the surviving entries are gone.
		cache.destroyAllCaches();
		assertNull(cache.getCacheBitmap("p0"));
	}
}
