/*
 * Checks that CacheHelper.init, given an expire string with nothing after its ":::" marker, still
 * keeps "ak" as the expire info and sets up the FileCache2 singleton.
 */
package com.brarator.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renralin.visiospace.Loop;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
	@Test
	public void anExpireWithNoRowsAfterItsMarkerStillSetsUpTheCaches() {
		Loop.start();
		CacheHelper.init(Loop.app(), "ak:::");
		assertEquals("ak", CacheHelper.getExpireInfo());
		assertNotNull(FileCache2.getInstance());
	}
}
