/*
 * Searches for PanoBean items by keyword, lists them, and opens a detail screen when a preview
 * image is tapped. The keyboard's search action and the search button both call performSearch,
 * which records the keyword, cancels any running SearchTask and starts a new one. The task fetches
 * results off the main thread. Unless it is flagged as cancelled, it then stores them in
 * result_list, which SearchAdapter reads for its count, items and rows. When the detail screen
 * returns the refresh result code, the last keyword is searched again.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchActivity extends BaseTitleActivity implements
		View.OnClickListener {
	public static final int Request_Detail = 1000;

	EditText search_text;
	ListView search_result_list;
	ImageView search_bt;
	TextView emptyView;
	
	/**
	 * The adapter is an inner class that reads the activity's result_list, so it shows no rows
	 * until a task has stored results.
	 */
	SearchAdapter result_adapter = new SearchAdapter(this);
	List<PanoBean> result_list;
	SearchTask curTask;
	/**
	 * onActivityResult reuses this value to repeat the last non-empty search.
	 */
	private String preSearchWord;//记忆每次搜索的关键字
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		initTitleBar(R.string.search_title);
		search_text = (EditText) findViewById(R.id.search_edittext);
	    
		//处理软键盘回车事件
		search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,
			    KeyEvent event) {
			boolean handled = false;
			// Only the search action is consumed; returning false for any other action leaves it
			// to the editor's default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    performSearch(v.getText().toString());
			    
			    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
			    handled=true;
			}
			return handled;
		    }
		});
		 
		search_result_list = (ListView) findViewById(R.id.search_result_list);
		search_result_list.setAdapter(result_adapter);
		emptyView=(TextView) findViewById(R.id.empty_view);
		// Cleared so the empty list shows no message before the first search; performSearch sets
		// the searching text and onPostExecute clears it again.
		emptyView.setText(null);
		search_bt = (ImageView) findViewById(R.id.search_search_bt);
		search_bt.setOnClickListener(this);

		search_result_list.setEmptyView(emptyView);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.title_back_bt){
			onBackPressed();
		}else if (id == R.id.search_search_bt) {
			String searchKey = search_text.getText().toString();
			performSearch(searchKey);
		}
	}

	/**
	 * 实现搜索功能
	 * @param searchKey-关键字
	 */
	private void performSearch(String searchKey) {
		// For a null or empty keyword, only the toast is shown; the previous keyword, task and
		// results stay as they were.
		if (searchKey != null&&searchKey.length()>0) {
			preSearchWord=searchKey;
			MobclickAgent.onEvent(SearchActivity.this, "search", searchKey);
			emptyView.setText(getString(R.string.searching));
			if (curTask != null) {
				// onPostExecute checks this flag before writing result_list, so a replaced task
				// never overwrites the newer search's results.
				curTask.cancel = true;
				curTask.cancel(true);
			}
			curTask = new SearchTask();
			curTask.execute(searchKey);
		}else{
			Toast.makeText(SearchActivity.this, R.string.search_keyword_empty, Toast.LENGTH_LONG).show();
		}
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
		if (result_adapter != null) {
			result_adapter.stopAdapter();
		}
	}

	/**
	 * Runs one keyword search: params[0] is the keyword, and the current user id from AppConfig is
	 * sent along with it.
	 */
	class SearchTask extends AsyncTask<String, Integer, List<PanoBean>> {
		boolean cancel;

		@Override
		protected List<PanoBean> doInBackground(String... params) {
			AppConfig appconf = AppConfig.getInstance();
			String userId = appconf.getUserId();
			return NetApiHelper.doSearchlistOp(params[0],
					userId);
		}

		@Override
		protected void onPostExecute(List<PanoBean> result) {
			if (!cancel) {
				result_list = result;

				emptyView.setText(null);
				// A null or empty result still replaces result_list, so the previous rows
				// disappear and the no-result toast is shown.
				if (result_list == null || result_list.size() <= 0) {
					Toast.makeText(SearchActivity.this, R.string.search_no_result, Toast.LENGTH_LONG).show();
				}
				result_adapter.notifyDataSetChanged();
			}
		}

	}

	class SearchAdapter extends PreviewListAdapter {
		public SearchAdapter(Context ctx) {
			super(ctx, 0);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which lets the empty view show before any search
			// has finished.
			return result_list == null ? 0 : result_list.size();
		}

		@Override
		public Object getItem(int position) {
			return result_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated without a parent and then reused through convertView, so every
				// field below is set again on each bind.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.main_hot_list_item, null);
			}

			PanoBean bean = (PanoBean) getItem(position);

			TextView tv = (TextView) convertView
					.findViewById(R.id.main_hot_item_name);
			tv.setText(bean.province + "  " + bean.title);
			tv = (TextView) convertView.findViewById(R.id.main_hot_item_number);
			tv.setText(bean.loveCount);

			String url = NetApiHelper.getPanoPreviewImageUrl(bean.publishPanoId);
			ImageView previewImageView = (ImageView) convertView
					.findViewById(R.id.main_hot_item_image);

			updateMaskImageMap(position, previewImageView);
			setPreviewImage(position, previewImageView, url, true);
			// goDetailClick reads this position tag to find the bean, so it must be reset on every
			// bind because views are recycled.
			previewImageView.setTag(position);
			previewImageView.setOnClickListener(goDetailClick);
			return convertView;
		}

	}

	View.OnClickListener goDetailClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position=(Integer) v.getTag();
			goDetail(position);
		}
	};
	
	void goDetail(int pos){
		PanoBean bean=result_list.get(pos);
		if(bean!=null){
			Intent intent=new Intent();
			intent.setClass(SearchActivity.this, DetailActivity.class);
			// The detail screen receives the bean's original JSON string rather than the bean
			// object.
			intent.putExtra("pano_json_string", bean.origin_json);
			startActivityForResult(intent, Request_Detail);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==Request_Detail){
			// Only this result code repeats the last search; any other result leaves the current
			// list unchanged.
			if(resultCode==DetailActivity.ResultCode_RefreshMainList)
				performSearch(preSearchWord);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
