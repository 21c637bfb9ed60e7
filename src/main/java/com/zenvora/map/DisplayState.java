package com.zenvora.map;

public class DisplayState {
	public float startx=0;	//bitmap image left top corr
	public float starty=0;	
	
	public float scale = 1.0f;
	public float scale_focus_x=0;	//view focus
	public float scale_focus_y=0;
	
	/**
	 * True once scale differs from 1.0 by 0.01 or more.
	 */
	public boolean isInScale(){
	    if(Math.abs(scale-1.0)<0.01)
	        return false;
	    else
	        return true;
	}
}
