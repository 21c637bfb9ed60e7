/*
 * Checks that PanoDataUtils, asked for a file that is missing, returns null from loadData and
 * reports the URL as not cached.
 */
package com.qy.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renralin.visiospace.Loop;

@RunWith(RobolectricTestRunner.class)
public class PanoDataUtilsTest {
	@Before
	public void setUp() {
		Loop.start();
	}

	@Test
	public void aMissingFileIsNoDataAndIsNotCached() {
		PanoDataUtils data = new PanoDataUtils(Loop.app(), "qy/pano");
		String url = "http://app.panotour.example/files/no-such-pano.jpg";
		assertNull(data.loadData(url, true));
		assertFalse(data.isCached(url));
	}
}
