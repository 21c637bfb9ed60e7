/*
 * Draws an IMapImage inside the view's padded area and turns touch input into pans, pinch zooms
 * and overlay taps. All position lives in the DisplayState: startx/starty is the scaled-image
 * pixel at the top left of the padded area, and scale maps map-point units to pixels. fromPixel
 * and toPixel convert with these values, and scrollWithReview clamps the origin after each pan or
 * zoom. When a pinch ends the image picks a level for the final scale, and onDraw paints the image
 * and then each overlay.
 */
package com.zenvora.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenvora.map.point.GeoPoint;
import com.zenvora.map.point.MapPoint;
import com.zenvora.map.point.Projection;
import com.zaltaria.utils.GetSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * 2D map view over an IMapImage
 * 
 * pan, zoom
 * 
 * Group of IOverlay
 * 
 */
public class MapView extends View implements IMapView {
	
	protected Projection mProjection;
	protected IMapImage mMapImage;
	/**
	 * Shared, mutated state: gestures, updateScale and scrollWithReview write it; fromPixel,
	 * toPixel and the map image read it.
	 */
	protected DisplayState mDisplayState =new DisplayState();
	protected List<IOverlay> mOverlays = new ArrayList<IOverlay>();
	ScaleGestureDetector mScaleDetector;
	GestureDetector mGestureDetector;
	
	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

