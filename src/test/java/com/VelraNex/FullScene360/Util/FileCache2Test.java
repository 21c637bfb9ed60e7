/*
 * Robolectric tests of FileCache2. One decodes a sampled bitmap straight from a file stream. The
 * other checks that a failed fetch gives null and leaves no cached path, while a served image is
 * returned and cached.
 */
package com.VelraNex.FullScene360.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;

import com.renralin.visiospace.Loop;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FileCache2Test {
	@Test
	public void aSampledDecodeReadsAFileStreamWholeAfterItsBounds() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
		Files.write(png.toPath(), StandInServer.image("wide", 3200, 800));
		Bitmap bmp = FileCache2.decodeSampledBitmap(new FileInputStream(png), 800, 200);
		// Asking for 800x200 from a 3200x800 image gives exactly a quarter on each side, so the
		// pixels were read from the same stream after its bounds pass.
		assertEquals(800, bmp.getWidth());
		assertEquals(200, bmp.getHeight());
	}

	@Test
	public void anErrorAnswerIsNeitherReturnedNorCached() {
		// Brings the server up before any fetch.
		Loop.start();
		FileCache2 cache = new FileCache2(RuntimeEnvironment.getApplication(), "QJKTour/Cache");
		String missing = "http://app.vrpano.example/files/nosuch", image = "http://app.vrpano.example/img/a.png";
		assertNull(cache.loadBytes(missing, true));
		assertNull(cache.getCachedPath(missing));
		assertNotNull(cache.loadBytes(image, true));
		assertNotNull(cache.getCachedPath(image));
	}
}
