/*
 * A LinearLayout that, while the listener reports the side panel as showing, takes touches away
 * from its children. It turns a single tap into startAnimationBack. When the panel is hidden,
 * touches pass through to the children as usual. Without a listener, nothing is intercepted.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 *
 * 捕捉点击事件
 *
 */
public class MainLayout extends LinearLayout {

	
	GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (mainListener != null) {	
				// For a down event, onTouchEvent returns this value. Returning true keeps the rest
				// of the gesture coming here so onSingleTapUp can fire; false lets the touch go
				// elsewhere.
				return mainListener.isSideShowing();
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.v("View", "MainLayout: OnGestureListener onSingleTapUp");
			if (mainListener != null) {
				mainListener.startAnimationBack();
				return true;
			}
			return false;
		}
	};

	GestureDetector detector = new GestureDetector(listener);

	private MainLayoutListener mainListener;

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainLayout(Context context) {
		super(context);
	}

	public void setMainLayoutListener(MainLayoutListener mainLayoutListener) {
		this.mainListener = mainLayoutListener;
	}

	/**
	 * 强制拦截处理触摸事件,规定点击退回事件不再向子控件传递
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mainListener != null) {
			// Intercepting sends the whole gesture to onTouchEvent, so children never receive the
			// tap that closes the panel.
			if(mainListener.isSideShowing()){
				Log.v("View", "MainLayout: intercept touch event");
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * isSideShowing is queried on each intercept and down event; startAnimationBack is called on a
	 * single tap.
	 */
	public static interface MainLayoutListener {
		void startAnimationBack();
		boolean isSideShowing();
	}
}
