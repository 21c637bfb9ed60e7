// Stand-in for the native 360 player (a renderer, not rebuilt): a plain Activity that names what it would play and drives the subclass's callbacks.
package com.VelraNex.FullScene360;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	private static final String TAG = "FullScene360";
	private static final Map<Long, MainActivity> players = new HashMap<Long, MainActivity>();
	private static long lastPtr = 0;

	/** The player's handle for nativeCommand. */
	protected long appPtr;
	/** The video download controls (tagBtnDown, tagBtnPlayLocal); null unless fstype is 2. */
	protected View mLayDownload;
	private TextView mLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String firPath = intent.getStringExtra("firPath");
		final String secPath = intent.getStringExtra("secPath");
		int type;
		try {
			type = Integer.parseInt(intent.getStringExtra("fstype"));
		} catch (NumberFormatException e) {
			type = 0;
		}
		synchronized (players) {
			appPtr = ++lastPtr;
			players.put(appPtr, this);
		}

		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(0xFF101418);
		mLabel = new TextView(this);
		mLabel.setTextColor(0xFFFFFFFF);
		mLabel.setGravity(Gravity.CENTER);
		mLabel.setText("360 player stand-in\n" + (type == 2 ? "video: " + secPath
				: type == 1 ? "photo: " + secPath : "scene: " + firPath + " " + secPath));
		root.addView(mLabel, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (type == 2) {
			RelativeLayout download = new RelativeLayout(this);
			ImageView down = new ImageView(this);
			down.setTag("tagBtnDown");
			download.addView(down);
			ImageView playLocal = new ImageView(this);
			playLocal.setTag("tagBtnPlayLocal");
			download.addView(playLocal);
			download.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			root.addView(download, params);
			mLayDownload = download;
		}
		setContentView(root);

		final boolean photo = type == 1;
		new Handler().post(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}
				onInitialized();
				OnFSInfo("SensorDesc|" + Build.MODEL + "|" + Build.SERIAL + "|" + (hasGyroscope() ? "1" : "0"));
				if (photo) {
					// The renderer asks for the photo's sound from its own thread, at the initial view.
					new Thread("FSRender") {
						@Override
						public void run() {
							OnFSNext(0, 0, 90f, "", secPath);
						}
					}.start();
				}
			}
		});
	}

	private boolean hasGyroscope() {
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		return sensors != null && sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
	}

	@Override
	protected void onDestroy() {
		synchronized (players) {
			players.remove(appPtr);
		}
		super.onDestroy();
	}

	/** Called once the player is ready. */
	protected void onInitialized() {
		Log.d(TAG, "initialized " + appPtr);
	}

	/** Device and GL reports ("Type|field|..."). */
	protected void OnFSInfo(String info) {
	}

	/** The view moves on; sndPath is the sound to play there (the stand-in plays nothing and shows it). */
	public void OnFSNext(double yaw, double pitch, float fov, final String sndPath, String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				mLabel.append("\nsound: " + sndPath);
			}
		});
	}

	/** Commands to the player; "UI_QUIT" closes it, others are ignored. */
	public static void nativeCommand(long appPtr, String command) {
		final MainActivity player;
		synchronized (players) {
			player = players.get(appPtr);
		}
		if (player != null && command != null && command.trim().equals("UI_QUIT")) {
			player.runOnUiThread(new Runnable() {
				public void run() {
					player.finish();
				}
			});
		} else {
			Log.d(TAG, "ignored command " + command + " for " + appPtr);
		}
	}

	/** Decodes nothing: the bytes come back unchanged. */
	public static byte[] nativeGetCodeByte(byte[] data) {
		return data;
	}
}
