/*
 * Decodes picture files down-sampled against the system display size.
 */
package com.zaltaria.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class BitmapUtil {

	public BitmapUtil() {
	}

	/**
	 * The picture at filePath, decoded at the largest power-of-two reduction that still covers the
	 * screen; null when the file can't be decoded.
	 */
	public static Drawable getScalDrawable(String filePath) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size. An unreadable file leaves it too small for the loop,
		// so sample stays 1 and the decode below returns null.
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Both sides must still cover the screen at the doubled step. E.g. a 4000x6000 picture on
		// a 1080x1920 screen goes to 2 (2000x3000) and stops there, since 4000/4 = 1000 is under
		// 1080.
		while (options.outWidth / (sample * 2) >= dm.widthPixels
				&& options.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
