/*
 * Shows the detail page of one scenic spot. A background task parses the map and point data, finds
 * the spot's images on disk and builds one ImageView per image. When it finishes, it fills the
 * pager, the indicator dots and the text fields. While the activity is started, a single-thread
 * scheduler advances the pager every three seconds: it bumps currentItem and posts to a
 * main-thread handler. Page selections write currentItem back, so manual swipes and auto-advance
 * share one position. The back arrow finishes the activity, and the two point-list controls open
 * PointActivity with the same path and media extras.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.zaltaria.utils.ActivityManager;
import com.zaltaria.utils.BitmapUtil;
import com.zaltaria.utils.FileUtils;
import com.zaltaria.utils.MyConstants;
import com.zaltaria.utils.ReadJsonUtil;
import com.evlato.bean.MapBean;
import com.evlato.bean.PointBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.core.AsyncTask;

public class SpotActivity extends Activity implements View.OnClickListener {

	private ImageView iv_return = null;
	private RelativeLayout rlAllPoint = null;
	private ImageView iveat = null;
	private ImageView ivlive = null;
	private ImageView ivshop = null;
	private TextView tvintro = null;
	private TextView tvticket = null;
	private WebView webView = null;
	private TextView tvSize = null;
	private TextView tvSpotTop = null;
	private Button btnPointList = null;
	private MapBean mMapBean;
	private LinkedList<PointBean> pointList;
	private MyAsyncTask mTrackTask = null;
	private ViewPager viewPager = null;
	private List<ImageView> imageViews = null;
	/**
	 * Paths of the spot's image files. Its length drives the pager count, the number of image
	 * views and the number of dots, and the background task fills it before the adapter is set.
	 */
	private String[] imagePaths = null;
	/**
	 * Index of the page to show next. The scroll thread and onPageSelected write it under the
	 * viewPager lock, and the handler reads it on the main thread.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	private ViewGroup mPointGroup = null;
	private ImageView[] imagePointViews = null;
	/**
	 * Created on the main thread, so its messages run there. ScrollTask posts an empty message,
	 * and this handler applies currentItem to the pager, because the pager may only be touched
	 * from the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	private String pathName = null;
	private String passMedia = null;
	private String intro;
	private String ticket;
	private String size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot);
		// Both extras are forwarded to PointActivity, with passMedia sent under the key "gaode".
		pathName = getIntent().getStringExtra("pathName");
		passMedia = getIntent().getStringExtra("passMedia");
		// Only launches without the media extra register this activity with ActivityManager.
		if (passMedia == null) {
			ActivityManager.getInstance().pushActivity(this);
		}
		// Must run before the task starts, because it gives ReadJsonUtil its context and captures
		// the format templates the task fills later.
		initViews();
		if (mTrackTask != null
				&& mTrackTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTrackTask.cancel(true);
		}
		mTrackTask = new MyAsyncTask();
		mTrackTask.execute();
	}

	private void initViews() {
		ReadJsonUtil.getInstance().setContext(this);

		viewPager = (ViewPager) findViewById(R.id.vp);
		mPointGroup = (ViewGroup) findViewById(R.id.viewGroup);
		btnPointList = (Button) findViewById(R.id.btnPointList);
		btnPointList.setOnClickListener(this);
		tvSpotTop = (TextView) findViewById(R.id.tvSpotTop);
		tvintro = (TextView) findViewById(R.id.tvintro);
		// The layout's text is kept as a String.format template: onPostExecute fills it with the
		// map name, and likewise fills ticket with the price and size with the point count.
		intro = tvintro.getText().toString();
		tvticket = (TextView) findViewById(R.id.tvticket);
		ticket = tvticket.getText().toString();
		webView = (WebView) findViewById(R.id.webView);
		tvSize = (TextView) findViewById(R.id.tvSize);
		size = tvSize.getText().toString();
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);
		rlAllPoint = (RelativeLayout) findViewById(R.id.rlAllPoint);
		rlAllPoint.setOnClickListener(this);
		iveat = (ImageView) findViewById(R.id.iveat);
		iveat.setOnClickListener(this);
		ivlive = (ImageView) findViewById(R.id.ivlive);
		ivlive.setOnClickListener(this);
		ivshop = (ImageView) findViewById(R.id.ivshop);
		ivshop.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		// A fresh executor is made on each start because onStop shuts the previous one down, and a
		// shut-down executor accepts no new tasks. The first tick comes after 1 second, then one
		// every 3 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == iv_return.getId()) {
			finish();
		} else if (id == rlAllPoint.getId()) {
			Intent mIntent = new Intent(SpotActivity.this, PointActivity.class);
			mIntent.putExtra("pathName", pathName);
			mIntent.putExtra("gaode", passMedia);
			startActivity(mIntent);
		} else if (id != iveat.getId() && id != ivlive.getId()
				&& id != ivshop.getId() && id == btnPointList.getId()) {
			Intent mIntent = new Intent(SpotActivity.this, PointActivity.class);
			mIntent.putExtra("pathName", pathName);
			mIntent.putExtra("gaode", passMedia);
			startActivity(mIntent);
		}
	}

	/**
	 * Pages come straight from imageViews. instantiateItem adds the prebuilt view and returns it
	 * as its key, so isViewFromObject is an identity test. destroyItem only detaches the view,
	 * which stays in the list for reuse.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Matches imageViews.size(), since both are built from the same path list.
			return imagePaths.length;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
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
	 * Loads the spot data off the UI thread and hands the MapBean to onPostExecute, which attaches
	 * the dots and adapter and sets the texts.
	 */
	class MyAsyncTask extends AsyncTask<Void, Integer, MapBean> {
		private BitmapUtil bitmapUtil = new BitmapUtil();

		@Override
		protected MapBean doInBackground(Void... params) {
			// Both parses read the shared config text, so ReadJsonUtil needs the context set in
			// initViews first.
			mMapBean = ReadJsonUtil.getInstance().ParseMap(
					ReadJsonUtil.configInfo);
			pointList = ReadJsonUtil.getInstance().ParsePoint(
					ReadJsonUtil.configInfo);
			// Drops the first 12 characters of map_spot and uses the rest as the name pattern
			// searched for under the spot's view_icons folder.
			String info = mMapBean.getMap_spot()
					.substring(12, mMapBean.getMap_spot().length());
			List<String> mList = FileUtils.searchFile(MyConstants.RES
					+ pathName + "/view_icons/", info);
			// Copied into an array so the adapter's count and indexes line up with imageViews
			// below. An empty search result gives zero pages and zero dots.
			imagePaths = new String[mList.size()];
			for (int i = 0; i < mList.size(); i++) {
				imagePaths[i] = mList.get(i);
			}
			imageViews = new ArrayList<ImageView>();
			for (int i = 0; i < imagePaths.length; i++) {
				ImageView imageView = new ImageView(SpotActivity.this);
				imageView.setBackgroundDrawable(BitmapUtil
						.getScalDrawable(imagePaths[i]));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);
			}
			// Only sized here; the dot views are created in onPostExecute.
			imagePointViews = new ImageView[imagePaths.length];
			return mMapBean;
		}

		@Override
		protected void onPostExecute(MapBean mapBean) {
			super.onPostExecute(mapBean);
			// Creates one 20 by 20 pixel dot per image. With 3 images, the first dot is focused
			// and the other two are plain, matching the pager's starting page 0.
			for (int j = 0; j < imagePointViews.length; j++) {
				ImageView mImageView = new ImageView(SpotActivity.this);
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
				mPointGroup.addView(imagePointViews[j]);
			}
			viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			tvintro.setText(String.format(intro, mapBean.map_name));
			tvSpotTop.setText(mapBean.map_name);
			// map_text is a path appended to the spot folder under MyConstants.RES and loaded as a
			// local file.
			webView.loadUrl("file://" + MyConstants.RES + pathName
					+ mapBean.map_text);
			tvticket.setText(String.format(ticket, mapBean.map_price));
			// The point count comes from the list parsed alongside the map.
			tvSize.setText(String.format(size, pointList.size()));
		}
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Uses the same lock as onPageSelected, so an auto-advance and a manual swipe cannot
			// interleave their writes of currentItem.
			synchronized (viewPager) {
				// Skipped until the images are loaded, so that no exception ends the scheduled task.
				if (imageViews == null || imageViews.isEmpty()) {
					return;
				}
				// Wraps to the first page: with 4 images, 3 becomes 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	// 当ViewPager中页面的状态发生改变时调用
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		// 此方法是在状态改变的时候调用，其中arg0这个参数有三种状态（0，1，2）。
		// arg0 ==1的时辰默示正在滑动，arg0==2的时辰默示滑动完毕了，arg0==0的时辰默示什么都没做。
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		// 当页面在滑动的时候会调用此方法，在滑动被停止之前，此方法回一直被调用。其中三个参数的含义分别为：
		// arg0 :当前页面，及你点击滑动的页面
		// arg1:当前页面偏移的百分比
		// arg2:当前页面偏移的像素位置
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int arg0) {
			// Each pass re-marks the selected dot as focused and clears any other, so after the
			// loop only index arg0 is focused.
			for (int i = 0; i < imagePointViews.length; i++) {
				imagePointViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imagePointViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
			// Lets auto-advance continue from the swiped page: selecting page 2 of 4 makes the
			// next tick show page 3.
			synchronized (viewPager) {
				currentItem = arg0;
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume, so the analytics agent sees each visible session of
		// this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.gc();
	}

}
