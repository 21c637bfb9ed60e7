/*
 * Shows the users who liked one panorama, identified by the panoId intent extra, in one of two
 * modes chosen by the userLike extra. In user-like mode, a single post built by
 * NetApiHelper.love360List fills userTakenUsers, and follow icons stay hidden. In the other mode,
 * an AsyncTask loads panoUsers, pull-to-refresh replaces that list, and load-more appends pages
 * keyed by the last user's collectTime. LikeAdapter reads whichever list the mode selects, so each
 * list change is followed by notifyDataSetChanged. Tapping a head opens that user's homepage, and
 * tapping a follow icon runs one FollowTask per row to toggle the follow state on the server.
 */
package com.renralin.visiospace.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.web.beans.CommentUser;
import com.renralin.visiospace.ui.web.beans.User360LoveUser;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DetailLikeActivity extends BaseTitleActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Required extra; without it onCreate shows a toast and returns before any view or adapter is
	 * created.
	 */
	String panoId;
	TextView like_count_tv;
	XListView userList;
	LikeAdapter likeAdapter;

	public static final String BundleKeyPanoId = "panoId";
	public static final String BundleKeyUserLike = "userLike";
	public static final String BundleKeyLoveCount = "loveCount";

	/**
	 * Count string passed by the caller. While it is non-null, the label keeps this value and list
	 * loads do not overwrite it with the loaded size.
	 */
	String bundle_love_count;
	/**
	 * Selects which list LikeAdapter reads, and disables follow clicks when true.
	 */
	boolean isUserLike = false;
	/**
	 * Set while a refresh task runs, so a second pull or bind callback does not start an
	 * overlapping load.
	 */
	boolean refreshing = false;
	/**
	 * The tag is the user id set in getView, so a row whose user has a null id does nothing when
	 * tapped.
	 */
	private View.OnClickListener userHeadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String vId = (String) v.getTag();
			if (vId != null) {
				Intent i = new Intent();
				i.putExtra("homepage_user_id", vId);
				i.setClass(DetailLikeActivity.this, HomepageActivity.class);
				startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		panoId = getIntent().getStringExtra(BundleKeyPanoId);
		if (panoId == null) {
			Toast.makeText(this, R.string.detail_data_missing,
					Toast.LENGTH_LONG).show();
			return;
		}
		// The content view must exist before initLayout looks up the list view.
		setContentView(R.layout.detail_like_list_layout);
		initTitleBar(R.string.detail_view_like_list_title);
		initLayout();
		refreshing = false;
		isUserLike = getIntent().getBooleanExtra(BundleKeyUserLike, false);
		like_count_tv = (TextView) findViewById(R.id.detail_like_list_count_tv);
		if (isUserLike) {
			AjaxParams params = new AjaxParams();
			String url = NetApiHelper.love360List(params, panoId);
			FinalHttp ft = new FinalHttp();
			ft.post(url, params, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// Only a failure with a message shows the toast and closes the screen.
					if (strMsg != null) {
						Toast.makeText(DetailLikeActivity.this,
								R.string.net_operate_not_done, Toast.LENGTH_LONG)
								.show();
						finish();
					}
				}

				@Override
				public void onSuccess(String t) {
					userTakenUsers = NetApiHelper.parseLove360(t);
					// Builds the label from the parsed size, for example 3 users give "3" followed
					// by the postfix.
					if (bundle_love_count == null) {
						String text = new StringBuilder().append(
								userTakenUsers.size()).append(
								getString(R.string.detail_view_like_title_postfix))
								.toString();
						like_count_tv.setText(text);
					}
					likeAdapter.notifyDataSetChanged();
				}
			});
		} else {
			// The task's onPostExecute runs on the main thread after onCreate returns, so it
			// already sees the bundle_love_count read just below.
			refreshLikeList();
			bundle_love_count = getIntent().getStringExtra(BundleKeyLoveCount);
			// With no count passed, the label starts at zero until the refresh overwrites it with
			// the loaded size.
			String text = "0" + getString(R.string.detail_view_like_title_postfix);
			if (bundle_love_count != null) {
				text = new StringBuilder().append(bundle_love_count).append(
						getString(R.string.detail_view_like_title_postfix))
						.toString();
				try {
					// A count below 20 turns load-more off: "12" disables it, "25" leaves it on,
					// and a non-numeric string leaves it enabled.
					int i = Integer.parseInt(bundle_love_count);
					if (i < 20) {
						userList.setPullLoadEnable(false);
					}
				} catch (NumberFormatException e) {

				}
			}
			like_count_tv.setText(text);
		}

	}

	/**
	 * Null until the first successful load, and LikeAdapter reports zero rows in that state.
	 */
	List<CommentUser> panoUsers;

	void refreshLikeList() {
		if (!refreshing) {
			refreshing = true;
			new AsyncTask<Integer, Integer, List<CommentUser>>() {

				@Override
				protected List<CommentUser> doInBackground(Integer... params) {
					return NetApiHelper
							.doPanoLikeList(panoId);
				}

				@Override
				protected void onPostExecute(List<CommentUser> result) {
					refreshing = false;
					// Tells the list whether the refresh succeeded; a null result leaves the old
					// rows in place.
					userList.stopRefresh(result != null);
					if (result != null) {
						// Replaces the whole list, dropping any pages appended by load-more.
						panoUsers = result;
						likeAdapter.notifyDataSetChanged();
						if (bundle_love_count == null) {
							String text = new StringBuilder()
									.append(panoUsers.size())
									.append(getString(R.string.detail_view_like_title_postfix))
									.toString();
							like_count_tv.setText(text);
						}
					}
				}
			}.execute(0);
		}
	}

	void initLayout() {
		userList = (XListView) findViewById(R.id.detail_like_list);
		userList.setXListViewListener(this);
		// Load-more starts enabled; onCreate or MoreLoveTask may turn it off.
		userList.setPullLoadEnable(true);
		userList.setPullRefreshEnable(true);
		likeAdapter = new LikeAdapter(this);
		userList.setAdapter(likeAdapter);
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
		// likeAdapter is null when onCreate returned early without a panoId.
		if (likeAdapter != null) {
			likeAdapter.stopAdapter();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the follow icon is handled, and its tag is the row position set in getView.
		if (id == R.id.detail_like_item_fan) {
			int position = (Integer) v.getTag();
			if (!isUserLike) {
				AppConfig ac = AppConfig.getInstance();
				if (ac.hasWeiboAccountBinded()) {
					// The bounds check guards against a stale position. followMap keeps at most
					// one pending task per row, so repeated taps are ignored until that task
					// finishes.
					if (position >= 0 && position < panoUsers.size()) {
						FollowTask task = followMap.get(position);
						if (task == null) {
							task = new FollowTask();
							followMap.put(position, task);
							task.execute(position);
						}
					}
				} else {
					// Opens the dialog built in onCreateDialog for this id.
					showDialog(dlg_bind_weibo);
				}
			}
		}
	}

	/**
	 * Toggles the follow state of one panoUsers row in the background, then either refreshes the
	 * rows or shows a toast explaining why nothing changed.
	 */
	class FollowTask extends AsyncTask<Integer, Integer, Boolean> {
		boolean want_to_follow_yourself = false;
		int _position;

		@Override
		protected Boolean doInBackground(Integer... params) {
			int position = params[0];
			// Kept so onPostExecute can clear this row's followMap entry.
			_position = position;
			want_to_follow_yourself = false;
			if (!isUserLike) {
				CommentUser user = panoUsers.get(position);
				if (user != null) {
					if (user.userId != null) {
						AppConfig ac = AppConfig.getInstance();
						// Only an attempt to follow your own, not-yet-followed row is refused with
						// the self-follow toast. Your own row that is already followed goes on to
						// the server toggle.
						if (user.userId.equals(ac.getUserId())
								&& !user.isFollow()) {
							want_to_follow_yourself = true;
							return false;
						}
					} else {
						// A user with no id counts as a failure and gets the generic toast.
						return false;
					}
					// Sends the current follow flag with the id. On success, the local flag is
					// flipped and the cached file for this panorama's like-list URL is deleted.
					boolean ok = NetApiHelper.followUser(user.userId,
							user.isfollow);
					if (ok) {
						user.reverseFollowState();
						FileCache fc = FileCache.getInstance();
						String panoId = getIntent().getStringExtra(
								BundleKeyPanoId);
						fc.deleteCachedFile(NetApiHelper
								.doPanoLikeUrl(panoId));
					}
					return ok;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Removing the entry lets a later tap on the same row start a new task.
			followMap.remove(_position);
			if (result) {
				likeAdapter.notifyDataSetChanged();
			} else {
				if (want_to_follow_yourself) {
					Toast.makeText(DetailLikeActivity.this,
							R.string.can_not_follow_yourself, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(DetailLikeActivity.this,
							R.string.net_operate_not_done, Toast.LENGTH_LONG)
							.show();
				}
			}

		}

	}

	/**
	 * Pending FollowTasks keyed by row position.
	 */
	SparseArray<FollowTask> followMap = new SparseArray<FollowTask>();

	@Override
	public void onRefresh(XListView view) {
		refreshLikeList();
	}

	@Override
	public void onLoadMore(XListView view) {
		// Only one page request runs at a time; MoreLoveTask clears this field when it finishes.
		if (moreLoveTask == null) {
			moreLoveTask = new MoreLoveTask();
			// Passes the collectTime of the last loaded user. With an empty list this is null, so
			// the task returns null and load-more is switched off.
			moreLoveTask.execute(likeAdapter.getPanoUserLastTime());
		}
	}

	/**
	 * Dialog id handled by onCreateDialog.
	 */
	private final int dlg_bind_weibo = 100;
	/**
	 * Shared by the bind dialog and the Tencent authorize result, so either path reloads the list
	 * and sets the result code when binding completes.
	 */
	private IWeiboListener weiboListener = new IWeiboListener() {

		@Override
		public void onBindComplete() {
			refreshLikeList();
			setResult(DetailActivity.ResultCode_RefreshMainList);
		}
	};
	MoreLoveTask moreLoveTask = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == dlg_bind_weibo) {
			return AppConfig.createBindWeiboDlg(this, weiboListener);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TencentWeiboAction.onTencentAuthorizeResult(this, weiboListener,
				requestCode, resultCode, data);
	}

	/**
	 * Fetches the next page of likers after a given collect time and appends it to panoUsers.
	 */
	class MoreLoveTask extends AsyncTask<String, Integer, List<CommentUser>> {

		@Override
		protected List<CommentUser> doInBackground(String... params) {
			String last_time = params[0];
			if (last_time == null) {
				return null;
			}
			return NetApiHelper.doMorePanoLikeList(panoId,
					last_time);
		}

		@Override
		protected void onPostExecute(List<CommentUser> result) {
			// A null or empty page turns load-more off, and nothing in this class turns it back
			// on.
			if (result != null && result.size() > 0) {
				likeAdapter.appendPanoUserList(result);
				userList.stopLoadMore(true);
			} else {
				userList.setPullLoadEnable(false);
				userList.stopLoadMore(false);
			}
			moreLoveTask = null;
		}

	}

	/**
	 * Filled only in user-like mode, from the love360 response.
	 */
	List<User360LoveUser> userTakenUsers;

	/**
	 * Renders one row per user from the list chosen by isUserLike, using the default head drawable
	 * as a placeholder.
	 */
	class LikeAdapter extends PreviewListAdapter {

		public LikeAdapter(Context context) {
			super(context,R.drawable.user_default_head_image);
		}

		@Override
		public int getCount() {
			if (isUserLike) {
				return userTakenUsers != null ? userTakenUsers.size() : 0;
			}
			return panoUsers != null ? panoUsers.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			if (isUserLike) {
				// Assumes the list is loaded; the list asks only for positions below getCount,
				// which is zero while the list is null.
				return userTakenUsers.get(position);
			}
			return panoUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Reuses the recycled row, so every view state must be set below for each position.
			if (v == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				v = mInflater.inflate(R.layout.detail_like_list_item, null);
			}
			AppConfig ac = AppConfig.getInstance();
			if (isUserLike) {
				User360LoveUser user = (User360LoveUser) getItem(position);
				if (user != null) {
					ImageView image = (ImageView) v
							.findViewById(R.id.detail_like_item_image);
					image.setTag(user.userId);
					image.setOnClickListener(userHeadClick);

					TextView name = (TextView) v
							.findViewById(R.id.detail_like_item_name);

					ImageView fan = (ImageView) v
							.findViewById(R.id.detail_like_item_fan);
					// Follow actions are not offered in user-like mode.
					fan.setVisibility(View.GONE);

					if (TextUtils.isEmpty(user.userName)) {
						name.setText(getResources().getString(
								R.string.setting_default_name));
					} else {
						name.setText(user.userName);
					}
					String preview_url = NetApiHelper.getCommentUserHeadThumbImage(user.userThumbImage);
					updateMaskImageMap(position, image);
					setPreviewImage(position, image, preview_url, false);
				}
			} else {
				CommentUser user = (CommentUser) getItem(position);
				if (user != null) {
					ImageView image = (ImageView) v
							.findViewById(R.id.detail_like_item_image);
					image.setTag(user.userId);
					image.setOnClickListener(userHeadClick);
					TextView name = (TextView) v
							.findViewById(R.id.detail_like_item_name);
					ImageView fan = (ImageView) v
							.findViewById(R.id.detail_like_item_fan);
					// The row position is read back as the tag in onClick.
					fan.setTag(position);
					fan.setOnClickListener(DetailLikeActivity.this);

					// Your own row has no follow icon; other rows show remove or add depending on
					// the current follow state.
					if (user.userId != null
							&& user.userId.equals(ac.getUserId())) {
						fan.setVisibility(View.GONE);
					} else {
						fan.setVisibility(View.VISIBLE);
						if (user.isFollow()) {
							fan.setImageResource(R.drawable.fan_follow_remove);
						} else {
							fan.setImageResource(R.drawable.fan_follow_add);
						}
					}

					if (TextUtils.isEmpty(user.userName)) {
						name.setText(getResources().getString(
								R.string.setting_default_name));
					} else {
						name.setText(user.userName);
					}
					String preview_url = NetApiHelper.getCommentUserHeadThumbImage(user.userThumbImage);
					updateMaskImageMap(position, image);
					setPreviewImage(position, image, preview_url, false);
				}
			}
			return v;
		}

		/**
		 * The first page is adopted as the list itself; later pages are added to its end.
		 */
		public void appendPanoUserList(List<CommentUser> result) {
			if (panoUsers == null) {
				panoUsers = result;
			} else {
				panoUsers.addAll(result);
			}
			notifyDataSetChanged();
			if (panoUsers != null && bundle_love_count == null) {
				String text = new StringBuilder().append(panoUsers.size())
						.append(getString(R.string.detail_view_like_title_postfix))
						.toString();
				like_count_tv.setText(text);
			}
		}

		/**
		 * Returns the collectTime of the last loaded user, or null when the list is empty or its
		 * last entry is null. For example, with 20 users it reads index 19.
		 */
		public String getPanoUserLastTime() {
			String lastTime = null;
			if (panoUsers != null && panoUsers.size() > 0) {
				CommentUser lastUser = panoUsers.get(panoUsers.size() - 1);
				if (lastUser != null) {
					lastTime = lastUser.collectTime;
				}
			}
			return lastTime;
		}
	}
}
