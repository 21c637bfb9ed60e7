/*
 * Shows one scene of an unpacked tour: a CordovaWebView with the full-view page, a WebView with
 * the scene text, and mp3 narration with an animated voice icon. The page can report another scene
 * through the js2java bridge, and JShandler then switches the title, text and audio on the main
 * thread. A one-second poll (start posting updatesb) stops the animation once playback has ended.
 * The playback position is kept in currentPosition across instance-state saves and voice toggles
 * and is restored with seekTo. Leaving through back, return or map writes a flag and pointName
 * into MyConstants, and the activity also serves as its own CordovaInterface.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.zaltaria.utils.ActivityManager;
import com.zaltaria.utils.MyConstants;
import com.zaltaria.utils.ReadJsonUtil;
import com.evlato.bean.PointBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class FullViewActivity extends Activity implements View.OnClickListener, CordovaInterface {

	private ImageView iv_return = null;

	private ImageView ivMap = null;

	private Handler mHandler = new Handler();

	private CordovaWebView cwv = null;

	private PointBean mPointBean = null;

	private TextView tvSpotTitle = null;

	private AnimationDrawable mDrawable = null;

	private ImageView tbVoice = null;

	private ImageView tbText = null;

	private WebView wbFullText = null;

	/**
	 * Name of the scene currently shown; set by backname and written to MyConstants.mSelectScence
	 * on exit.
	 */
	private String pointName = null;

	/**
	 * Points parsed in initViews; JShandler searches them by point name.
	 */
	private LinkedList<PointBean> mList = null;

	// 记录当前播放进度【实现息屏或者退出后接着播放】
	private int currentPosition = 0;

	// 记录当前播放的场景名
	private boolean isRead;

	// 播放音乐
	private boolean isPlay;

	// 记录当前播放的场景名
	private String filename = null;

	// 播放
	public MediaPlayer mMediaPlayer = null;

	// 进度控件
	private SeekBar seekBar = null;

	/**
	 * 启动刷新
	 */
	Runnable start = new Runnable() {
		// Only posts updatesb, so polling begins on a later pass of the main loop.
		public void run() {
			mHandler.post(updatesb);
		}
	};

	/**
	 * 播放结束时停止动画
	 */
	Runnable updatesb = new Runnable() {
		public void run() {
			// The next tick is posted first and removeCallbacks below cancels it, so the loop ends
			// only once the player reports it is not playing.
			mHandler.postDelayed(updatesb, 1000);

			if (!mMediaPlayer.isPlaying()) {
				mDrawable.stop();
				tbVoice.setImageResource(R.drawable.btn_voice_off_bg);
				mHandler.removeCallbacks(updatesb);
			}
		}
	};

	/**
	 * Message 0 comes from JSInvokeClass.backname. It switches to the scene named in pointName on
	 * the main thread, because JavaScript interface calls arrive on another thread.
	 */
	public Handler JShandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tbVoice.setImageResource(R.anim.frame);
				mDrawable = (AnimationDrawable) tbVoice.getDrawable();
				mDrawable.start();
				isPlay = true;
				tvSpotTitle.setText(pointName);
				// Only the first point with a matching name is used; its text is loaded under this
				// activity's pathName, and its scene becomes filename once play returns without
				// error. If no name matches, only the title and the animation change.
				for (PointBean p : mList) {
					if (pointName.equals(p.getPoint_name())) {
						wbFullText.loadUrl("file://" + MyConstants.RES + mPointBean.getPathName() + p.getPoint_text());
						try {
							play(p.getPoint_scene());
							filename = p.getPoint_scene();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Cached pool handed to Cordova through getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullview);
		// Registered so that the map button's popAllActivity call can close it.
		ActivityManager.getInstance().pushActivity(this);
		mPointBean = (PointBean) getIntent().getSerializableExtra("PointBean");
		initData();
		initViews();
	}

	private void initData() {
		ReadJsonUtil.getInstance().setContext(this);

	}

	private void initViews() {

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setVisibility(View.GONE);
		seekBar.setOnSeekBarChangeListener(new seekbarListener());
		filename = mPointBean.getPoint_scene();
		mMediaPlayer = new MediaPlayer();
		// ReadJsonUtil.configInfo must already hold the tour config when this runs.
		mList = ReadJsonUtil.getInstance().ParsePoint(ReadJsonUtil.configInfo);
		wbFullText = (WebView) findViewById(R.id.wbFullview);
		wbFullText.setBackgroundColor(Color.TRANSPARENT);// 设置背景色
		wbFullText.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		wbFullText.loadUrl("file://" + MyConstants.RES + mPointBean.getPathName() + mPointBean.point_text);
		tbText = (ImageView) findViewById(R.id.tbText);
		tbText.setImageResource(R.drawable.btn_read_close_nor);
		tbText.setOnClickListener(this);

		tbVoice = (ImageView) findViewById(R.id.tbVoice);
		// The icon animates before any audio plays; since initViews never calls play, the first
		// updatesb tick finds the player idle and switches the icon off, while isPlay stays true.
		tbVoice.setImageResource(R.anim.frame);
		mDrawable = (AnimationDrawable) tbVoice.getDrawable();
		mDrawable.start();
		isPlay = true;
		tbVoice.setOnClickListener(this);

		tvSpotTitle = (TextView) findViewById(R.id.tvSpotTitle);
		tvSpotTitle.setText(mPointBean.getPoint_name());

		cwv = (CordovaWebView) findViewById(R.id.tutorialView);
		cwv.getSettings().setJavaScriptEnabled(true);
		// webview添加javascript
		cwv.addJavascriptInterface(new JSInvokeClass(), "js2java");
		// Two bridges: js2java lets the page report a new scene, and building the tour object
		// schedules setCurScene for the initial scene.
		cwv.addJavascriptInterface(new DemoJavaScriptInterface(), "tour");

		Config.init(this);

		cwv.loadUrl("file://" + MyConstants.RES + mPointBean.getPathName() + mPointBean.getPoint_fullview());

		pointName = mPointBean.getPoint_name();

		mHandler.post(start);

		cwv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Activity progress runs from 0 to 10000, so page progress 45 becomes 4500.
				setProgress(newProgress * 100);

			}
		});

		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);

		ivMap = (ImageView) findViewById(R.id.ivMap);
		ivMap.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// Resumes narration interrupted by onSaveInstanceState, which leaves isPlay true; a pause
		// from the voice button clears isPlay and is not resumed here. For a saved position of
		// 42000 ms, play restarts the file and seekTo(42000) jumps back.
		if (isPlay) {
			// 判断播放进度
			if (currentPosition > 0 && filename != null) {
				try {
					play(filename);
					mHandler.post(start);
					mMediaPlayer.seekTo(currentPosition);
					tbVoice.setImageResource(R.anim.frame);
					mDrawable = (AnimationDrawable) tbVoice.getDrawable();
					mDrawable.start();
					// Cleared so that a later resume does not seek again.
					currentPosition = 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		MobclickAgent.onResume(this);
	}

	/**
	 * 此方法播放mp3
	 * 
	 * @throws IOException
	 */
	public void play(String point_scene) throws IOException {
		// The audio file is RES + pathName + "/view_fullview/mytour/mp3/" + scene + ".mp3"; if it
		// is missing the method returns without playing and without throwing.
		File androidFile = new File(MyConstants.RES + mPointBean.getPathName() + "/view_fullview/mytour/mp3/" + point_scene + ".mp3");
		if (androidFile.exists()) {
			mDrawable.start();
			isPlay = true;
			// reset returns the reused player to idle so setDataSource is allowed, and prepare
			// blocks until the file is ready to start.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(androidFile.getAbsolutePath());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs before onResume, which uses these two values to restart narration.
		filename = savedInstanceState.getString("filename");
		currentPosition = savedInstanceState.getInt("currentPosition");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stopping here records where narration stood, so onResume can seek back to it.
		if (mMediaPlayer.isPlaying()) {
			currentPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.stop();
		}
		outState.putString("filename", filename);
		outState.putInt("currentPosition", currentPosition);

	}

	public class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
			// 200 ms after this object is built in initViews, the main-thread handler calls the
			// page's setCurScene with the initial scene.
			alert();
		}

		public void alert() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					cwv.loadUrl("javascript:setCurScene('" + mPointBean.getPoint_scene() + "')");
				}
			}, 200);

		}
	}

	public class JSInvokeClass {
		public void back(String text) {
			// Only prints the text to standard output.
			System.out.println(text + "----------var");
		}

		public void backname(String name) {

			// The literal string "null" is ignored; otherwise pointName is set before message 0 is
			// sent, so the handler reads the new name.
			if (!name.equals("null")) {

				pointName = name;
				JShandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mHandler.removeCallbacks(updatesb);
		// Same exit bookkeeping as the return button: the flag and pointName are left in
		// MyConstants.
		MyConstants.mBackFromFullViewActivity = true;
		MyConstants.mSelectScence = pointName;

		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == iv_return.getId()) {
			mHandler.removeCallbacks(updatesb);
			MyConstants.mBackFromFullViewActivity = true;
			MyConstants.mSelectScence = pointName;

			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			finish();
		} else if (id == ivMap.getId()) {
			mHandler.removeCallbacks(updatesb);
			MyConstants.mBackFromFullViewActivity = true;
			MyConstants.mSelectScence = pointName;
			// Releases the player and leaves closing to ActivityManager.popAllActivity, with which
			// this activity registered in onCreate.
			mMediaPlayer.release();
			ActivityManager.getInstance().popAllActivity();

		} else if (id == tbVoice.getId()) {
			tbVoice.setImageResource(R.drawable.btn_voice_off_bg);
			// Pausing saves the position in currentPosition and clears isPlay; the next tap
			// replays filename from that position or, with no saved position, starts the scene the
			// activity was opened with.
			if (isPlay) {
				if (mMediaPlayer.isPlaying()) {
					currentPosition = mMediaPlayer.getCurrentPosition();
					mMediaPlayer.stop();
				}
				mDrawable.stop();
				isPlay = false;
			} else {
				// mDrawable is refreshed here and started inside play when the mp3 exists.
				tbVoice.setImageResource(R.anim.frame);
				mDrawable = (AnimationDrawable) tbVoice.getDrawable();
				if (currentPosition > 0 && filename != null) {
					try {
						play(filename);
						mHandler.post(start);
						mMediaPlayer.seekTo(currentPosition);
						currentPosition = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						play(mPointBean.getPoint_scene());
						mHandler.post(start);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (id == tbText.getId()) {
			// isRead true means this button has hidden the text view; each tap flips its
			// visibility and icon.
			if (isRead) {
				wbFullText.setVisibility(View.VISIBLE);
				tbText.setImageResource(R.drawable.btn_read_open_nor);
				isRead = false;
			} else {
				wbFullText.setVisibility(View.GONE);
				tbText.setImageResource(R.drawable.btn_read_close_nor);
				isRead = true;
			}
		}
	}

	private class seekbarListener implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			if (fromUser) {
				// Progress values are passed to seekTo as milliseconds.
				mMediaPlayer.seekTo(progress);
			}

		}

		public void onStartTrackingTouch(SeekBar sb) {

		}

		public void onStopTrackingTouch(SeekBar sb) {
			mMediaPlayer.seekTo(sb.getProgress());
		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		// Returns the same cached pool on every call.
		return threadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Returns null for every message id.
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {

	}

	@Override
	public void startActivityForResult(CordovaPlugin plugin,
			Intent intent, int requestCode) {
		// The plugin argument is not kept; the intent is started as a plain activity result
		// request.
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onDestroy() {
		// The Cordova view is destroyed before the activity's own teardown.
		cwv.destroy();
		super.onDestroy();
	}

}
