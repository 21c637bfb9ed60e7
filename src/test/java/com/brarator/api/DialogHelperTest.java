package com.brarator.api;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aSizedDecodeOfAFileShrinksItByTheLargerRatio() throws Exception {
		File png = tmp.newFile("image.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileInputStream in = new FileInputStream(png)) {
			Bitmap b = DialogHelper.decodeSampledBitmap(in, 50, 0);
			assertEquals(50, b.getWidth());
			assertEquals(25, b.getHeight());
		}
	}
}
