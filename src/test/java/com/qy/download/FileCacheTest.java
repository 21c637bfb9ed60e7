/*
 * Checks that FileCache, when a fresh download would take its folder past 100 MB, first deletes
 * files an earlier run left there.
 */
package com.qy.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qy.util.FSUtil;
import com.renralin.visiospace.Loop;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
	@Before
	public void setUp() {
		Loop.start();
	}

	@Test
	public void aDownloadPastTheHundredMegabytesDeletesTheEarlierRunsFilesFirst() throws Exception {
		File dir = new File(Loop.app().getCacheDir(), "qycache");
		dir.mkdirs();
		// a file an earlier run left, as a sparse file
		File old = new File(dir, FSUtil.genMapKey("an earlier run's video"));
		RandomAccessFile raf = new RandomAccessFile(old, "rw");
		// 100 * 1024 * 1024 = 104857600 bytes; setLength extends the file without writing, so
		// little disk is used.
		raf.setLength(100 * 1024 * 1024);
		raf.close();

		FileCache cache = new FileCache(dir.getAbsolutePath());
		String url = "http://app.panotour.example/img/qycachetest.png";
		// The expiry time is the one MgrImpl gives for this URL.
		assertNotNull(cache.loadWebdata(url, MgrImpl.getExpired_time(url)));
		assertFalse(old.exists());
		assertTrue(new File(cache.getCacheFileValue(url)).exists());
	}
}
