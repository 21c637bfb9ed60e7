/*
 * Static values shared across screens; RES is computed once, from the external storage root, when
 * the class first loads.
 */
package com.zaltaria.utils;

import android.os.Environment;

public class MyConstants {
	// root folder of the tours: downloaded zips and the folders they unpack to
	public static String RES = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/visioSpace/tour/";
	// set when a point screen closes, with the scene it showed, for the map screen to reselect
	public static boolean mBackFromFullViewActivity = false;
	public static String mSelectScence;
}
