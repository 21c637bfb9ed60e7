/*
 * Saves a bitmap as a JPEG file at a given path, creating missing parent folders first, and
 * reports whether it succeeded.
 */
package com.Zenvora.Util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	/**
	 * Writes the bitmap to path as a JPEG, creating the parent folders. Returns false when the
	 * file cannot be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality is 75 on the 0 to 100 JPEG scale; the result is compress's own answer, so an
			// encoding failure also returns false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
		} catch (IOException e) {
			return false;
		} finally {
			// Runs after the return value has been computed, so the stream is closed whether the
			// write succeeded or failed; errors while closing are ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
