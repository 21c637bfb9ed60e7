package com.renralin.visiospace.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.common.CommonUtil;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.media.AudioPlayer;
import com.renralin.visiospace.ui.web.beans.User360Bean;
import com.renralin.visiospace.ui.web.beans.User360CommentBean;
import com.renralin.visiospace.ui.web.beans.User360LoveUser;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.renralin.visiospace.ui.webcache.NetHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends BaseTitleActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, RecordModule.IRecordListener,
		AudioPlayer.AudioPlayerListener {
	public static final String tag = "UserDetailActivity";
	public final static String BundlePanoStringKey = "pano_json_string";
	/**
	 * Both sentinels lie outside the 0-based range of comment positions, so they never collide
	 * with a real row. MIN_VALUE means nothing is selected, and -1 means the header's official
	 * clip.
	 */
	public final static int NoneAudioPlayingIndex = Integer.MIN_VALUE;
	public final static int OfficalAudioPlayingIndex = -1;
	public final static int PlayState_None = 0;
	public final static int PlayState_Preparing = 1;
	public final static int PlayState_Playing = 2;
	public final static int PlayState_Paused = 3;

	User360Bean mBean; // current bean
	TextView comment_text; // comments below preview
	TextView comments_title; // top title of comments
	TextView play_text; // play count below preview
	TextView love_text; // love count below preview
	ListView comments_list; // listview
	private DetailAdapter mCommentsAdapter; // adapter with list data, used to be set to listView
	View list_header_view; // Preview view, or the header view of listView
	ImageView offical_audio_image; // play image of the offical audio clip
	public File record_tmp_file; // tmp file for record
	ImageView record_comment; // button to record comment
	ImageView record_volumn_image;
	ImageView title_right_bt; // title bar right button
	AudioPlayer mPlayer; // audio player
	int mSelectedAudioPlayState = PlayState_None; // audio play state
	/**
	 * Holds a position in mCommentsAdapter.list, or one of the two sentinel values above.
	 */
	int mAudioCommentPlayingIndex = NoneAudioPlayingIndex; // current playing audio's index
	DownloadPlayAudio downloadAudioTask; // async download and play audio
	boolean stop_moving = false;// a flag to indicate whether preview image should continue to move
	CommentTask mCommentTask = null; // current task loading the comments

	/**
	 * common listener for head image
	 */
	private View.OnClickListener userHeadClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the user id set in initLayout, genLikeView and getView. Views with a
			// null tag open nothing.
			String vId = (String) v.getTag();
			if (vId != null) {
				Intent i = new Intent();
				i.putExtra("homepage_user_id", vId);
				i.setClass(UserDetailActivity.this, HomepageActivity.class);
				startActivity(i);
			}
		}
	};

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra, a JSON parse error or a null result from parseJson all end in the same
		// toast and finish. Everything after this check assumes mBean is non-null.
		String bean_json = getIntent().getStringExtra(BundlePanoStringKey);
		if (bean_json == null) {
			Toast.makeText(this, R.string.detail_data_missing, Toast.LENGTH_LONG).show();
			finish();
		} else {
			try {
				JSONObject json = new JSONObject(bean_json);
				mBean = User360Bean.parseJson(json);
			} catch (JSONException e) {
			}
			if (mBean == null) {
				Toast.makeText(this, R.string.detail_data_missing, Toast.LENGTH_LONG).show();
				finish();
			} else {
				// The player is created and its listeners are set before initLayout, because
				// header clicks can reach audioBtClick as soon as the views exist.
				mPlayer = new AudioPlayer(this, this);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnPreparedListener(this);
				mPlayer.setOnErrorListener(this);
				mSelectedAudioPlayState = PlayState_None;
				mAudioCommentPlayingIndex = NoneAudioPlayingIndex;
				setContentView(R.layout.detail_layout);
				stop_moving = false;
				initLayout();
			}
		}
	}

	/**
	 * initialize main layout views
	 */
	void initLayout() {
		initTitleBar(mBean.user.userName + getString(R.string.user_taken_image_title_postfix));
		record_comment = (ImageView) findViewById(R.id.detail_record_comment_text);
		record_volumn_image = (ImageView) findViewById(R.id.detail_record_volume_status_image);
		// The instance is not stored here. It reports results back through this activity as its
		// IRecordListener.
		new RecordModule(this, record_comment, record_volumn_image, this);
		comments_list = (ListView) findViewById(R.id.detail_comments_list);
		list_header_view = LayoutInflater.from(this).inflate(R.layout.user_detail_list_header, null);
		love_text = (TextView) list_header_view.findViewById(R.id.detail_love_text);
		love_text.setText(mBean.loveCount);
		if (isEnjoyingPano()) {
			love_text.setBackgroundResource(R.drawable.feed_like_enjoy);
		} else {
			love_text.setBackgroundResource(R.drawable.feed_like);
		}
		love_text.setOnClickListener(this);
		System.gc();
		// 360 preview image
		final VisionImageView preview = (VisionImageView) list_header_view.findViewById(R.id.detail_main_top_view);
		MovingPreview run = new MovingPreview(preview);
		preview.post(run); // begin to continuously move the preview image
		String preview_url = NetApiHelper.userPanoUrl(mBean.panoImg);
		// according to url, get local path
		final FileCache cache = FileCache.getInstance();
		// Lookup order is memory, then file cache, then network. The memory cache is keyed by the
		// local file path, not by the URL.
		String local_file = cache.getCacheFileValue(preview_url); // get local cached file name from cache
		BitmapCache drawable_cache = BitmapCache.getInstance();
		Bitmap d = drawable_cache.getCacheBitmap(local_file);
		if (d != null) { // cache exists
			preview.setImageBitmap(d); // set drawable for ImageView
		} else {
			// not in memory, try the file cache and then the server
			AppConfig ac = AppConfig.getInstance();
			long expire_time = ac.getExpired_time(preview_url);
			Bitmap b = cache.getBitmap(preview_url, expire_time, -1, ac.getPreviewWidthLimit());
			if (b != null) { // bitmap is already in file cache, set it to image view
				// A bitmap decoded from the file cache is also put into the memory cache under the
				// same file key.
				drawable_cache.cacheBitmap(local_file, b); // save it to bitmap cache
				preview.setImageBitmap(b); // set it to image view
			} else {
				// have to download it from web
				AsyncTask<String, String, Bitmap> task = new AsyncTask<String, String, Bitmap>() {

					@Override
					protected Bitmap doInBackground(String... url) { // url[0] is the picture
						AppConfig ac = AppConfig.getInstance();
						long expire_time = ac.getExpired_time(url[0]);
						return cache.loadWebImage(url[0], expire_time, -1, ac.getPreviewWidthLimit());
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						preview.setImageBitmap(result);
					}
				};
				task.execute(preview_url);
			}
		}
		preview.setOnClickListener(this);
		final ImageView head_image = (ImageView) list_header_view.findViewById(R.id.detail_thumb_image);
		head_image.setTag(mBean.userId);
		head_image.setOnClickListener(userHeadClick);
		final String url = NetApiHelper.userThumbHeadImageUrl(mBean.user.userThumbImage);
		AsyncTask<String, Integer, Bitmap> task = new AsyncTask<String, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				FileCache fc = FileCache.getInstance(); // get cache value, and local file path
				String file = fc.getCacheFileValue(url);
				BitmapCache dc = BitmapCache.getInstance(); // try memory first
				Bitmap d = dc.getCacheBitmap(file);
				if (d == null) {
					AppConfig ac = AppConfig.getInstance();
					d = fc.loadWebImage(url, ac.getExpired_time(url), -1, ac.getPreviewWidthLimit());
				}
				return d;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					head_image.setImageBitmap(result);
				}
			}
		};
		task.execute(url);
		TextView user_text = (TextView) list_header_view.findViewById(R.id.detail_user_name);
		user_text.setText(mBean.user.userName);
		comment_text = (TextView) list_header_view.findViewById(R.id.detail_comment_text);
		comment_text.setText(mBean.commentCount);
		play_text = (TextView) list_header_view.findViewById(R.id.detail_play_text);
		play_text.setText(mBean.audioPlayCount);
		TextView offical_audio_text = (TextView) list_header_view.findViewById(R.id.detail_audio_play_text);
		offical_audio_text.setText(mBean.audioLength + getString(R.string.detail_audio_length_postfix));
		offical_audio_text.setOnClickListener(this);

		LinearLayout offical_audio_layout = (LinearLayout) list_header_view.findViewById(R.id.detail_audio_play_layout);
		offical_audio_layout.setOnClickListener(this);
		offical_audio_image = (ImageView) list_header_view.findViewById(R.id.detail_audio_play_image);
		offical_audio_image.setOnClickListener(this);
		comments_title = (TextView) list_header_view.findViewById(R.id.detail_view_comments_title);
		comments_title.setText(mBean.commentCount + getString(R.string.detail_view_comments_title_postfix));
		refreshLoveList();
		ImageView show_love_people = (ImageView) list_header_view.findViewById(R.id.detail_show_more_love_person_bt);
		show_love_people.setOnClickListener(this);

		// On older Android releases addHeaderView throws IllegalStateException once an adapter is
		// set, so the header has to be added before setAdapter below.
		comments_list.addHeaderView(list_header_view);
		mCommentsAdapter = new DetailAdapter(this);
		comments_list.setAdapter(mCommentsAdapter);
	}

	private void refreshLoveList() {
		AjaxParams params = new AjaxParams();
		String url = NetApiHelper.love360List(params, mBean.publishPanoId);
		FinalHttp ft = new FinalHttp();
		ft.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A toast is shown only when the failure carries a message.
				if (strMsg != null) {
					Toast.makeText(UserDetailActivity.this, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onSuccess(String t) {
				List<User360LoveUser> love_users = NetApiHelper.parseLove360(t);
				if (love_users != null) {
					LinearLayout likeLayout = (LinearLayout) list_header_view.findViewById(R.id.detail_love_people_layout);
					likeLayout.removeAllViews();
					likeLayout.setGravity(Gravity.CENTER_VERTICAL);
					int N = love_users.size();
					for (int i = 0; i < N; i++) {
						View v = genLikeView(love_users.get(i));
						likeLayout.addView(v);
					}
				}
			}
		});
	}

	private View genLikeView(User360LoveUser user) {
		final FrameLayout layout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.detail_like_image, null);
		String preview_url = NetApiHelper.getCommentUserHeadThumbImage(user.userThumbImage);
		AsyncTask<String, Integer, Bitmap> task = new AsyncTask<String, Integer, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				// according to the url to get local cache file name
				FileCache fc = FileCache.getInstance(); // get cache value, and local file path
				String file = fc.getCacheFileValue(url);

				BitmapCache dc = BitmapCache.getInstance(); // try memory first
				Bitmap d = dc.getCacheBitmap(file);
				if (d == null) {
					AppConfig ac = AppConfig.getInstance();
					d = fc.loadWebImage(url, ac.getExpired_time(url), -1, ac.getPreviewWidthLimit());
				}
				return d;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				BitmapDrawable bd = new BitmapDrawable(result);
				layout.setBackgroundDrawable(bd);
			}

		};
		task.execute(preview_url);

		// getDimension returns pixels as a float, and the cast truncates it, so 40.5 becomes 40.
		int width = (int) getResources().getDimension(R.dimen.detail_like_image_layout_width);
		int height = (int) getResources().getDimension(R.dimen.detail_like_image_layout_height);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		int margin = (int) getResources().getDimension(R.dimen.detail_like_image_layout_margin);
		param.leftMargin = margin;
		param.rightMargin = margin;
		param.gravity = Gravity.CENTER_VERTICAL;
		layout.setLayoutParams(param);
		layout.setTag(user.userId);
		layout.setOnClickListener(userHeadClick);
		return layout;
	}

	/**
	 * @return whether the current user is enjoy the pano
	 */
	private boolean isEnjoyingPano() {
		// A missing (null) flag or "0" means not enjoying. Any other value counts as enjoying.
		return !(mBean.isenjoy == null || mBean.isenjoy.equals("0"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_right_bt) {
			// nothing to do
		} else if (id == R.id.detail_audio_play_text || id == R.id.detail_audio_play_image || id == R.id.detail_audio_play_layout) {
			audioBtClick(null, OfficalAudioPlayingIndex);
		} else if (id == R.id.detail_show_more_love_person_bt) {
			Intent i = new Intent();
			i.setClass(this, DetailLikeActivity.class);
			i.putExtra("panoId", mBean.publishPanoId);
			i.putExtra("userLike", true);
			startActivity(i);
		} else if (id == R.id.detail_main_top_view) {
			String preview_url = NetApiHelper.userPanoUrl(mBean.panoImg);
			final FileCache cache = FileCache.getInstance();
			String file = cache.getCacheFileValue(preview_url);
			final float angle = 360;
			CommonUtil.showPicture360(this, file, angle, false, true);

		} else if (id == R.id.detail_love_text) {
			AjaxParams params = new AjaxParams();
			String url = NetApiHelper.like360Pano(params, mBean.publishPanoId, mBean.isenjoy);
			FinalHttp ft = new FinalHttp();
			ft.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String newLoveCount) {
					boolean isenjoy_old = isEnjoyingPano();
					boolean isenjoy_new = isenjoy_old;
					if (newLoveCount != null) {
						try {
							String s = new JSONObject(newLoveCount).optString("loveCount");
							if (s != null) {
								isenjoy_new = !isenjoy_old;
								mBean.loveCount = s;
								s = isenjoy_new ? "1" : "0";
								mBean.isenjoy = s;
							}
						} catch (JSONException e) {
						}
						// now update images
						love_text.setText(mBean.loveCount);
						if (isenjoy_new) {
							love_text.setBackgroundResource(R.drawable.feed_like_enjoy);
						} else {
							love_text.setBackgroundResource(R.drawable.feed_like);
						}
						mBean.isenjoy = isenjoy_new ? "1" : "0";
						refreshLoveList();
					} else {
						Toast.makeText(UserDetailActivity.this, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (strMsg != null) {
						Toast.makeText(UserDetailActivity.this, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * Process play audio button which has been clicked, including changing UI and resource
	 * 
	 * @param bean
	 *            the bean which represents the clicked item
	 * @param index
	 *            the index of the clicked item
	 */
	private void audioBtClick(final User360CommentBean bean, final int index) {
		Log.v(tag, "audioBtClick index=" + index + ",state=" + mSelectedAudioPlayState);
		// A click on the item already selected toggles between Playing and Paused. Repeated clicks
		// while Preparing are ignored. A click on a different item, or on the same item in state
		// None, restarts from Preparing.
		if (mAudioCommentPlayingIndex == index) { // same
			if (mSelectedAudioPlayState == PlayState_Playing) { // previous is playing, pause it
				mPlayer.pause(); // pause the player
				audioCommentStateChangedSetView(index, PlayState_Paused);
				return;
			} else if (mSelectedAudioPlayState == PlayState_Paused) { // previous is paused, continue play
				mPlayer.continuePlay();
				audioCommentStateChangedSetView(index, PlayState_Playing);
				return;
			} else if (mSelectedAudioPlayState == PlayState_Preparing) {
				return; // don't deal with it
			}
		}
		// The row shows Preparing before goPlayAudio runs. goPlayAudio starts a download for the
		// official audio or a non-null comment not marked isSelfUserBean, and plays the recording
		// of a self comment at once.
		audioCommentStateChangedSetView(index, PlayState_Preparing); // start preparing the clicked item
		goPlayAudio(bean, index);
	}

	/**
	 * playing audio logic, including downloading the audio file, caching it
	 * 
	 * @param bean
	 *            the comment bean to play, unused for the offical audio
	 * @param index
	 *            the index
	 */
	private void goPlayAudio(User360CommentBean bean, int index) {
		String uri = null;
		if (index == OfficalAudioPlayingIndex) { // playing official audio
			FinalHttp ft = new FinalHttp();
			AjaxParams params = new AjaxParams();
			String url = NetApiHelper.play360AudioPost(params, mBean.publishPanoId);
			// The play-count request runs next to the download, and its failure is only logged.
			// The shown count is the local value plus one, so "41" becomes "42". A non-numeric
			// audioPlayCount leaves the text unchanged.
			ft.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					Log.v(tag, "goPlayAudio offical play");

					if (t != null) {
						try {
							String playcount_str = new JSONObject(t).optString("playCount");
							if (playcount_str != null) {
								try {
									int playcount = Integer.parseInt(mBean.audioPlayCount);
									playcount++;
									mBean.audioPlayCount = Integer.toString(playcount);
									play_text.setText(mBean.audioPlayCount);
								} catch (NumberFormatException e) {
								}
							}
						} catch (JSONException e) {
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (strMsg != null) {
						Log.v(tag, "goPlayAudio failed:" + strMsg);
					}
				}
			});
			uri = NetApiHelper.get360PanoAudioUrl(mBean.audio);
		} else { // playing the certain user bean
			if (bean != null && !bean.isSelfUserBean) {
				uri = NetApiHelper.get360PanoAudioUrl(bean.commentInfo);
			} else if (bean != null) { // own comment: its recording is still here
				if (downloadAudioTask != null) {
					downloadAudioTask.cancel = true;
				}
				mPlayer.start(this, Uri.fromFile(bean.selfRecordAudioFile));
			}
		}

		if (uri != null) { // okay, do downloading task
			// Both the AsyncTask cancel and the manual flag are set, so a superseded download can
			// never reach mPlayer.start. Only the most recently clicked item starts playing.
			if (downloadAudioTask != null) {
				downloadAudioTask.cancel(true);
				downloadAudioTask.cancel = true;
			}
			downloadAudioTask = new DownloadPlayAudio();
			downloadAudioTask.execute(uri);
		}
	}

	/**
	 * update imageView in the listHeader and the comment list for a new play index and state
	 * 
	 * @param new_index
	 * @param new_state
	 */
	private void audioCommentStateChangedSetView(int new_index, int new_state) {
		Log.v(tag, "audioCommentStateChangedSetView,new_index " + new_index + ",new_state " + new_state);

		if (new_index == OfficalAudioPlayingIndex) { // playing official audio
			// just the playing state is changed
			if (new_state == PlayState_Playing) { // Playing,first set image first
				AnimationDrawable d = (AnimationDrawable) getResources().getDrawable(R.anim.audio_playing_animation);
				offical_audio_image.setImageDrawable(d);
				d.start();
			} else if (new_state == PlayState_Paused) { // pause state, keep all
				Drawable d = offical_audio_image.getDrawable();
				if (d instanceof AnimationDrawable) {
					AnimationDrawable dr = (AnimationDrawable) d;
					dr.stop();
				} else {
					AnimationDrawable dr = (AnimationDrawable) getResources().getDrawable(R.anim.audio_playing_animation);
					offical_audio_image.setImageDrawable(dr);
				}
			} else if (new_state == PlayState_Preparing) { // now preparing
				// set loading animation and start it
				AnimationDrawable d = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_27);
				offical_audio_image.setImageDrawable(d);
				d.start();
			} else { // other state, show the stopped animation
				AnimationDrawable d = (AnimationDrawable) getResources().getDrawable(R.anim.audio_playing_animation);
				offical_audio_image.setImageDrawable(d);
				d.stop();
			}
		} else { // playing user defined item
			// When a comment is selected, the header icon is reset to an unstarted play animation.
			// This way the header and a row never both look active.
			Drawable d = getResources().getDrawable(R.anim.audio_playing_animation);
			offical_audio_image.setImageDrawable(d);
		}
		// The state fields are written before notifyDataSetChanged because getView reads
		// mAudioCommentPlayingIndex and mSelectedAudioPlayState to choose each row's icon.
		// Swapping these lines would redraw rows from the previous state.
		mAudioCommentPlayingIndex = new_index;
		mSelectedAudioPlayState = new_state;
		mCommentsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.v(tag, "Play onPrepared");
		audioCommentStateChangedSetView(mAudioCommentPlayingIndex, PlayState_Playing); // no other way, go play it
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.v(tag, "Play onCompletion");
		// Completion clears the selection, so the next click on any item starts a fresh download
		// and play.
		audioCommentStateChangedSetView(NoneAudioPlayingIndex, PlayState_None);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.v(tag, "Play onError,what=" + what);
		audioCommentStateChangedSetView(NoneAudioPlayingIndex, PlayState_None);
		return false;
	}

	@Override
	public void onRecordSuccess(final File audio, long recordTime) {
		// Integer division truncates toward zero, so 2999 ms gives "2" seconds.
		int time = (int) (recordTime / 1000); // time is in second
		final String audioLength = Integer.toString(time);
		AjaxParams param = new AjaxParams();
		String url = NetApiHelper.userPanoAddComent(param, audio, audioLength, mBean.publishPanoId);
		NetHelper.UploadUtil.postForm(url, param, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// first inform the UI
				User360CommentBean bean = User360CommentBean.genSelfComment(UserDetailActivity.this, audioLength, audio);
				if (mCommentsAdapter.list == null) {
					mCommentsAdapter.list = new ArrayList<User360CommentBean>();
				}
				mCommentsAdapter.list.add(0, bean);
				mCommentsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(String t) {
				Log.v(tag, "upload return:" + t);
				// mCommentTask doubles as the single in-flight guard. It is cleared in both
				// callbacks. If a load is already running, no second one starts and the list comes
				// from that load.
				if (mCommentTask == null) {
					mCommentTask = new CommentTask();
					mCommentTask.execute(true);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Only the head item is removed, and only if it is still a self comment. A reload
				// that already replaced the list therefore keeps its first real comment.
				if (strMsg != null) {
					List<User360CommentBean> list = mCommentsAdapter.list;
					if (list != null && list.size() > 0) {
						User360CommentBean bean = list.get(0);
						if (bean != null && bean.isSelfUserBean) {
							list.remove(0);
							mCommentsAdapter.notifyDataSetChanged();
						}
					}
					Log.v(tag, "upload onFailure:" + strMsg);
					Toast.makeText(UserDetailActivity.this, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** RecordModule asks for this dialog when a long press finds no bound account. */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == RecordModule.dlg_show_login_weibo_id) {
			return AppConfig.createBindWeiboDlg(this, null);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TencentWeiboAction.onTencentAuthorizeResult(this, null, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
		}
		// A download still running must not start the released player.
		if (downloadAudioTask != null) {
			downloadAudioTask.cancel(true);
			downloadAudioTask.cancel = true;
		}
		// Setting stop_moving here ends the MovingPreview loop started in initLayout.
		stop_moving = true;
		if (mCommentsAdapter != null) {
			mCommentsAdapter.stopAdapter();
		}
	}

	@Override
	public void onBeenPaused() {
		// Marks the current item paused, so the next click on it resumes through continuePlay
		// instead of restarting.
		audioCommentStateChangedSetView(mAudioCommentPlayingIndex, PlayState_Paused);
	}

	/**
	 * update the preview view to show moving preview image
	 * 
	 */
	class MovingPreview implements Runnable {
		/**
		 * Moves the image by 1 px per 35 ms frame, about 28 px per second. It reverses direction
		 * whenever setImageOriginWithCheck reports the edge.
		 */
		float deltaX = 1;
		long delay = 35;
		VisionImageView view;

		MovingPreview(VisionImageView v) {
			view = v;
		}

		@Override
		public void run() {
			// The runnable re-posts itself until onDestroy sets stop_moving. The next run then
			// returns without scheduling another.
			if (!stop_moving) {
				int x = (int) (view.getImageOriginX() - deltaX);
				int y = view.getImageOriginY();
				boolean out = view.setImageOriginWithCheck(x, y, true);
				if (out) { // out of bound
					deltaX = -deltaX;
				}
				view.postDelayed(this, delay);
			}
		}
	}

	/**
	 * loads the comments of the pano and updates the comment list and counts
	 */
	class CommentTask extends AjaxCallBack<String> {
		boolean mustRefresh = false;

		/**
		 * The callback object itself is handed to post, so onSuccess and onFailure below receive
		 * the response.
		 */
		void execute(boolean mustRefresh) {
			AjaxParams params = new AjaxParams();
			String url = NetApiHelper.userPanoComments(params, mBean.publishPanoId);
			FinalHttp ft = new FinalHttp();
			ft.post(url, params, this);
			this.mustRefresh = mustRefresh;
		}

		@Override
		public void onSuccess(String t) {
			// The counts are derived from the reloaded list, not taken from the server: 12 parsed
			// comments give "12", and a null list gives "0". Both the header count and the list
			// title are updated to match.
			mCommentsAdapter.list = NetApiHelper.parseUserPanoComments(t);
			mCommentsAdapter.notifyDataSetChanged();
			if (mCommentsAdapter.list != null) {
				mBean.commentCount = Integer.toString(mCommentsAdapter.list.size());
			} else {
				mBean.commentCount = "0";
			}
			comment_text.setText(mBean.commentCount);
			comments_title.setText(mBean.commentCount + UserDetailActivity.this.getString(R.string.detail_view_comments_title_postfix));
			mCommentTask = null;
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			if (strMsg != null) {
				Toast.makeText(UserDetailActivity.this, R.string.detail_view_refresh_failed, Toast.LENGTH_LONG).show();
			}
			mCommentTask = null;
		}
	}

	/**
	 * common Adapter to set listView data
	 */
	class DetailAdapter extends PreviewListAdapter {

		List<User360CommentBean> list; // the commented bean to be used to updataListView

		public DetailAdapter(Context context) {
			super(context, R.drawable.user_default_head_image);
			// Constructing the adapter is what triggers the first comment load. mCommentTask must
			// be null here or the initial list is never requested.
			if (mCommentTask == null) {
				mCommentTask = new CommentTask();
				mCommentTask.execute(false);
			}
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Never reached with a null list, because getCount returns 0 in that case.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @param million_second
		 *            the string specifing the time(millionsecond)
		 * @return the formatted time, or null if it can't be parsed
		 */
		private String trans_millionsecond(String million_second) {
			String s = null;
			if (million_second != null) {
				try {
					// commentTime is in seconds. Uses the device time zone, so a time on March 5
					// at 14:07 local time gives "03-05 14:07". Null or non-numeric input returns
					// null and leaves the row's time blank.
					long _mill = Long.parseLong(million_second) * 1000;
					s = DateFormat.format("MM-dd kk:mm", _mill).toString();
				} catch (NumberFormatException e) {
				}
			}
			return s;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_comments_list_item, null);
			}

			final User360CommentBean bean = (User360CommentBean) getItem(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.detail_comment_item_user_head_image);
			head.setTag(bean.userId);
			head.setOnClickListener(userHeadClick);

			TextView user_name = (TextView) convertView.findViewById(R.id.detail_comment_item_user_name);
			user_name.setText(bean.userName);
			TextView time = (TextView) convertView.findViewById(R.id.detail_comment_item_time);
			time.setText(trans_millionsecond(bean.commentTime));

			TextView audio_play_text = (TextView) convertView.findViewById(R.id.detail_comment_item_audio_text);
			audio_play_text.setText(bean.audioLength + UserDetailActivity.this.getString(R.string.detail_audio_length_postfix));
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					audioBtClick(bean, position);
				}
			};
			audio_play_text.setOnClickListener(l);
			LinearLayout audio_play_layout = (LinearLayout) convertView.findViewById(R.id.detail_comment_item_audio_play_layout);
			audio_play_layout.setOnClickListener(l);
			ImageView audio_play_image = (ImageView) convertView.findViewById(R.id.detail_comment_item_audio_play_image);
			audio_play_image.setOnClickListener(l);
			// Every branch assigns a drawable. A recycled convertView therefore never keeps
			// another row's playing or loading animation.
			if (bean.isSelfUserBean) {
				AnimationDrawable d = (AnimationDrawable) UserDetailActivity.this.getResources().getDrawable(R.drawable.loading_27);
				audio_play_image.setImageDrawable(d);
				d.start();
			} else if (mAudioCommentPlayingIndex == position) {
				if (mSelectedAudioPlayState == PlayState_Playing) {
					AnimationDrawable d = (AnimationDrawable) UserDetailActivity.this.getResources().getDrawable(R.anim.audio_playing_animation);
					audio_play_image.setImageDrawable(d);
					d.start();
				} else if (mSelectedAudioPlayState == PlayState_Paused) {
					Drawable d = audio_play_image.getDrawable();
					if (d instanceof AnimationDrawable) {
						AnimationDrawable dr = (AnimationDrawable) d;
						dr.stop();
					} else {
						AnimationDrawable dr = (AnimationDrawable) UserDetailActivity.this.getResources().getDrawable(R.anim.audio_playing_animation);
						audio_play_image.setImageDrawable(dr);
					}
				} else if (mSelectedAudioPlayState == PlayState_Preparing) {
					AnimationDrawable d = (AnimationDrawable) UserDetailActivity.this.getResources().getDrawable(R.drawable.loading_27);
					audio_play_image.setImageDrawable(d);
					d.start();
				} else {
					AnimationDrawable dr = (AnimationDrawable) UserDetailActivity.this.getResources().getDrawable(R.anim.audio_playing_animation);
					audio_play_image.setImageDrawable(dr);
				}
			} else {
				AnimationDrawable dr = (AnimationDrawable) UserDetailActivity.this.getResources().getDrawable(R.anim.audio_playing_animation);
				audio_play_image.setImageDrawable(dr);
			}
			// set image
			String preview_url = NetApiHelper.getCommentUserHeadThumbImage(bean.userThumbImage);
			updateMaskImageMap(position, head);
			setPreviewImage(position, head, preview_url, false);

			return convertView;
		}
	}

	/**
	 * called when the user presses an audio play button, downloads the remote audio file and plays it
	 * 
	 */
	class DownloadPlayAudio extends AsyncTask<String, Integer, File> {
		boolean cancel = false; // asked to cancel manually

		@Override
		protected File doInBackground(String... params) {
			String url = params[0];
			// according to the url to get local cache file name
			Log.v(tag, "downloading " + url);
			FileCache fc = FileCache.getInstance();
			AppConfig ac = AppConfig.getInstance();
			long expired_time = ac.getExpired_time(url);
			return fc.loadWebFile(url, expired_time);
		}

		@Override
		protected void onPostExecute(File result) {
			// The player starts only for the latest, non-cancelled download that produced a file.
			// A failed download clears the selection, so the item can be clicked again.
			if (!cancel && result != null) { // don't call it when cancel and downloading fails
				Log.v(tag, "downloaded: " + result.getAbsolutePath());
				Uri uri = Uri.fromFile(result);
				mPlayer.start(UserDetailActivity.this, uri);
			} else if (!cancel) {
				audioCommentStateChangedSetView(NoneAudioPlayingIndex, PlayState_None);
			}
		}
	}
}
