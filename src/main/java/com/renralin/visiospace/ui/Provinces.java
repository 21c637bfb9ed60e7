/*
 * Maps between a province's area circle id, its key, and app resources named after that key.
 * Lookups by circle id or display name walk two parallel arrays, so index i of each must stay
 * paired. Resource ids are found by building a package:type/name string from the province_prefix
 * string plus the key, with 0 meaning no such resource. The class also holds a static AreaSort
 * list, set from outside and searched by circle id.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.AreaSort;

import java.io.InputStream;
import java.util.List;

public class Provinces {
	/**
	 * Parallel to g_province_keys: the id at each index belongs to the key at the same index, so
	 * both arrays hold 35 entries in matching order.
	 */
	public static final String[] g_provinces_area_circle_ids = {"1", "13", "22", "23", "19",
																"31", "11", 
																"6", "17", "8", "14", "3",
																"10", "24", "26", "12",
																"21", "7","25", "30",
																"2", "16", "20", "9",
																"29", "5", "28",
																"15", "18", "27",
																"33", "35", "4",
																"32", "34"};

	/**
	 * Each key also forms part of the resource names built in the methods below.
	 */
	public static final String[] g_province_keys = {"beijing", "jiangsu", "yunnan", "guangdong",
													"hunan", "guangxi","jilin", "shanxi_taiyuan",
													"fujian", "shandong","zhejiang", "shanghai",
													"liaoning", "hainan", "qinghai", "heilongjiang",
													"guizhou", "shanxi", "gansu", "xizang", "tianjin",
													"jiangxi", "sichuan", "henan", "xinjiang", "hebei",
													"neimenggu", "anhui", "hubei",
													"taiwan",  "xianggang", "haiwai",
													"chongqing", "ningxia", "aomen"};
	
	/**
	 * Linear search by value; a null key returns false.
	 */
	public static boolean isStringAProvinceKey(String province_key) {
		if(province_key != null) {
			for (String tmp : g_province_keys) {
				if (tmp.equals(province_key)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Example: "13" matches at index 1 and returns "jiangsu". An unknown or null id returns null.
	 */
	public static String getProvinceKeyByAreaCircleId(String circle_id) {
		int index = 0;
		for (String tmp : g_provinces_area_circle_ids) {
			if (tmp.equals(circle_id)) {
				return g_province_keys[index];
			}
			index++;
		}
		return null;
	}

	/**
	 * Resolves the string resource named prefix plus key by getIdentifier; returns null when no
	 * such resource exists.
	 */
	public static String getProvinceDisplayString(Context context, String province_key) {
		Resources res = context.getResources();
		String prefix = context.getString(R.string.province_prefix);
		String plus_str = context.getPackageName() + ":"
						+ "string/"
						+ prefix
						+ province_key;
		int id = res.getIdentifier(plus_str, null, null);
		String string = null;
		if (id != 0) {
			string = res.getString(id);
		}
		return string;
	}
	
	/**
	 * Same naming as the string lookup, but with type drawable; returns 0 when the drawable is
	 * absent.
	 */
	public static int getProvinceDisplayImageId(Context context, String province_key) {
		Resources res = context.getResources();
		String prefix = context.getString(R.string.province_prefix);
		String plus_str = context.getPackageName() + ":"
						+ "drawable"
						+ "/"
						+ prefix
						+ province_key
						;
		return res.getIdentifier(plus_str, null, null);
	}
	
	/**
	 * Decoding is delegated to FileCache2.decodeSampledBitmap with the requested target size.
	 */
	public static Bitmap genBitmapFromData(InputStream data_stream,
			int image_target_width, int image_target_height) {
		return com.VelraNex.FullScene360.Util.FileCache2.decodeSampledBitmap(data_stream, image_target_width, image_target_height);
	}
	
	public static Bitmap getProvinceDisplayImage(Context context, String province_key) {
		Bitmap d = null;
		Resources res = context.getResources();
		int id = getProvinceDisplayImageId(context, province_key);
		if (id != 0) {
			// Reads the drawable's raw bytes so they can be decoded into a Bitmap instead of
			// loaded as a Drawable.
			InputStream inputStream = res.openRawResource(id);
			d = genBitmapFromData(inputStream, 0, 0);
		} 
		return d;
	}
	
	
	/**
	 * The province_inner_postfix string is appended after the key, so the inner image is a
	 * separate drawable from the display image.
	 */
	public static int getProvinceInnerDisplayImageId(Context context, String province_key) {
		Resources res = context.getResources();
		String prefix = context.getString(R.string.province_prefix);
		String postfix = context.getString(R.string.province_inner_postfix);
		String plus_str = context.getPackageName() + ":"
						+ "drawable"
						+ "/"
						+ prefix
						+ province_key
						+ postfix
						;
		return res.getIdentifier(plus_str, null, null);
	}

	public static Drawable getProvinceInnerDisplayImage(Context context, String province_key) {
		Drawable d = null;
		Resources res = context.getResources();
		int id = getProvinceInnerDisplayImageId(context, province_key);
		if (id != 0) {
			d = res.getDrawable(id);
		}
		return d;
	}
	
	/**
	 * The icon's name is the display image name with _icon appended.
	 */
	public static int getProvinceDisplayIconId(Context context, String province_key) {
		Resources res = context.getResources();
		String prefix = context.getString(R.string.province_prefix);
		String plus_str = context.getPackageName() + ":"
						+ "drawable"
						+ "/"
						+ prefix
						+ province_key
						+ "_icon";
		return res.getIdentifier(plus_str, null, null);
	}
	
	public static Drawable getProvinceDisplayIcon(Context context, String province_key) {
		Drawable d = null;
		Resources res = context.getResources();
		int id = getProvinceDisplayIconId(context, province_key);
		if (id != 0) {
			d = res.getDrawable(id);
		}
		return d;
	}
	
	/**
	 * Uses contains, so a partial name matches, and the first key in array order wins; a null name
	 * returns null.
	 */
	public static Drawable getProvinceDisplayIconByName(Context context, String name) {
		if (name != null) {
			int length = g_province_keys.length;
			for (int i=0; i<length; i++) {
				String province_name = getProvinceDisplayString(context, g_province_keys[i]);
				if (province_name.contains(name)) {
					return getProvinceDisplayIcon(context, g_province_keys[i]);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the key and circle id from the same index of both arrays, in that order, or null.
	 */
	public static String[] getProvinceKeyAndCircleIdByDisplayName(Context context, String name) {
		if (name != null) {
			int length = g_province_keys.length;
			for (int i=0; i<length; i++) {
				String province_name = getProvinceDisplayString(context, g_province_keys[i]);
				if (province_name.contains(name)) {
					return new String[]{g_province_keys[i], g_provinces_area_circle_ids[i]};
				}
			}
		}
		return null;
	}

	/**
	 * Null until setAreaSortList is called; the list reference is kept as passed in, not copied.
	 */
	private static List<AreaSort> mAreaSorts;
	public static void setAreaSortList(List<AreaSort> area_sorts) {
		mAreaSorts = area_sorts;
	}

	/**
	 * Returns the first matching entry; circle_id must be non-null, because equals is called on
	 * it.
	 */
	public static AreaSort getAreaSortByCircleId(String circle_id) {
		if (mAreaSorts != null) {
			int length = mAreaSorts.size();
			for (int i=0; i<length; i++) {
				AreaSort area_sort = mAreaSorts.get(i);
				if (circle_id.equals(area_sort.circleId)) {
					return area_sort;
				}
			}
		}
		return null;
	}
}
