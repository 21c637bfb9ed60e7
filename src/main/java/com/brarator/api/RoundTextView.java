/*
 * Draws a progress ring behind a TextView's text: a gray full circle, then an orange arc covering
 * the clamped share of 100.
 */
package com.brarator.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

/**
 * A TextView drawn over a ring that fills clockwise from the top with the progress (0..100).
 */
public class RoundTextView extends TextView {
	private int mProgress = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public RoundTextView(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		// The value is clamped before storing, so 150 draws a full ring and -5 draws none.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = Math.max(2.0f, size / 10.0f);
		// The oval is inset by half a stroke so the stroke stays inside the view; for 100x60 the
		// size is 60 and the stroke 6, giving left 23, top 3 and an oval from 23,3 to 77,57.
		float left = (getWidth() - size + stroke) / 2.0f;
		float top = (getHeight() - size + stroke) / 2.0f;
		mOval.set(left, top, left + size - stroke, top + size - stroke);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.GRAY);
		canvas.drawOval(mOval, mPaint);
		mPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		// -90 degrees is the top, and the sweep is proportional: a progress of 25 draws 90 degrees
		// clockwise.
		canvas.drawArc(mOval, -90.0f, 360.0f * mProgress / 100, false, mPaint);
		// The text is drawn last so it sits on top of the ring.
		super.onDraw(canvas);
	}
}
