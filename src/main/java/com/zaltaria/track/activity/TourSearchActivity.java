/*
 * Lists the provinces from a string array, sorted by the pinyin of their names, with a side index
 * bar beside the list. The bar is given the list and the handler. An UPDATE_VIEW_TIPS message
 * shows its text in a tip view and restarts a timer that posts HIDDEN_VIEW_TIPS, which hides the
 * tip 1.5 seconds after the last update. Tapping a row returns that entry's province id to the
 * caller and closes the screen.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.MainActivity;
import com.zaltaria.adapter.MyAdapter;
import com.zaltaria.utils.StringUtil;
import com.zaltaria.views.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 选择城界面
 */
public class TourSearchActivity extends Activity implements
		AdapterView.OnItemClickListener {
	public final static String TAG = "TourSearchActivity";
	public final static int UPDATE_VIEW_TIPS = 1;
	public final static int HIDDEN_VIEW_TIPS = 2;
	private ListView lvDistrict = null;
	private TextView scrollTipView;
	private SideBar indexBar;
	/**
	 * Only a fallback: initViews replaces it with the bar's width from the layout, which both
	 * message cases restore.
	 */
	private int sideBarWidth = 80;
	private Timer timer;
	private TimerTask task;
	/**
	 * 1500 ms, the time the tip stays visible after the last update.
	 */
	private long timeToDelay = 1000 + 500;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VIEW_TIPS:
				// Both cases do nothing until initViews has found the tip view.
				if (null != scrollTipView) {
					ViewGroup.LayoutParams layoutParams = indexBar
							.getLayoutParams();
					layoutParams.width = sideBarWidth;
					indexBar.setLayoutParams(layoutParams);
					String tips = msg.obj.toString();
					scrollTipView.setText(tips);
					scrollTipView.setVisibility(View.VISIBLE);
					// Cancelling the pending task and timer before rescheduling keeps only the
					// newest hide pending. Updates at 0 s and 1 s hide the tip at 2.5 s, not 1.5
					// s.
					if (null != task) {
						task.cancel();
					}
					if (null != timer) {
						timer.cancel();
					}
					
					task = new TimerTask() {

						@Override
						public void run() {
							// The TimerTask runs on the timer's thread, so it hides the tip by
							// posting back to this handler instead of touching the view.
							Message message = handler
									.obtainMessage(HIDDEN_VIEW_TIPS);
							handler.sendMessage(message);
						}
					};
					// A daemon timer, so a pending hide does not keep the process alive.
					timer = new Timer(true);
					timer.schedule(task, timeToDelay);
				}
				break;
			case HIDDEN_VIEW_TIPS:
				if (null != scrollTipView) {
					scrollTipView.setVisibility(View.INVISIBLE);
					ViewGroup.LayoutParams layoutParams = indexBar
							.getLayoutParams();
					layoutParams.width = sideBarWidth;
					indexBar.setLayoutParams(layoutParams);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toursearch);
		initViews();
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

	/***
	 * 界面初始化
	 */
	private void initViews() {
		String[] province = getResources().getStringArray(
				R.array.str_array_province);
		lvDistrict = (ListView) findViewById(R.id.myListView);
		MyAdapter adapter = new MyAdapter(this, InitListViewData(province));
		lvDistrict.setAdapter(adapter);
		lvDistrict.setOnItemClickListener(this);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		// Read before the handler is attached, so both message cases reset the bar to its layout
		// width.
		sideBarWidth = indexBar.getLayoutParams().width;
		indexBar.setListView(lvDistrict);
		indexBar.setHandler(handler);
		scrollTipView = (TextView)findViewById(R.id.tvScrollSectionShow);
		scrollTipView.setVisibility(View.INVISIBLE);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		

	}



	/***
	 * 将数据按拼音顺序排列
	 */

	private ArrayList<String> InitListViewData(String[] stringList) {
		ArrayList<String> mArray = new ArrayList<String>();
		for (int i = 0; i < stringList.length; i++) {
			mArray.add(stringList[i]);
		}
		// 按照拼音顺序，从小到大（从a到z字典的顺序）重新排序
		Collections.sort(mArray, new Comparator<String>() {

			@Override
			public int compare(String str1, String str2) {
				// 将中文转换成拼音
				String pyStr1 = StringUtil.cn2py(str1).toUpperCase();
				String pyStr2 = StringUtil.cn2py(str2).toUpperCase();
				// Sorts by the uppercased pinyin from StringUtil.cn2py. Names with equal pinyin
				// keep their array order because Collections.sort is stable.
				return pyStr1.compareTo(pyStr2);

			}
		});
		return mArray;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		String province = (String) parent.getItemAtPosition(position);
		Intent mIntent = new Intent();
		// Each array entry must hold a colon. The second colon-separated field, the text after the
		// first colon up to any second one, is sent back as "provinceId".
		mIntent.putExtra("provinceId", province.split(":")[1]);
		// REQUEST_TOURSEARCH is passed as the result code, so the caller matches on that value.
		setResult(MainActivity.REQUEST_TOURSEARCH, mIntent);
		finish();
	}
}
