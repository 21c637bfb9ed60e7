/*
 * Shows one scenic point: its name, a local HTML text in a WebView, an mp3 narration played
 * through one MediaPlayer, and a slideshow of matching icon images. onCreate reads the PointBean
 * extra, wires the views and starts narration, then a background task finds the image files and
 * builds ImageViews; when it completes it adds the indicator dots and attaches the pager adapter.
 * Between onStart and onStop a single-thread scheduler advances currentItem every three seconds
 * and posts to a main-thread handler that moves the pager, while manual swipes write currentItem
 * back through the page listener, both under a lock on viewPager. Leaving through return, map or
 * back sets MyConstants.mBackFromFullViewActivity and mSelectScence for the next screen.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.zaltaria.utils.ActivityManager;
import com.zaltaria.utils.BitmapUtil;
import com.zaltaria.utils.FileUtils;
import com.zaltaria.utils.MyConstants;
import com.evlato.bean.PointBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.core.AsyncTask;

public class PicViewActivity extends Activity {

	private ImageView iv_return = null;
	private TextView tvSpotTop = null;
	private Button btnMap = null;
	private WebView mWebView = null;

	private ViewPager viewPager = null; // android-support-v4中的滑动组件
	private List<ImageView> imageViews = null; // 滑动的图片集合

	/**
	 * Filled by MyAsyncTask; MyAdapter.getCount reads its length, so the adapter is attached only
	 * after it is set.
	 */
	private String[] imagePaths = null; // 图片路径

	/**
	 * Shared by the scheduler thread and the main thread; ScrollTask and MyPageChangeListener
	 * write it inside synchronized(viewPager).
	 */
	private int currentItem = 0; // 当前图片的索引号

	private ScheduledExecutorService scheduledExecutorService;

	private ViewGroup mPointGroup = null;
	private ImageView[] imagePointViews = null;

	/**
	 * Created with the activity on the main thread, so it runs there; each message only moves the
	 * pager to currentItem, letting the background ScrollTask change pages without touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);

		};
	};

	private PointBean mPointBean = null;

	private MyAsyncTask mTrackTask = null;

	private BitmapUtil bitmapUtil = new BitmapUtil();

	private ImageView ivVoice = null;
	private MediaPlayer mMediaPlayer = null;
	private AnimationDrawable mDrawable = null;
	/**
	 * True while narration and the frame animation are meant to be on; the voice button flips it.
	 */
	private boolean isPlay;

	/**
	 * Narration offset in milliseconds, saved when the voice is switched off or state is saved; a
	 * value above zero marks a pending resume and is set back to 0 once replayed.
	 */
	private int currentPosition = 0;

	/**
	 * Scene name of the narration file, also passed to MyConstants.mSelectScence when leaving.
	 */
	private String filename = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic);
		ActivityManager.getInstance().pushActivity(this);
		mPointBean = (PointBean) getIntent().getSerializableExtra("PointBean");

		initViews();

		if (mTrackTask != null
				&& mTrackTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTrackTask.cancel(true);
		}
		// The task loads the images off the main thread and attaches the pager adapter when it
		// finishes.
		mTrackTask = new MyAsyncTask();
		mTrackTask.execute();

	}

	private void initViews() {
		// The player must exist before play() below and before any click listener uses it.
		mMediaPlayer = new MediaPlayer();
		tvSpotTop = (TextView) findViewById(R.id.tvSpotTop);
		tvSpotTop.setText(mPointBean.getPoint_name());
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read by the screen returned to, telling it the user is coming back from here and
				// which scene was shown.
				MyConstants.mBackFromFullViewActivity = true;
				MyConstants.mSelectScence = filename;
				// Releases only while playing; a stopped player is released later in onDestroy.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.release();
				}
				finish();
			}
		});
		ivVoice = (ImageView) findViewById(R.id.ivVoice);
		// Loads the frame animation, then casts the drawable so it can be started and stopped.
		ivVoice.setImageResource(R.anim.frame);
		mDrawable = (AnimationDrawable) ivVoice.getDrawable();
		mDrawable.start();
		isPlay = true;

		try {
			// Starts narration at once; play() does nothing when the mp3 file is missing.
			play(mPointBean.getPoint_scene());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		filename = mPointBean.getPoint_scene();

		ivVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows the off image first; the turn-on branch replaces it again with the
				// animation.
				ivVoice.setImageResource(R.drawable.btn_voice_off_bg);
				if (isPlay) {
					if (mMediaPlayer.isPlaying()) {
						// The offset is read before stop(), since a stopped player has to be reset
						// and prepared again, which play() does before seekTo restores the
						// position.
						currentPosition = mMediaPlayer.getCurrentPosition();
						mMediaPlayer.stop();
					}
					mDrawable.stop();
					isPlay = false;
				} else {
					ivVoice.setImageResource(R.anim.frame);
					mDrawable = (AnimationDrawable) ivVoice.getDrawable();
					mDrawable.start();
					isPlay = true;

					// When the voice was switched off while nothing was playing, currentPosition
					// stays 0, so switching on only restarts the animation.
					if (currentPosition > 0 && filename != null) {
						try {
							play(filename);
							mMediaPlayer.seekTo(currentPosition);
							currentPosition = 0;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Builds a file URL from RES, the point's path and its text file name, so the page is read
		// from local storage.
		mWebView.loadUrl("file://" + MyConstants.RES
				+ mPointBean.getPathName() + mPointBean.point_text);

		btnMap = (Button) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyConstants.mBackFromFullViewActivity = true;
				MyConstants.mSelectScence = filename;
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.release();
				}
				// Unlike the return button this does not call finish(); closing is left to
				// ActivityManager.
				ActivityManager.getInstance().popAllActivity();

			}
		});

		viewPager = (ViewPager) findViewById(R.id.vp);
		mPointGroup = (ViewGroup) findViewById(R.id.viewGroup);

	}

	/**
	 * Builds RES + pathName + "/view_fullview/mytour/mp3/" + scene + ".mp3", e.g. scene "s1" gives
	 * ".../mp3/s1.mp3". reset() lets the same player be reused after stop or an earlier track;
	 * prepare() is synchronous, so an unreadable file throws IOException to the caller.
	 */
	public void play(String point_scene) throws IOException {

		File file = new File(MyConstants.RES + mPointBean.getPathName()
				+ "/view_fullview/mytour/mp3/" + point_scene + ".mp3");

		if (file.isFile()) {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(file.getAbsolutePath());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Runs while the voice is on and currentPosition > 0, whether the value came from restored
		// state or from the voice toggle.
		if (isPlay && currentPosition > 0 && filename != null) {
			try {
				play(filename);
				mMediaPlayer.seekTo(currentPosition);
				currentPosition = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onStart() { // 当Activity显示出来后，每三秒钟切换一次图片显示
		super.onStart();
		// A new executor is made on each onStart because onStop shuts the previous one down and a
		// shut-down executor takes no new tasks; the first tick comes after one second, then every
		// three.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() { // 当Activity不再可见时，停止切换
		super.onStop();
		scheduledExecutorService.shutdown();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart and before onResume, so the restored offset is what onResume uses to
		// resume narration.
		filename = savedInstanceState.getString("filename");
		currentPosition = savedInstanceState.getInt("currentPosition");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filename", filename);
		outState.putInt("currentPosition", currentPosition);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyConstants.mBackFromFullViewActivity = true;
		MyConstants.mSelectScence = filename;

		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released unconditionally; the player cannot be used after this.
		mMediaPlayer.release();
	}

	/**
	 * 图片切换任务
	 * 
	 * 
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			// Same monitor as MyPageChangeListener, so a timer tick and a swipe don't interleave
			// their updates to currentItem.
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// 图片尚未加载完成时跳过，避免异常终止定时任务
				if (imageViews == null || imageViews.isEmpty()) {
					return;
				}
				// Wraps back to the first image, e.g. with 4 images index 3 becomes 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// imagePaths and imageViews have the same length, so every index here has a view.
			return imagePaths.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the ImageViews themselves, so the view and its key object are the same
			// instance.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imageViews.get(arg1));
			// Returns the view as the page key, which isViewFromObject relies on.
			return imageViews.get(arg1);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved; pages are rebuilt from imageViews.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int pos) {
			// Every pass marks the selected dot and resets each other dot, so exactly one dot ends
			// focused.
			for (int i = 0; i < imagePointViews.length; i++) {
				imagePointViews[pos]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (pos != i) {
					imagePointViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
			synchronized (viewPager) {
				// Keeps the auto-scroll index in step with a swipe so the next tick continues from
				// this page.
				currentItem = pos;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Drops the first twelve characters of point_icons and searches the point's view_icons
			// folder with the rest; point_icons needs at least twelve characters.
			String info = mPointBean.getPoint_icons().substring(12,
					mPointBean.getPoint_icons().length());
			List<String> mList = FileUtils.searchFile(MyConstants.RES
					+ mPointBean.getPathName() + "/view_icons/", info);

			imagePaths = new String[mList.size()];

			for (int i = 0; i < mList.size(); i++) {
				imagePaths[i] = mList.get(i);
			}

			// 所有页面的List集合
			imageViews = new ArrayList<ImageView>();
			// One ImageView per found path, its background a scaled drawable of that file.
			for (int i = 0; i < imagePaths.length; i++) {
				ImageView imageView = new ImageView(PicViewActivity.this);
				imageView.setBackgroundDrawable(BitmapUtil
						.getScalDrawable(imagePaths[i]));
				imageView
						.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);

			}
			// 小圆点
			imagePointViews = new ImageView[imagePaths.length];

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the main thread: one 20x20 dot per image, the first focused to match the
			// pager's starting page 0.
			for (int j = 0; j < imagePointViews.length; j++) {

				// 加载小原点
				ImageView mImageView = new ImageView(PicViewActivity.this);
				mImageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				mImageView.setPadding(20, 0, 20, 0);
				imagePointViews[j] = mImageView;
				if (j == 0) {
					imagePointViews[j]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imagePointViews[j]
							.setBackgroundResource(R.drawable.page_indicator);
				}
				mPointGroup.addView(imagePointViews[j]); // 往Layout中添加点
			}

			// The adapter is attached last, so getCount runs only after imagePaths and imageViews
			// are filled.
			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
		}

	}

}
