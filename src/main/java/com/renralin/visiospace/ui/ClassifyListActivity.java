/*
 * Shows a pull-to-refresh list of panorama items, taken either from the hot list or from one
 * classification, as the intent extras choose. onCreate checks the extras, builds the list, shows
 * a loading dialog and calls loadItemList. The hot list loads on an AsyncTask and a classification
 * loads through a FinalHttp post. Both paths sort by love count, hand the result to the adapter
 * and end in dismissOncreateLoadingDlg. The load_state field is shared by every path and keeps
 * loads from overlapping. Tapping a preview image opens DetailActivity with that item's raw JSON.
 */
package com.renralin.visiospace.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.NetApiHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClassifyListActivity extends BaseTitleActivity {

	/**
	 * Intent extra keys read in onCreate; when the hot-list flag is true the classification id is
	 * never read.
	 */
	public static final String BundleParam_ClassifyName = "classify_name";
	public static final String BundleParam_ClassifyId = "classify_id";
	public static final String BundleParam_ShowHotList = "show_hot_list";

	/**
	 * Request code used when the adapter's click listener starts DetailActivity.
	 */
	public static final int RequestCode_Refresh = 10001;

	private String classify_id;
	private String classify_name;

	/**
	 * Dialog id that onCreateDialog turns into the loading dialog.
	 */
	private static final int Dlg_Loading = 1000;

	private boolean show_hot_list = false;

	XListView mainList;
	ClassifyListAdapter mainAdapter;

	private static final int loadState_None = 0;
	private static final int loadState_Loading = 1;
	private static final int loadState_Success = 2;
	private static final int loadState_Failed = 3;

	/**
	 * Loading blocks any new load, Success blocks all but forced ones, and None or Failed let the
	 * next call load again.
	 */
	private int load_state = loadState_None;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show_hot_list = getIntent().getBooleanExtra(BundleParam_ShowHotList,
				false);
		if (!show_hot_list) {
			classify_id = getIntent()
					.getStringExtra(BundleParam_ClassifyId);
		}
		// In classification mode a missing id ends the activity before any layout is set, so
		// mainList and mainAdapter stay null.
		if (show_hot_list== false && classify_id == null) {
			Toast.makeText(this, R.string.detail_data_missing,
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			classify_name = getIntent().getStringExtra(
					BundleParam_ClassifyName);
			setContentView(R.layout.classify_list_layout);
			initLayout();
			// The dialog is shown first because each finished load, success or failure, calls
			// dismissDialog on it.
			showDialog(Dlg_Loading);
			loadItemList(false);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == Dlg_Loading) {
			// A message-only AlertDialog that serves as a loading indicator.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			dialog = alertDialog;
			alertDialog.setMessage(getString(R.string.loading));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void initLayout() {
		initTitleBar(classify_name);
		mainList = (XListView) findViewById(R.id.main_list);
		// Only pull-down is enabled; it forces a reload, so data that loaded once can still be
		// refreshed.
		mainList.setPullLoadEnable(false);
		mainList.setPullRefreshEnable(true);
		mainList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(XListView view) {
				loadItemList(true);
			}

			@Override
			public void onLoadMore(XListView view) {
			}
		});
		mainAdapter = new ClassifyListAdapter(this);
		mainList.setAdapter(mainAdapter);
	}

	void dismissOncreateLoadingDlg() {
		dismissDialog(Dlg_Loading);
		// Every load ends here, so this also ends a pull-down refresh.
		mainList.stopRefresh(load_state == loadState_Success);
	}

	// Loads the list unless a load is running or already succeeded (and no refresh is forced);
	// items are sorted by love count, highest first.
	void loadItemList(final boolean forceRefresh) {
		// For example, with load_state Success and forceRefresh false nothing happens; with
		// Failed, or Success plus forceRefresh, a new load starts.
		if (load_state != loadState_Loading
				&& (forceRefresh || load_state != loadState_Success)) {
			// Set before the request starts so that a pull-down during the load is ignored.
			load_state = loadState_Loading;
			if (show_hot_list) {
				new AsyncTask<Integer, Integer, List<PanoBean>>() {
					@Override
					protected List<PanoBean> doInBackground(Integer... params) {
						// Runs off the main thread and uses the current user id; a null list from
						// the helper means the fetch failed.
						AppConfig ac = AppConfig.getInstance();
						String userId = ac.getUserId();
						List<PanoBean> hot_list = NetApiHelper
								.doHotlistOp(userId);
						if (hot_list != null) {
							Collections.sort(hot_list,
									new Comparator<PanoBean>() {
										@Override
										public int compare(PanoBean lhs,
												PanoBean rhs) {
											// A missing count sorts as 0, and so does an
											// unparsable one. If lhs parses and rhs throws, cnt0
											// keeps its value and cnt1 stays 0. For "12" against
											// "5" it returns 5 - 12 = -7, so lhs sorts first and
											// the highest count leads.
											int cnt0 = 0, cnt1 = 0;
											try {
												if (lhs.loveCount != null) {
													cnt0 = Integer
															.parseInt(lhs.loveCount);
												}
												if (rhs.loveCount != null) {
													cnt1 = Integer
															.parseInt(rhs.loveCount);
												}
											} catch (NumberFormatException e) {
											}
											return cnt1 - cnt0;
										}
									});
						}
						return hot_list;
					}

					@Override
					protected void onPostExecute(List<PanoBean> result) {
						// onPostExecute runs on the main thread, so the adapter and load_state are
						// changed there.
						if (result != null) {
							load_state = loadState_Success;
							mainAdapter.setList(result);
							mainAdapter.notifyDataSetChanged();
						} else {
							load_state = loadState_Failed;
							Toast.makeText(ClassifyListActivity.this,
									R.string.net_operate_not_done,
									Toast.LENGTH_LONG).show();
						}
						dismissOncreateLoadingDlg();
					}

				}.execute(0);

			}else {
				// featureClassifyList fills params and returns the URL that the post goes to.
				AjaxParams params = new AjaxParams();
				String url = NetApiHelper.featureClassifyList(params,classify_id);

				FinalHttp ft = new FinalHttp();
				ft.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(final String t) {
						Log.v("View", t);
						// A null parse result is treated like a network failure: state Failed and
						// an error toast.
						List<PanoBean> classify_list = NetApiHelper
								.parsePanoBeanList(t);
						if (classify_list != null) {
							Collections.sort(classify_list,
									new Comparator<PanoBean>() {
										public int compare(PanoBean lhs,
												PanoBean rhs) {
											// Same love-count ordering as the hot list: highest
											// first, with missing or bad counts read as 0.
											int cnt0 = 0, cnt1 = 0;
											try {
												if (lhs.loveCount != null) {
													cnt0 = Integer
															.parseInt(lhs.loveCount);
												}
												if (rhs.loveCount != null) {
													cnt1 = Integer
															.parseInt(rhs.loveCount);
												}
											} catch (NumberFormatException e) {
											}
											return cnt1 - cnt0;
										};
									});
							mainAdapter.setList(classify_list);
							mainAdapter.notifyDataSetChanged();
							load_state = loadState_Success;
						} else {
							load_state = loadState_Failed;
							Toast.makeText(ClassifyListActivity.this,
									R.string.net_operate_not_done,
									Toast.LENGTH_LONG).show();
						}
						dismissOncreateLoadingDlg();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// A transport failure leaves the current list as it was; only the state,
						// toast and dialog change.
						load_state = loadState_Failed;
						Toast.makeText(ClassifyListActivity.this,
								R.string.net_operate_not_done,
								Toast.LENGTH_LONG).show();
						dismissOncreateLoadingDlg();
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is null when onCreate finished early for a missing id.
		if (mainAdapter != null) {
			mainAdapter.stopAdapter();
		}
	}

	/**
	 * Binds each PanoBean to a row with a name, a love count and a preview image; the row position
	 * goes in the image's tag so the shared click listener can find the item.
	 */
	public class ClassifyListAdapter extends PreviewListAdapter {
		List<PanoBean> classify_list;
		private LayoutInflater inflater;

		public ClassifyListAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Only swaps the list reference; callers must call notifyDataSetChanged themselves.
		 */
		public void setList(List<PanoBean> list) {
			this.classify_list = list;
		}

		@Override
		public int getCount() {
			// Zero rows until the first successful load.
			return classify_list == null ? 0 : classify_list.size();
		}

		@Override
		public Object getItem(int position) {
			return classify_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * One listener shared by every row; it reads the position from the tag set in getView and
		 * sends the item's JSON string to DetailActivity.
		 */
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				PanoBean pano = (PanoBean) getItem(position);
				Intent i = new Intent();
				i.setClass(ClassifyListActivity.this, DetailActivity.class);
				i.putExtra("pano_json_string",
						pano.origin_json);
				startActivityForResult(i, RequestCode_Refresh);
			}
		};

		class ViewHolder {
			TextView name;
			TextView number;
			VisionImageView image;

			private void setOnClick() {
				image.setOnClickListener(click);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			PanoBean hot_item = (PanoBean) getItem(position);
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the view's tag is used again.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.main_hot_list_item,
						null);
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.main_hot_item_name);
				mViewHolder.number = (TextView) convertView
						.findViewById(R.id.main_hot_item_number);
				mViewHolder.image = (VisionImageView) convertView
						.findViewById(R.id.main_hot_item_image);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Shown as province, two spaces, then title.
			mViewHolder.name.setText(hot_item.province + "  " + hot_item.title);
			mViewHolder.number.setText(hot_item.loveCount);
			String preview_url = NetApiHelper
					.getPanoPreviewImageUrl(hot_item.publishPanoId);

			mViewHolder.image.setMustFitHeight(true);
			// Reset on every bind because a recycled view may have last shown a different
			// position.
			mViewHolder.image.setTag(position);
			mViewHolder.setOnClick();
			this.updateMaskImageMap(position, mViewHolder.image);
			setPreviewImage(position, mViewHolder.image, preview_url, true);

			return convertView;
		}
	}
}
