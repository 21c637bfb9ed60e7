/*
 * Runs the splash screen. It asks the server for a version string, records whether that differs
 * from the version kept in shared preferences, then creates the caches, download manager, screen
 * metrics and AppConfig. The Handler is the hand-off point: each path through loadInfoFromServer,
 * including no network and request failure, posts one message whose what is 1 only when the
 * version changed, and that message starts applicationInit. After setup, an isfirst preference
 * other than "true" leads to GuideActivity. Otherwise a click-started scale animation on the image
 * leads to MainActivity. entryFinished, set in onDestroy, stops late callbacks from navigating.
 */
package com.renralin.visiospace.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.map.LocationAMap;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.InitLoadQueue;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.qy.download.Mgr;
import com.ta.util.TALogger;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.JsonHttpResponseHandler;
import com.zaltaria.async.CacheExecutor;
import com.zaltaria.track.activity.GuideActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class EntryActivity extends Activity {

	private static final String TAG = EntryActivity.class.getSimpleName();
	ImageView mImageView = null;
	/**
	 * True while the scale animation runs, so clicks during it are ignored.
	 */
	boolean mScaled = false;
	boolean mVersionChanged = false;
	private SharedPreferences mShared = null;
	/**
	 * Preference key under which the last seen server version is stored.
	 */
	private static final String s_versionOver = "versionOver";
	private Handler mHandler = null;
	private void initHandler() {
		// Any message, whatever its what, starts setup; a nonzero what marks the version as
		// changed.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				mVersionChanged = msg.what != 0;
				applicationInit();
			}

		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		// Must exist before loadInfoFromServer, whose success callback reads and writes it.
		mShared = getSharedPreferences("shared_tour",Context.MODE_PRIVATE);
		
		appconfig_inited = false;
		mScaled = false;
		entryFinished = false;
		// Created before loadInfoFromServer, because every branch there posts to mHandler.
		initHandler();
		setContentView(R.layout.entry_layout);
		mImageView = (ImageView) findViewById(R.id.entry_imageview);
		initImageView();

		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);

		LocationAMap.createInstance(getApplicationContext());
		LocationAMap.getInstance().turnOnceMode(true);
		
		loadInfoFromServer();
	}


	void loadInfoFromServer() {
		// Without a network, setup proceeds as if the version were unchanged.
		if (!NetApiHelper.hasNetWork(this)) {
			mHandler.sendEmptyMessageDelayed(0, 10);
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://app.panotour.example/api.php?op=enter_app",
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						String val = response.optString("version");
						String valLast = mShared.getString(s_versionOver, "");
						// For example, stored "3" and server "4" saves "4" and posts what 1; equal
						// strings post what 0.
						boolean unchanged = valLast.equals(val);
						if (val != null && !unchanged) {
							mShared.edit().putString(s_versionOver, val).commit();
						}
						TALogger.d(TAG, "loadInfoFromServer:"+val+"_"+valLast);
						mHandler.sendEmptyMessageDelayed(unchanged?0:1, 10);
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						// A failed request is treated as an unchanged version.
						mHandler.sendEmptyMessageDelayed(0, 10);
					}

				});
	}

	/**
	 * Loads the start image through FileCache; refresh true passes an expiry of 0, false passes
	 * the fixed larger expiry.
	 */
	void loadOverImage(boolean refresh) {
		// Only a call with refresh false sets the bitmap. The background task calls this with true, so
		// that call never touches the view.
		long expireTime = refresh?0:10241024L;
		Bitmap bmp = FileCache.getInstance().loadWebImageEx(
				"http://app.panotour.example/api.php?op=getstartad",expireTime,0,0);
		if (bmp != null&&!refresh) {
			mImageView.setImageBitmap(bmp);
		}
	}

	/**
	 * Set only on the non-guide path once setup finishes; onAnimationEnd uses it to decide whether
	 * to move on.
	 */
	boolean appconfig_inited = false;
	/**
	 * The cache and download singletons and the screen metrics are set on the main thread.
	 * AppConfig is created in the background, where a changed version also reloads the start
	 * image. onPostExecute then navigates and shows the image.
	 */
	void applicationInit() {
		// 缓存初始化
		FileCache.createInstance(this);
		BitmapCache.createInstance(this);
		CacheExecutor.createInstance();
		InitLoadQueue.createInstance(this);
		Mgr.Init(this, "visionCache", "qy");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		AppConfig.Screen_Width_Pixel = displayMetrics.widthPixels;
		AppConfig.Screen_Height_Pixel = displayMetrics.heightPixels;
		AppConfig.Screen_Density = displayMetrics.density;
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				AppConfig.createInstance(EntryActivity.this);

				// Only a changed version reloads the image with refresh true, that is, with an
				// expiry of 0.
				if(mVersionChanged){
					loadOverImage(mVersionChanged);
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {

				onAppInited();
				loadOverImage(false);
			}

		}.execute(0);
	}

	boolean entryFinished = false;

	void onAppInited() {
		// Skips navigation once the activity is finishing or destroyed.
		if (!isFinishing() && !entryFinished) {
			String isfirst = mShared.getString("isfirst", "");		
			// Any stored value other than "true", including a missing one, sends the user to the
			// guide and closes this screen.
			if (!isfirst.equals("true")) {				
				Intent intent = new Intent();
				intent.setClass(EntryActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
			} else {
				appconfig_inited = true;
				// Two seconds after setup, the image is clicked automatically.
				mImageView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The click starts the scale animation. mScaled keeps a tap from starting
						// it again while it runs; after the hint it is clear, so this click runs.
						mImageView.performClick();
					}
				}, 2000);
			}
		}
	}

	/**
	 * Preference key recorded once the cover has been shown and the app moves on.
	 */
	public static final String showed_entry_cover = "showed_entry_cover";

	/**
	 * Shrinks the image from full to 0.9 scale around its centre over 800 ms; fillAfter keeps it
	 * shrunk after the animation ends.
	 */
	void initImageView() {
		Animation animation = null;
		animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setFillAfter(true);
		animation.setDuration(800);

		final Animation scale_animation = animation;
		final ImageView image = mImageView;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isFinishing() && !entryFinished) {

					// When the animation ends before setup completes, the hint text fades in
					// instead of moving on, and the click at the end of setup scales again.
					if (appconfig_inited) {
						AppConfig cfg = AppConfig.getInstance();
						// Records that the cover was shown before handing over to the main screen.
						cfg.saveSharedPreference(showed_entry_cover, "yes");
						startMainActivity();
					} else {
						mScaled = false;
						final TextView textView = (TextView) findViewById(R.id.entry_textview);						
					
						Animation anim = AnimationUtils.loadAnimation(EntryActivity.this,
								android.R.anim.fade_in);
						anim.setDuration(300);
							anim.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationStart(Animation anim) {
							}
							
							public void onAnimationRepeat(Animation anim) {
							
							}

							public void onAnimationEnd(Animation anim) {
								// Made visible only when the fade ends.
								textView.setVisibility(View.VISIBLE);
							}
						});
						
						textView.startAnimation(anim);
					}
				}
			}
		});

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!mScaled) {
					mScaled = true;
					image.startAnimation(scale_animation);
				}
			}
		});
	}

	/**
	 * Opens the main screen with a slide transition and closes the splash screen.
	 */
	void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(EntryActivity.this, MainActivity.class);
		startActivity(intent);

		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops onAppInited and onAnimationEnd from navigating after the activity is gone.
		entryFinished = true;
	}

}
