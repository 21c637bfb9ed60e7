/*
 * Runs the Tencent Weibo OAuth 1.0 sign-in and binds the resulting account to the app's own user
 * record. bindTencentClick fetches a request token and opens the authorize web view.
 * onTencentAuthorizeResult exchanges the returned token for an access token and saves it.
 * bindAndGetTencentUserInfo then reads the Weibo profile, and bindAccount posts it to the app
 * server and fills the AppConfig singleton with name, gender, head image and user id. Each network
 * step runs in an AsyncTask and hands off from onPostExecute, and most success paths end in
 * listener.onBindComplete. Two static task fields stop overlapping token requests.
 */
package com.renralin.visiospace.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.Zenvora.Component.Log;
import com.Zenvora.Util.BitmapUtil;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.web.beans.User360User;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.ErrorException;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.renralin.visiospace.ui.webcache.NetHelper;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.utils.QHttpClient;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class TencentWeiboAction {
	/**
	 * Request code for the authorize web view; onTencentAuthorizeResult acts only on results
	 * carrying this value.
	 */
	public static final int RequestTencent_Authorize = 11;
	/**
	 * Non-null while a request-token task is in flight; it is only touched on the main thread
	 * (click and onPostExecute), so no locking is needed.
	 */
	private static AsyncTask<OAuthV1, Integer, OAuthV1> tencent_task = null;
	/**
	 * Same guard as tencent_task, but for the access-token exchange.
	 */
	static AsyncTask<OAuthV1, Integer, OAuthV1> tencent_accessToken_task = null;
	
	/**
	 * Builds the request-token task; the caller must start it with exactly one OAuthV1 holding the
	 * consumer key and secret.
	 */
	private static AsyncTask<OAuthV1, Integer, OAuthV1> genTencentTask(final Activity context) {
		return new AsyncTask<OAuthV1, Integer, OAuthV1>() {
			@Override
			protected OAuthV1 doInBackground(OAuthV1... params) {
				OAuthV1 oa = params[0];
				try {
					oa = OAuthV1Client.requestToken(oa);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure becomes null so onPostExecute shows the single "not done" toast
					// instead of crashing.
					oa = null;
				}
				return oa;
			}
			@Override
			protected void onPostExecute(OAuthV1 result) {
				// Cleared before branching so the next click can start a new request whether this
				// one succeeded or not.
				tencent_task = null;
				// A status of 0 is the only case treated as a usable request token; any other
				// status is handled like an exception.
				if(result != null && result.getStatus() == 0) {
					Intent intent = new Intent(context, OAuthV1AuthorizeWebView.class);
					intent.putExtra("oauth", result);
					// The result returns to the activity with code 11 and the token in the "oauth"
					// extra, which onTencentAuthorizeResult reads.
					context.startActivityForResult(intent, RequestTencent_Authorize);
				} else {
					Toast.makeText(context, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
				}
			}
		};
	}
	
	public static void bindTencentClick(Activity context) {
		AppConfig ac = AppConfig.getInstance();
		OAuthV1 oAuth = new OAuthV1();
		oAuth.setOauthConsumerKey(ac.getTencentWeiboAppKey());
		oAuth.setOauthConsumerSecret(ac.getTencentWeiboSecret());
		// Only one request-token task runs at a time; clicks while it is in flight are ignored,
		// and the shared client is shut down and replaced only for a new task.
		if(tencent_task == null)
		{
			OAuthV1Client.getQHttpClient().shutdownConnection();
			OAuthV1Client.setQHttpClient(new QHttpClient());
			tencent_task = genTencentTask(context);
			tencent_task.execute(oAuth);
		}
	}
	
	public static void sendTencentWeibo(OAuthV1 oAuthV1, final String content, final String picPath) {
    	new AsyncTask<OAuthV1, Integer, String>() {
    		@Override
    		protected String doInBackground(OAuthV1... params) {
    			TAPI tAPI = new TAPI("1.0");
    	    	OAuthV1 oa = params[0];
    	    	String picResult;
    			try {
    				picResult = tAPI.addPic(oa,"json",
    						content,"127.0.0.1",picPath);
    			} catch (Exception  e) {
    				e.printStackTrace();
    				// On failure the TAPI connection is shut down before null is returned.
    				tAPI.shutdownConnection();
    				picResult = null;
    			}
    			return picResult;
    		}
    		@Override
    		protected void onPostExecute(String result) {
    		}
    		
    	}.execute(oAuthV1);
    }
	
	/**
	 * Loads an existing server profile for uId, copies background index, gender and head image
	 * into AppConfig, then signals the listener.
	 */
	static void getUserInfoFromSelfServer(final Context context,String uId, final IWeiboListener listener) {
		new AsyncTask<String, Integer, User360User>() {
			@Override
			protected User360User doInBackground(String... params) {
				String vId = params[0];
		    	return NetApiHelper.viewUserInfo(vId);
			}
			@Override
			protected void onPostExecute(User360User user) {
				if(user != null) {
					AppConfig ac = AppConfig.getInstance();
			    	try {
						// backgroundPano must be a decimal string, e.g. "3" sets index 3; anything
						// non-numeric leaves the saved index unchanged.
						Integer index = Integer.parseInt(user.backgroundPano);
						ac.setUserBgIndex(index);
					} catch (NumberFormatException e) {
					}
			    	if(user.isMale()) {
			    		ac.setUserGender(1);
			    	} else {
			    		ac.setUserGender(0);
			    	}
			    	final String thumbImg = user.userThumbImage;
			    	new AsyncTask<Integer, Integer, Bitmap>() {
						@Override
						protected Bitmap doInBackground(Integer... params) {
							String head_url = NetApiHelper.userThumbHeadImageUrl(thumbImg);
							FileCache cache = FileCache.getInstance();
					    	AppConfig ac = AppConfig.getInstance();
							// Loads the thumbnail through the file cache with the URL's expiry
							// time and the preview width limit.
							Bitmap b = cache.loadWebImage(head_url,ac.getExpired_time(head_url), -1, ac.getPreviewWidthLimit());
							if(b != null) {
								String head_path = ac.getUserHeadFilepath(context);
						    	BitmapUtil.saveBitmap(b, head_path);
						    	BitmapCache dc = BitmapCache.getInstance();
						    	// The new head file replaces the old one on disk, so the bitmap
						    	// cached under that path is removed.
						    	dc.removeCachedBitmap(head_path);
							}
							return b;
						}
						@Override
						protected void onPostExecute(Bitmap result) {
							// Runs even if the head image failed to load, so binding still
							// completes without a picture.
							if(listener != null)
								listener.onBindComplete();
						}
			    	}.execute(0);
				} else
					Toast.makeText(context, R.string.setting_server_get_data_error, Toast.LENGTH_LONG).show();
			}
		}.execute(uId);
	}
	/**
	 * Posts the Tencent openid (sent as "sinaId") and the current user id to the bind endpoint;
	 * the server's reply decides whether this is the same user or another account.
	 */
	private static void bindAccount(final TencentInfo info,final Context context,final IWeiboListener listener) {
		final AppConfig ac = AppConfig.getInstance();
		FinalHttp fh = new FinalHttp();
		String url = NetApiHelper.getBindWeiboUrl();
		AjaxParams params = new AjaxParams();
		params.put("appKey", "YOUR_APP_KEY");
		params.put("sinaId", info.openId);
		final String preUid = ac.getUserId();
		params.put("userId", preUid);
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if(t != null){
                	try {
						JSONObject jsObj = new JSONObject(t);
						String user_id = jsObj.optString("userId");
						// Sets the main bind type to 2 only when no Weibo account was bound yet;
						// onBindAccountFailed undoes this same value.
						if(!ac.hasWeiboAccountBinded())
							ac.setUserMainBindedType(2);
    
						// optString gives "" for a missing key, so a reply without userId fails
						// the bind.
						if(user_id != null && user_id.length() > 0) {
							ac.setUserId(user_id);
							// Same id as before means the Weibo account joined the current user,
							// so local gender and head come from Tencent; a different id means an
							// existing account, whose data comes from the server.
							if(user_id.equals(preUid)) {
								// Tencent sex 2 maps to gender 0; 1, or a missing field which
								// optInt reads as 0, maps to 1.
								if(info.sex == 2)
									ac.setUserGender(0);
								else
									ac.setUserGender(1);
								new AsyncTask<Integer, Integer, Integer>() {
									@Override
									protected Integer doInBackground(Integer... params) {
										String path = ac.getUserHeadFilepath(context);
										try {
											// Download errors are swallowed; the listener still
											// fires with whatever head file exists.
											NetHelper.downloadRawFile(info.head_url, path);
										} catch (IOException e) {
										} catch (ErrorException e) {
										}
										return null;
									}
									@Override
									protected void onPostExecute(Integer result) {
										if(listener != null)
											listener.onBindComplete();
									}
							    }.execute(0);
							} else { 
								getUserInfoFromSelfServer(context, user_id, listener);
							}
                		} else {
                			onBindAccountFailed(context);
                		}
                	} catch (JSONException e) {
                	}
    			} else {
    				Toast.makeText(context, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
    				// Clearing the saved OAuth and resetting type 2 repeats onBindAccountFailed
    				// for a null body.
    				ac.saveTencentOAuth(context, null);
    				if(ac.getUserMainBindedType() == 2)
    					ac.setUserMainBindedType(0);
    			}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Failures with a null message are not reported or rolled back.
				if(strMsg != null)
					onBindAccountFailed(context);
			}
		});
	}
	/**
	 * Rolls back a failed bind: shows a toast, drops the saved Tencent token and resets bind type
	 * 2 to 0.
	 */
	static void onBindAccountFailed(Context context) {
		AppConfig ac = AppConfig.getInstance();
		Toast.makeText(context, R.string.net_operate_not_done,Toast.LENGTH_LONG).show();
		ac.saveTencentOAuth(context, null);
		if(ac.getUserMainBindedType()==2)
			ac.setUserMainBindedType(0);
	}
	
	/**
	 * Profile fields read from the Tencent user info reply and passed to bindAccount.
	 */
	static class TencentInfo {
		String openId;String name;String intro;
		String head_url;
		int sex;
	}
	
	/**
	 * Fetches the signed-in Tencent profile with the access token, stores name, intro and head URL
	 * in AppConfig, then binds the account.
	 */
	public static void bindAndGetTencentUserInfo(final OAuthV1 result, final Activity context, final IWeiboListener listener) {
		new AsyncTask<Integer, Integer, TencentInfo>() {
			@Override
			protected TencentInfo doInBackground(Integer... params) {
				AppConfig ac = AppConfig.getInstance();
				UserAPI userAPI = new UserAPI("1.0");
				String response= null;
				TencentInfo info = null;
				try {
					response = userAPI.info(result, "json");
					if(response != null)
					{
						try {
							JSONObject jsonObj = new JSONObject(response);
							// optInt returns 0 when errcode is absent, so a reply without it
							// counts as success as long as "data" exists.
							int errcode = jsonObj.optInt("errcode");
							if(errcode == 0)
							{
								JSONObject data = jsonObj.optJSONObject("data");
								if(data != null)
								{
									info = new TencentInfo();
									info.openId = data.optString("openid");
									info.name = data.optString("name");
									info.intro = data.optString("introduction");
									info.head_url = data.optString("head");
									// Trimmed because the head URL is later used directly as a
									// download address.
									info.head_url = info.head_url == null ? null : info.head_url.trim();
									info.sex = data.optInt("sex");
									ac.setUserName(info.name);
									ac.setUserSign(info.intro);
									ac.setTencentUrl(info.head_url);
								}
							}
						} catch (JSONException e) {
						}
					}
				} catch (Exception e1) {
				}
				// Reached on every path, because all exceptions above are caught.
				userAPI.shutdownConnection();
				return info;
			}
			@Override
			protected void onPostExecute(TencentInfo result) {
				if(result != null)
				{
					bindAccount(result, context, listener);
				} else {
					AppConfig ac = AppConfig.getInstance();
					ac.saveTencentOAuth(context, null);
					Toast.makeText(context, R.string.tencent_get_userinfo_failed, Toast.LENGTH_LONG).show();
				}
			}
		}.execute(0);
	}
	public static void onTencentAuthorizeResult(final Activity act, final IWeiboListener listener, int requestCode, int resultCode, Intent data){
		if( requestCode == RequestTencent_Authorize ) {// qq login web
            // Only result code 1 from the web view is handled; data must then hold an "oauth"
            // extra, or getExtras fails.
            if( resultCode == 1 ) {
                OAuthV1 oAuth = (OAuthV1)data.getExtras().getSerializable("oauth");
                // Duplicate results while an exchange is running are ignored.
                if(tencent_accessToken_task == null)
                {
                	tencent_accessToken_task = new AsyncTask<OAuthV1, Integer, OAuthV1>() {
        				@Override
        				protected OAuthV1 doInBackground(OAuthV1... params) {
        					OAuthV1 oa = params[0];
        					try {
        						// Only an exchanged access token is saved; a failed or refused
        						// exchange saves nothing and onPostExecute reports it.
        						oa = OAuthV1Client.accessToken(oa);
        					} catch (Exception e) {
        						oa = null;
        					}
        					if(oa != null && oa.getStatus() == 0)
    						{
    							AppConfig ac = AppConfig.getInstance();
    							// Saved on the background thread before onPostExecute, so
    							// AppConfig already holds the token when binding starts.
    							ac.saveTencentOAuth(act, oa);
    						}
        					return oa;
        				}
        				@Override
        				protected void onPostExecute(OAuthV1 result) {
        					tencent_accessToken_task = null;
        					if(result != null && result.getStatus() == 0)
            				{
        						Log.v("Tencent", "before now="+System.currentTimeMillis());
        						// Sends the app's bind notice with type 2 after a fixed 10000 ms
        						// (10 second) delay on the main thread's Handler.
        						new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										Log.v("Tencent", "now="+System.currentTimeMillis());
										AppConfig.sendOnBindWeiboByApp(act, 2);
									}
				        		}, 10000);
        						AppConfig ac = AppConfig.getInstance();
        						// If a Weibo account is already bound, only the token is refreshed
        						// and the profile and server bind steps are skipped.
        						if(!ac.hasWeiboAccountBinded())
								{
        							bindAndGetTencentUserInfo(result, act, listener);
								} else {
									if(listener != null)
										listener.onBindComplete();
								}
            				} else {
            					Toast.makeText(act, R.string.net_operate_not_done, Toast.LENGTH_LONG).show();
            				}
        				}
        			};
        			tencent_accessToken_task.execute(oAuth);
                }
            }
        }
	}
}
