/*
 * Draws the letters A to Z in equal slices of the view's height and maps a touch's vertical
 * position to one slice. Each down or move event scrolls the attached list to that letter's
 * section and, if a handler is set, posts the letter to it. setListView must be called before the
 * first touch.
 */
package com.zaltaria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.zaltaria.track.activity.TourSearchActivity;

/**
 * A-Z index beside a list whose adapter is a SectionIndexer. Touching a letter jumps the list to
 * that letter's section and sends the letter to the handler (what =
 * TourSearchActivity.UPDATE_VIEW_TIPS, obj = the letter).
 */
public class SideBar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ListView mListView;
	private Handler mHandler;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// With a 520 px height, y = 130 gives 130 * 26 / 520 = 6.5, truncated to 6, the letter
			// G. The clamp keeps moves above or below the view on A or Z.
			int index = (int) (event.getY() * LETTERS.length() / getHeight());
			index = Math.max(0, Math.min(LETTERS.length() - 1, index));
			// The list's adapter must implement SectionIndexer, or this cast throws.
			int position = ((SectionIndexer) mListView.getAdapter()).getPositionForSection(index);
			// A position of -1 leaves the list where it is, but the letter is still posted below.
			if (position != -1) {
				mListView.setSelection(position);
			}
			if (mHandler != null) {
				mHandler.obtainMessage(TourSearchActivity.UPDATE_VIEW_TIPS, String.valueOf(LETTERS.charAt(index))).sendToTarget();
			}
		}
		// Returning true for every action keeps the whole gesture, so move events keep arriving
		// after the down.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = (float) getHeight() / LETTERS.length();
		mPaint.setColor(Color.DKGRAY);
		// A 520 px height gives 20 px slices, 16 px letters, and baselines at 16, 36 and so on up
		// to 516.
		mPaint.setTextSize(h * 0.8f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f, h * (i + 0.8f), mPaint);
		}
	}
}
