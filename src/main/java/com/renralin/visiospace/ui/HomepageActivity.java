/*
 * Shows one user's home page: a header with avatar, gender, name, signature and background, above
 * a timeline showing one of three lists that three header buttons switch between. onCreate takes
 * the user id from the intent and then calls initLayout, which fills the header from local
 * AppConfig for the signed-in user or from a background fetch for anyone else. refreshList starts
 * a HomePageTask for the chosen list. Each task first clears the shared mBeans and sets
 * list_onloading, then hands its result to onListDone only if it was not cancelled and its list is
 * still showingListState. HomePageAdapter reads mBeans to draw item rows or placeholder rows.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.common.CommonUtil;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.timeline.MaskImageView;
import com.renralin.visiospace.ui.timeline.TimelineView;
import com.renralin.visiospace.ui.web.beans.HomePageBean;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.web.beans.User360User;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.zaltaria.beans.TourPanoBean;
import com.zaltaria.track.activity.CityListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HomepageActivity extends BaseTitleActivity implements
		OnClickListener {

	/**
	 * Intent extra holding the visited user's id; without it onCreate shows a toast and finishes
	 * before any layout is built.
	 */
	public static final String BundleKey_UserId = "homepage_user_id";

	/**
	 * List ids, passed to refreshList and stored in each task's execute_state so callbacks can be
	 * matched against showingListState.
	 */
	static final int ShowingList_SelfShoot = 0;
	static final int ShowingList_Love360 = 1;
	static final int ShowingList_Love720 = 2;

	/**
	 * Set by refreshList after it starts a task; onClick compares against it to skip reloading,
	 * and task callbacks compare against it to drop results for a list no longer shown.
	 */
	private int showingListState = ShowingList_Love720;

	TimelineView timeline;
	HomePageAdapter timeline_adapter;
	TextView homepage_emptyview;
	View header_view;

	String visitUserId = null;

	/**
	 * True from a task's execute until its list arrives or fails; while true getCount returns the
	 * real size (0 after the reset) instead of placeholder rows.
	 */
	boolean list_onloading = false;
	/**
	 * Header button currently highlighted; onClick clears it before highlighting the clicked one.
	 */
	View selectView;

	/**
	 * One task field per list, so refreshList can cancel only the previous load of the same list.
	 */
	HomePageTask takeListTask;
	HomePageTask like360ListTask;
	HomePageTask like720ListTask;

	/**
	 * Applied only to the signed-in user's own signature, with a 3-character allowance for the
	 * "..." suffix.
	 */
	final int max_sign_show_length = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homepage_layout);

		visitUserId = getIntent().getStringExtra(BundleKey_UserId);

		if (visitUserId == null) {
			Toast.makeText(this, R.string.detail_data_missing,
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			initTitleBar(R.string.homepage_title);
			initLayout();

			refreshList(ShowingList_Love720);
		}
	}

	void initLayout() {
		this.timeline = (TimelineView) this.findViewById(R.id.homepage_timeline);

		header_view = LayoutInflater.from(this).inflate(
				R.layout.homepage_list_header, null);

		this.homepage_emptyview = (TextView) header_view
				.findViewById(R.id.homepage_empty_view);

		AppConfig ac = AppConfig.getInstance();

		VisionImageView userBg = (VisionImageView) header_view
				.findViewById(R.id.homepage_top_image);

		userBg.setMustFitHeight(true);
		final ImageView icon = (ImageView) header_view
				.findViewById(R.id.homepage_icon);

		final ImageView gender = (ImageView) header_view
				.findViewById(R.id.homepage_gender);

		final TextView name = (TextView) header_view
				.findViewById(R.id.homepage_name);

		final TextView sign = (TextView) header_view
				.findViewById(R.id.homepage_sign);

		// The signed-in user's own page is filled synchronously from AppConfig; any other user is
		// fetched on a background thread.
		if (this.visitUserId.equals(ac.getUserId())) {
			String head_file = ac.getUserHeadFilepath(this);
			Bitmap d = BitmapFactory.decodeFile(head_file);
			if (d != null) {
				icon.setImageBitmap(d);
			} else {
				icon.setImageResource(R.drawable.user_default_head_image);
			}

			if (ac.getUserGender() == 1) {
				gender.setImageResource(R.drawable.male_icon);
			} else {
				gender.setImageResource(R.drawable.female_icon);
			}
			
			name.setText(ac.getUserName(this));

			String sign_str = ac.getUserSign(this);
			
			sign_str = AppConfig.fixUserSign(sign_str, this);

			// Text up to 83 characters is kept whole; 84 characters becomes the first 80 plus
			// "...", so truncation never makes the text longer than 83.
			if (sign_str != null && sign_str.length() > this.max_sign_show_length + 3) {
				sign_str = sign_str.substring(0, this.max_sign_show_length) + "...";
			}

			sign.setText(sign_str);

			int index = ac.getUserBgIndex();

			int resId = ac.getUserBgIdByIndex(index);

			// A resource id of 0 means no drawable for that index, so the layout's default
			// background stays.
			if (resId != 0) {
				userBg.setImageResource(resId);
			}

		} else {
			// On a null result the activity shows a toast and finishes, so a profile that fails to
			// load never leaves a half-filled page.
			new AsyncTask<String, Integer, User360User>() {

				@Override
				protected User360User doInBackground(String... params) {
					String vId = params[0];

					return NetApiHelper.viewUserInfo(vId);
				}

				@Override
				protected void onPostExecute(User360User user) {
					if (user != null) {
						
						if(user.isMale()){
							gender.setImageResource(R.drawable.male_icon);
						}else{
							gender.setImageResource(R.drawable.female_icon);
						}
						
						name.setText(user.userName);
						String sign_str = AppConfig.fixUserSign(user.userDescription, HomepageActivity.this);
						sign.setText(sign_str);
						
						try{
							// backgroundPano arrives as a string; a non-numeric value is caught
							// and leaves the default background.
							Integer index = Integer.parseInt(user.backgroundPano);
							int resId = ac.getUserBgIdByIndex(index);

							if (resId != 0) {
								userBg.setImageResource(resId);
							}
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
						
						String thumbImg = user.userThumbImage;

						// Loads the avatar through FileCache with the URL's expiry time and the
						// preview width limit; an empty URL yields null, which falls back to the
						// default head image.
						new AsyncTask<Integer, Integer, Bitmap>() {
							
							@Override
							protected Bitmap doInBackground(Integer... params) {
								Bitmap bitmap;
								
								String head_url = NetApiHelper.userThumbHeadImageUrl(thumbImg);

								if (head_url.length() < 1) {
									bitmap = null;
								} else {
									FileCache cache = FileCache.getInstance();
									AppConfig ac = AppConfig.getInstance();
									bitmap = cache.loadWebImage(head_url,
											ac.getExpired_time(head_url), -1,
											ac.getPreviewWidthLimit());
								}

								return bitmap;
							}
							
							@Override
							protected void onPostExecute(Bitmap b) {
								if (b != null) {
									icon.setImageBitmap(b);
								} else {
									icon.setImageResource(R.drawable.user_default_head_image);
								}
							}
						}.execute(0);
						
					} else {
						Toast.makeText(HomepageActivity.this, R.string.net_operate_not_done , Toast.LENGTH_LONG).show();
						HomepageActivity.this.finish();
					}
				}

			}.execute(this.visitUserId);
		}

		ImageView taken = (ImageView) header_view
				.findViewById(R.id.homepage_taken);
		ImageView likeimage = (ImageView) header_view
				.findViewById(R.id.homepage_like_image);
		ImageView likepano = (ImageView) header_view
				.findViewById(R.id.homepage_like_pano);

		taken.setOnClickListener(this);
		likeimage.setOnClickListener(this);
		likepano.setOnClickListener(this);

		// The self-shot button starts highlighted even though onCreate first loads the liked-720
		// list.
		taken.setSelected(true);
		selectView = taken;

		this.timeline.addHeaderView(header_view);

		this.timeline_adapter = new HomePageAdapter(this);
		this.timeline.setAdapter(this.timeline_adapter);
	}

	/**
	 * Cancels the earlier task for the same list, then starts a new one and records the state.
	 * onClick relies on that state to skip reloading the list already shown, and a task for
	 * another list leaves the timeline alone when it ends.
	 */
	void refreshList(int state) {
		if (state == ShowingList_SelfShoot) {

			if (takeListTask != null) {
				takeListTask.cancelTask();
			}

			takeListTask = new HomePageTask();
			takeListTask.execute(state);
		} else if (state == ShowingList_Love360) {

			if (like360ListTask != null) {
				like360ListTask.cancelTask();
			}

			like360ListTask = new HomePageTask();
			like360ListTask.execute(state);
		} else if (state == ShowingList_Love720) {

			if (like720ListTask != null) {
				like720ListTask.cancelTask();
			}

			like720ListTask = new HomePageTask();
			like720ListTask.execute(state);
		}

		showingListState = state;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Any click first clears the old highlight; clicking the list already shown only
		// re-highlights it without a reload.
		if (selectView != null) {
			selectView.setSelected(false);
		}

		if (id == R.id.homepage_taken) {
			v.setSelected(true);
			this.selectView = v;
			if (showingListState != ShowingList_SelfShoot) {
				refreshList(ShowingList_SelfShoot);
			}
		}

		else if (id == R.id.homepage_like_image) {
			v.setSelected(true);
			this.selectView = v;
			if (showingListState != ShowingList_Love360) {
				refreshList(ShowingList_Love360);
			}
		} else if (id == R.id.homepage_like_pano) {
			v.setSelected(true);
			this.selectView = v;
			if (showingListState != ShowingList_Love720) {
				refreshList(ShowingList_Love720);
			}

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

	/**
	 * The adapter is stopped when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.timeline_adapter != null) {
			this.timeline_adapter.stopAdapter();
		}
	}

	/**
	 * Shared by the adapter and every task: null while a list loads, then the list given to
	 * onListDone, holding PanoBean items (liked-720) or HomePageBean items (other lists).
	 */
	List mBeans;

	class HomePageAdapter extends PreviewListAdapter {

		/**
		 * Reads the row position from the tag getView sets on the image. A PanoBean opens
		 * DetailActivity with its JSON. A HomePageBean shows the cached file of its pano image in
		 * a 360 viewer.
		 */
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();

				Object item = getItem(position);

				if (item instanceof PanoBean) {
					PanoBean bean = (PanoBean) item;

					Intent i = new Intent();

					i.setClass(HomepageActivity.this, DetailActivity.class);

					i.putExtra("pano_json_string",
							bean.origin_json);

					HomepageActivity.this.startActivity(i);

				} else if (item instanceof HomePageBean) {
					HomePageBean bean = (HomePageBean) item;

					String preview_url = NetApiHelper
							.userPanoUrl(bean.panoImg);

					FileCache cache = FileCache.getInstance();
					String file = cache.getCacheFileValue(preview_url);

					float angle = 360;

					CommonUtil.showPicture360(HomepageActivity.this, file,
							angle, false, true);
				}

			}
		};

		public HomePageAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public int getCount() {
			// When loading has finished with an empty list, the count is fake_empty_size so
			// placeholder rows appear; while loading, the count is 0 and nothing is drawn.
			int size = mBeans == null ? 0 : mBeans.size();
			if (list_onloading == false && size == 0) {
				size = HomePageAdapter.fake_empty_size;
			}
			return size;
		}

		boolean showEmptyList() {
			int size = mBeans == null ? 0 : mBeans.size();
			return size == 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null on placeholder rows, so every instanceof check on the result fails for
			// them.
			return showEmptyList() ? null : mBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns month label, day and name. publishTime is split on "-": the second part gives
		 * the month, and the third part up to its first space gives the day. A null or short time
		 * keeps "01" for both.
		 */
		String[] getTimeMonthNameAndDay(int position) {
			Object item = getItem(position);

			String[] ss = null;

			if (item instanceof PanoBean) {
				PanoBean bean = (PanoBean) item;

				String monthStr = "01";
				String dayStr = "01";

				if (bean.publishTime != null) {
					String[] splits = bean.publishTime.split("-");
					if (splits.length > 2) {
						monthStr = splits[1];
						dayStr = splits[2].split(" ")[0];
					}
				}

				ss = new String[3];
				String postfix = mContext
						.getString(R.string.timeline_item_month_postfix_text);
				ss[0] = monthStr + postfix;
				ss[1] = dayStr;
				ss[2] = bean.province + bean.title;

			} else if (item instanceof HomePageBean) {
				HomePageBean bean = (HomePageBean) item;
				String monthStr = "01";
				String dayStr = "01";
				if (bean.publishTime != null) {
					String[] splits = bean.publishTime.split("-");
					if (splits.length > 2) {
						monthStr = splits[1];
						dayStr = splits[2].split(" ")[0];
					}
				}

				ss = new String[3];
				String postfix = mContext
						.getString(R.string.timeline_item_month_postfix_text);
				ss[0] = monthStr + postfix;
				ss[1] = dayStr;
				// Items of the other lists have no name line.
				ss[2] = null;
			}

			return ss;
		}

		/**
		 * Returns comment, play and love counts plus the preview image URL, or null for items of
		 * neither type.
		 */
		String[] getCommentPlayCountPreviewUrl(int position) {
			Object item = getItem(position);

			String[] ss = null;

			if (item instanceof PanoBean) {
				PanoBean bean = (PanoBean) item;
				ss = new String[4];

				ss[0] = bean.commentCount;
				ss[1] = bean.audioPlayCount;
				ss[2] = bean.loveCount;

				String preview_url = NetApiHelper
						.getPanoPreviewImageUrl(bean.publishPanoId);

				ss[3] = preview_url;

			} else if (item instanceof HomePageBean) {
				HomePageBean bean = (HomePageBean) item;
				ss = new String[4];
				ss[0] = bean.commentCount;
				ss[1] = bean.audioPlayCount;
				ss[2] = bean.loveCount;

				String preview_url = NetApiHelper.userPanoUrl(bean.panoImg);

				ss[3] = preview_url;
			}
			return ss;
		}

		/**
		 * Number of placeholder rows shown for an empty list; only the first shows the empty
		 * image.
		 */
		static final int fake_empty_size = 3;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;

			// New row views are inflated once and their child views cached in a ViewHolder stored
			// as the tag; recycled views reuse it.
			if (convertView == null) {

				mViewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.timeline_item, null);

				mViewHolder.emptyView = (ImageView) convertView
						.findViewById(R.id.timeline_item_empty_view);
				mViewHolder.content = convertView
						.findViewById(R.id.timeline_item_content);
				mViewHolder.month_text = (TextView) convertView
						.findViewById(R.id.timeline_item_month_text);
				mViewHolder.day_text = (TextView) convertView
						.findViewById(R.id.timeline_item_day_text);
				mViewHolder.btnDownloadTour = (Button) convertView
						.findViewById(R.id.btnDownloadTour);
				mViewHolder.name_text = (TextView) convertView
						.findViewById(R.id.timeline_item_name_text);
				mViewHolder.image = (MaskImageView) convertView
						.findViewById(R.id.timeline_item_imageview);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Month text is always hidden, even though it is filled below.
			mViewHolder.month_text.setVisibility(View.GONE);

			// Placeholder row: content hidden, and only position 0 shows the empty-list image.
			if (showEmptyList()) {
				mViewHolder.content.setVisibility(View.GONE);
				mViewHolder.day_text.setVisibility(View.INVISIBLE);

				if (position == 0) {
					mViewHolder.emptyView.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.emptyView.setVisibility(View.GONE);
				}

			} else {
				mViewHolder.day_text.setVisibility(View.VISIBLE);
				mViewHolder.emptyView.setVisibility(View.GONE);
				mViewHolder.content.setVisibility(View.VISIBLE);

				String[] values = getTimeMonthNameAndDay(position);

				if (values != null) {
					mViewHolder.month_text.setText(values[0]);
					mViewHolder.day_text.setText(values[1]);
					mViewHolder.name_text.setText(values[2]);
				}

				// 取本地图片进行占位显示
				BitmapCache dc = BitmapCache.getInstance();
				Bitmap d = dc.loadResourceBitmap(mContext,
						R.drawable.loading_image);

				if (d != null) {
					mViewHolder.image.setImageBitmap(d);

				}

				// The position tag is what the shared click listener uses to find the item.
				if (click != null) {
					mViewHolder.image.setTag(position);
					mViewHolder.image.setOnClickListener(click);
				}

				Object item = getItem(position);

				// Only PanoBean rows get the download listener; other rows clear it so a recycled
				// view does not keep a listener for an earlier item.
				if (item instanceof PanoBean) {

					mViewHolder.image.setMustFitHeight(true);
					mViewHolder.btnDownloadTour.setTag(item);
					mViewHolder.setOnClick();

				} else {

					mViewHolder.image.setMustFitHeight(false);
					mViewHolder.btnDownloadTour.setOnClickListener(null);
				}

				String[] commentPlayPreview = getCommentPlayCountPreviewUrl(position);

				updateMaskImageMap(position, mViewHolder.image);

				if (commentPlayPreview != null) {
					mViewHolder.image.setComment_count(commentPlayPreview[0]);
					mViewHolder.image.setPlay_count(commentPlayPreview[1]);
					mViewHolder.image.setLove_count(commentPlayPreview[2]);

					String preview_url = commentPlayPreview[3];

					setPreviewImage(position, mViewHolder.image, preview_url,
							true);
				}
			}

			// Overwrites the day set above with the 1-based row number, e.g. position 0 shows "1".
			mViewHolder.day_text.setText("" + (position + 1));

			return convertView;

		}
		
		class ViewHolder{
			ImageView emptyView;
			View content;
			TextView month_text;
			TextView day_text;
			Button btnDownloadTour;
			TextView name_text;
			MaskImageView image;
			
			/**
			 * The listener reads the PanoBean from the button's tag; only a non-empty downloadUrl
			 * builds a TourPanoBean and opens CityListActivity with it.
			 */
			private void setOnClick(){
				btnDownloadTour.setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								PanoBean mPanoBean = (PanoBean) v.getTag();

								if (!TextUtils.isEmpty(mPanoBean.downloadUrl)) {
									TourPanoBean mTourPanoBean = new TourPanoBean();
									mTourPanoBean.setTitle(mPanoBean.title);
									mTourPanoBean
											.setDescription(mPanoBean.description);
									mTourPanoBean
											.setPublishPanoId(mPanoBean.publishPanoId);
									mTourPanoBean
											.setDownloadUrl(mPanoBean.downloadUrl);
									mTourPanoBean
											.setConfigUrl(mPanoBean.configUrl);
									Intent mIntent = new Intent(mContext,
											CityListActivity.class);
									Bundle mBundle = new Bundle();
									mBundle.putSerializable("TourPanoBean",
											mTourPanoBean);
									mIntent.putExtras(mBundle);
									mContext.startActivity(mIntent);
								}
							}
						});
				
			}
		}

	}

	/**
	 * One load of one list. It is the FinalHttp callback for the self-shot and liked-360 lists and
	 * holds the AsyncTask used for the liked-720 list.
	 */
	class HomePageTask extends AjaxCallBack<String> {

		/**
		 * Assigned at the end of execute, once the request or task has been started.
		 */
		int execute_state;
		boolean cancel = false;

		AsyncTask<Integer, Integer, List<PanoBean>> task;

		public void execute(int state) {
			// Resets the shared state first, so the adapter shows zero rows and the empty view is
			// visible while loading.
			homepage_emptyview.setVisibility(View.VISIBLE);
			mBeans = null;
			list_onloading = true;
			timeline_adapter.notifyDataSetChanged();

			AjaxParams params = new AjaxParams();

			FinalHttp ft = new FinalHttp();

			if (state == ShowingList_SelfShoot) {

				String url = NetApiHelper.homepageTakenList(params,
						visitUserId);

				ft.post(url, params, this);

			} else if (state == ShowingList_Love360) {

				String url = NetApiHelper
						.homepageLike360List(params, visitUserId);

				ft.post(url, params, this);

			} else if (state == ShowingList_Love720) {

				task = new AsyncTask<Integer, Integer, List<PanoBean>>() {
					@Override
					protected List<PanoBean> doInBackground(Integer... params) {
						return NetApiHelper
								.homepageLike720List(visitUserId);
					}

					@Override
					protected void onPostExecute(List<PanoBean> result) {
						// A task cancelled after finishing its background work, or whose list
						// is no longer the one shown, must not replace the list.
						if (cancel == false && execute_state == showingListState) {
							onListDone(result);
						}
					}

				}.execute(0);
			} else {
				return;
			}

			execute_state = state;
		}

		/**
		 * Only the liked-720 AsyncTask is really cancelled. HTTP posts keep running, and the
		 * cancel flag makes their callbacks ignore the result or failure.
		 */
		private void cancelTask() {
			cancel = true;
			if (task != null) {
				task.cancel(true);
			}
		}

		@Override
		public void onSuccess(String t) {
			// Only the self-shot and liked-360 lists come through here, and both are parsed as
			// HomePageBean lists.
			if (cancel == false && execute_state == showingListState) {
				if (execute_state == ShowingList_SelfShoot) {

					List<HomePageBean> list = NetApiHelper
							.parseHomePageBeans(t);

					onListDone(list);

				} else if (execute_state == ShowingList_Love360) {
					List<HomePageBean> list = NetApiHelper
							.parseHomePageBeans(t);

					onListDone(list);

				}
			}
		}

		
		// Removes PanoBeans without an id and later duplicates of the same id
		private void fixRepeatBeanList(List list){
			if(list != null){
				int i = 0;
				while(i < list.size()){
					Object item = list.get(i);
					
					if(item instanceof PanoBean){
						PanoBean bean = (PanoBean) item;
						
						if(bean.publishPanoId != null){
							
							// After a removal j is not advanced, because the next item has shifted
							// into index j.
							int j = i+1;
							while(j < list.size()){
								boolean removed = false;
								Object item2 = list.get(j);
								if(item2 instanceof PanoBean){
									PanoBean bean2 = (PanoBean) item2;
									
									if(bean2.publishPanoId != null && bean.publishPanoId.equals(bean2.publishPanoId)){
										list.remove(item2);
										removed = true;
									}
								}
								if(!removed){
									j++;
								}
							}
							// Example with ids a, null, a, b: the second a is removed, the null
							// one is removed at i=1 without advancing, leaving a, b.
							i++;
							
						}else{
							list.remove(item);
						}
						
					}else{
						i++;
					}
				}
			}
		}
		
		/**
		 * Clears loading, stores and deduplicates the list in place, then redraws and hides the
		 * empty view; callers check cancel and showingListState before calling.
		 */
		public void onListDone(List list) {
			list_onloading = false;
			mBeans = list;
			fixRepeatBeanList(mBeans);
			
			timeline_adapter.notifyDataSetChanged();
			homepage_emptyview.setVisibility(View.GONE);
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			// Only a failure of the list shown clears the loading state and shows the toast.
			if (cancel == false && execute_state == showingListState) {
				list_onloading = false;
				timeline_adapter.notifyDataSetChanged();
				homepage_emptyview.setVisibility(View.GONE);
				
				Toast.makeText(HomepageActivity.this, R.string.net_operate_not_done, Toast.LENGTH_LONG).show() ;
			}
		}

	}
}
