/*
 * Implements a hold-to-record voice comment. A long press on the record button starts
 * MediaRecorder writing AAC audio into an MPEG-4 file on external storage, but only if a Weibo
 * account is bound; otherwise the hosting Activity shows the login dialog. While recording, a
 * runnable polls the recorder's amplitude every 100 ms and sets the level of the volume image.
 * Lifting or cancelling the touch stops the recorder, and a recording longer than two seconds is
 * passed to IRecordListener with its file and duration.
 */
package com.renralin.visiospace.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renralin.visiospace.R;

import java.io.File;
import java.io.IOException;

public class RecordModule {

	IRecordListener listener;
	public static final String tag = "RecordModule";
	MediaRecorder mRecorder;
	public File record_tmp_file;
	/**
	 * Highest level set on the volume drawable, so levels run from 0 to 7.
	 */
	final static public int RecordVolumnMaxLevel = 7;
	public static final int dlg_show_login_weibo_id = 100;
	ImageView record_comment;
	ImageView record_volumn_image;
	private Context mContext;
	/**
	 * -1 means no recording is running. It holds the start time only after start succeeds, and
	 * endRecord checks it before touching mRecorder.
	 */
	long record_press_time_millis= -1;
	public interface IRecordListener {
		void onRecordSuccess(File file, long record_time);
	}
	
	private Runnable record_volumn_state_runnable = new Runnable() {
		@Override
		public void run() {
			int maxLevel = mRecorder.getMaxAmplitude();
			// Scales the amplitude to 0..7: 8192 gives 8192*7/16384 = 3, and any value from 16384
			// up is clamped to 7.
			int level = (maxLevel * RecordVolumnMaxLevel) / 16384;
			if (level > RecordVolumnMaxLevel) {
				level = RecordVolumnMaxLevel;
			}
			LevelListDrawable drawable = (LevelListDrawable)record_volumn_image.getDrawable();
			drawable.setLevel(level);
			// Reschedules itself every 100 ms until endRecord removes the callback.
			record_volumn_image.postDelayed(record_volumn_state_runnable, 100);
		}	
	};
	
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			Log.v(tag, "detector onLongPress");
			AppConfig ac = AppConfig.getInstance();
			// Without a bound account, the Context is cast to Activity, so it must be one.
			if (ac.hasWeiboAccountBinded()) {
				record_comment.setImageResource(R.drawable.detail_record_comment_pressed);
				startRecord();
			} else {
				Activity act = (Activity)mContext;
				if (act instanceof DetailActivity) {
					DetailActivity detail = (DetailActivity)act;
					detail.isLikeBindWeibo = false;
				}
				act.showDialog(dlg_show_login_weibo_id);
			}
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};
	
	

	View.OnTouchListener record_touch_listener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking drops the pointer index bits, so multi-touch actions compare correctly.
			final int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				record_comment.setImageResource(R.drawable.detail_record_comment_normal);
				endRecord();
				break;
			default:
				break;
			}
			// Returning false lets the view handle the touch itself, which is how the long press
			// is detected.
			return false;
		}
	};
	
	public RecordModule(Context c, ImageView bt, ImageView statusView, IRecordListener l) {
		record_comment = bt;
		record_comment.setOnTouchListener(record_touch_listener);
		record_comment.setOnLongClickListener(longClickListener);
		mContext = c;
		record_volumn_image = statusView;
		setIRecordListener(l);
	}
	
	public void setIRecordListener(IRecordListener l) {
		listener = l;
	}
	
	private File genRecordTmpFile() {
		File cache_dir = Environment.getExternalStorageDirectory();
		// The file name is fixed, so each recording replaces the previous one.
		return new File(cache_dir, "tmp_comment.m4a");
	}
	
	private void startRecord() {
		// Reset first, so a failed start leaves the module marked as not recording.
		record_press_time_millis = -1;
		record_tmp_file = genRecordTmpFile();
		if (record_tmp_file.exists()) {
			record_tmp_file.delete();
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setOutputFile(record_tmp_file.getAbsolutePath());
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		
		try {
			mRecorder.prepare();
			mRecorder.start();
			record_press_time_millis = System.currentTimeMillis();
			record_volumn_image.setVisibility(View.VISIBLE);
			record_volumn_image.post(record_volumn_state_runnable);
		} catch (IllegalStateException | IOException e) {
			Toast.makeText(mContext, R.string.detail_record_comment_error, Toast.LENGTH_LONG).show();
			mRecorder.release();
		}
	}
	
	private void endRecord() {
		if (record_press_time_millis > 0) {
			mRecorder.stop();
			mRecorder.release();
			long record_time = System.currentTimeMillis() - record_press_time_millis;
			// Recordings of 2000 ms or less show the failure message and are not passed to the
			// listener.
			if (record_time > 2000) {
				if (listener != null) {
					listener.onRecordSuccess(record_tmp_file, record_time);
				}
			} else {
				Toast.makeText(mContext, R.string.detail_record_comment_failed, Toast.LENGTH_LONG).show();
			}
		} 
		
		// Runs whether or not a recording started: hides the volume image, stops the polling and
		// resets the start time.
		record_volumn_image.setVisibility(View.GONE);
		record_volumn_image.removeCallbacks(record_volumn_state_runnable);
		record_press_time_millis = -1;
	}
	
	

}
