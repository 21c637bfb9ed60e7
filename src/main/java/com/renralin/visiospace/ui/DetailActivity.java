/*
 * Shows one published panorama, passed in as JSON, with a preview that pans by itself, like and
 * comment counts, a strip of avatars of users who liked it, an official audio introduction and a
 * pull-to-refresh list of recorded audio comments. Network work runs in AsyncTasks and download
 * callbacks, whose results land back in the header views and the DetailAdapter. One AudioPlayer
 * serves the official audio and every comment, and the pair mAudioCommentPlayingIndex and
 * mSelectedAudioPlayState decides which icon animates. After onCreate, that pair changes only in
 * audioCommentStateChangedSetView. Whenever likes, comments or play counts change, the activity
 * sets ResultCode_RefreshMainList so its caller can reload its own list.
 */
package com.renralin.visiospace.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.common.CommonUtil;
import com.renralin.map.MapLocaActivity;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.listview.XListView;
import com.renralin.visiospace.ui.media.AudioPlayer;
import com.renralin.visiospace.ui.web.beans.AreaSort;
import com.renralin.visiospace.ui.web.beans.CommentBean;
import com.renralin.visiospace.ui.web.beans.CommentUser;
import com.renralin.visiospace.ui.web.beans.PanoBean;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.renralin.visiospace.ui.webcache.NetHelper;
import com.renralin.visiospace.vrmarket.BitmapMemCache;
import com.renralin.visiospace.vrmarket.BtnHolder;
import com.brarator.vr.PhotoMgr;
import com.qy.download.Mgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseTitleActivity implements View.OnClickListener,
MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
RecordModule.IRecordListener, AudioPlayer.AudioPlayerListener, XListView.IXListViewListener {
    public static final String tag = "DetailActivity";
    /**
     * Intent extra holding the panorama as a JSON string; onCreate parses it into mBean and closes
     * the screen if it is absent.
     */
    public static final String BundlePanoStringKey = "pano_json_string";
    public static final String top_cover_showed = "top_image_cover_showed";
    /**
     * Handed to setResult whenever counts or likes change. onActivityResult also treats this code,
     * coming back from DetailLikeActivity, as a cue to reload the like list and pass the same code
     * on.
     */
    public static final int ResultCode_RefreshMainList = 100001;
    public static final int RequestCode_DetailLike = 100003;
    /**
     * Dialog id 101 for the introduction dialog, kept apart from id 100, which onCreateDialog uses
     * for the account-binding dialog.
     */
    private static final int Dlg_ShowIntroduct = 100 + 1;
    /**
     * Integer.MIN_VALUE can never equal OfficalAudioPlayingIndex (-1) or any list position (0 and
     * up), so neither the official icon nor any row matches it.
     */
    public static final int NoneAudioPlayingIndex = Integer.MIN_VALUE;
    public static final int OfficalAudioPlayingIndex = -1;
    /**
     * States of the selected audio. Preparing lasts until onPrepared, taps then toggle Playing and
     * Paused, and completion, error or onPause return to None.
     */
    public static final int PlayState_None = 0;
    public static final int PlayState_Preparing = 1;
    public static final int PlayState_Playing = 2;
    public static final int PlayState_Paused = 3;
    private VisionImageView previewImage;
    private ImageView record_comment;
    private ImageView record_volumn_image;
    private XListView comments_list;
    private PanoBean mBean;
    private ImageView offical_audio_image;
    private ImageView love_bg_img;
    private LinearLayout likeLayout;
    private View love_layout;
    private TextView love_text;
    private TextView introduce_text;
    private ImageView show_introduce;

    public File record_tmp_file;
    boolean introduct_text_too_long = true;
    /**
     * Cleared in onCreate and set in onDestroy; MovingPreview checks it before each step, so
     * setting it ends the self-reposting pan loop.
     */
    private boolean stop_moving = false;
    
    private DetailAdapter mCommentsAdapter;
    private Context mContext=null;
    private ImageView btnSharedd;
    
    /**
     * Play state of whichever item mAudioCommentPlayingIndex names; audioBtClick and
     * DetailAdapter.getView read the two fields together.
     */
    int mSelectedAudioPlayState = PlayState_None;
    /**
     * Set when a like tap finds no bound account, so weiboListener knows the bind dialog came from
     * the like button and re-reads the heart state once binding completes.
     */
    public boolean isLikeBindWeibo = false;
    
    private final UMSocialService mController = UMServiceFactory
    		.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    
    /**
     * Passed to the bind dialog and to TencentWeiboAction. It always flags the caller for a
     * refresh, but it updates the heart only when binding was started from the like button; it
     * does not send the like itself.
     */
    private IWeiboListener weiboListener = new IWeiboListener() {
        @Override
        public void onBindComplete() {
            setResult(ResultCode_RefreshMainList);
            if (isLikeBindWeibo)
                love_bg_img.setSelected(isEnjoyingPano());
        }
    };
    /**
     * Runs 2000 ms after initLayout shows the cover tip. It fades the tip out over 800 ms and,
     * once the fade ends, stores top_cover_showed as "yes" and removes the tip from layout. A tap
     * on the tip cancels this runnable and does the same bookkeeping at once.
     */
    private Runnable top_cover_runnable = new Runnable() {
        @Override
        public void run() {
            Animation anim = AnimationUtils.loadAnimation(DetailActivity.this, android.R.anim.fade_out);
            anim.setDuration(800);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    AppConfig.getInstance().saveSharedPreference(
                            top_cover_showed, "yes");
                    top_cover_text.setVisibility(View.GONE);
                }
            });

            top_cover_text.startAnimation(anim);
        }
    };
    private TextView top_cover_text;
    private TextView comment_text;
    private TextView mOfficalAudioPlayTextView;
    private AudioPlayer mPlayer;
    private TextView comments_title;
    int mAudioCommentPlayingIndex = NoneAudioPlayingIndex; // -1 represent for
                                                           // offical
                                                           // introduce,
                                                           // 0~infinity for
                                                           // user comment
                                                           // located int list
                                                           // top is higher
    private boolean not_pause_sound_while_onPause = false;
    /**
     * Users who liked the panorama, from the last successful refreshLikeList. It is null until
     * then, and isEnjoyingPano falls back to the bean's own flag.
     */
    private List<CommentUser> mLikeList;
    /**
     * The inflated list header. TurnBtnHolder and the download callbacks build BtnHolder views
     * from it, so initLayout must set it before TurnBtnHolder runs.
     */
    private View mViewHeader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        
        String bean_json = getIntent().getStringExtra(BundlePanoStringKey);
        if (bean_json == null) {
            Toast.makeText(this, R.string.detail_data_missing,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A JSONException is swallowed and leaves mBean null, so the check below closes the
        // activity for malformed JSON as well as for a bean without a publishPanoId.
        try {
            JSONObject json = new JSONObject(bean_json);
            mBean = PanoBean.parseJson(json);
        } catch (JSONException e) {
        }

        if (mBean == null || mBean.publishPanoId == null
                || mBean.publishPanoId.length() < 1) {
            Toast.makeText(this, R.string.detail_data_missing,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        mSelectedAudioPlayState = PlayState_None;
        mAudioCommentPlayingIndex = NoneAudioPlayingIndex;
        stop_moving = false;
        
        // The activity itself listens for prepare, completion and error, and as
        // AudioPlayerListener it also gets onBeenPaused; these callbacks drive the state shown by
        // audioCommentStateChangedSetView.
        mPlayer = new AudioPlayer(this, this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        setContentView(R.layout.detail_layout);
        // Order matters here. initLayout creates mCommentsAdapter and mViewHeader,
        // audioCommentStateChangedSetView calls notifyDataSetChanged on the adapter, and
        // TurnBtnHolder wraps the header, so both calls must come after initLayout.
        initLayout();
        audioCommentStateChangedSetView(NoneAudioPlayingIndex, PlayState_None);
        TurnBtnHolder(mBean.publishPanoId);

        // Reports one play of the audio to the server right away. Only a true answer raises the
        // shown play count, e.g. "12" becomes "13", and flags the caller. A count that is not an
        // integer leaves both the text and the result unchanged, because setResult sits after the
        // parse.
        AsyncTask<Integer, Integer, Boolean> commentTask = new AsyncTask<Integer, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Integer... params) {
                return NetApiHelper.commentAudioPlay(mBean.publishPanoId);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // update play count
                    try {
                        int playcount = Integer
                                .parseInt(mBean.audioPlayCount);
                        playcount += 1;
                        setResult(ResultCode_RefreshMainList);
                        mBean.audioPlayCount = Integer.toString(playcount);
                        mOfficalAudioPlayTextView.setText(mBean.audioPlayCount);
                    } catch (NumberFormatException e) {
                    }
                }
            };

        };
        commentTask.execute(0);
        
        initUmengShared();
    }

    /**
     * Sets the share text, the app icon as share image, and the targets registered through
     * supportWXPlatform and supportWXCirclePlatform, each pointing at a page built from
     * publishPanoId. openShare in onClick uses this setup, so mBean must be loaded first.
     */
    private void initUmengShared() {
    	mController.setShareContent("全景，太神奇了，谁知道这是怎么做到的？http://app.panorama.example/china/"+mBean.publishPanoId+" ");
        mController.setShareMedia(new UMImage(this, R.drawable.ic_launcher));
        
        mController.getConfig().supportWXPlatform(this, "YOUR_WECHAT_APP_ID", "http://app.panorama.example/china/"+mBean.publishPanoId);
        mController.getConfig().supportWXCirclePlatform(this, "YOUR_WECHAT_APP_ID", "http://app.panorama.example/china/"+mBean.publishPanoId);
	}

	/**
	 * Managed dialogs are built once per id and reused by showDialog, so the introduction dialog
	 * captures mBean.title and description the first time it is shown. Id 100 builds the
	 * account-binding dialog wired to weiboListener, and other ids go to the superclass.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        default:

            dialog = super.onCreateDialog(id);
            break;
        case 100:
            dialog = AppConfig.createBindWeiboDlg(this, weiboListener);
            break;
        case Dlg_ShowIntroduct:
            dialog = new AlertDialog.Builder(this).create();
            ((AlertDialog)dialog).setTitle(mBean.title);
            ((AlertDialog)dialog).setMessage(mBean.description);
            ((AlertDialog)dialog).setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.detail_introduct_dlg_close), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dlg, int arg1) {
					dlg.cancel();
				}
            });
            
            break;
        }
        return dialog;
    }

    private ImageView title_right_bt;
    /**
     * Builds the map button in the title bar, the list header and then the adapter. Constructing
     * DetailAdapter also starts the first CommentTask, so comments begin loading as soon as layout
     * is done.
     */
    void initLayout() {
        initTitleBar(mBean.title);
    	title_right_bt = (ImageView) findViewById(R.id.title_right_bt);
	    title_right_bt.setVisibility(View.VISIBLE);
	    title_right_bt.setImageResource(R.drawable.map_button);
	    title_right_bt.setOnClickListener(this);

        record_comment = (ImageView) findViewById(R.id.detail_record_comment_text);
        record_volumn_image = (ImageView) findViewById(R.id.detail_record_volume_status_image);
        // No reference is kept here; finished recordings reach the activity through
        // onRecordSuccess because the activity is passed as the listener.
        new RecordModule(this, record_comment, record_volumn_image, this);

        comments_list = (XListView) findViewById(R.id.detail_comments_list);
        comments_list.setXListViewListener(this);
        // Loading more stays off until CommentTask delivers a non-empty first page and turns it
        // on.
        comments_list.setPullLoadEnable(false);
        comments_list.setPullRefreshEnable(true);

        // header
        View header = mViewHeader = LayoutInflater.from(this).inflate(
                R.layout.detail_list_header, null);
        btnSharedd = (ImageView) header.findViewById(R.id.btnSharedd);
        btnSharedd.setOnClickListener(this);

        //love info
        love_text = (TextView) header.findViewById(R.id.detail_love_text);
        love_text.setText(mBean.loveCount);
        love_text.setOnClickListener(this);
        love_bg_img = (ImageView) header.findViewById(R.id.detail_love_text_background_img);
        love_bg_img.setSelected(isEnjoyingPano());
        love_bg_img.setOnClickListener(this);
        love_layout=header.findViewById(R.id.detail_love_text_background);
        love_layout.setOnClickListener(this);
        // Hidden until refreshLikeList gets a like list, so a failed fetch keeps the heart and
        // avatars hidden.
        love_layout.setVisibility(View.GONE);
        introduce_text = (TextView) header
                .findViewById(R.id.detail_introduce_text);
        introduce_text.setText(mBean.description);
        previewImage = (VisionImageView) header
                .findViewById(R.id.detail_main_top_view);
        // Dragging is off, so the only motion is MovingPreview, which is posted to the view once
        // and then reposts itself.
        previewImage.setEnableDrag(false);
        MovingPreview run = new MovingPreview(previewImage);
        previewImage.post(run);
        previewImage.setOnClickListener(this);
        String preview_url = NetApiHelper.getPanoPreviewImageUrl(mBean.publishPanoId);
        // The preview URL doubles as the download key. The callback checks both the decoded bitmap
        // and the view for null before setting the image.
        Mgr.downFile(preview_url, preview_url, new Mgr.DownFileCallBack() {
            public void onResult(String strUrl, byte[] rawData) {
                Bitmap bmp = BitmapMemCache.genBitmapFromData(rawData,1024,256,mContext);
                if (bmp != null && previewImage != null)
                    previewImage.setImageBitmap(bmp);
            }
        });
        top_cover_text = (TextView) header
                .findViewById(R.id.detail_top_view_cover_tip);
        top_cover_text.setVisibility(View.VISIBLE);
        // Shown on every open here; top_cover_runnable hides it after two seconds unless a tap
        // hides it first.
        top_cover_text.postDelayed(top_cover_runnable, 2000);
        top_cover_text.setOnClickListener(this);

        ImageView province = (ImageView) header
                .findViewById(R.id.detail_province_image);
        Drawable img = Provinces.getProvinceDisplayIconByName(this,mBean.province);
        
        province.setImageDrawable(img);
        province.setOnClickListener(this);
        TextView province_text = (TextView) header
                .findViewById(R.id.detail_province_name);
        province_text.setText(mBean.province);

        comment_text = (TextView) header.findViewById(R.id.detail_comment_text);
        comment_text.setText(mBean.commentCount);
        
        mOfficalAudioPlayTextView = (TextView) header.findViewById(R.id.detail_play_text);
        mOfficalAudioPlayTextView.setText(mBean.audioPlayCount);

        TextView offical_audio_text = (TextView) header
                .findViewById(R.id.detail_audio_play_text);
        offical_audio_text.setText(new StringBuilder().append(mBean.audioLength)
                .append(getString(R.string.detail_audio_length_postfix))
                .toString());
        offical_audio_text.setOnClickListener(this);
        LinearLayout offical_audio_layout = (LinearLayout) header
                .findViewById(R.id.detail_audio_play_layout);
        offical_audio_layout.setOnClickListener(this);
        offical_audio_image=(ImageView)header.findViewById(R.id.detail_audio_play_image);
        offical_audio_image.setOnClickListener(this);
 
        comments_title = (TextView) header
                .findViewById(R.id.detail_view_comments_title);
        comments_title.setText(
                new StringBuilder().append(mBean.commentCount).append(getString(R.string.detail_view_comments_title_postfix))
                        .toString());
        likeLayout=(LinearLayout)header.findViewById(R.id.detail_love_people_layout);
        likeLayout.setGravity(Gravity.CENTER_VERTICAL);
        likeLayout.removeAllViews();
        // Fills likeLayout, reveals love_layout and updates the heart once the like list arrives.
        // It runs again after a like and when DetailLikeActivity reports changes.
        refreshLikeList();
        ImageView show_love_people = (ImageView) header.findViewById(R.id.detail_show_more_love_person_bt);
        show_love_people.setOnClickListener(this);
        
        show_introduce = (ImageView) header.findViewById(R.id.detail_show_introduce);
        show_introduce.setOnClickListener(this);
        
        // The header is added before setAdapter, which is the order older ListView versions
        // require.
        comments_list.addHeaderView(header);
        
        mCommentsAdapter = new DetailAdapter(this);
        comments_list.setAdapter(mCommentsAdapter);
    }

    /**
     * Fetches the like list off the main thread. On success it stores the list in mLikeList, which
     * isEnjoyingPano reads, shows the like row, updates the heart and rebuilds one avatar per
     * user. A null result changes nothing and keeps the earlier avatars.
     */
    private void refreshLikeList() {
        AsyncTask<String, Integer, List<CommentUser>> task = new AsyncTask<String, Integer, List<CommentUser>>() {

            @Override
            protected List<CommentUser> doInBackground(String... params) {
                return NetApiHelper.doPanoLikeList(mBean.publishPanoId);
            }

            @Override
            protected void onPostExecute(List<CommentUser> likeList) {
                if (likeList != null) {
                    mLikeList = likeList;
                    love_layout.setVisibility(View.VISIBLE);
                    love_bg_img.setSelected(isEnjoyingPano());
                    // drop the avatars of an earlier refresh
                    likeLayout.removeAllViews();
                    int N = likeList.size();
                    for (int i = 0; i < N; i++) {
                        genLikeView(likeList.get(i));
                    }
                }
            }
        };
        task.execute(mBean.publishPanoId);

    }
    /**
     * Inflates one avatar cell, sized and spaced from dimension resources. It tags the cell with
     * the user's id so userHeadClick can open that user's homepage, then adds it to likeLayout.
     * The head thumbnail is requested only when the built URL is longer than one character.
     */
    private View genLikeView(CommentUser user) {
        View layout = LayoutInflater.from(this).
                inflate(R.layout.detail_like_image_new, null);
        layout.setTag(user.userId);
        int width = (int)getResources().getDimension(R.dimen.detail_like_image_layout_width);
        int height = (int)getResources().getDimension(R.dimen.detail_like_image_layout_height);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        int margin = (int) getResources().getDimension(R.dimen.detail_like_image_layout_margin);
        param.leftMargin = margin;
        param.rightMargin = margin;
        param.gravity = Gravity.CENTER_VERTICAL;
        layout.setLayoutParams(param);
        layout.setTag(user.userId);
        layout.setOnClickListener(userHeadClick);
        likeLayout.addView(layout);
        
        String preview_url = NetApiHelper.getCommentUserHeadThumbImage(user.userThumbImage);
        if 
        (preview_url.length()>1) {
        	  // The cell is found again by tag when the bytes arrive. It was tagged with
        	  // user.userId, which is also passed as the download key. When no cell in likeLayout
        	  // carries the tag strUrl, for example after removeAllViews, the bitmap is dropped.
        	  Mgr.downFile(user.userId, preview_url, new Mgr.DownFileCallBack() {
                  public void onResult(String strUrl, byte[] rawData) {
                      View viewCt = likeLayout.findViewWithTag(strUrl);
                      if (viewCt != null) {
                          ImageView iconView = (ImageView) viewCt.findViewById(R.id.titleImage);
                          Bitmap bmp = BitmapMemCache.genBitmapFromData(rawData,0,0);
                			if (bmp != null && iconView != null) {
	                            iconView.setImageBitmap(bmp);
	                        }
                      }
                  }

			});
      }

      return layout;
    }
   
    /**
     * Shared by the like avatars and the comment heads, which both carry the user id as their view
     * tag; a null tag opens nothing.
     */
    private View.OnClickListener userHeadClick=new View.OnClickListener() {
		public void onClick(View v) {
			String vId = (String)v.getTag();
            if (vId != null){
                Intent i = new Intent();
                i.putExtra("homepage_user_id", vId);
                i.setClass(DetailActivity.this, HomepageActivity.class);
                startActivity(i);
            }
		}
	};
    
    /**
     * Returns true when the bean's isenjoy flag is anything other than null or "0", or when the
     * current user's id appears in mLikeList. Finding the user also writes "1" into the bean, so
     * later checks and lovePano see the like. For example, isenjoy "0" with the user in the list
     * returns true and leaves isenjoy as "1". This method never clears the flag.
     */
    private boolean isEnjoyingPano() {

        boolean isNotEnjoyed = mBean.isenjoy == null
                || mBean.isenjoy.equals("0");

        if (mLikeList != null) {
            AppConfig ac = AppConfig.getInstance();
            String userId = ac.getUserId();
            int N = mLikeList.size();
            for (int i = 0; i < N; i++) {
                CommentUser user = mLikeList.get(i);
                if (user != null && user.userId != null
                        && user.userId.equals(userId)) {
                    mBean.isenjoy = "1";// is not enjoyed, refresh it
                    return true;
                }

            }
        }
        return !isNotEnjoyed;
    }

    /**
     * true picks the top-to-bottom exit animation, and false picks the bottom-to-top entry one.
     */
    private Animation getTopDownAnimation(boolean top2down) {
        int id = R.anim.top_to_bottom_out_anim;
        if (top2down == false)
            id = R.anim.bottom_to_top_in_anim;
        return AnimationUtils.loadAnimation(this, id);
    }

    /**
     * Dispatches by view id for the header, title bar and cover tip; comment rows and avatars have
     * their own listeners.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_bt) {
            Intent i = new Intent();
            i.setClass(DetailActivity.this, MapLocaActivity.class);
            i.putExtra("location_latitude_key",mBean.getLatitude());
            i.putExtra("location_longitude_key",mBean.getLongitude());
            i.putExtra("location_address_key",mBean.address);
            i.putExtra("location_name_key",mBean.title);
            startActivity(i);
        } else if(id == R.id.btnSharedd) {
        	// Opens the share panel configured in initUmengShared.
        	mController.openShare(this, false);//分享
        } else if (id == R.id.detail_audio_play_text
                || id == R.id.detail_audio_play_image
                || id == R.id.detail_audio_play_layout) {
            // The official audio uses index -1 and has no CommentBean, so goPlayAudio builds its
            // URL from the pano id.
            audioBtClick(null, OfficalAudioPlayingIndex);
        } else if (id == R.id.detail_show_more_love_person_bt){
                
            Intent i = new Intent();
            i.setClass(this, DetailLikeActivity.class);
            i.putExtra("panoId", mBean.publishPanoId);
            i.putExtra("loveCount", mBean.loveCount);
            this.startActivityForResult(i, RequestCode_DetailLike);
            
        }
        else if(id == R.id.detail_show_introduce) {
            showDialog(Dlg_ShowIntroduct);
        }
        else if(id == R.id.detail_main_top_view) {
            // Keeps the audio going while the panorama web view covers this activity; onPause
            // reads the flag and then clears it.
            not_pause_sound_while_onPause = true;//不显示时不隐藏声音
            String url = NetApiHelper.getPanoShowUrl(mBean.publishPanoId);
            Intent i = new Intent();
            i.setClass(this, WebActivity.class);
            i.putExtra("web_address", url);
            i.putExtra("web_title", mBean.title);
            startActivity(i);
        }
        else if(id == R.id.detail_top_view_cover_tip) {
            top_cover_text.setVisibility(View.GONE);
            top_cover_text.removeCallbacks(top_cover_runnable);
            AppConfig.getInstance().saveSharedPreference(
                    top_cover_showed, "yes");
            Intent i = new Intent();
            i.setClass(this, WebActivity.class);
            String url = NetApiHelper.getPanoShowUrl(mBean.publishPanoId);
            i.putExtra("web_address", url);
            i.putExtra("web_title", mBean.title);
            startActivity(i);
        }
        else if (id == R.id.detail_love_text
                || id == R.id.detail_love_text_background
                || id == R.id.detail_love_text_background_img) {
            AppConfig ac = AppConfig.getInstance();
            // Without a bound account, no like is sent. The bind dialog opens instead, and after
            // binding weiboListener only refreshes the heart, so a new tap is needed to like.
            if (!ac.hasWeiboAccountBinded()) {
                isLikeBindWeibo = true;
                showDialog(100);
            } else {
                doLikePanoAction();
            }
        }
        else if(id == R.id.detail_province_image) {

            // values[0] is passed on as the province key and values[1] is looked up as a circle
            // id. A null result makes the tap do nothing.
            String[] values= Provinces.getProvinceKeyAndCircleIdByDisplayName(this,mBean.province);
            if (values != null) {
                 String provinceKey =values[0];        
                 AreaSort area = Provinces.getAreaSortByCircleId(values[1]);
                 Intent intent = new Intent();
                 intent.setClass(this, ProvinceActivity.class);
                 
                 intent.putExtra("key_area_sort", area.toString());
                 intent.putExtra("key_circle_string", provinceKey);
                 startActivity(intent);                 
                 
            }
        }
    }

    /**
     * The like request in flight, or null. doLikePanoAction starts a new request only while this
     * is null, and onPostExecute clears it first.
     */
    AsyncTask<Integer, Integer, String> likeAsyncTask;
    /**
     * Builds the like request, whose background step sends the current isenjoy flag with the pano
     * id; a non-null answer is taken as the new love count. On success the flag flips relative to
     * isEnjoyingPano, the count and heart update, the like list reloads, a post goes out through
     * AppConfig with the text "province title", and a toast confirms. A null answer shows the
     * failure toast. The caller is flagged for refresh in both cases.
     */
    private AsyncTask<Integer, Integer, String> genLikeAsyncTask(){
        return new AsyncTask<Integer, Integer, String>() {
            
            @Override
            protected void onPostExecute(String newLoveCount) {
                likeAsyncTask = null;
                // Read before the bean is changed, so isenjoy_new is its opposite.
                boolean isenjoy_old = isEnjoyingPano();
                Log.v(tag, "return new love count=" + newLoveCount);
                setResult(ResultCode_RefreshMainList);
                if (newLoveCount != null) {
                    boolean isenjoy_new = !isenjoy_old;
                    try {
                        mBean.loveCount = newLoveCount;
                        mBean.isenjoy = isenjoy_new ? "1" : "0";
                        
                        
                    } catch (NumberFormatException e) {
                        Toast.makeText(DetailActivity.this,
                                R.string.net_operate_not_done,
                                Toast.LENGTH_LONG).show();
                    }
                    love_text.setText(mBean.loveCount);
                    love_bg_img.setSelected(isenjoy_new);
                    refreshLikeList();
                    AppConfig.sendOnLikePanoWeiboByApp(mBean.publishPanoId, new StringBuilder(String.valueOf(mBean.province)).append(" ")
                            .append(mBean.title).toString(), DetailActivity.this);
                    Toast.makeText(DetailActivity.this,
                            R.string.detail_love_pano_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DetailActivity.this,
                            R.string.net_operate_not_done, Toast.LENGTH_LONG)
                            .show();
                }

            }

            @Override
            protected String doInBackground(Integer... params) {
                return NetApiHelper.lovePano(
                        mBean.publishPanoId, mBean.isenjoy);
            }
        };
    }
    
    /**
     * Ignores taps while the pano counts as liked or a request is pending, so a double tap sends
     * one request and this path never withdraws an existing like.
     */
    private void doLikePanoAction() {
        if (!isEnjoyingPano() && likeAsyncTask == null) {
            likeAsyncTask = genLikeAsyncTask();
            likeAsyncTask.execute(0);
        }
    }

    /**
     * Wires the header's play and download buttons for the panorama's VR resource. State 1 is set
     * when PhotoMgr already has the resource, otherwise state 0, and both buttons read the pano id
     * back from a view tag. The download callbacks build a fresh BtnHolder on mViewHeader each
     * time and skip the update when mViewHeader is null.
     */
    private void TurnBtnHolder(final String PanoId){
   	 
    	BtnHolder btnHolder = new BtnHolder(mViewHeader);
    	
    	if (PhotoMgr.hasRes(PanoId)) {
			btnHolder.SetState(1);
		}else{
			btnHolder.SetState(0);
		}
    	
    	btnHolder.mBtnPlay.setTag(R.id.tag_vr_photo_holder, PanoId);
   	 	btnHolder.mBtnPlay.setOnClickListener( new View.OnClickListener() {

   	 			@Override
   	 			public void onClick(View arg0) {

   	 				String panoID = (String) arg0.getTag(R.id.tag_vr_photo_holder);
   	 				PhotoMgr.play(panoID, mContext);
   	 			}
			}
   	    );
   	 	btnHolder.mBtnDown.setTag(R.id.tag_vr_photo_holder, PanoId);
   		btnHolder.mBtnDown.setOnClickListener( new View.OnClickListener() {

   			@Override
   		 public void onClick(View arg0) {
   			String panoID = (String) arg0.getTag(R.id.tag_vr_photo_holder);
   			PhotoMgr.downRes( panoID , new com.brarator.vr.Mgr.DownResCallBack(){
					public void onSuccess(String res_id){ 	
						View ctView = mViewHeader;
						if (ctView != null) {
							BtnHolder btnHolder = new BtnHolder(ctView);
							btnHolder.SetState(1);
					    }
					}
					@Override
					public void onLoading(String res_id, long totalSize,long currentSize, long speed) {
						// Both values come from the same ratio. The multiplication is done in long
						// before the cast, so large sizes do not overflow int. For example, 512 of
						// 2048 bytes gives iProgress 25 and fProgress 0.25.
						int iProgress =  (int) ( currentSize * 100 / totalSize );
						float fProgress =  currentSize * 1.0f / totalSize;
						View ctView = mViewHeader;
						if (ctView != null) {
							BtnHolder btnHolder = new BtnHolder(ctView);
							btnHolder.SetState(3);
							btnHolder.setDownProgress(iProgress, fProgress);
					    }
					}

					@Override
					public void onFinish(String res_id) {
					}

					@Override
					public void onFailure(String res_id, String strMsg) {
						Log.d("Rob__is", "PanoId_"+res_id+"_"+strMsg);
					}

					@Override
					public void onAdd(String res_id,Boolean isInterrupt) {
						View ctView = mViewHeader;
						if (ctView != null) {
							BtnHolder btnHolder = new BtnHolder(ctView);
							btnHolder.SetState(3);
							btnHolder.setDownProgress(0, 0);
							}
						}
   				});
   	 		}
   		});
   	 	
	}

    /**
     * A tap on the item that is already selected toggles between Playing and Paused, and a tap
     * while it is Preparing is ignored. Any other tap, whether on a new item or on the selected
     * one in state None, first marks the index Preparing and then starts loading, so onPrepared
     * knows which index to switch to Playing.
     */
    private void audioBtClick(CommentBean bean, int index) {
        Log.v(tag, "audioBtClick index=" + index + ",state="
                + mSelectedAudioPlayState);
        if (mAudioCommentPlayingIndex == index) {
            if (mSelectedAudioPlayState == PlayState_Playing) {
                // pause
                mPlayer.pause();
                audioCommentStateChangedSetView(index, PlayState_Paused);
                return;
            } else if (mSelectedAudioPlayState == PlayState_Paused) {
                mPlayer.continuePlay();
                audioCommentStateChangedSetView(index, PlayState_Playing);
                return;
            }else if(mSelectedAudioPlayState == PlayState_Preparing)
                return;
        }
        audioCommentStateChangedSetView(index, PlayState_Preparing);
        goPlayAudio(bean, index);

    }

    DownloadPlayAudio downloadAudioTask;

    /**
     * Picks the audio source for the index. Official audio uses the pano's official comment URL. A
     * comment the user just recorded plays its local file at once and marks any running download
     * as cancelled. Other comments are fetched by user id, pano id and comment time, and a new
     * download first cancels the previous one.
     */
    private void goPlayAudio(CommentBean bean, int index) {
        String uri;
        if (index == OfficalAudioPlayingIndex) {
            uri = NetApiHelper.getPanoOfficialCommentUrl(mBean.publishPanoId);
        } else {
            //如果是自己评论就不要再去服务器下载了，已经有个本地录音文件了
            if (bean == null)
                return;
            if (bean.isSelfUserBean) {
                if (downloadAudioTask != null)
                    downloadAudioTask.cancel = true;
                mPlayer.start(this, Uri.fromFile(bean.selfRecordAudioFile));
                return;
            }
            uri = NetApiHelper.getCommentAudioFileUrl(bean.userId,
                    mBean.publishPanoId, bean.commentTime);
        }
        if (uri != null) {
            if (downloadAudioTask != null) {
                // cancel(true) makes AsyncTask skip onPostExecute. The cancel field is checked in
                // onPostExecute and is the only guard on the local-file path above, which does not
                // call cancel(true).
                downloadAudioTask.cancel(true);
                downloadAudioTask.cancel = true;
            }
                
            downloadAudioTask=new DownloadPlayAudio();
            downloadAudioTask.execute(uri);
        }
    }

    /**
     * Sets the official audio icon for the new state, and for any comment index resets it to a
     * stopped animation. It then stores the index and state and redraws the list, because getView
     * picks each row's icon from these two fields.
     */
    private void audioCommentStateChangedSetView(int new_index, int new_state) {

        Log.v(tag, "audioCommentStateChangedSetView,new_index "
                + new_index + ",new_state " + new_state);
        if (new_index == OfficalAudioPlayingIndex) {
            if (new_state == PlayState_Playing) {
                AnimationDrawable d = (AnimationDrawable) getResources()
                        .getDrawable(R.anim.audio_playing_animation);
                offical_audio_image.setImageDrawable(d);
                d.start();
            } else if (new_state == PlayState_Paused) {
                Drawable d = offical_audio_image.getDrawable();
                if (d instanceof AnimationDrawable) {
                    AnimationDrawable dr = (AnimationDrawable) d;
                    dr.stop();
                } else {// not a animation yet, then first let it be animation
                    AnimationDrawable dr = (AnimationDrawable) getResources()
                            .getDrawable(R.anim.audio_playing_animation);
                    offical_audio_image.setImageDrawable(dr);
                }

            } else if (new_state == PlayState_Preparing) {
                AnimationDrawable d = (AnimationDrawable) getResources()
                        .getDrawable(R.drawable.loading_27);
                offical_audio_image.setImageDrawable(d);
                d.start();
            } else {
                AnimationDrawable d = (AnimationDrawable) getResources()
                        .getDrawable(R.anim.audio_playing_animation);
                offical_audio_image.setImageDrawable(d);
                d.stop();
            }
                
        } else {
            // other comment index changed, so just stop it if it is
            // animatable
            AnimationDrawable d = (AnimationDrawable) getResources()
                    .getDrawable(R.anim.audio_playing_animation);
            offical_audio_image.setImageDrawable(d);
            d.stop();
        }
        mAudioCommentPlayingIndex = new_index;
        mSelectedAudioPlayState = new_state;

        mCommentsAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.v(tag, "Play onPrepared");
        // Relies on audioBtClick having stored the index before the player started, so the row of
        // the prepared track is the one switched to Playing.
        audioCommentStateChangedSetView(mAudioCommentPlayingIndex,
                PlayState_Playing);

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(tag, "Play onCompletion");
        audioCommentStateChangedSetView(NoneAudioPlayingIndex, PlayState_None);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(tag, "Play onError,what=" + what);
        audioCommentStateChangedSetView(NoneAudioPlayingIndex, PlayState_None);
        return false;
    }

    /**
     * Divides recordTime by 1000 and truncates, e.g. 4500 becomes "4". The upload is shown
     * optimistically: onStart puts a self comment at the top with a loading icon, and success
     * forces a fresh comment list that replaces it unless a load is already running. Failure with
     * a message removes the placeholder again if it is still first.
     */
    @Override
    public void onRecordSuccess(final File audio, long recordTime) {
        int time = (int) (recordTime / 1000);
        final String audioLength = Integer.toString(time);
        AjaxParams param = new AjaxParams();
        String url = NetApiHelper.audioComment(param, audio, audioLength,         
        		   mBean.publishPanoId);

        NetHelper.UploadUtil.postForm(url, param, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                CommentBean bean = CommentBean.genSelfComment(DetailActivity.this,
                        audioLength, audio);
                // The list may still be null before the first CommentTask finishes, so it is
                // created here. The placeholder goes to index 0, where onFailure looks for it.
                if (mCommentsAdapter.list == null)
                    mCommentsAdapter.list = new ArrayList<CommentBean>();
                List<CommentBean> list = mCommentsAdapter.list;
                int n=list.size();
                mCommentsAdapter.list.add(0,bean);
                int nn=list.size();
                Log.v(tag, "size:pre,"+n+",after,"+nn);
                mCommentsAdapter.notifyDataSetChanged();
                
                
            }

            @Override
            public void onSuccess(String t) {
                Log.v(tag, "upload return:" + t);
                // A forced reload replaces the whole list, placeholder included, and flags the
                // caller; if a load is already running, neither happens here.
                if (mCommentTask == null) {
                    mCommentTask = new CommentTask();
                    mCommentTask.execute(true);
                    setResult(ResultCode_RefreshMainList);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (strMsg != null) {
                    List<CommentBean> list = mCommentsAdapter.list;
                    if (list != null && list.size() > 0) {
                        CommentBean bean = list.get(0);
                        if (bean != null && bean.isSelfUserBean) {
                            list.remove(0);
                            mCommentsAdapter.notifyDataSetChanged();
                        }
                    }
                    Log.v(tag, "upload onFailure:" + strMsg);
                    Toast.makeText(DetailActivity.this, R.string.net_operate_not_done,
                            Toast.LENGTH_LONG).show();
                }
            }

        });
    }    

    /**
     * Releases the player, cancels a pending audio download, stops the pan loop and stops the
     * adapter's own work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer!=null)
            mPlayer.release();
        // a download still running must not start the released player
        if (downloadAudioTask != null) {
            downloadAudioTask.cancel(true);
            downloadAudioTask.cancel = true;
        }
        stop_moving = true;
        if (mCommentsAdapter!=null) {
            mCommentsAdapter.stopAdapter();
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
        // Leaving the screen pauses audio and clears the selection so no icon stays animated,
        // unless the web-view flag asked to keep playing.
        if (not_pause_sound_while_onPause == false) {
            if(mPlayer!=null) mPlayer.pause();
        
            audioCommentStateChangedSetView(NoneAudioPlayingIndex, PlayState_None);
        }
        not_pause_sound_while_onPause = false;
    }
    
    @Override
    protected void backBtClick(View view) {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DetailLikeActivity was started with RequestCode_DetailLike. When it returns the refresh
        // code, the likes reload and the code is passed on to this activity's caller. The result
        // is then always handed to TencentWeiboAction together with weiboListener.
        if (resultCode == ResultCode_RefreshMainList) {
            refreshLikeList();
            setResult(ResultCode_RefreshMainList);
        }
        TencentWeiboAction.onTencentAuthorizeResult(this, weiboListener,
                requestCode, resultCode, data);
    }

    /**
     * The running full reload, or null. The adapter constructor, a pull refresh and a successful
     * upload each start one only when this is null, and onPostExecute clears it at the end.
     */
    CommentTask mCommentTask = null;

    /**
     * The Boolean argument is passed on as mustRefresh: false for the first load, true for a pull
     * refresh or after an upload. A non-null result replaces the whole list. The refresh spinner
     * stops in every case and is told whether the load succeeded.
     */
    class CommentTask extends AsyncTask<Boolean, Integer, List<CommentBean>> {

        @Override
        protected List<CommentBean> doInBackground(Boolean... params) {
            boolean mustRefresh = params[0];
            return NetApiHelper.doPanoCommentList(
                    mBean.publishPanoId, mustRefresh);
        }

        @Override
        protected void onPostExecute(List<CommentBean> result) {
            if (result != null) {
                mCommentsAdapter.list = result;
                mCommentsAdapter.notifyDataSetChanged();
                // Loading more is on while there are comments to page from.
                comments_list.setPullLoadEnable(result.size() > 0);
            }
            comments_list.stopRefresh(result != null);
            mCommentTask = null;
        }

    }

    /**
     * Rows read their data from list and their icon state from the activity's play index and
     * state. Constructing the adapter starts the first CommentTask with mustRefresh false.
     */
    class DetailAdapter extends PreviewListAdapter {

        List<CommentBean> list;

        public DetailAdapter(Context context) {
            super(context,R.drawable.user_default_head_image);
            inflater = LayoutInflater.from(context);
            if (mCommentTask == null) {
                mCommentTask = new CommentTask();
                mCommentTask.execute(false);
            }
        }

        /**
         * Adds a page from MoreCommentTask after the existing rows; if nothing was loaded yet, the
         * page becomes the list itself.
         */
        public void appendList(List<CommentBean> result) {
            if (list == null)
                list = result;
            else
                list.addAll(result);
            this.notifyDataSetChanged();

        }

        /**
         * Returns the commentTime of the last row as the paging cursor. It returns null when the
         * list is null or empty, and MoreCommentTask then fetches nothing.
         */
        public String getLastTime() {
            String s = null;
            if (list != null && list.size() > 0) {
                CommentBean last = list.get(list.size() - 1);
                if (last != null)
                    s = last.commentTime;
            }
            return s;
        }

        /**
         * AdapterView uses isEmpty to decide whether to show an empty view; returning false keeps
         * the list, and with it the header, shown even with zero comments.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        private LayoutInflater inflater;

        class ViewHolder {

            ImageView head;
            TextView user_name;
            TextView time;
            TextView audio_play_text;
            LinearLayout audio_play_layout;
            ImageView audio_play_image;

            /**
             * One listener serves the text, layout and icon, passing the bound bean and position
             * so audioBtClick can compare the position with mAudioCommentPlayingIndex. It is set
             * again on every bind because recycled rows change bean.
             */
            private void setListener(final CommentBean bean, final int position) {
                View.OnClickListener l = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        audioBtClick(bean, position);
                    }
                };
                audio_play_text.setOnClickListener(l);
                audio_play_layout.setOnClickListener(l);
                audio_play_image.setOnClickListener(l);
            }

        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
         * Recycles rows through ViewHolder and rebinds every field each time. A self comment still
         * uploading shows the loading animation whatever the play state. The selected row follows
         * the play state the same way as the official icon, and every other row shows a stopped
         * play animation.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentBean bean = (CommentBean) getItem(position);
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();

                convertView = inflater.inflate(
                        R.layout.detail_comments_list_item, null);
                mViewHolder.head = (ImageView) convertView
                        .findViewById(R.id.detail_comment_item_user_head_image);
                mViewHolder.user_name = (TextView) convertView
                        .findViewById(R.id.detail_comment_item_user_name);
                mViewHolder.time = (TextView) convertView
                        .findViewById(R.id.detail_comment_item_time);
                mViewHolder.audio_play_text = (TextView) convertView
                        .findViewById(R.id.detail_comment_item_audio_text);
                mViewHolder.audio_play_layout = (LinearLayout) convertView
                        .findViewById(R.id.detail_comment_item_audio_play_layout);
                mViewHolder.audio_play_image = (ImageView) convertView
                        .findViewById(R.id.detail_comment_item_audio_play_image);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The head is tagged with the user id so userHeadClick can open that user's homepage,
            // as the like avatars do.
            mViewHolder.head.setTag(bean.userId);
            mViewHolder.head.setOnClickListener(userHeadClick);
            // A comment without a user name shows the default name from resources.
            if (TextUtils.isEmpty(bean.user.userName))
                mViewHolder.user_name.setText(getResources().getString(
                        R.string.setting_default_name));
            else
                mViewHolder.user_name.setText(bean.user.userName);
            
            mViewHolder.time.setText(CommonUtil.transCYMillionsecond(bean.commentTime));
            mViewHolder.audio_play_text.setText(new StringBuilder().append(bean.audioLength)
                    .append(getString(R.string.detail_audio_length_postfix)).toString());
            mViewHolder.setListener(bean, position);
            
            if (bean.isSelfUserBean) {

                AnimationDrawable d = (AnimationDrawable) getResources()
                        .getDrawable(R.drawable.loading_27);
                mViewHolder.audio_play_image.setImageDrawable(d);
                d.start();
            } 
            else if (mAudioCommentPlayingIndex == position) {

                if (mSelectedAudioPlayState == PlayState_Playing) {
                    AnimationDrawable d = (AnimationDrawable) getResources()
                            .getDrawable(R.anim.audio_playing_animation);
                    mViewHolder.audio_play_image.setImageDrawable(d);
                    d.start();
                } else if (mSelectedAudioPlayState == PlayState_Paused) {
                    Drawable d = mViewHolder.audio_play_image.getDrawable();
                    if (d instanceof AnimationDrawable) {
                        AnimationDrawable dr = (AnimationDrawable) d;
                        dr.stop();
                    }
                    
                    AnimationDrawable dr = (AnimationDrawable) getResources()
                            .getDrawable(R.anim.audio_playing_animation);
                    mViewHolder.audio_play_image.setImageDrawable(dr);
                } else if (mSelectedAudioPlayState == PlayState_Preparing) {
                    AnimationDrawable d = (AnimationDrawable) getResources()
                            .getDrawable(R.drawable.loading_27);
                    mViewHolder.audio_play_image.setImageDrawable(d);
                    d.start();
                } else {
                    AnimationDrawable dr = (AnimationDrawable) getResources()
                            .getDrawable(R.anim.audio_playing_animation);
                    mViewHolder.audio_play_image.setImageDrawable(dr);
                    dr.stop();
                }
            } else {
                AnimationDrawable dr = (AnimationDrawable) getResources()
                        .getDrawable(R.anim.audio_playing_animation);
                mViewHolder.audio_play_image.setImageDrawable(dr);
                dr.stop();
            }
            //head image
            String preview_url = NetApiHelper
                    .getCommentUserHeadThumbImage(bean.user.userThumbImage);
            // The default head is set first so a recycled row does not keep the previous user's
            // image while this one loads.
            mViewHolder.head.setImageResource(R.drawable.user_default_head_image);
            updateMaskImageMap(position, mViewHolder.head);
            setPreviewImage(position, mViewHolder.head, preview_url, false);
           
            return convertView;
        }
    }

    /**
     * Fetches the audio through FileCache, using the expiry time AppConfig keeps for that URL, and
     * starts the shared player on the file. The cancel field, set by goPlayAudio and onDestroy,
     * keeps a superseded or late download from touching the player.
     */
    class DownloadPlayAudio extends AsyncTask<String, Integer, File> {
                boolean cancel=false;
                @Override
                protected File doInBackground(String... params) {
                    String url = params[0];
                    Log.v(tag, "downloading " + url);
                    FileCache fc = FileCache.getInstance();
                    AppConfig ac = AppConfig.getInstance();
                    long expired_time = ac.getExpired_time(url);
                    return fc.loadWebFile(url, expired_time);
                }

                @Override
                protected void
                onPostExecute(File result) {
                    if (!cancel&&result != null) {
                        Log.v(tag, "downloaded: " + result.getAbsolutePath());
                        Uri uri = Uri.fromFile(result);
                        mPlayer.start(DetailActivity.this, uri);
                    } else if (!cancel) {
                        // a failed download clears the selection, so the item can be tapped again
                        audioCommentStateChangedSetView(NoneAudioPlayingIndex, PlayState_None);
                    }
                }

            }

    //-----------------------load more data
    MoreCommentTask moreCommentTask = null;

    @Override
    public void onRefresh(XListView view) {
        // A forced reload; the running load, if any, stops the spinner when it ends.
        if (mCommentTask == null) {
            mCommentTask = new CommentTask();
            mCommentTask.execute(true);
        }
    }

    /**
     * Loads the next page after the last row's commentTime; while a page request is running, a
     * pull does nothing.
     */
    @Override
    public void onLoadMore(XListView view) {
        if (moreCommentTask == null) {
            moreCommentTask = new MoreCommentTask();
            moreCommentTask.execute(mCommentsAdapter.getLastTime());
        }
    }

    class MoreCommentTask extends
            AsyncTask<String, Integer, List<CommentBean>> {

        @Override
        protected List<CommentBean> doInBackground(String... params) {
            // A null cursor, which comes from an empty or unloaded list, skips the request and
            // yields null.
            String last_time = params[0];
            return last_time == null ? null : NetApiHelper.doMorePanoCommentList(
                    mBean.publishPanoId, last_time, true);
        }

        @Override
        protected void onPostExecute(List<CommentBean> result) {
            // A null or empty page, including the null returned when there is no cursor, turns off
            // pull-to-load until the comments are loaded again.
            if (result != null && result.size() > 0) {
                mCommentsAdapter.appendList(result);
                comments_list.stopLoadMore(true);
            } else {
                comments_list.setPullLoadEnable(false);
                comments_list.stopLoadMore(false);
            }
            moreCommentTask = null;
        }

    }

    /**
     * Pans the preview sideways by deltaX pixels every 35 ms, about 28 steps a second, and reposts
     * itself on the view. When setImageOriginWithCheck returns true the direction flips, so the
     * image sweeps back and forth. For example, origin 0 with deltaX 1 moves to -1, then -2, until
     * the check trips. stop_moving ends the loop.
     */
    class MovingPreview implements Runnable {

        float deltaX = 1f;
        long delay = 35;
        VisionImageView view;

        MovingPreview(VisionImageView v) {
            this.view = v;
        }

        @Override
        public void run() {

            if (!stop_moving) {
                int x = (int) (view.getImageOriginX() - deltaX);
                int y = view.getImageOriginY();
                boolean out = view.setImageOriginWithCheck(x, y, true);
                if (out) {
                    this.deltaX = -deltaX;
                }
                view.postDelayed(this, delay);
            }
        }

    }

    /**
     * Called by AudioPlayer through AudioPlayerListener. The current item keeps its index and is
     * shown as Paused, so the next tap on it calls continuePlay.
     */
    @Override
    public void onBeenPaused() {
        audioCommentStateChangedSetView(mAudioCommentPlayingIndex,PlayState_Paused);
    }
}
