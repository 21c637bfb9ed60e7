/*
 * Settings screen that shows and edits the user's profile (head image, nickname, signature,
 * gender, background index), earphone mode, Sina and Tencent weibo binding, cache clearing, rating
 * and feedback. On create it fills the views from AppConfig. If any weibo account is bound, it
 * then loads the profile from the server in an AsyncTask and may fill gaps from the Sina
 * users/show API or the stored Tencent picture. A new head image goes from a context menu to the
 * gallery or camera, then to a crop activity, and the returned bitmap is held until save. Saving
 * writes the view values to AppConfig and posts them through SetTask, which either finishes the
 * activity or only dismisses the loading dialog.
 */
package com.renralin.visiospace.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Zenvora.Util.BitmapUtil;
import com.renralin.common.CommonUtil;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.User360User;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.brarator.vr.Mgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the head images, background picker, gender, cache clearing, rating, feedback
 * and save buttons by view id; tele_mode and both bind buttons have their own listeners.
 */
public class SettingActivity extends BaseTitleActivity implements OnClickListener {
	private static final String tag = "Setting";
	
	private AppConfig ac;
	private Weibo mWeibo;
	/**
	 * Shared by the Sina profile request in loadInfoFromServer and every SetTask upload.
	 */
	private FinalHttp ft = new FinalHttp();
	private FinalBitmap mFinalBitmap;
	private EditText name,sign;
	private TextView man,woman;
	private ImageView head;
	private CheckedTextView tele_mode;
	private ImageView title_left_bt;
	private ImageView title_right_bt;
	private TextView show_weibo_view; //显示绑定状态
	private TextView weibo_bind_view; // “绑定”按钮
	private TextView tencent_show_weibo_view;
	private TextView tencent_weibo_bind_view;
	/**
	 * Cropped head image from the RequestCode_ZoomOver result; it stays null until the user crops
	 * one, and saveUserHeadImage writes nothing while it is null.
	 */
	private Bitmap user_head_bitmap;
	private TextView self_info_textview; // "个人信息"
	private ViewGroup self_info_setting_layout; // 个人信息设置
	private TextView setting_setting_textview; // "设置"

	
	/**
	 * Passed both to WeiboAuthCallback for Sina and to
	 * TencentWeiboAction.onTencentAuthorizeResult, so either successful bind lands here.
	 */
	IWeiboListener weiboListener = new IWeiboListener() {
	
		@Override
		public void onBindComplete() {
			//绑定成功了
			SettingActivity.this.setResult(DetailActivity.ResultCode_RefreshMainList);
			
			setWeiboBindViewCheckState();
			setSelfInfoAccordingWeiboBind();
			
			// Local values are shown first, then loadInfoFromServer shows a dialog and overwrites
			// them later when its background task returns.
			setUserHeadNameSignGenderBgIndex();
			loadInfoFromServer();
			
			// Runs before the server reply arrives, so it uploads the view values as they stand
			// now and keeps the activity open (false).
			saveSetting(false);
		}
	};
	
	
	/**
	 * Ids passed to showDialog/dismissDialog; onCreateDialog builds one dialog per id.
	 */
	private final int DialogId_Loading=100;
	private final int DialogId_SelectBg=101;
	private final int DialogId_GetInfoLoading=102;
	/**
	 * Background choice 0 to 3, matching the four images in the picker dialog; set from AppConfig,
	 * the server's backgroundPano or a picker click, and stored only by saveViewValueToPreference.
	 */
	int userBgIndex;
	/**
	 * Both are created once in onCreateDialog and reused by onPrepareDialog each time the picker
	 * is shown.
	 */
	View selectBgView;
	AlertDialog selectBgDlg=null;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		
		ac = AppConfig.getInstance();
		mWeibo = Weibo.getInstance(ac.getWeiboAppkey(), ac.getWeiboRedirectUrl());
		
		initTitleBar(R.string.setting_setting_text);
		
		
		// Must run before loadInfoFromServer, whose callbacks write into name, sign and head.
		initViews();
		
