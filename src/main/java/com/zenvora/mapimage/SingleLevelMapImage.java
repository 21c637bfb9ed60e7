/*
 * Draws one bitmap onto a map view's canvas at the view's current scale and pan offset. Widths and
 * heights are the bitmap's size multiplied by DisplayState.scale. drawImage clips the scaled image
 * against the display rectangle and divides by scale to find the matching source region. setLevel
 * always throws, and onDestroy recycles the bitmap.
 */
package com.zenvora.mapimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.zenvora.map.DisplayState;
import com.zenvora.map.IMapImage;
import com.zenvora.map.IMapView;

/**
 * 单级别的图片显示，缺乏对很多level的支持
 * 
 * 
 */
public class SingleLevelMapImage implements IMapImage {
	protected Bitmap bitmap;
	protected int displayLevel;
	Rect src, dst;

	public SingleLevelMapImage(Context context, int id) {
		Resources res = context.getResources();
		Bitmap b = BitmapFactory.decodeResource(res, id);
		init(b);
	}

	//直接使用传入的bitmap，不缓存
	public SingleLevelMapImage(Bitmap b) {
		init(b);
	}

	void init(Bitmap b) {
		bitmap = b;
		src = new Rect();
		dst = new Rect();
	}

	@Override
	public int getOriginWidth() {
		return bitmap == null?0:bitmap.getWidth();
	}

	@Override
	public int getOriginHeight() {
		return bitmap == null?0:bitmap.getHeight();
	}

	@Override
	public int getWidth(IMapView mapView) {
		int width = getOriginWidth();
		DisplayState state = mapView.getDisplayState();
		// Multiplying the int by a float truncates, so an origin width of 500 at scale 0.5 gives
		// 250.
		width *= state.scale;
		return width;
	}

	@Override
	public int getHeight(IMapView mapView) {
		int height = getOriginHeight();
		DisplayState state = mapView.getDisplayState();
		height *= state.scale;

		return height;
	}

	@Override
	public int calcuLevel(float scale, IMapView mapView) {
		return displayLevel;
	}

	@Override
	public void setLevel(int level, IMapView mapView) {
		throw new IllegalArgumentException(
				"SingleLevelMapImage is not support setLevel yet!");
	}

	@Override
	public int getLevel() {
		return displayLevel;
	}

	@Override
	public void drawImage(Canvas canvas, IMapView mapView) {
		DisplayState state = mapView.getDisplayState();
		int img_width = getWidth(mapView);
		int img_height = getHeight(mapView);

		int dis_width = mapView.getDisplayWidth();
		int dis_height = mapView.getDisplayHeight();

		int dis_startx = mapView.getStartDisplayX();
		int dis_starty = mapView.getStartDisplayY();

		int startx = (int) state.startx;
		int starty = (int) state.starty;

		float scale = state.scale;
		// left,top,right,bottom
		if (startx <= 0) {
			// draw some screen's some part of a image
			dst.left = dis_startx - startx;
			// A non-positive startx places the image's left edge inside the view, offset right by
			// -startx, so drawing starts at source column 0.
			src.left = 0;
		} else {
			// draw some part of a image 
			dst.left = dis_startx;
			// A positive startx means that many scaled pixels are scrolled off the left edge, and
			// dividing by scale converts that to bitmap columns: startx 200 at scale 2 skips 100
			// columns.
			src.left = (int) ((float) startx / scale);
		}
		// img_width - startx is how far the image reaches right of the view's left edge, and when
		// that exceeds the view width the destination is clipped at the view's right edge.
		if ((img_width - startx) > dis_width) {
			// img right beyond screen
			dst.right = dis_startx + dis_width;
		} else if (startx <= 0) {
			// img is inner screen
			dst.right = dst.left + img_width;
		} else {
			// draw some part of a image
			dst.right = dst.left + (img_width - startx);
		}
		int show_width = dst.width();
		// The source width is the visible destination width divided by scale, so src and dst cover
		// the same image region.
		src.right = src.left + (int) ((float) show_width / scale);
		if (starty <= 0) {
			// draw some screen's some part of a image
			src.top = 0;
			dst.top = dis_starty - starty;
		} else {
			// draw some part of a image
			dst.top = dis_starty;
			src.top = (int) ((float) starty / scale);
		}

		// The vertical bounds repeat the horizontal logic, using starty and the heights.
		if ((img_height - starty) > dis_height) {
			// img bottom beyond screen
			dst.bottom = dis_starty + dis_height;
		} else if (starty <= 0) {
			// draw some screen's some part of a image
			dst.bottom = dst.top + img_height;
		} else {
			// draw some part of a image
			dst.bottom = dst.top + (img_height - starty);
		}
		int show_height = dst.height();
		src.bottom = src.top + (int) ((float) show_height / scale);
		canvas.drawBitmap(bitmap, src, dst, null);
	}

	@Override
	public void onDestroy() {
		if (bitmap != null)
			bitmap.recycle();
		// Clearing the field makes getOriginWidth and getOriginHeight report 0 afterwards.
		bitmap = null;
	}

	/**
	 * Logs the last computed source and destination rectangles, in left, right, top, bottom order,
	 * under the tag smi.
	 */
	void dumpDraw() {
		StringBuffer sb = new StringBuffer();
		sb.append("smi,");
		sb.append("drawImage,");
		sb.append("lrtb");
		sb.append(":");
		sb.append("(").append(src.left).append(",").append(src.right)
				.append(",").append(src.top).append(",").append(src.bottom)
				.append(");");
		sb.append("(").append(dst.left).append(",").append(dst.right)
				.append(",").append(dst.top).append(",").append(dst.bottom)
				.append(")");
		Log.v("smi", sb.toString());
	}
}
