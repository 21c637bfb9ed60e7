/*
 * Makes an ImageView square by using its measured width as its height, whatever height the layout
 * asked for.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as high as it is wide, for the cells of the feature grid.
 */
public class GridSquareImageView extends ImageView {

	public GridSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Must come after super.onMeasure, since the width is only known once the parent's measure
		// has run.
		setMeasuredDimension(width, width);
	}
}