		loadInfoFromServer();
	}
	
	private void initViews() {
		mFinalBitmap = FinalBitmap.create(this);
		// While a remote image loads through mFinalBitmap.display, pic_bg is shown in its place.
		mFinalBitmap.configLoadingImage(R.drawable.pic_bg);
		
		name = ((EditText) findViewById(R.id.setting_nick_name_et));
		head = ((ImageView) findViewById(R.id.setting_thumb_image));
		head.setOnClickListener(this);
		sign = ((EditText) findViewById(R.id.setting_sign_et));
		man = (TextView) findViewById(R.id.setting_gender_man);
		man.setOnClickListener(this);
		woman = (TextView) findViewById(R.id.setting_gender_woman);
		woman.setOnClickListener(this);
		tele_mode = (CheckedTextView) findViewById(R.id.setting_tele_mode_ctv);
		// The check box starts from the saved earphone mode; toggling changes only the view until
		// saveSetting stores it.
		tele_mode.setChecked(ac.getEnableEarphoneMode());
		tele_mode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tele_mode.toggle();
			}
		});
		
		title_left_bt =  (ImageView) findViewById(R.id.title_back_bt);
		title_left_bt.setVisibility(View.VISIBLE);
		title_right_bt = (ImageView) findViewById(R.id.title_right_bt);
		// The title bar's right button becomes the save button, handled in onClick with
		// saveSetting(true).
		title_right_bt.setImageResource(R.drawable.setting_save_bt);
		title_right_bt.setVisibility(View.VISIBLE);
		title_right_bt.setOnClickListener(this);
		
		ImageView head_set  = (ImageView) findViewById(R.id.setting_header_image);
		head_set.setOnClickListener(this);
		// Registers this view for the context menu that onCreateContextMenu fills with the gallery
		// and camera choices.
		head_set.setOnCreateContextMenuListener(this);
		
		ImageView pic_set = (ImageView) findViewById(R.id.setting_picture_image);
		pic_set.setOnClickListener(this);
		
		Button clear_mem = (Button) findViewById(R.id.setting_clear_memory);
		clear_mem.setOnClickListener(this);
		
		Button rate = (Button) findViewById(R.id.setting_rate_us);
		rate.setOnClickListener(this);
		
		Button contact = (Button) findViewById(R.id.setting_contact_us);
		contact.setOnClickListener(this);
		
		self_info_textview = (TextView) findViewById(R.id.self_info_textview);
		self_info_setting_layout = (ViewGroup) findViewById(R.id.self_info_setting_layout);
		setting_setting_textview = (TextView) findViewById(R.id.setting_setting_textview);
		
		show_weibo_view = (TextView) findViewById(R.id.setting_show_weibo_text);
		weibo_bind_view = (TextView) findViewById(R.id.setting_bind_weibo_tv);
		tencent_show_weibo_view = (TextView) findViewById(R.id.setting_show_tencent_weibo_text);
		tencent_weibo_bind_view = (TextView) findViewById(R.id.setting_bind_tencent_weibo_tv);
		
		weibo_bind_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ac.isSinaWeiboBinded()) { // Not binded
					// Clearing the token and passing forcelogin makes the Sina dialog ask for a
					// fresh login; its result reaches weiboListener.
					mWeibo.accessToken = null;
					WeiboParameters parameters = new WeiboParameters(); 
		            parameters.add("forcelogin", "true");
		            mWeibo.startDialog(SettingActivity.this, parameters, new WeiboAuthCallback(SettingActivity.this, weiboListener));
				} else {
					// Unbinding only stores an empty token locally and refreshes the bind views
					// and profile section.
					ac.saveWeiboToken("", "");
					setWeiboBindViewCheckState();
					setSelfInfoAccordingWeiboBind();
				}
			}
		});
		
		tencent_weibo_bind_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!ac.isTencentBind(SettingActivity.this)) { // Not binded
					// Cache is cleared on both bind and unbind; the Tencent result returns through
					// onActivityResult.
					AppConfig.clearAllCache(SettingActivity.this);
					TencentWeiboAction.bindTencentClick(SettingActivity.this);
				} else {
					AppConfig.clearAllCache(SettingActivity.this);
					// Storing a null OAuth is what makes isTencentBind report the account as
					// unbound.
					ac.saveTencentOAuth(SettingActivity.this, null);
					setWeiboBindViewCheckState();
					setSelfInfoAccordingWeiboBind();
				}
			}
		});
		
		// Initial fill from local settings; the server values may replace these later.
		setUserHeadNameSignGenderBgIndex();
		setWeiboBindViewCheckState();
		setSelfInfoAccordingWeiboBind();
	}
	
	/**
	 * Does nothing when no weibo account is bound; otherwise it shows the GetInfoLoading dialog
	 * and fetches the user for ac.getUserId() off the UI thread.
	 */
	void loadInfoFromServer() {
		if(!ac.hasWeiboAccountBinded()) { // 本地就没有头像啥的
		} else {
			showDialog(DialogId_GetInfoLoading);
		
			new AsyncTask<String, Integer, User360User>() {
				@Override
				protected User360User doInBackground(String... params) {
					String vId = params[0];
					return NetApiHelper.viewUserInfo(vId);
				}
				
				protected void onPostExecute(final User360User user) {
					
					// There are three paths. With no head image on the server, the profile comes
					// from Sina or the stored Tencent picture. With one, the image is downloaded
					// and cached. With a null user or a failed Sina request, an error toast is
					// shown. Each path dismisses DialogId_GetInfoLoading when it ends.
					if(user != null && TextUtils.isEmpty(user.userThumbImage)) { // server don't have user head info
						// 去weibo服务器加载 user head 吧
						AjaxParams weiboParams = new AjaxParams();    
						if(!ac.isTencentBind(SettingActivity.this)) { // 微博
							// Sina path: uid and access token come from the stored settings.
							weiboParams.put("uid", String.valueOf(ac.getWeiboUid(0)) ); // uid  
				            weiboParams.put("access_token", ac.getSharedPreferenctValue("save_weibo_taken_key") );   
				            
				            ft.get("https://api.weibo.com/2/users/show.json", weiboParams, new AjaxCallBack<Object>() {      
					            @Override 
					            public void onSuccess(Object t) {
					            	try {
										// Sina fields replace the server's name and thumb; if a
										// field is missing the JSONException stops parsing, but
										// fields already assigned stay, e.g. a reply without
										// avatar_hd keeps the new userName and leaves
										// userThumbImage empty.
										JSONObject mObject = new JSONObject(t.toString());  
										user.userName = mObject.getString("screen_name");
										user.userThumbImage = mObject.getString("avatar_hd");
										
										String g = mObject.getString("gender");
										// Sina gender "m" maps to "1"; any other value maps to
										// "0".
										if(g.equals("m")) {
											user.userSex = "1";
										} else {
											user.userSex = "0";
										}
									} catch (JSONException e) {
									}
					            	
					            	try {
					            		// A null or non-numeric backgroundPano throws
					            		// NumberFormatException, which is ignored, so userBgIndex
					            		// and the stored index keep their old values.
					            		Integer index = Integer.parseInt(user.backgroundPano);
					            		ac.setUserBgIndex(index);
					            		userBgIndex = index;
					            	} catch(NumberFormatException e) {
					            	}
					            	
					            	// Gender is stored as 1 for male and 0 otherwise, in the
					            	// settings and in the views alike.
					            	if(user.isMale()) {
					            		ac.setUserGender(1);
					            		showGender(1);
					            	} else {
					            		ac.setUserGender(0);
					            		showGender(0);
					            	}
					            	ac.setUserName(user.userName);
					            	ac.setUserSign(user.userDescription);
					            	
					            	name.setText(user.userName);
					            	// The raw description is stored, while the view shows the text
					            	// returned by fixUserSign.
					            	String sign_str = AppConfig.fixUserSign(user.userDescription,SettingActivity.this);
					            	sign.setText(sign_str);
					            	
					            	// The Sina avatar is only displayed here; it is not written to
					            	// the head file.
					            	mFinalBitmap.display(head, user.userThumbImage);	
					            	dismissDialog(DialogId_GetInfoLoading);
					        	}

					            @Override
					            public void onFailure(Throwable t, String strMsg) {
					            	// On failure the views keep the local values loaded by
					            	// setUserHeadNameSignGenderBgIndex.
					            	dismissDialog(DialogId_GetInfoLoading);
					            	Toast.makeText(SettingActivity.this, R.string.setting_server_get_data_error, Toast.LENGTH_LONG).show();
					            }
					        });
						} else { // 腾讯
							// Tencent path: the thumb comes from the picture stored in the
							// settings, with no network request.
							user.userThumbImage = ac.getUserPic(getApplicationContext());
							try {
			            		Integer index = Integer.parseInt(user.backgroundPano);
			            		ac.setUserBgIndex(index);
			            		userBgIndex = index;
			            	} catch(NumberFormatException e) {
			            	}
			            	
			            	if(user.isMale()) {
			            		ac.setUserGender(1);
			            		showGender(1);
			            	} else {
			            		ac.setUserGender(0);
			            		showGender(0);
							}
			            	ac.setUserName(user.userName);
			            	ac.setUserSign(user.userDescription);
			            	
			            	name.setText(user.userName);
			            	String sign_str = AppConfig.fixUserSign(user.userDescription,SettingActivity.this);
			            	sign.setText(sign_str);
			            	
			            	mFinalBitmap.display(head, user.userThumbImage);	
			            	dismissDialog(DialogId_GetInfoLoading);
						}
					} else {
						if(user != null) {
							try {
			            		Integer index = Integer.parseInt(user.backgroundPano);
			            		ac.setUserBgIndex(index);
			            		userBgIndex = index;
			            	} catch(NumberFormatException e) {
			            	}
			            	
			            	if(user.isMale()) {
			            		ac.setUserGender(1);
			            		showGender(1);
			            	} else {
			            		ac.setUserGender(0);
			            		showGender(0);
							}
			            	ac.setUserName(user.userName);
			            	ac.setUserSign(user.userDescription);
			            	
			            	name.setText(user.userName);
			            	String sign_str = AppConfig.fixUserSign(user.userDescription,SettingActivity.this);
			            	sign.setText(sign_str);
			            	
			            	// The server has a thumb: a second AsyncTask downloads it and keeps
			            	// GetInfoLoading showing until that finishes.
			            	String thumbImg = user.userThumbImage;
			            	new AsyncTask<Integer,Integer,Bitmap>() {
								@Override
								protected Bitmap doInBackground(Integer... params) {
									String head_url = NetApiHelper.userThumbHeadImageUrl(thumbImg);
									
									FileCache cache =FileCache.getInstance();
									// Downloads through FileCache with the URL's expiry time and
									// the preview width limit.
									final Bitmap b = cache.loadWebImage(head_url, ac.getExpired_time(head_url), -1, ac.getPreviewWidthLimit());
									if(b!=null) {
										String head_path = ac.getUserHeadFilepath(SettingActivity.this);
										// The head file is overwritten and its BitmapCache entry
										// evicted, so the next setUserHeadNameSignGenderBgIndex
										// reads the new file.
										BitmapUtil.saveBitmap(b, head_path);
										BitmapCache dc = BitmapCache.getInstance();
										dc.removeCachedBitmap(head_path);
									}
									return b;
								}
								protected void onPostExecute(Bitmap result) {
									// The dialog closes in both outcomes; the head view changes
									// only when a bitmap came back.
									dismissDialog(DialogId_GetInfoLoading);
									if(result!=null) {
										head.setImageBitmap(result);
									}
								}
							}.execute(0);
						} else {
							// A null user means the server call gave nothing, so only the error
							// toast is shown.
							dismissDialog(DialogId_GetInfoLoading);
							Toast.makeText(SettingActivity.this, R.string.setting_server_get_data_error, Toast.LENGTH_LONG).show();
						}	
					}
				}	
			}.execute(ac.getUserId());
			
			
		}
	}
	
	/**
	 * Fills the views from AppConfig: head from the head file through BitmapCache, or the default
	 * image when none loads, then name, gender, signature and background index.
	 */
	private void setUserHeadNameSignGenderBgIndex() {
		String head_file = ac.getUserHeadFilepath(this);
		BitmapCache dc = BitmapCache.getInstance();
		Bitmap d = dc.loadFileBitmap(head_file);
		if(d != null) {
			head.setImageBitmap(d);
		} else {
			head.setImageResource(R.drawable.user_default_head_image);
		}
		
		name.setText(ac.getUserName(getApplicationContext()));
		showGender(ac.getUserGender());
		String sign_str = AppConfig.fixUserSign(ac.getUserSign(this),this);
		sign.setText(sign_str);
		userBgIndex = ac.getUserBgIndex();
	}
	
	private void setSelfInfoAccordingWeiboBind() {
		// The profile section appears only while a weibo account is bound; the top margin of the
		// "设置" label is set to the big or small dimension to match.
		if(ac.hasWeiboAccountBinded()) {
			// show self info
			self_info_textview.setVisibility(View.VISIBLE);
			self_info_setting_layout.setVisibility(View.VISIBLE);
			// "设置" to top a litte
			int topMargin = (int) getResources().getDimension(R.dimen.settting_setting_textview_margin_top_big);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) setting_setting_textview.getLayoutParams();
			
			param.setMargins(param.leftMargin, topMargin, param.rightMargin, param.bottomMargin);
		} else {
			// hide self info
			self_info_textview.setVisibility(View.GONE);
			self_info_setting_layout.setVisibility(View.GONE);
			// "设置" to top a litte
			int topMargin = (int) getResources().getDimension(R.dimen.settting_setting_textview_margin_top_small);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) setting_setting_textview.getLayoutParams();
			
			param.setMargins(param.leftMargin, topMargin, param.rightMargin, param.bottomMargin);
		}
	}
	
	/**
	 * For each of Sina and Tencent, a bound account shows "release bind" with the button selected.
	 * The button is hidden when that account is the main bound type (1 for Sina, 2 for Tencent),
	 * so the main account cannot be unbound here.
	 */
	private void setWeiboBindViewCheckState() {
		if(ac.isSinaWeiboBinded()) {
			if(ac.getUserMainBindedType() == 1) {
				weibo_bind_view.setVisibility(View.GONE);
			} else {
				weibo_bind_view.setVisibility(View.VISIBLE);
			}
			show_weibo_view.setText(R.string.setting_already_bind_weibo);
			weibo_bind_view.setText(R.string.setting_release_bind);
			weibo_bind_view.setSelected(true);
		} else {
			show_weibo_view.setText(R.string.setting_bind_weibo);
			tencent_weibo_bind_view.setVisibility(View.VISIBLE);
			
			weibo_bind_view.setText(R.string.setting_bind);
			weibo_bind_view.setSelected(false);
		}
		
		if(ac.isTencentBind(this)) {
			if(ac.getUserMainBindedType() == 2) {
				tencent_weibo_bind_view.setVisibility(View.GONE);
			} else {
				tencent_weibo_bind_view.setVisibility(View.VISIBLE);
			}
			tencent_show_weibo_view.setText(R.string.setting_already_bind_tencent_weibo);
			tencent_weibo_bind_view.setText(R.string.setting_release_bind);
			tencent_weibo_bind_view.setSelected(true);
		} else {
			tencent_show_weibo_view.setText(R.string.setting_bind_tencent_weibo);
			tencent_weibo_bind_view.setVisibility(View.VISIBLE);
			
			tencent_weibo_bind_view.setText(R.string.setting_bind);
			tencent_weibo_bind_view.setSelected(false);
		}
	}
	
	/**
	 * @return 值查询基于 View UI
	 */
	private int getViewGender() {
		// 1 男，0 女
		return (man.isSelected()) ? 1 : 0;
	}
	
	/**
	 * 显示性别
	 * @param gender
	 */
	private void showGender(int gender) {
		// 1 男，0 女
		// 根据服务器给的值设定默认选项
		boolean is_man = gender == 1;
		// Setting the selected flags matters: getViewGender reads them when saving, and the
		// colours only mirror them.
		if (is_man) {
			man.setSelected(true);
			woman.setSelected(false);
			
			man.setBackgroundResource(R.drawable.settings_gender_select);
			man.setTextColor(Color.WHITE);
			woman.setBackgroundResource(R.drawable.settings_gender_none_bg);
			woman.setTextColor(Color.BLACK);
		} else {
			man.setSelected(false);
			woman.setSelected(true);
			
			man.setBackgroundResource(R.drawable.settings_gender_none_bg);
			man.setTextColor(Color.BLACK);
			woman.setBackgroundResource(R.drawable.settings_gender_select);
			woman.setTextColor(Color.WHITE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause for Umeng session tracking.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 把控件的值保存到程序设置表中
	 */
	private void saveViewValueToPreference() {
		// Local settings are written before the upload, so they keep the new values even if the
		// post fails.
		int gender = getViewGender();
		ac.setUserGender(gender);	
		
		String name_str = name.getText().toString();
		String sign_str = sign.getText().toString();
		ac.setUserName(name_str);		
		ac.setUserSign(sign_str);
		ac.setUserBgIndex(userBgIndex);
		// 用户头像
		saveUserHeadImage();
		
		// Earphone mode on turns the speakerphone off, and off turns it on; this applies only when
		// saving.
		ac.setEnableEarphoneMode(tele_mode.isChecked());
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if(ac.getEnableEarphoneMode())
		{
			audioManager.setSpeakerphoneOn(false);  
		}
		else
		{
			audioManager.setSpeakerphoneOn(true);
		}
	}
	
	
	/**
	 * The latest upload; saveSetting marks an older one cancelled so its onSuccess does nothing.
	 */
	SetTask setTask;
	/**
	 * 1.点击了保存.然后退出 2.设置的时候，点击了绑定新浪等,进行自动保存
	 * @param finishAfterDone
	 */
	void saveSetting(boolean finishAfterDone) {
		// Order: store values locally, cancel the previous task, show the non-cancelable loading
		// dialog, then post.
		saveViewValueToPreference();
		if(setTask!=null) setTask.cancel=true;
		showDialog(DialogId_Loading);
		setTask =new SetTask();
		setTask.finishAfterDone=finishAfterDone;
		setTask.execute();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs each time the picker is shown. It hides all four marks and shows the one for
		// userBgIndex (0 shows mark 1, 3 shows mark 4), so an index outside 0 to 3 shows none.
		if(dialog==selectBgDlg) {
			View view = selectBgView;
			ImageView img1 = (ImageView)view.findViewById(R.id.set_user_bg_image1);
			ImageView imgMark1 = (ImageView)view.findViewById(R.id.set_user_bg_selected1_mark);
			ImageView img2 = (ImageView)view.findViewById(R.id.set_user_bg_image2);
			ImageView imgMark2 = (ImageView)view.findViewById(R.id.set_user_bg_selected2_mark);
			ImageView img3 = (ImageView)view.findViewById(R.id.set_user_bg_image3);
			ImageView imgMark3 = (ImageView)view.findViewById(R.id.set_user_bg_selected3_mark);
			ImageView img4 = (ImageView)view.findViewById(R.id.set_user_bg_image4);
			ImageView imgMark4 = (ImageView)view.findViewById(R.id.set_user_bg_selected4_mark);
			imgMark1.setVisibility(View.GONE);
			imgMark2.setVisibility(View.GONE);
			imgMark3.setVisibility(View.GONE);
			imgMark4.setVisibility(View.GONE);
			switch(userBgIndex) {
			case 0:
				imgMark1.setVisibility(View.VISIBLE);
				break;
			case 1:
				imgMark2.setVisibility(View.VISIBLE);
				break;
			case 2:
				imgMark3.setVisibility(View.VISIBLE);
				break;
			case 3:
				imgMark4.setVisibility(View.VISIBLE);
				break;
			}
			OnClickListener click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Maps the tapped image to index 0 to 3 and closes the picker; the choice is
					// kept only in userBgIndex until save.
					int id = v.getId();
					int index = 0;
					switch(id) {
					case R.id.set_user_bg_image1:
						index = 0;
						break;				
					case R.id.set_user_bg_image2:
						index = 1;
						break;
					case R.id.set_user_bg_image3:
						index = 2;
						break;
					case R.id.set_user_bg_image4:
						index = 3;
						break;
					}
					userBgIndex = index;
					if(selectBgDlg!=null) {
						if(selectBgDlg.isShowing())
							selectBgDlg.dismiss();
					}
				}
			};
			img1.setOnClickListener(click);
			img2.setOnClickListener(click);
			img3.setOnClickListener(click);
			img4.setOnClickListener(click);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		if(id==DialogId_Loading) {
			// Not cancelable, so the upload dialog stays until SetTask dismisses it or finishes
			// the activity; the GetInfoLoading dialog keeps the default cancelable setting.
			dialog = new AlertDialog.Builder(this).create();
			((AlertDialog) dialog).setMessage(getString(R.string.setting_uploading));
			((AlertDialog) dialog).setCancelable(false);
		}else if(id==DialogId_SelectBg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Inflated once and kept in selectBgView so onPrepareDialog can find the images and
			// marks.
			selectBgView = getLayoutInflater().inflate(R.layout.homepage_set_user_bg_layout, null);
			builder.setView(selectBgView);
			selectBgDlg =builder.create();
			dialog = selectBgDlg;
		} else if(id==DialogId_GetInfoLoading) {
			dialog = new AlertDialog.Builder(this).create();
			((AlertDialog) dialog).setMessage(getString(R.string.setting_downloading));
		} else 
			dialog=super.onCreateDialog(id);
		return dialog;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Only the header image gets a menu, cleared first so repeated openings don't add
		// duplicate items.
		if (v.getId() == R.id.setting_header_image) {
			menu.clear();
			getMenuInflater().inflate(R.menu.setting_header_image, menu);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	private File getCameraTakeTmpFile() {
		// Fixed cache file that the camera writes to and onActivityResult reads back for
		// RequestCode_Take.
		String file = FileCache.getInstance().getCacheFileValue(take_picture_cache_file_name);
		return new File(file);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting_head_image_menu_from_gallery: {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			/** 这句的意思是：调用数据源为内存卡上的图片，而不是具体某个目录下的图片 */
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			// The picked image returns under RequestCode_Zoom, whose handler sends its URI to
			// crop.
			startActivityForResult(intent, RequestCode_Zoom);
		}
			break;
		case R.id.setting_head_image_menu_from_camera: {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes the full photo into the temp file through the "output" extra.
			intent.putExtra("output", Uri.fromFile(getCameraTakeTmpFile()));
			startActivityForResult(intent, RequestCode_Take);
		}
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both head images open the same context menu, anchored on setting_header_image.
		if(id==R.id.setting_header_image || id == R.id.setting_thumb_image) {
			View v = findViewById(R.id.setting_header_image);
			v.showContextMenu();
		} else if (id == R.id.setting_picture_image) {
			showDialog(DialogId_SelectBg);
		} else if (id == R.id.setting_gender_man) {
			showGender(1);
		} else if (id == R.id.setting_gender_woman) {
			showGender(0);
		} else if (id == R.id.setting_clear_memory) {
			System.gc();
			// delete cache file
			FileCache fc = FileCache.getInstance();
			// Bytes from the file cache and Mgr.ClearCache are summed; zero or less shows the
			// "nothing cleared" toast, any positive sum shows prefix, size and postfix.
			long len= fc.deleteAllCachedFile();
			len += Mgr.ClearCache();
			
			if(len <= 0) {
				Toast.makeText(this, R.string.setting_clear_memory_result_no, Toast.LENGTH_LONG).show();
			} else if(len > 0) {
				String text = getString(R.string.setting_clear_memory_result_prefix) + 
			                   CommonUtil.getFileLengthString(len) + 
			                   getString(R.string.setting_clear_memory_result_postfix);
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.setting_rate_us) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens this app's own package page in the market app.
			i.setData(Uri.parse("market://details?id="+getPackageName()));
			startActivity(i);
		} else if (id == R.id.setting_contact_us) {
			UMFeedbackService.openUmengFeedbackSDK(this);
		} else if (id == R.id.title_right_bt) {
			// Save and close the screen once the upload succeeds.
			saveSetting(true);
		}
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Hides the soft keyboard on every focus change, using the window token; the result
		// receiver ignores the result.
		InputMethodManager inputManager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		inputManager.hideSoftInputFromWindow(lp.token, 0,
				new ResultReceiver(new Handler()) {
					@Override
					protected void onReceiveResult(int resultCode,
							Bundle resultData) {
					}
				});
	}
	
	/**
	 * 保存用户头像
	 */
	private void saveUserHeadImage() {
		// Only a cropped bitmap is saved; the head file is overwritten and its BitmapCache entry
		// evicted so later loads read the new image.
		if(user_head_bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			user_head_bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
			String head_path = ac.getUserHeadFilepath(this);
			BitmapUtil.saveBitmap(user_head_bitmap, head_path);
			BitmapCache dc = BitmapCache.getInstance();
			dc.removeCachedBitmap(head_path);
		}
	}
	
	public final static String IMAGE_UNSPECIFIED = "image/*";
	public static final String take_picture_cache_file_name = "camera_taken_tmp_file.jpg";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Camera result: the photo in the temp file is sent to crop.
    	if (requestCode == RequestCode_Take) {
            File f = getCameraTakeTmpFile();
            startPhotoZoom(Uri.fromFile(f));
        } else if(requestCode == RequestCode_Zoom) {
            // Gallery result: the picked URI goes to crop only when one came back.
            if(data != null && data.getData()!=null) {
                startPhotoZoom(data.getData());
            }
        } else if (requestCode == RequestCode_ZoomOver) {
        	// Crop result: with return-data set, the bitmap comes in the "data" extra; it is shown
        	// at once and kept for saveUserHeadImage.
        	if (data != null) {
                Bundle extras = data.getExtras();
                if(extras != null) {
                    user_head_bitmap = extras.getParcelable("data");
                    ImageView v = (ImageView) findViewById(R.id.setting_thumb_image);
                    v.setImageBitmap(user_head_bitmap);
                } else {
                	Toast.makeText(this, R.string.setting_head_image_error, Toast.LENGTH_LONG).show();
                }
        	}
        }
    	
    	// Every result is also passed on so the Tencent authorization result can reach
    	// weiboListener.
    	TencentWeiboAction.onTencentAuthorizeResult(this, weiboListener, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void startPhotoZoom(Uri uri) {
        // Crops to a 1:1, 90 by 90 image and returns it in the intent extras rather than a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 90);
        intent.putExtra("outputY", 90);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RequestCode_ZoomOver);
    }
    
    /**
     * Chain: Take or Zoom each lead to startPhotoZoom, whose result returns as ZoomOver.
     */
    public static final int RequestCode_Take = 1;
    public static final int RequestCode_Zoom = 2;
    public static final int RequestCode_ZoomOver = 3;
    
    /**
     * Upload callback for saveSetting; finishAfterDone picks between closing the screen and only
     * dismissing the dialog.
     */
    class SetTask extends AjaxCallBack<String> {
    	boolean finishAfterDone =false;
    	
    	boolean cancel =false;
    	
		void execute() {
    		AjaxParams params = new AjaxParams();
			// NetApiHelper.setUserInfo fills params and returns the URL, and this callback
			// receives the reply.
			String url = NetApiHelper.setUserInfo(SettingActivity.this,params );
			ft.post(url, params, this);
		}
    	
    	@Override
    	public void onSuccess(String t) {
    		// A cancelled task does nothing, leaving the dialog to the newer task.
    		if(cancel) {
    			
    		} else {
	    		if(t==null) {
	    			onFailure(null, "");
	    		} else {
	    			Log.v(tag, "Set post success: "+ t);
	    			try {
						// A negative status counts as failure, e.g. {"status":-1}; a missing
						// status reads as 0 through optInt and counts as success.
						int status = (new JSONObject(t).optInt("status"));
						if(status <0 ) {
						    onFailure(null, "");
						} else {
							Toast.makeText(SettingActivity.this, R.string.setting_success, Toast.LENGTH_LONG).show();
	    					
	    					// On finish the loading dialog is not dismissed first; it closes with
	    					// the activity.
	    					if(finishAfterDone) finish();
	        				else {
	        					dismissDialog(DialogId_Loading);
	        				}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailure(e, "");
					}
	    			
	    		}
    		}
    	}
    	
    	@Override
    	public void onFailure(Throwable t, String strMsg) {
            // Internal calls pass "", never null, so those failures always show the toast, dismiss
            // the dialog and finish when finishAfterDone is set.
            if(strMsg != null) {
                Toast.makeText(SettingActivity.this, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
                dismissDialog(DialogId_Loading);
	    		if(finishAfterDone) finish();
            }
    	}
    }
}
