/*
 * Holds the download, play and pause buttons and the progress ring of one item view. It shows one
 * of them, or none, according to a state constant, and updates the ring's progress and percentage
 * label during a download.
 */
package com.renralin.visiospace.vrmarket;

import android.view.View;
import android.widget.ImageView;

import com.renralin.visiospace.R;
import com.zaltaria.views.RoundProgressBar;

import java.text.DecimalFormat;

public class BtnHolder {
	public static final int KEY_DOWN = 0;
	public static final int KEY_PLAY = 1;
	public static final int KEY_PAUSE = 2;
	public static final int KEY_DOWNPROGRESS = 3;
	/**
	 * SetState has no branch for this value or for KEY_GONE, so both fall through to hiding all
	 * four views.
	 */
	public static final int KEY_IS_PAUSED = 4;
	public static final int KEY_GONE = 5;

	/**
	 * The pattern multiplies by 100, so 0.456f is shown as "45.6%".
	 */
	private DecimalFormat mDecFormat = new DecimalFormat("0.0%");
	public ImageView mBtnDown;
	public ImageView mBtnPlay;
	public ImageView mBtnPause;
	public RoundProgressBar mRoundBar;

	/**
	 * The parent view must contain all four ids; the casts assume their view types.
	 */
	public BtnHolder(View parentView) {
		mBtnDown = (ImageView) parentView.findViewById(R.id.vr_bt_download);
		mBtnPlay = (ImageView) parentView.findViewById(R.id.vr_bt_play);
		mBtnPause = (ImageView) parentView.findViewById(R.id.vr_bt_pause);
		mRoundBar = (RoundProgressBar) parentView.findViewById(R.id.vr_bt_roundBar);
	}

	public void SetState(int nState) {
		if (nState == KEY_DOWN) {
			mBtnDown.setVisibility(View.VISIBLE);
			mBtnPlay.setVisibility(View.GONE);
			mBtnPause.setVisibility(View.GONE);
			mRoundBar.setVisibility(View.GONE);
		} else if (KEY_PLAY == nState) {
			mBtnDown.setVisibility(View.GONE);
			mBtnPlay.setVisibility(View.VISIBLE);
			mBtnPause.setVisibility(View.GONE);
			mRoundBar.setVisibility(View.GONE);
		} else if (KEY_PAUSE == nState) {
			mBtnDown.setVisibility(View.GONE);
			mBtnPlay.setVisibility(View.GONE);
			mBtnPause.setVisibility(View.VISIBLE);
			mRoundBar.setVisibility(View.GONE);
		} else if (KEY_DOWNPROGRESS == nState) {
			mBtnDown.setVisibility(View.GONE);
			mBtnPlay.setVisibility(View.GONE);
			mBtnPause.setVisibility(View.GONE);
			mRoundBar.setVisibility(View.VISIBLE);
		} else {
			mBtnDown.setVisibility(View.GONE);
			mBtnPlay.setVisibility(View.GONE);
			mBtnPause.setVisibility(View.GONE);
			mRoundBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Progress goes to the ring unchanged, while tvpro is a fraction for the label, so 0.25f reads
	 * "25.0%".
	 */
	public void setDownProgress(int progress, float tvpro) {
		mRoundBar.setProgress(progress);
		mRoundBar.setText(mDecFormat.format(tvpro));
	}
}
