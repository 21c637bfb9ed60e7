/*
 * Tests FileCache's byte accounting and its 100 MB limit against files left on disk by earlier
 * runs. setUp leaves an empty cache directory with no live instance, so each test's createInstance
 * scans the disk afresh. leftover plants sized files before that scan, and total reads the private
 * running byte count by reflection.
 */
package com.renralin.visiospace.ui.webcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renralin.visiospace.Loop;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
	static final String IMAGE = "http://app.panotour.example/img/cachetest.png";
	FileCache cache;

	@Before
	public void setUp() {
		Loop.start();
		FileCache.destroyInstance();
		// An instance is needed only to delete the files. Destroying it afterwards makes the
		// test's own createInstance start with a fresh count.
		FileCache.createInstance(Loop.app()).deleteAllCachedFile();
		FileCache.destroyInstance();
	}

	/** A cache file left by an earlier run, of the given length (a sparse file). */
	static File leftover(String key, long length) throws Exception {
		// The instance is used only to map the key to its file path. It is destroyed before the
		// file is written, so the next instance finds the file during its scan.
		File f = new File(FileCache.createInstance(Loop.app()).getCacheFileValue(key));
		FileCache.destroyInstance();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		// setLength extends the file to the given length without writing its contents, so a 100 MB
		// leftover costs little disk.
		raf.setLength(length);
		raf.close();
		return f;
	}

	long total() {
		// mCacheByteSize is a private int, read here as Integer and widened to long on return.
		return ReflectionHelpers.<Integer>getField(cache, "mCacheByteSize");
	}

	@Test
	public void aDownloadPastTheHundredMegabytesDeletesTheEarlierRunsFilesFirst() throws Exception {
		// Exactly 100 MB of leftovers leaves no room, so any download must evict first.
		File old = leftover("an earlier run's video", 100 * 1024 * 1024);
		cache = FileCache.createInstance(Loop.app());
		assertNotNull(cache.loadWebImage(IMAGE, 60000, -1, 320));
		// The leftover is gone while the new image remains, so eviction removed the earlier run's
		// file rather than the download.
		assertFalse(old.exists());
		assertTrue(new File(cache.getCacheFileValue(IMAGE)).exists());
	}

	@Test
	public void countsEachFileOnceWhenClaimedReloadedOrPutAgain() throws Exception {
		File old = leftover("an earlier run's answer", 1000);
		cache = FileCache.createInstance(Loop.app());
		// The scan at creation counts the planted file once.
		assertEquals(1000, total());
		// a fresh file of an earlier run is claimed by its key
		cache.getBitmap("an earlier run's answer", 60000, -1, 320);
		// Reading the file by its key adopts it without adding its 1000 bytes a second time.
		assertEquals(1000, total());
		cache.deleteCachedFile("an earlier run's answer");
		assertEquals(0, total());

		// an expired image is downloaded again over its file
		cache.loadWebImage(IMAGE, 60000, -1, 320);
		long image = new File(cache.getCacheFileValue(IMAGE)).length();
		assertEquals(image, total());
		// With -1 the cached copy counts as expired, so the image is fetched again over the same
		// file. The total stays at one file's length instead of doubling.
		cache.loadWebImage(IMAGE, -1, -1, 320);
		assertEquals(image, total());

		// a bitmap put again under its key keeps its first file
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		cache.put("drawn", false, red);
		long both = total();
		cache.put("drawn", false, blue);
		// A second put under the same key leaves the total unchanged.
		assertEquals(both, total());
		int pixel = cache.getBitmap("drawn", 60000).getPixel(1, 1);
		// Red still outweighing blue shows the file written by the first put is the one kept.
		assertTrue(Color.red(pixel) > Color.blue(pixel));
	}
}
