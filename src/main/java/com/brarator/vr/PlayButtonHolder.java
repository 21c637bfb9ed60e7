/*
 * Finds three play-control views by tag under a parent view and shows at most one of them for a
 * given state. The round view also shows download progress as a bar value and a percentage label.
 */
package com.brarator.vr;

import android.view.View;
import android.widget.ImageView;

import com.brarator.api.RoundTextView;

import java.text.DecimalFormat;

public class PlayButtonHolder{
	public  RoundTextView roundBtn = null;
	public  ImageView downBtn = null;
	public  ImageView playLocalBtn = null;
	private DecimalFormat percentFormat = new DecimalFormat("0.0%");

	public PlayButtonHolder(View parentView) {
		
		downBtn 	= ((ImageView)parentView.findViewWithTag("tagBtnDown"));
		playLocalBtn 	= ((ImageView)parentView.findViewWithTag("tagBtnPlayLocal"));
		roundBtn = ((RoundTextView)parentView.findViewWithTag("tagBtnRound"));
		
	}
	
	/**
	 * State 0 shows only the download button, 1 only the local play button and 2 only the round
	 * progress view; any other value hides all three.
	 */
	public void setState(int state) {
			
		if (0 == state) {
			downBtn.setVisibility(View.VISIBLE);
			playLocalBtn.setVisibility(View.GONE);
			roundBtn.setVisibility(View.GONE);
			return;
		}
		
		if (1 == state) {
			downBtn.setVisibility(View.GONE);
			playLocalBtn.setVisibility(View.VISIBLE);
			roundBtn.setVisibility(View.GONE);
			return;
		}
		
		if (2 == state) {
			downBtn.setVisibility(View.GONE);
			playLocalBtn.setVisibility(View.GONE);
			roundBtn.setVisibility(View.VISIBLE);
			return;
		}
		
		{
			downBtn.setVisibility(View.GONE);
			playLocalBtn.setVisibility(View.GONE);
			roundBtn.setVisibility(View.GONE);
			return;
		}
	}
	
	public void setProgress(int progress, float percent) {
		
		roundBtn.setProgress(progress);
		// The "0.0%" pattern multiplies by 100 and keeps one decimal, so percent is a fraction:
		// 0.125 gives "12.5%".
		roundBtn.setText(percentFormat.format(percent));
	}

}
