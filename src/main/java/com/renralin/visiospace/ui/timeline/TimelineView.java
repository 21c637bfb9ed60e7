/*
 * Behaves as a normal ListView, but stores the coordinates of the latest touch-down in a public
 * point that other code can read, for example after a click. Other touch events leave it
 * unchanged.
 */
package com.renralin.visiospace.ui.timeline;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TimelineView extends ListView{

	public TimelineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimelineView(Context context) {
		super(context);
		init();
	}
	
	void init(){
	}
	
    public Point action_down_point = new Point();

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Coordinates are view-relative and truncated to whole pixels; the event is always passed
		// on to ListView.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			action_down_point.x = (int)ev.getX();
			action_down_point.y = (int)ev.getY();
		}else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
			
		}
		return super.onTouchEvent(ev);
	}
}
