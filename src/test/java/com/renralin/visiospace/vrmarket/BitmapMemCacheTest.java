/*
 * Checks that BitmapMemCache.genBitmapFromData decodes a 3000x600 image with subsampling and then
 * one density scale, so the result lands exactly on the 800 px width limit.
 */
package com.renralin.visiospace.vrmarket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapMemCacheTest {
	@Test
	public void aWideImageIsShrunkToFitItsLimitsOnce() throws Exception {
		// 3000x600 against 800x200: sampled by 2, then scaled by the density by 2/3.75
		Bitmap bmp = BitmapMemCache.genBitmapFromData(StandInServer.image("wide", 3000, 600), 800, 200, RuntimeEnvironment.getApplication());
		// 1500 × 2 / 3.75 = 800 and 300 × 2 / 3.75 = 160, which keeps the 5:1 ratio. A second
		// shrink would leave the width below 800.
		assertEquals(800, bmp.getWidth());
		assertEquals(160, bmp.getHeight());
	}
}
