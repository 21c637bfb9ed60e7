/*
 * Shows an image with a nine-patch mask drawn over it and three count strings written along one
 * baseline on top of the mask. Text positions are scaled from a 497×199 reference layout to the
 * view's measured size: onDraw loads the mask and computes them the first time, and onLayout
 * recomputes them on size changes once the mask exists. The comment and play count setters redraw
 * immediately.
 */
package com.renralin.visiospace.ui.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.VisionImageView;

public class MaskImageView extends VisionImageView{

	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaskImageView(Context context) {
		super(context);
		init();
	}
	
	String comment_count;
	String play_count;
	String love_count;
	Paint text_paint;
	NinePatchDrawable mask_drawable;
	/**
	 * Reference size that the fixed text offsets below are expressed in.
	 */
	int mask_width = 497;
	int mask_height = 199;
	final int origin_start_x1 = 72, origin_start_y = 175, origin_start_x2 = 148, origin_start_x3 = 230;
	/**
	 * Working positions, overwritten with scaled values before the first draw.
	 */
	int start_x1 = origin_start_x1, start_y = origin_start_y, start_x2 = origin_start_x2, start_x3 = origin_start_x3;
	Rect view_bounds = new Rect();
	
	void init(){
		comment_count = "0";
		play_count = "0";
		love_count = "0";
		text_paint = new Paint();
		float text_size = getResources().getDimension(R.dimen.timeline_item_image_text_size);
		text_paint.setTextSize(text_size);
		text_paint.setColor(Color.WHITE);
	}
	
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
		invalidate();
	}
	public String getPlay_count() {
		return play_count;
	}
	public void setPlay_count(String play_count) {
		this.play_count = play_count;
		invalidate();
	}
	
	public String getLove_count() {
		return love_count;
	}
	
	public void setLove_count(String love_count) {
		this.love_count = love_count;
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed){
			setMask();
		}
	}
	
	/**
	 * Integer scaling truncates; for a 994×398 view start_x1 = 994*72/497 = 144, start_x2 = 296,
	 * start_x3 = 460 and start_y = 398*175/199 = 350.
	 */
	private void setMask(){
		// Before the first draw the mask is null, so only a redraw is requested and onDraw does
		// the first computation.
		if(mask_drawable != null){
			int view_width = getMeasuredWidth();
			int view_height = getMeasuredHeight();
			start_x1 = view_width * origin_start_x1 / mask_width;
			start_x2 = view_width * origin_start_x2 / mask_width;
			start_x3 = view_width * origin_start_x3 / mask_width;
			start_y = view_height * origin_start_y / mask_height;
			view_bounds.left = 0;
			view_bounds.top = 0;
			view_bounds.right = view_width;
			view_bounds.bottom = view_height;
			mask_drawable.setBounds(view_bounds);
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The mask is loaded here rather than in init so the measured size is known; the cast
		// requires the resource to be a nine-patch.
		if(mask_drawable == null){
			int view_width = getMeasuredWidth();
			int view_height = getMeasuredHeight();
			Drawable drawable = getResources().getDrawable(R.drawable.timeline_item_mask);
			mask_drawable = (NinePatchDrawable) drawable;
			start_x1 = view_width * origin_start_x1 / mask_width;
			start_x2 = view_width * origin_start_x2 / mask_width;
			start_x3 = view_width * origin_start_x3 / mask_width;
			start_y = view_height * origin_start_y / mask_height;
			view_bounds.left = 0;
			view_bounds.top = 0;
			view_bounds.right = view_width;
			view_bounds.bottom = view_height;
			mask_drawable.setBounds(view_bounds);
		}
		// Drawn after super.onDraw so it covers the image, and the text after it so the counts sit
		// on the mask.
		mask_drawable.draw(canvas);
		// Left to right the slots hold the comment, love and play counts.
		canvas.drawText(comment_count, start_x1, start_y, text_paint);
		canvas.drawText(love_count, start_x2, start_y, text_paint);
		canvas.drawText(play_count, start_x3, start_y, text_paint);
	}
}