	    private static final long scroll_call_interval = 20;
	    private long last_scroll_time = -1;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture so later move events reach onScroll.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
								float distanceY) {

			long cur = System.currentTimeMillis();
			if (cur - last_scroll_time > scroll_call_interval) {

				// distanceX/Y are old minus new touch position, so dragging left gives positive
				// values and moves the origin right.
				boolean changed = scrollWithReview(distanceX, distanceY);
				if (changed)
					invalidate();
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The map point and, if a projection is set, the geo point are computed once and
			// passed to every overlay; their return values are ignored, and true is returned when
			// overlays exist and a map image is set.
			List<IOverlay> list = mOverlays;
			if (list != null && list.size() > 0) {
				int x = (int) e.getX();
				int y = (int) e.getY();
                Point screen_point = new Point(x, y);
                MapPoint point = fromPixel(screen_point);
                if (point != null) {
                    GeoPoint geoPoint = getProjection() == null ? null : getProjection().fromPixels(point);
                    int N = list.size();
                    for (int i = 0; i < N; i++) {
                        IOverlay overlay = list.get(i);
                        overlay.onTap(geoPoint, point, screen_point, MapView.this);
                    }
                    return true;
                }
			}
			return false;
		}
	};
	
	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

	    private static final long scale_call_interval = 20;
	    private long last_scale_time = -1;

	    @Override
		public boolean onScale(ScaleGestureDetector detector) {
			long cur = System.currentTimeMillis();
			boolean changed = false;
			if (cur - last_scale_time > scale_call_interval) {

				// Focus is in view pixels including padding, the same space fromPixel reads.
				changed = updateScale(detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				if (changed)
					invalidate();
			}
			// An unhandled event lets the detector accumulate the factor until it is applied.
			return changed;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			DisplayState dis = getDisplayState();
			// Stores where the pinch starts.
			dis.scale_focus_x = detector.getFocusX();
			dis.scale_focus_y = detector.getFocusY();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			// The level is chosen once per pinch, from the final scale, rather than on each
			// onScale.
			IMapImage mapimage = getMapImage();
			if (mapimage != null) {
				float s = getDisplayState().scale;
				int level = mapimage.calcuLevel(s, MapView.this);
				mapimage.setLevel(level, MapView.this);
				invalidate();
			}

		}
	};
	/**
	 * Base for big and small; nothing in this class assigns it, so they pass 1.2 and 0.8.
	 */
	private float fScale = 1.0f;


	/**
	 * Every constructor calls this, so both detectors exist before onTouchEvent can run.
	 */
	void init(Context context){
		
		mGestureDetector = new  GestureDetector(context, gestureListener);
		mScaleDetector = new ScaleGestureDetector(context, scaleListener);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Image first, then overlays in list order, so later overlays paint on top; the return
		// value of draw is not used.
		IMapImage mapImage = this.getMapImage();
		if(mapImage!=null){
			mapImage.drawImage(canvas, this);
		}
		List<IOverlay> list = this.mOverlays;
		if (list != null && list.size()>0) {
			int N = list.size();
			for (int i = 0; i < N; i++) {
				IOverlay overlay = list.get(i);
				overlay.draw(canvas, this);
			}
		}
	}

	/**
	 * Moves the origin by the distances and clamps it so the image covers the display where it
	 * can; returns true when the origin differs from its truncated old value, which callers use to
	 * decide whether to redraw.
	 */
	public boolean scrollWithReview(float distanceX, float distanceY) {

		boolean ret = false;

		IMapImage mapimage = getMapImage();
		DisplayState dis = getDisplayState();
		if (mapimage != null) {

			int oldx = (int) dis.startx;
			int oldy = (int) dis.starty;
			dis.startx += distanceX;
			dis.starty += distanceY;

			// clamp the display origin to the image bounds, centering images smaller than the view
			int img_width = mapimage.getWidth(this);
			int img_height = mapimage.getHeight(this);
			int dis_width = getDisplayWidth();
			int dis_height = getDisplayHeight();


			int minx, maxx;
			// An image 600 wide in a 1000 view gives minx = maxx = -200, fixing the image centered
			// with 200 px on each side; 2000 wide gives the range 0..1000.
			if (img_width <= dis_width) {
				minx = (img_width - dis_width) / 2;
				maxx = minx;
			} else {
				minx = 0;
				maxx = img_width - dis_width;
			}
			int miny, maxy;
			if (img_height <= dis_height) {
				miny = (img_height - dis_height) / 2;
				maxy = miny;
			} else {
				miny = 0;
				maxy = img_height - dis_height;
			}

			if (dis.startx > maxx) {
				dis.startx = maxx;
			}
			if (dis.starty > maxy) {
				dis.starty = maxy;
			}

			if (dis.startx < minx) {
				dis.startx = minx;
			}
			if (dis.starty < miny) {
				dis.starty = miny;
			}
			
			if (dis.startx != oldx || dis.starty != oldy)
				ret = true;
		}
		return ret;
	}

	/**
	 * Multiplies the scale by deltaScale, clamps it to 0.1..10 and moves the origin so the map
	 * point under the focus passed in stays put. The focus is also stored.
	 */
	public boolean updateScale(float deltaScale, float focusx, float focusy) {

		DisplayState displayState = getDisplayState();
		float old = displayState.scale;
		int oldScreenFocusx = (int)focusx;
		int oldScreenFocusy = (int)focusy;
		// Map point under the focus, taken with the old scale before anything changes.
		MapPoint	oldFocus = fromPixel(new Point(oldScreenFocusx, oldScreenFocusy));
		displayState.scale_focus_x = focusx;
		displayState.scale_focus_y = focusy;
		
		displayState.scale *= deltaScale;
		
		// scale limitation
		float min_scale = 0.1f;
		float max_scale = 10.0f;
		if (displayState.scale < min_scale) {
			displayState.scale = min_scale;
		} else if (displayState.scale > max_scale) {
			displayState.scale = max_scale;
		}
		
		// Changes under 0.01 are not applied and return false.
		if (Math.abs(old - displayState.scale) < 0.01) {
			displayState.scale = old;
			return false;
		}

		// keep the old focus point under the same screen position
		if(oldFocus!=null){
			// Example with no padding: scale 1 to 2, startx 0, focus x 100 gives oldFocus 100, new
			// pixel 200 and startx 100; fromPixel(100) is then (100 + 100) / 2 = 100 again.
			Point newP = toPixel(oldFocus );
			if(newP!=null){
				displayState.startx = displayState.startx + newP.x - oldScreenFocusx; 
				displayState.starty = displayState.starty + newP.y - oldScreenFocusy; 
			}
			
		}
		
		float x_offset = 0;
		float y_offset = 0;
		// Zero distances only re-clamp the origin for the new image size; its result is not
		// returned.
		scrollWithReview(x_offset, y_offset);

        return true;
	}
	
	
	
	@Override
	public MapPoint fromPixel(Point screenPoint) {
		IMapImage mapImage = getMapImage();
		if (mapImage != null) {
			int dis_startx = getStartDisplayX();
			int dis_starty = getStartDisplayY();
			DisplayState dis = getDisplayState();
			// The point is tagged with the current level so toPixel accepts it only while that
			// level is in use.
			MapPoint point = new MapPoint(mapImage.getLevel());

			int startx = (int) dis.startx;
			int starty = (int) dis.starty;
			float scale = dis.scale;

			// Example: padding 10, origin 50, scale 2, screen x 70 gives (70 - 10 + 50) / 2 = 55,
			// truncated toward zero.
			int x = screenPoint.x - dis_startx + startx;
			int y = screenPoint.y - dis_starty + starty;
			point.x = (int) (x / scale);
			point.y = (int) (y / scale);
			return point;
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.zenvora.map.IMapView#toPixel(com.zenvora.map.point.MapPoint)
	 */
	@Override
	public Point toPixel(MapPoint mapPoint) {
		IMapImage mapImage = getMapImage();
		if (mapImage != null) {
			int level = mapImage.getLevel();
			// Points from another level yield null, as does a missing image; callers such as the
			// popup helper skip them.
			if (level == mapPoint.level) {
				int dis_startx = getStartDisplayX();
				int dis_starty = getStartDisplayY();
				DisplayState dis = getDisplayState();

				float scale = dis.scale;
				int startx = (int) dis.startx;
				int starty = (int) dis.starty;

				// Inverse of fromPixel up to truncation: scale first, then subtract the origin and
				// add the padding.
				int x = (int) (mapPoint.x * scale);
				int y = (int) (mapPoint.y * scale);

				x = x - startx + dis_startx;
				y = y - starty + dis_starty;

				return new Point(x, y);
			}
		}
		return null;
	}

	
	@Override
	public boolean pixelVisiable(Point pixel) {
		int x = pixel.x;
		int y = pixel.y;
		int dis_startx = getStartDisplayX();
		int dis_starty = getStartDisplayY();

		// Both edges are inclusive, so a pixel exactly at left padding plus display width still
		// counts as visible.
		return x>=dis_startx&&y>=dis_starty&&x<=getDisplayWidth()+dis_startx&&y<=getDisplayHeight()+dis_starty;
	}
	

	public void big() {
		// Zooms by 1.2 around the center of the size GetSystem reports, then redraws even if
		// updateScale refused the change.
		updateScale((float) ((fScale) + 0.2), GetSystem.getInstance().getDisplayWidth(this.getContext()) / 2, GetSystem.getInstance().getDisplayHeight(this.getContext()) / 2);
		invalidate();
	}

	public void small() {
		// Same as big with factor 0.8.
		updateScale((float) (fScale - 0.2), GetSystem.getInstance().getDisplayWidth(this.getContext()) / 2, GetSystem.getInstance().getDisplayHeight(this.getContext()) / 2);
		invalidate();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The scale detector sees every event; the gesture detector is skipped during a pinch so
		// two fingers don't also pan or tap.
		boolean scaleHandled = mScaleDetector.onTouchEvent(event);
		boolean gestureHandled = false;
		if(!mScaleDetector.isInProgress()){
			gestureHandled = mGestureDetector.onTouchEvent(event);
		}
		
		return scaleHandled||gestureHandled;
	}

	@Override
	public int getStartDisplayX() {
		// Padding is where the display area starts; all pixel conversions add or subtract it.
		return getPaddingLeft();
	}

	@Override
	public int getStartDisplayY() {
		return getPaddingTop();
	}

	@Override
	public int getDisplayWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	@Override
	public int getDisplayHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/* (non-Javadoc)
	 * @see com.zenvora.map.IMapView#getProjection()
	 */
	@Override
	public Projection getProjection() {
		return mProjection;
	}

	/* (non-Javadoc)
	 * @see com.zenvora.map.IMapView#setProjection(com.zenvora.map.point.Projection)
	 */
	@Override
	public void setProjection(Projection projection) {
		this.mProjection = projection;
	}

	/* (non-Javadoc)
	 * @see com.zenvora.map.IMapView#getMapImage()
	 */
	@Override
	public IMapImage getMapImage() {
		return mMapImage;
	}

	/* (non-Javadoc)
	 * @see com.zenvora.map.IMapView#setMapImage(com.zenvora.map.IMapImage)
	 */
	@Override
	public void setMapImage(IMapImage mapImage) {
		this.mMapImage = mapImage;
	}

	/* (non-Javadoc)
	 * @see com.zenvora.map.IMapView#getDisplayState()
	 */
	@Override
	public DisplayState getDisplayState() {
		return mDisplayState;
	}

	/* (non-Javadoc)
	 * @see com.zenvora.map.IMapView#addOverlay(com.zenvora.map.IOverlay)
	 */
	@Override
	public void addOverlay(IOverlay overlay) {
		// Null is ignored, since onDraw and tap handling call each entry without checks.
		if (overlay != null) {
			mOverlays.add(overlay);
		}
	}

	/* (non-Javadoc)
	 * @see com.zenvora.map.IMapView#removeOverlay(com.zenvora.map.IOverlay)
	 */
	@Override
	public void removeOverlay(IOverlay overlay) {
		// Removes the first equal entry; an overlay added twice stays once.
		mOverlays.remove(overlay);
	}
}
