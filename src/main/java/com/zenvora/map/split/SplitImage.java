package com.zenvora.map.split;

import android.graphics.Bitmap;

/**
 * Plain data holder with public fields and no validation.
 */
public class SplitImage {
	public int level; // start:0
	public int start_x;// picture display position:x
	public int start_y; // picture display position:y
	public int size_x;// width of picture
	public int size_y;// height of picture
	public Bitmap bitmap;
}
