/*
 * Handles the result of a Weibo OAuth login and links that Weibo account to the app's own user.
 * onComplete stores the token, then onWeiboBindComplete either reports completion straight away
 * (an account is already bound) or asks the Weibo account API for the uid. The uid goes through
 * MyHandler to bindAccount, which posts it with the current user id to the app server. The userId
 * in the reply decides whether the profile is read from Weibo users/show or from the app's own
 * server. Each stage reports failures to failedGetWeiboInfo, which retries that stage or posts an
 * error toast; the static sendWeibo methods post a status with the stored token.
 */
package com.renralin.visiospace.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.Zenvora.Util.BitmapUtil;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.User360User;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.ErrorException;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.renralin.visiospace.ui.webcache.NetHelper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAuthCallback implements WeiboAuthListener {
	/**
	 * Created in the constructor with no Looper argument, so it runs messages on the thread that
	 * built this callback; network callbacks post here to show toasts, call the listener or start
	 * the next request on that thread.
	 */
	static class MyHandler extends Handler{
		public static final int Msg_BindAccount		  = 100;
		public static final int Msg_SetUserInfo		  = 101;
		public static final int Msg_ShowToastMsg      = 102;
		
		WeiboAuthCallback callback;
		MyHandler(WeiboAuthCallback callback){
			this.callback = callback;
		}
		@Override
		public void handleMessage(Message msg){
			if(msg.what == Msg_BindAccount){
				// Only getAccountUid sends Msg_BindAccount, with a BindBean as obj.
				BindBean bean = (BindBean) msg.obj;
				callback.bindAccount(bean);
			}else if(msg.what == Msg_SetUserInfo){
				// Posted by userListener after the avatar download attempt; the listener hears of
				// completion before the profile is uploaded by setUserInfo.
				if(callback.mListener != null){
					callback.mListener.onBindComplete();
				}
				callback.setUserInfo();
			}else if(msg.what == Msg_ShowToastMsg){
				String str = (String) msg.obj;
				Toast.makeText(callback.mContext,str,Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Carries the uid between stages; values is the auth bundle from getAccountUid, or null when
	 * failedGetWeiboInfo rebuilds the bean for a retry.
	 */
	static class BindBean{
		public String uid_str;
		public Bundle values;
	}
	
	/**
	 * One counter is shared by all four failure stages and is set to 0 only in the constructor, so
	 * one instance makes at most four retries in total (0 to 4), whatever stages fail.
	 */
	int retry_count = 0;
	private final int Retry_Max = 4;
	/**
	 * Stage codes passed to failedGetWeiboInfo to choose which request to repeat.
	 */
	private static final int Failed_GetUid = 10;
	private static final int Failed_GetUserInfo = 11;
	private static final int Failed_BindAccount = 12;
	private static final int Failed_SetUserInfo = 13;
	 
	MyHandler handler;
	private Context mContext;
	private IWeiboListener mListener;
	public WeiboAuthCallback(Context context,IWeiboListener listener){
		mContext = context;
		handler = new MyHandler(this);
		mListener = listener;
		retry_count = 0;
	}
	@Override
	public void onCancel() {
		Toast.makeText(mContext,R.string.setting_weibo_bind_cancel,Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Bundle values) {
		// Saved before anything else because onWeiboBindComplete and the later requests read the
		// token back from AppConfig rather than from this bundle.
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		AppConfig ac = AppConfig.getInstance();
		
		ac.saveWeiboToken(token, expires_in);
		
		onWeiboBindComplete(mContext, values);
	}

	@Override
	public void onError(WeiboDialogError arg0) {
		Toast.makeText(mContext,R.string.setting_weibo_bind_error,Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		Toast.makeText(mContext,R.string.setting_weibo_bind_error,Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Receives the users/show reply requested by getWeiboUserInfo; both failure callbacks feed the
	 * Failed_GetUserInfo retry.
	 */
	final RequestListener userListener = new RequestListener(){
		@Override
		public void onIOException(IOException arg0) {
			failedGetWeiboInfo(Failed_GetUserInfo);
		}

		@Override
		public void onError(WeiboException arg0) {
			failedGetWeiboInfo(Failed_GetUserInfo);
		}

		@Override
		public void onComplete(String arg0) {
			try {
				JSONObject json = new JSONObject(arg0);
				String gender = json.optString("gender");//共包含f、m、n三种可能值
				AppConfig ac = AppConfig.getInstance();
				// "f" maps to gender 0; every other value, including "m", "n" or an empty string,
				// maps to 1.
				if(gender != null){
					if("f".equals(gender)){
						ac.setUserGender(0);
					}else
						ac.setUserGender(1);
				}
				String name = json.optString("screen_name");
				if(name!=null){
					ac.setUserName(name);
				}
				String desc = json.optString("description");
				if(desc!=null)
					ac.setUserSign(desc);
				
				String img = json.optString("profile_image_url");
				// Download errors are swallowed, so Msg_SetUserInfo is still posted and the
				// profile is still uploaded without a new avatar.
				if(img != null){
					//下载下来 
					String path = ac.getUserHeadFilepath(mContext);
					try {
						NetHelper.downloadRawFile(img,path);
					} catch (IOException e) {
					} catch (ErrorException e) {
					}
					
					if(handler != null){
						handler.sendEmptyMessage(MyHandler.Msg_SetUserInfo);
					}
				}
			} catch (JSONException e) {
			}
			
		}
	};
	/**
	 * Retries the failed stage while retry_count is below Retry_Max, otherwise picks an error
	 * string; a nonzero string id is sent as a toast. Example: Failed_GetUid with retry_count 4
	 * makes no retry and shows err_get_weibo_uid. Failed_SetUserInfo never sets a string, so its
	 * last failure shows nothing.
	 */
	void failedGetWeiboInfo(int error_id){
		int err_msg_str_id = 0;
		switch (error_id) {
		case Failed_GetUid:{
			if(retry_count < Retry_Max){
				retry_count ++;
				// A retry has no auth bundle to pass on, so the BindBean it leads to carries null
				// values.
				getAccountUid(null);
			}else{
				err_msg_str_id = R.string.err_get_weibo_uid;
			}
		}break;
		case Failed_GetUserInfo:{
			if(retry_count < Retry_Max){
				retry_count ++;
				AppConfig ac = AppConfig.getInstance();
				// 0 is the default for a missing uid, and that case reports the error at once
				// without spending a retry.
				long uid = ac.getWeiboUid(0);
				if(uid != 0){
					getWeiboUserInfo(uid);
				}else{
					err_msg_str_id = R.string.err_get_weibo_user_info;
				}
			}else{
				err_msg_str_id = R.string.err_get_weibo_user_info;
			}
		}break;
		case Failed_BindAccount:{
			if(retry_count < Retry_Max){
				retry_count++;
				AppConfig ac = AppConfig.getInstance();
				long uid = ac.getWeiboUid(0);
				if(uid != 0){
					BindBean bean = new BindBean();
					bean.uid_str = Long.toString(uid);
					bean.values = null;
					bindAccount(bean);
				}else{
					// With no uid stored, the binding is undone: main bound type 1 goes back to 0
					// and the token becomes empty, so every token check in this class then fails.
					if(ac.getUserMainBindedType() == 1)
					  ac.setUserMainBindedType(0);
					ac.saveWeiboToken("", "");
					err_msg_str_id = R.string.err_get_weibo_bind_account;
				}
			}else{
				err_msg_str_id = R.string.err_get_weibo_bind_account;
			}
		}break;
		case Failed_SetUserInfo:{
			if(retry_count < Retry_Max){
				retry_count++;
				setUserInfo();
			}
		}
		}
		// Sent through the handler because this may run on a request callback thread.
		if(err_msg_str_id != 0){//显示报错
			String str = mContext.getString(err_msg_str_id);
			Message msg = new Message();
			msg.what = MyHandler.Msg_ShowToastMsg;
			msg.obj = str;
			handler.sendMessage(msg);
		}
	}

	private void bindAccount(final BindBean bean) {
		AppConfig ac = AppConfig.getInstance();
		FinalHttp fh = new FinalHttp();
		String url = NetApiHelper.getBindWeiboUrl();
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("sinaId", bean.uid_str);
		params.put("userId", ac.getUserId());
		
		// uid_str always holds digits here: getAccountUid parses it before sending, and the retry
		// path builds it with Long.toString.
		final long sinaId = Long.parseLong(bean.uid_str);
		// Captured before the request because onSuccess replaces the stored user id with the
		// server's before comparing.
		final String preUid = ac.getUserId();
		fh.post(url, params, new AjaxCallBack<String>(){
			@Override
	        public void onSuccess(String t) {
				if(t!=null){
					try {
						JSONObject obj = new JSONObject(t);
						AppConfig ac = AppConfig.getInstance();
						// Main bound type becomes 1 only when no Weibo account was bound before.
						if(!ac.hasWeiboAccountBinded()){
							ac.setUserMainBindedType(1);
						}
						String user_id = obj.optString("userId");
						if(user_id!= null && user_id.length() >0){
							ac.setUserId(user_id);
							// The same id means the current user kept the binding, so the profile
							// is filled from Weibo; a different id means the server answered with
							// another user, whose profile is loaded from the app server instead.
							if(user_id.equals(preUid)){//其实是重复绑定！
								getWeiboUserInfo(sinaId);
							}else{
								getUserInfoFromSelfServer(user_id);
							}
						}else{
							failedGetWeiboInfo(Failed_BindAccount);
						}
					} catch (JSONException e) {
						failedGetWeiboInfo(Failed_BindAccount);
					}
				}else{
					failedGetWeiboInfo(Failed_BindAccount);
				}
			}
			@Override
	        public void onFailure(Throwable t, String strMsg) {
				// A failure with a null message ends the flow without a retry or a toast.
				if(strMsg!=null){
					failedGetWeiboInfo(Failed_BindAccount);
				}
				return;
	        }
		});
	}
	private void setUserInfo(){
		AjaxParams ajaxParams = new AjaxParams();
		// The same params object given to NetApiHelper.setUserInfo is the one posted.
		String url = NetApiHelper.setUserInfo(mContext,ajaxParams);
		FinalHttp ft = new FinalHttp();
		ft.post(url, ajaxParams, new AjaxCallBack<String>(){
			@Override
	        public void onSuccess(String t) {
				//绑定足够成功了，
				Toast.makeText(mContext,R.string.detail_weibo_login_success,Toast.LENGTH_LONG).show();
			}
			@Override
	        public void onFailure(Throwable t, String strMsg) {
				if(strMsg!=null){
					failedGetWeiboInfo(Failed_SetUserInfo);
				}
				return;
	        }
		});
	}
	private void getWeiboUserInfo(long uid){
		AppConfig ac = AppConfig.getInstance();
		String token = ac.getSharedPreferenctValue("save_weibo_taken_key");
		String expires_in = ac.getSharedPreferenctValue("save_weibo_expired_in_key");
		// With no stored token this sends no request, so no failure callback fires and no retry
		// happens.
		if(token!=null && expires_in!=null && token.length()>0 && expires_in.length()>0){
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,expires_in);
			UsersAPI userApi = new UsersAPI(accessToken);
			userApi.show(uid, userListener);
		}
	}
	private void getUserInfoFromSelfServer(String uId) {
		// The outer task fetches the server user off the main thread; its onPostExecute stores the
		// fields, then the inner task loads the thumbnail, saves it as the head file and tells the
		// listener, even when the bitmap is null.
		new AsyncTask<String,Integer,User360User>(){
			@Override
			protected User360User doInBackground(String... params) {
				String vId = params[0];
				return NetApiHelper.viewUserInfo(vId);
			}
			@Override
			protected void onPostExecute(final User360User user) {
				if(user!=null){
					AppConfig ac = AppConfig.getInstance();
					try{
						Integer index = Integer.parseInt(user.backgroundPano);
						ac.setUserBgIndex(index);
					}catch(NumberFormatException e){}
					if(user.isMale()){
						ac.setUserGender(1);
					}else{
						ac.setUserGender(0);
					}
					ac.setUserName(user.userName);
					ac.setUserSign(user.userDescription);
					final String thumbImg = user.userThumbImage;
					new AsyncTask<Integer,Integer,Bitmap>(){
						@Override
						protected Bitmap doInBackground(Integer... params ){
							String head_url = NetApiHelper.userThumbHeadImageUrl(thumbImg);
							FileCache cache = FileCache.getInstance();
							AppConfig ac = AppConfig.getInstance();
							Bitmap b = cache.loadWebImage(head_url,ac.getExpired_time(head_url),-1,ac.getPreviewWidthLimit());
							if(b!=null){
								String head_path = ac.getUserHeadFilepath(mContext);
								BitmapUtil.saveBitmap(b, head_path);
								BitmapCache dc = BitmapCache.getInstance();
								// Evicted so the next load reads the newly saved head file instead
								// of the old cached bitmap.
								dc.removeCachedBitmap(head_path);
							}
							return b;
						}
						@Override
						protected void onPostExecute(Bitmap result) {
							if(mListener != null){
								mListener.onBindComplete();
							}
						}
					}.execute(0);
				}else{
					Toast.makeText(mContext,R.string.setting_server_get_data_error,Toast.LENGTH_LONG).show();
				}
			}
		}.execute(uId);
	}
	
	private void getAccountUid(final Bundle values) {
		AppConfig ac = AppConfig.getInstance();
		String token = ac.getSharedPreferenctValue("save_weibo_taken_key");
		String expires_in = ac.getSharedPreferenctValue("save_weibo_expired_in_key");
		if(token!=null && expires_in!=null && token.length()>0 && expires_in.length()>0){
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,expires_in);
			AccountAPI account = new AccountAPI(accessToken);
			account.getUid(new RequestListener(){
				@Override
				public void onIOException(IOException arg0) {
					failedGetWeiboInfo(Failed_GetUid);
				}

				@Override
				public void onError(WeiboException arg0) {
					failedGetWeiboInfo(Failed_GetUid);
				}

				@Override
				public void onComplete(String arg0) {
					Log.v("View","account.getUid:"+arg0);
					try {
						String uid_str = (new JSONObject(arg0)).optString("uid");
						try{
							// A non-numeric uid stops the flow here with no retry or message.
							long uid = Long.parseLong(uid_str);
							AppConfig ac = AppConfig.getInstance();
							ac.setWeiboUid(uid);
							
							// The bind is sent through the handler so bindAccount starts on the
							// handler's thread.
							if(handler != null){
								Message msg = new Message();
								msg.what = MyHandler.Msg_BindAccount;
								BindBean bean = new BindBean();
								bean.uid_str = uid_str;
								bean.values = values;
								msg.obj = bean;
								handler.sendMessage(msg);
							}
						}catch(NumberFormatException e){}
					} catch (JSONException e) {
					}
				}
			});
		}
	}
	private void onWeiboBindComplete(Context context, Bundle values) {
		AppConfig ac = AppConfig.getInstance();
		String token = ac.getSharedPreferenctValue("save_weibo_taken_key");
		String expires_in = ac.getSharedPreferenctValue("save_weibo_expired_in_key");
		if(token!=null && expires_in!=null && token.length()>0 && expires_in.length()>0){
			AppConfig.sendOnBindWeiboByApp(context,1);
			// When an account is already bound the uid lookup and server bind are skipped and the
			// listener is told at once.
			if(!ac.hasWeiboAccountBinded()){
				getAccountUid(values);
			}else{
				if(mListener != null){
					mListener.onBindComplete();
				}
			}
		}
	}
	
	public static void sendWeibo(String content,File filePath){
		AppConfig ac = AppConfig.getInstance();
		String token = ac.getSharedPreferenctValue("save_weibo_taken_key");
		String expires_in = ac.getSharedPreferenctValue("save_weibo_expired_in_key");
		// Nothing is posted when the stored token or expiry is empty.
		if(token!=null && expires_in!=null && token.length()>0 && expires_in.length()>0){
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,expires_in);
			sendWeibo(accessToken, content,filePath);
		}
	}
	
	public static void sendWeiboWithUrl(String content,String img_url){
		AppConfig ac = AppConfig.getInstance();
		String token = ac.getSharedPreferenctValue("save_weibo_taken_key");
		String expires_in = ac.getSharedPreferenctValue("save_weibo_expired_in_key");
		if(token!=null && expires_in!=null && token.length()>0 && expires_in.length()>0){
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,expires_in);
			sendWeiboWithUrl(accessToken, content,img_url);
		}
	}
	
	static public void sendWeiboWithUrl(Oauth2AccessToken accessToken,String content,String img_url){
		StatusesAPI api = new StatusesAPI(accessToken);
		// The result is only logged; failures are dropped.
		api.uploadUrlText(content,img_url,null,null,new RequestListener(){
			@Override
			public void onIOException(IOException arg0) {
			}

			@Override
			public void onError(WeiboException arg0) {
			}
			@Override
			public void onComplete(String arg0) {
				Log.v("View","api.update:"+arg0);
			}
		});
	}
	static public void sendWeibo(Oauth2AccessToken accessToken,String content,File file){
		StatusesAPI api = new StatusesAPI(accessToken);
		// file must be non-null, as getAbsolutePath is called on it directly.
		api.upload(content,file.getAbsolutePath(),null,null,new RequestListener(){
			@Override
			public void onIOException(IOException arg0) {
			}

			@Override
			public void onError(WeiboException arg0) {
			}
			@Override
			public void onComplete(String arg0) {
				Log.v("View","api.update:"+arg0);
			}
		});
	}
}
