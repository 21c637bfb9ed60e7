/*
 * Turns a horizontal drag into a left scroll of the row by up to the delete button's width, then
 * snaps it open or shut with a Scroller on release. The row's scroll position is the only state:
 * scrollTo moves it during drags, and computeScroll steps it along the Scroller's animation until
 * it finishes.
 */
package com.renralin.visiospace.vrmarket;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renralin.visiospace.R;

/**
 * A list row that slides left to show the delete button (img_delete_cache) beyond its right edge
 * (layout vr_list_child_slide_merge). The list feeds it the touch events of a horizontal drag.
 */
public class SwipeItemView extends LinearLayout {
	/**
	 * A move counts as horizontal only when |dx| is at least twice |dy|.
	 */
	private static final int TAN = 2;
	private FrameLayout mViewContent;
	private View mHolder;
	private Scroller mScroller;
	private int mLastX;
	private int mLastY;

	public SwipeItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		View.inflate(context, R.layout.vr_list_child_slide_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	/** Slides the row closed. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int holderWidth = mHolder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			if (Math.abs(deltaX) >= Math.abs(deltaY) * TAN) {
				// Dragging left makes deltaX negative and raises scrollX, kept within [0, holder
				// width]: width 120, scroll 100, deltaX -40 gives 140, clamped to 120.
				int scrollX = Math.max(0, Math.min(holderWidth, getScrollX() - deltaX));
				scrollTo(scrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past half the button's width, the row stays open.
			smoothScrollTo(getScrollX() > holderWidth / 2 ? holderWidth : 0);
			break;
		}
		// Updated on every event, DOWN included, so the first MOVE measures from the touch point.
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// Duration is 3 ms per pixel: closing from 120 takes 360 ms.
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
