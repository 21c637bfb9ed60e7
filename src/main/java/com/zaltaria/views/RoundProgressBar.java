/*
 * Draws a circular progress indicator that fills the view's bounds. The constructor reads the
 * styled attributes once, and setProgress and setText store a value and post a redraw. onDraw
 * rebuilds everything on each pass: the gray ring, then the colored arc or wedge, then the black
 * centered text. All three use the one shared Paint, so each step sets every paint property it
 * relies on.
 */
package com.zaltaria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renralin.visiospace.R;

/**
 * Ring-shaped progress (0..max, clockwise from the top) with an optional text in the middle.
 * Attributes: max, fill (a pie instead of a ring), Paint_Width (ring width), Paint_Color,
 * Inside_Interval (gap between the bottom ring and the progress), Show_Bottom (draw the full ring
 * under the progress).
 */
public class RoundProgressBar extends View {
	private int max;
	private boolean fill;
	private float paintWidth;
	private int paintColor;
	private float insideInterval;
	private boolean showBottom;
	private int progress;
	private String text;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		fill = a.getBoolean(R.styleable.RoundProgressBar_fill, false);
		paintWidth = a.getDimension(R.styleable.RoundProgressBar_Paint_Width, 6);
		paintColor = a.getColor(R.styleable.RoundProgressBar_Paint_Color, 0xff3399ff);
		insideInterval = a.getDimension(R.styleable.RoundProgressBar_Inside_Interval, 0);
		showBottom = a.getBoolean(R.styleable.RoundProgressBar_Show_Bottom, true);
		a.recycle();
	}

	public void setProgress(int progress) {
		// Clamped to 0..max, using the max read at construction; with max 100, 150 becomes 100 and
		// -5 becomes 0. postInvalidate lets this be called off the UI thread.
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = paintWidth / 2;
		// Reset on every draw because the insets below shrink this shared rectangle. The
		// half-stroke inset keeps the stroke, which is centered on the path, inside the view.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		mPaint.setStrokeWidth(paintWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		if (showBottom) {
			mPaint.setColor(Color.LTGRAY);
			canvas.drawOval(oval, mPaint);
		}
		mPaint.setColor(paintColor);
		// Progress 25 of max 100 gives 90 degrees; the -90 start angle below puts the arc's start
		// at twelve o'clock.
		float sweep = 360f * progress / max;
		if (fill) {
			// The wedge's edge ends up a full stroke width plus the interval from the bounds,
			// inside the gray ring's inner edge.
			oval.inset(half + insideInterval, half + insideInterval);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, -90, sweep, true, mPaint);
		} else {
			oval.inset(insideInterval, insideInterval);
			canvas.drawArc(oval, -90, sweep, false, mPaint);
		}
		if (text != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(getHeight() / 4f);
			// The baseline sits 0.35 of a text size below the center so the glyphs look centered:
			// a 200 px high view gives size 50 and baseline 117.5.
			canvas.drawText(text, getWidth() / 2f, (getHeight() + mPaint.getTextSize() * 0.7f) / 2, mPaint);
		}
	}
}
