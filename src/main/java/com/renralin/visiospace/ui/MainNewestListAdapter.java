/*
 * Shows the newest panorama entries as list rows, each with name, province icon, counters, a
 * preview image loaded through the base adapter, a like button and an audio comment button. Every
 * clickable row view stores its row position as its tag and shares one listener that acts on the
 * view id. Audio is tracked by one index and one play state, and every change goes through
 * audioCommentStateChangedSetView, which redraws the list so getView can pick each row's icon. The
 * audio file is downloaded in a background task and handed to the AudioPlayer, whose prepared,
 * completion, error and paused callbacks move the state on. A like is sent in a background task,
 * and the entry's count and flag are updated when it returns.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.media.AudioPlayer;
import com.renralin.visiospace.ui.web.beans.AreaSort;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;

import java.io.File;
import java.util.List;

public class MainNewestListAdapter extends PreviewListAdapter implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,AudioPlayer.AudioPlayerListener {

	private Context context;
	List<PanoBean> list;
	
	AudioPlayer mPlayer;
	
	/**
	 * Row whose audio comment is current; -1 and NoneAudioPlayingIndex both match no row, because
	 * positions start at 0.
	 */
	private int mAudioCommentPlayingIndex = -1;
	
	public static final int NoneAudioPlayingIndex=Integer.MIN_VALUE; 
	
	public final static int PlayState_None=0;
	public final static int PlayState_Preparing=1;
	public final static int PlayState_Playing=2;
	public final static int PlayState_Paused=3;
	
	/**
	 * One of the PlayState_ values; it only means something for the row at
	 * mAudioCommentPlayingIndex.
	 */
	private int mSelectedAudioPlayState ;
	
	/**
	 * Latest audio download; starting a new one cancels the previous one.
	 */
	DownloadPlayAudio downloadAudioTask;
	
	public MainNewestListAdapter(Context context) {
		super(context, 0);
		this.context = context;
		
		// The adapter is the player's AudioPlayerListener (onBeenPaused) as well as its prepared,
		// completion and error listener.
		mPlayer=new AudioPlayer(context, this);
		
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
	}
	
	public void setList(List<PanoBean> list) {
		this.list = list;
	}
	
	/**
	 * A null templist is ignored; with no list yet the given list object itself is kept, so later
	 * inserts change it. Nothing is redrawn here, so callers must call notifyDataSetChanged.
	 */
	public void insertList(List<PanoBean> templist,boolean atBegin) {
		if(templist!=null){
			if (this.list == null) {
				this.list = templist;
			}else{
				if(atBegin){
					this.list.addAll(0, templist);
				}else{
					this.list.addAll(templist);
				}
			}
		}
	}
	
	/**
	 * Returns the publishTime of the last entry, or null when the list is null or empty.
	 */
	public String getListLatestTime(){
		String time=null;
		if(list!=null&&list.size()>0){
			PanoBean pb = list.get(list.size()-1);
			time=pb.publishTime;
		}
		return time;
	}
	
	View.OnClickListener imageClick;
	public void setClickAction(View.OnClickListener l){
		imageClick=l;
	}
	
	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Each view given this listener in getView has its row position as tag; the Integer cast
	 * depends on that.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			int position = (Integer)v.getTag();
			PanoBean bean = (PanoBean)getItem(position);
			
			switch(id){
			case R.id.newest_item_image:
				if(imageClick!=null){
					imageClick.onClick(v);
				}
				break;
			case R.id.newest_item_audio_play_layout:
			case R.id.newest_item_audio_play_text:
			case R.id.newest_item_audio_play_image:
				audioBtClick(position);
				break;
			case R.id.newest_item_province_image:
				// An unknown province name gives null and nothing opens; otherwise [0] is the key
				// and [1] the circle id.
				String []key_ids=Provinces.getProvinceKeyAndCircleIdByDisplayName(context, bean.province);
				if(key_ids!=null){
					String key=key_ids[0];
					AreaSort areaSort = Provinces.getAreaSortByCircleId(key_ids[1]);
					Intent intent = new Intent();
					intent.setClass(context, ProvinceActivity.class);
					intent.putExtra("key_area_sort",areaSort.toString());
					intent.putExtra("key_circle_string", key);
					context.startActivity(intent);
				}
				break;
			case R.id.newest_item_love_text_background_img:
			case R.id.newest_item_love_text:
			case R.id.newest_item_love_text_background:
				AppConfig ac=AppConfig.getInstance();
				// Kept in a field so doLikePanoAction, which takes no argument, can act on this
				// row later, after the binding dialog.
				likePosition=position;
				if(!ac.hasWeiboAccountBinded()){
					// This cast requires the adapter to be built with a MainActivity context.
					MainActivity main=((MainActivity)context);
					main.isLikeBindWeibo=true;
					main.showDialog(MainActivity.bind_weibo_dlg_id);
				}
				else{
					doLikePanoAction();
				}
				break;
				
			}
		}
	};
	
	/**
	 * -1 means no like is pending; doLikePanoAction ignores negative values.
	 */
	private int likePosition=-1;
	
	/**
	 * A null flag counts as not liked, and any value other than "0" counts as liked.
	 */
	private boolean isEnjoyingPano(PanoBean bean){
		return bean.isenjoy!=null&&!bean.isenjoy.equals("0");//now isenjoy==0 means not enjoy,1 means enjoying
	}
	
	/**
	 * Acts only when the flag is exactly "0"; a null flag or "1" does nothing. When the call
	 * succeeds, the returned string becomes the count and the flag flips, so "0" becomes "1".
	 */
	public void doLikePanoAction(){
		if(likePosition>=0){
			final PanoBean bean = (PanoBean)getItem(likePosition);
			if("0".equals(bean.isenjoy)){
				AsyncTask<Integer, Integer, String> likeAsyncTask=new AsyncTask<Integer, Integer, String>(){
					
					@Override
					protected String doInBackground(Integer... params) {
						// A null result means the request failed; otherwise it is the new like
						// count as text.
						return NetApiHelper.lovePano(bean.publishPanoId, bean.isenjoy);
					}

					@Override
					protected void onPostExecute(String newLoveCount) {
						boolean isenjoy_old=isEnjoyingPano(bean);
						if(newLoveCount!=null){
							try{
								boolean isenjoy_new=!isenjoy_old;
								bean.loveCount=newLoveCount;
								bean.isenjoy=isenjoy_new?"1":"0";
							}catch(NumberFormatException e){
								Toast.makeText(context,R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
							}
							notifyDataSetChanged();
							// Both MainActivity lists are refreshed so every list shows the new
							// count and flag.
							if(context instanceof MainActivity){
								((MainActivity)context).onRefresh(((MainActivity)context).main_newest_list);
								((MainActivity)context).onRefresh(((MainActivity)context).main_hot_list);
							}
							AppConfig.sendOnLikePanoWeiboByApp(bean.publishPanoId, bean.province + " " + bean.title, context);
							Toast.makeText(context,R.string.detail_love_pano_success, Toast.LENGTH_LONG).show();
						}
						else{
							Toast.makeText(context,R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
						}
					}
					
				};
				likeAsyncTask.execute(0);
			}
			
		}
	}
	
	/**
	 * A null bean or a null comment URL leaves the play state unchanged. The cancel field is what
	 * onPostExecute checks, so a superseded download never starts playback.
	 */
	private void goPlayAudio(PanoBean bean){
		if(bean!=null){
			String uri=NetApiHelper.getPanoOfficialCommentUrl(bean.publishPanoId);
			if(uri!=null){
				if(downloadAudioTask!=null){
					downloadAudioTask.cancel(true);
					downloadAudioTask.cancel=true;
				}
				downloadAudioTask = new DownloadPlayAudio();
				downloadAudioTask.execute(uri);
			}
		}
	}
	
	/**
	 * Single place where the audio state changes; notifyDataSetChanged makes getView redraw each
	 * row's icon.
	 */
	private void audioCommentStateChangedSetView(int new_index,int new_state){
		mAudioCommentPlayingIndex=new_index;
		mSelectedAudioPlayState=new_state;
		notifyDataSetChanged();
	}
	
	/**
	 * Tapping the current row pauses it when Playing, resumes it when Paused and does nothing
	 * while Preparing. A None state or a different row switches to Preparing and starts a
	 * download. Example: row 1 plays and row 3 is tapped, so the index becomes 3 and its state
	 * Preparing.
	 */
	private void audioBtClick(int index){
		if(mAudioCommentPlayingIndex==index){
			if(mSelectedAudioPlayState==PlayState_Playing){
				mPlayer.pause();
				audioCommentStateChangedSetView(index, PlayState_Paused);
				return;
			}else if(mSelectedAudioPlayState==PlayState_Paused){
				mPlayer.continuePlay();
				audioCommentStateChangedSetView(index, PlayState_Playing);
				return;
			}else if(mSelectedAudioPlayState==PlayState_Preparing){
				return;
			}
		}
		
		audioCommentStateChangedSetView(index,PlayState_Preparing);
		
		PanoBean bean = (PanoBean)getItem(index);
		goPlayAudio(bean);
	}
	
	/**
	 * Fetches the comment file through FileCache, using the expiry time AppConfig gives for the
	 * URL. Success hands the file to the player, whose onPrepared switches to Playing; failure
	 * resets the state.
	 */
	class DownloadPlayAudio extends AsyncTask<String, Integer, File> {
		boolean cancel = false;

		@Override
		protected File doInBackground(String... params) {
			String url = params[0];
			FileCache fc = FileCache.getInstance();
			AppConfig ac = AppConfig.getInstance();
			long expired_time = ac.getExpired_time(url);
			return fc.loadWebFile(url, expired_time);
		}

		@Override
		protected void onPostExecute(File result) {
			if(!cancel){
				if(result==null){
					// Keeps the index but sets None, so the row shows the idle icon again.
					audioCommentStateChangedSetView(mAudioCommentPlayingIndex,PlayState_None);
					Toast.makeText(mContext,
							R.string.net_operate_not_done, Toast.LENGTH_LONG)
							.show();
				}else{
					Uri uri = Uri.fromFile(result);
					mPlayer.start(context, uri);
				}
			}
		}

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are rebound completely here, so every tag and listener carries the
		// current position.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.main_newest_item, null);
		}
		PanoBean bean = (PanoBean) getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.newest_item_name);
		name.setText(bean.province+"  "+bean.title);
		
		TextView love = (TextView) convertView.findViewById(R.id.newest_item_love_text);
		View loveLayout = convertView.findViewById(R.id.newest_item_love_text_background);
		View loveImage = convertView.findViewById(R.id.newest_item_love_text_background_img);
		
		love.setText(bean.loveCount);
		love.setTag(position);
		love.setOnClickListener(clickListener);
		
		loveLayout.setTag(position);
		loveLayout.setOnClickListener(clickListener);
		
		loveImage.setTag(position);
		loveImage.setOnClickListener(clickListener);
		loveImage.setSelected(isEnjoyingPano(bean));
		
		String preview_url = NetApiHelper.getPanoPreviewImageUrl(bean.publishPanoId);
		VisionImageView image = (VisionImageView) convertView.findViewById(R.id.newest_item_image);
		
		image.setTag(position);
		image.setOnClickListener(clickListener);
		
		// The view is registered under this position before loading starts, so a bitmap that
		// arrives later finds it. The view is also dropped from its old position.
		this.updateMaskImageMap(position, image);
		setPreviewImage(position, image, preview_url, true);
		
		ImageView province = (ImageView) convertView.findViewById(R.id.newest_item_province_image);
		TextView province_name = (TextView)convertView.findViewById(R.id.newest_item_province_name);
		province.setTag(position);
		province.setOnClickListener(clickListener);
		
		String [] keys = Provinces.getProvinceKeyAndCircleIdByDisplayName(context, bean.province);
		
		// A name that matches no province shows no icon, as a missing icon does.
		province.setImageResource(keys == null ? 0 : Provinces.getProvinceDisplayIconId(context, keys[0]));
		province_name.setText(bean.province);
		
		TextView commentCount = (TextView)convertView.findViewById(R.id.newest_item_comment_text);
		TextView playCount = (TextView)convertView.findViewById(R.id.newest_item_play_text);
		TextView loveCount = (TextView)convertView.findViewById(R.id.newest_item_love_count_text);
		
		commentCount.setText(bean.commentCount);
		playCount.setText(bean.audioPlayCount);
		loveCount.setText(bean.loveCount);
		
		TextView audio_text=(TextView)convertView.findViewById(R.id.newest_item_audio_play_text);
		// Shows the length value followed by the localized suffix.
		audio_text.setText(bean.audioLength+context.getString(R.string.detail_audio_length_postfix));
		audio_text.setTag(position);
		audio_text.setOnClickListener(clickListener);
		
		LinearLayout audio_layout=(LinearLayout) convertView.findViewById(R.id.newest_item_audio_play_layout);
		audio_layout.setTag(position);
		audio_layout.setOnClickListener(clickListener);
		
		ImageView play_image=(ImageView)convertView.findViewById(R.id.newest_item_audio_play_image);
		play_image.setTag(position);
		play_image.setOnClickListener(clickListener);
		
		// Playing starts the animation. Paused stops any animation already on the view and sets a
		// fresh, unstarted one. Preparing starts the loading animation. Every other row gets an
		// unstarted animation as its idle icon. A new drawable is fetched on every call.
		if(mAudioCommentPlayingIndex==position){
			if(mSelectedAudioPlayState==PlayState_Playing){
				AnimationDrawable anim=(AnimationDrawable) context.getResources().getDrawable(R.anim.audio_playing_animation);
				play_image.setImageDrawable(anim);
				anim.start();
			}else if(mSelectedAudioPlayState==PlayState_Paused){
				Drawable forStop=play_image.getDrawable();
				if(forStop instanceof AnimationDrawable){
					AnimationDrawable stop_anim=(AnimationDrawable)forStop;
					stop_anim.stop();
				}
				AnimationDrawable anim=(AnimationDrawable) context.getResources().getDrawable(R.anim.audio_playing_animation);
				play_image.setImageDrawable(anim);
			}else if(mSelectedAudioPlayState==PlayState_Preparing){
				AnimationDrawable anim=(AnimationDrawable) context.getResources().getDrawable(R.drawable.loading_27);
				play_image.setImageDrawable(anim);
				anim.start();
			}else{
				AnimationDrawable anim=(AnimationDrawable) context.getResources().getDrawable(R.anim.audio_playing_animation);
				play_image.setImageDrawable(anim);
			}
		}else{
			AnimationDrawable anim=(AnimationDrawable) context.getResources().getDrawable(R.anim.audio_playing_animation);
			play_image.setImageDrawable(anim);
		}
		
		return convertView;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false means MediaPlayer also calls onCompletion, which sets the same cleared
		// state.
		audioCommentStateChangedSetView(NoneAudioPlayingIndex,PlayState_None);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Keeps the row chosen in audioBtClick and marks it Playing once the player is ready.
		audioCommentStateChangedSetView(mAudioCommentPlayingIndex,PlayState_Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		audioCommentStateChangedSetView(NoneAudioPlayingIndex,PlayState_None);
	}
	
	//Pause audio playback and reset the play state.
	public void onPause(){
		if(mPlayer!=null){
			mPlayer.pause();
		}
		// -1 matches no row, the same as NoneAudioPlayingIndex.
		audioCommentStateChangedSetView(-1,PlayState_None);
	}
	
	public void onRelease(){
		if(mPlayer!=null){
			mPlayer.release();
		}
	}

	/**
	 * Called by the AudioPlayer when it pauses; marks the current row Paused so its icon stops
	 * animating.
	 */
	@Override
	public void onBeenPaused() {
		audioCommentStateChangedSetView(mAudioCommentPlayingIndex,PlayState_Paused);
	}
}
