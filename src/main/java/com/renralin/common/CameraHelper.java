/*
 * Converts camera frames from YUV 4:2:0 semi-planar bytes to packed ARGB ints, and picks a
 * Camera.Size from a list by area or edge limits. The converter and the size selectors are
 * independent of each other, and no state is shared between calls. findMinUpSize, findMaxBlowSize
 * (in their fallback path) and getMaxSize sort the caller's list in place, so its order changes
 * after a call. getMinSize only scans the list.
 */
package com.renralin.common;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper {
	public static void decodeYUV420SP(int[] rgba, byte[] yuv420sp, int width, int height) {
		// The luma plane takes width*height bytes, and the interleaved chroma plane starts right
		// after it.
		final int frameSize = width * height;
		int y1192, r, g, b, uvp, u, v;
		int i, j, y;
		int yp = 0;
		for (j = 0; j < height; j++) {
			// Each chroma row serves two luma rows, so row j reads chroma row j>>1; e.g. width
			// 640, j=3 gives frameSize+640.
			uvp = frameSize + (j >> 1) * width;
			u = 0;
			v = 0;
			for (i = 0; i < width; i++) {
				y = (0xff & yuv420sp[yp]) - 16;
				// Luma below the video floor of 16 is clamped to 0 so the products below never
				// start negative.
				if (y < 0)
					y = 0;
				// One V/U pair, stored V first, is shared by two horizontally adjacent pixels, so
				// it is read only on even columns.
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}
				// These are BT.601 fixed-point coefficients scaled by 1024 (1.164*1024≈1192), so
				// each channel is an 18-bit value, clamped to 0..262143 (2^18-1).
				y1192 = 1192 * y;
				r = (y1192 + 1634 * v);
				g = (y1192 - 833 * v - 400 * u);
				b = (y1192 + 2066 * u);
				r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
				g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
				b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
				// Keeps the top 8 of the 18 bits of each channel: r<<6 lands them in bits 16-23,
				// g>>2 in bits 8-15 and b>>10 in bits 0-7, with alpha forced opaque; e.g. r=262143
				// gives 0xFF0000.
				rgba[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
						| ((b >> 10) & 0xff);
				yp++;
			}
		}
	}

	
	/** 对摄像头的分辨率进行寻找 */
	public static class SizeHelper {
		
		/** 默认寻找需求摄像头最小大小,但返回的图片不小于 min_limit*min_limit */
		public static Camera.Size findMinUpSize( List<Camera.Size> sizes, int min_limit ) {
			if (sizes == null || sizes.size() <= 0)
				return null;
			int N = sizes.size();
			Camera.Size temp = null;
			for (int i = 0; i < N; i++) {
				Camera.Size t = sizes.get(i);
				// Only sizes with both edges at least min_limit compete; the smallest area wins,
				// and the earlier entry is kept on a tie.
				if( t.width>=min_limit && t.height>=min_limit ){
					//开始条件下的值
					if( temp!=null ){
						int size = temp.width*temp.height;
						int tsize = t.width*t.height;
						if( tsize<size ){
							temp = t;
						}
					}else{
						temp = t;
					}
				}
			}
			// When no size qualifies, the list is sorted by ascending area and the middle entry is
			// returned; e.g. 5 sizes gives index 2.
			if( temp==null ){
				Collections.sort(sizes, new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size lhs, Camera.Size rhs) {
						int larea = lhs.width * lhs.height;
						int rarea = rhs.width * rhs.height;
						return larea - rarea;
					}
				});
				temp = sizes.get(N/2);
			}
			return temp;
		}
		
		/** 寻找一个规定大小范围的尺寸，比较的是不超过限制的边长 */
		public static Camera.Size findMaxBlowSize( List<Camera.Size> sizes, int min_limit ) {
			if (sizes == null || sizes.size() <= 0)
				return null;
			int N = sizes.size();
			Camera.Size temp = null;
			for (int i = 0; i < N; i++) {
				Camera.Size t = sizes.get(i);
				// Sizes with at least one edge below min_limit compete.
				if( t.width<min_limit || t.height<min_limit ){
					//开始条件下的值
					if( temp!=null ){
						// A size scores its longer edge, or its shorter edge if the longer one
						// exceeds min_limit; e.g. with limit 720, 1280x480 scores 480 and 640x480
						// scores 640. The higher score wins, and an equal score goes to the larger
						// area.
						int size_lowmax = Math.max(
								temp.width,
								temp.height);
						if( size_lowmax>min_limit ){
							size_lowmax = temp.width+temp.height - size_lowmax;
						}
						int tempsize = Math.max(
								t.width,
								t.height);
						if( tempsize>min_limit ){
							tempsize = t.width+t.height-tempsize;
						}
						if( tempsize>size_lowmax ){
							temp = t;
						}
						else if( tempsize==size_lowmax ){
							int size = temp.width*temp.height;
							int tsize = t.width*t.height;
							if( size<tsize ){
								temp = t;
							}
						}
					}
					else{
						temp = t;
					}
				}
			}
			if( temp==null ){
				Collections.sort(sizes, new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size lhs, Camera.Size rhs) {
						int larea = lhs.width * lhs.height;
						int rarea = rhs.width * rhs.height;
						return larea - rarea;
					}
				});
				temp = sizes.get(N/2);
			}
			return temp;
		}

		public static Camera.Size getMaxSize( List<Camera.Size> sizes ){
			if (sizes != null && sizes.size() > 0) {
				// Sorts the list by descending area and returns the head, which is the largest
				// size.
				Collections.sort(sizes, new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size lhs, Camera.Size rhs) {
						int larea = lhs.width * lhs.height;
						int rarea = rhs.width * rhs.height;
						return rarea - larea;
					}
				});
				return sizes.get(0);
			}
			return null;
		}
		
		public static Camera.Size getMinSize( List<Camera.Size> sizes ){
			if (sizes != null && sizes.size() > 0) {
				// A linear scan that keeps the first of equally small sizes and leaves the list
				// order unchanged.
				Camera.Size temp = sizes.get(0);
				int N = sizes.size();
				for (int i = 1; i < N; i++) {
					Camera.Size t = sizes.get(i);
					if( temp.width*temp.height > t.width*t.height ){
						temp = t;
					}
				}
				return temp;
			}
			return null;
		}
		
	}
	
	
}
