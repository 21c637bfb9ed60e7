/*
 * Unpacks a zipped asset into extraPath without overwriting existing files. It returns extraPath
 * plus the asset name, or null on any failure.
 */
package com.Zenvora.Util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssertUtil {
	public static String offlinePanoResource(Context context, String extraPath, String asset){
		String result = null;
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(asset);
			boolean ret = ZipUtil.unzipEnhance(is, extraPath, false);
			// The path is joined with no separator, so extraPath needs to end with one.
			if(ret)
				result = extraPath + asset;
		} catch (IOException e) {
		}finally{
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
		return result;
	}
}
