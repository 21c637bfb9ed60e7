/*
 * Lists a scenic area's points, loaded in the background from ReadJsonUtil's config, and filters
 * them as the user types. The task fills mList with parsed beans and mListPointDis with copies
 * shown in the ListView; each text change rebuilds mListSearch from mList by name or pinyin
 * substring. Tapping a point attaches pathName and opens PicViewActivity when it has no full view,
 * otherwise FullViewActivity; when no "gaode" extra came in, TestActivity's shared player is
 * stopped first.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renralin.visiospace.R;
import com.zaltaria.adapter.PointAdapter;
import com.zaltaria.utils.ActivityManager;
import com.zaltaria.utils.ReadJsonUtil;
import com.evlato.bean.PointBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PointActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView lvPoint = null;
	private ImageView iv_return = null;

	private List<PointBean> mList = null;
	/**
	 * One list reused across searches: cleared, refilled by getNewData and shown in the list.
	 */
	private List<PointBean> mListSearch = new ArrayList<PointBean>();

	private EditText mEditText = null;

	/**
	 * Copies of every parsed point; the unfiltered list shown after loading.
	 */
	private List<PointBean> mListPointDis = new ArrayList<PointBean>();

	private MyAsyncTask mMyAsyncTask = null;

	/**
	 * Both come from the launching Intent; pathName is attached to a tapped point, and a null
	 * gaode means TestActivity's player is stopped before a point opens.
	 */
	private String pathName = null;
	private String gaode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_point);

		pathName =  getIntent().getStringExtra("pathName");
		gaode = getIntent().getStringExtra("gaode");
		ActivityManager.getInstance().pushActivity(this);

		initView();
		if (mMyAsyncTask != null
				&& mMyAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMyAsyncTask.cancel(true);
		}
		mMyAsyncTask = new MyAsyncTask();
		mMyAsyncTask.execute();

	}

	private void initView() {
		
		// The context is set before the task parses in the background.
		ReadJsonUtil.getInstance().setContext(this);
		lvPoint = (ListView) findViewById(R.id.lvPoints);
		lvPoint.setOnItemClickListener(this);

		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);

		mEditText = (EditText) findViewById(R.id.editText1);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// getNewData appends into this same list, so without clearing earlier matches
				// would stay.
				mListSearch.clear();
				if (mEditText.getText() != null) {
					// Input is trimmed and lowercased, e.g. " Ta " becomes "ta"; an empty input
					// matches every point because every string contains "".
					mListSearch = getNewData(mEditText.getText().toString()
							.trim().toLowerCase());
					lvPoint.setAdapter(new PointAdapter(PointActivity.this,
							mListSearch));
				} else {
					lvPoint.setAdapter(new PointAdapter(PointActivity.this,
							mListPointDis));
				}
			}
		});
	}

	/**
	 * Matches nothing until MyAsyncTask has set mList. Copies name, fullview, scene, pinyin, text,
	 * icons and media; pathName is added only on click.
	 */
	private List<PointBean> getNewData(String input_info) {

		// The null check makes an early search return an empty list instead of failing.
		for (int i = 0; mList != null && i < mList.size(); i++) {
			PointBean mPointBean = mList.get(i);
			if (mPointBean.getPoint_name().contains(input_info)
					|| mPointBean.getPoint_pinyin().contains(input_info)) {
				PointBean mPointBean2 = new PointBean();
				mPointBean2.setPoint_name(mPointBean.getPoint_name());
				mPointBean2.setPoint_fullview(mPointBean.getPoint_fullview());
				mPointBean2.setPoint_scene(mPointBean.getPoint_scene());
				mPointBean2.setPoint_pinyin(mPointBean.getPoint_pinyin());
				mPointBean2.setPoint_text(mPointBean.getPoint_text());
				mPointBean2.setPoint_icons(mList.get(i).getPoint_icons());
				mPointBean2.setPoint_media(mPointBean.getPoint_media());
				mListSearch.add(mPointBean2);
			}
		}

		return mListSearch;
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
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		PointBean mPointBean = (PointBean) parent.getItemAtPosition(position);
		// An empty point_fullview string selects the picture screen; any other value selects the
		// full view.
		if (mPointBean.getPoint_fullview().equals("")) {
			
			Intent mIntent = new Intent(PointActivity.this,
					PicViewActivity.class);
			mPointBean.setPathName(pathName);
			mIntent.putExtra("PointBean", mPointBean);
			if(gaode == null){
				// TestActivity's static player is rewound and stopped so it does not keep playing
				// over the opened screen.
				if(TestActivity.mMediaPlayer.isPlaying()){
					TestActivity.mMediaPlayer.seekTo(0);
					TestActivity.mMediaPlayer.stop();
				}
			}
			startActivity(mIntent);

		} else {
			Intent mIntent = new Intent(PointActivity.this,
					FullViewActivity.class);
			mPointBean.setPathName(pathName);
			mIntent.putExtra("PointBean", mPointBean);
			if(gaode == null){
				if(TestActivity.mMediaPlayer.isPlaying()){
					TestActivity.mMediaPlayer.seekTo(0);
					TestActivity.mMediaPlayer.stop();
				}
			}
			startActivity(mIntent);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class MyAsyncTask extends AsyncTask<Void, Integer, List<PointBean>> {

		@Override
		protected List<PointBean> doInBackground(Void... params) {

			// Cleared first so running the task again does not add duplicates to the shown list.
			mListPointDis.clear();
			// mList is assigned on the background thread and later read by getNewData on the main
			// thread.
			mList = ReadJsonUtil.getInstance().ParsePoint(
					ReadJsonUtil.configInfo);

			for (int i = 0; i < mList.size(); i++) {
				PointBean mPointDistanceBean = new PointBean();
				mPointDistanceBean.setPoint_name(mList.get(i).getPoint_name());
				mPointDistanceBean.setPoint_fullview(mList.get(i)
						.getPoint_fullview());
				mPointDistanceBean.setPoint_pinyin(mList.get(i)
						.getPoint_pinyin());
				mPointDistanceBean
						.setPoint_scene(mList.get(i).getPoint_scene());
				mPointDistanceBean.setPoint_text(mList.get(i).getPoint_text());
				mPointDistanceBean.setPoint_media(mList.get(i)
						.getPoint_media());
				mPointDistanceBean.setPoint_icons(mList.get(i)
						.getPoint_icons());
				mListPointDis.add(mPointDistanceBean);
			}


			// onPostExecute binds this list to the ListView on the main thread.
			return mListPointDis;
		}

		@Override
		protected void onPostExecute(List<PointBean> result) {
			super.onPostExecute(result);

			lvPoint.setAdapter(new PointAdapter(PointActivity.this, result));
		}

	}

	/**
	 * Orders by pointDistance read as an integer: 1 only when lhs is larger, otherwise -1, also
	 * for equal or unparsable values; e.g. "12" vs "5" gives 1, "5" vs "12" gives -1.
	 */
	private class ComparatorByString implements Comparator<PointBean> {

		@Override
		public int compare(PointBean lhs, PointBean rhs) {
			try {
				int m1 = Integer.parseInt(lhs.getPointDistance());
				int m2 = Integer.parseInt(rhs.getPointDistance());

				if (m1 > m2)
					return 1;
			} catch (NumberFormatException e) {
			}
			return -1;
		}

	}

}
