/*
 * Full-screen player screen built on MainActivity. onCreate reads the type and path from the
 * intent, shows a loading dialog that onInitialized dismisses, and, when the inherited download
 * layout exists, builds a round progress view and a button holder whose state comes from VideoMgr.
 * One lazily created DownResCallBack is shared between registration, the download click and
 * onDestroy, and it redraws the holder while mRelDown is set. mHandler turns download and sensor
 * events into a delayed activity result or a notice dialog. OnFSInfo reports device info or
 * triggers that notice, and OnFSNext swaps in a cached sound file for photos.
 */
package com.brarator.vr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.VelraNex.FullScene360.MainActivity;
import com.VelraNex.FullScene360.Util.FSUtil;
import com.brarator.api.CacheHelper;
import com.brarator.api.DialogHelper;
import com.brarator.api.FileCache2;
import com.brarator.api.HttpUtil;
import com.brarator.api.RoundTextView;
import com.brarator.api.VrApi;
import com.brarator.vr.Mgr.DownResCallBack;
import com.ta.net.AsyncHttpClient;
import com.ta.net.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.io.File;

public class PhotoPlayerActivity extends MainActivity {

	private static final String TAG = PhotoPlayerActivity.class.getSimpleName();
	public static final String PLAYER_ROOT = "FullScene360";
	/**
	 * A shared static root; PhotoMgr and SceneMgr also build their launch paths and theme folders
	 * under it.
	 */
	public static final String FS_ROOT = FSUtil.getRootPath("PanoCache/FullScene360");
	private static final int MSG_VIDEO_RESULT = 3;
	private static final int MSG_ADAPTATION_NOTICE = 4;
	/**
	 * PhotoMgr launches with fstype "1" and SceneMgr with "0".
	 */
	private int mFSType = 0; // type 1:360 ,2:video
	private String mStrUrl = "";
	private RelativeLayout mRelDown = null;
	private Handler mHandler = null;

	/**
	 * Created once by getResDownCallBack and removed from VideoMgr in onDestroy.
	 */
	private DownResCallBack mResDownCB = null;

	private DialogHelper mDialogUtil;
	private DialogHelper mDialogTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The circle dialog stays up until onInitialized dismisses it.
		mDialogUtil = new DialogHelper(this);
		mDialogTip = new DialogHelper(this);
		mDialogUtil.showCircleDialog();

		// Both intent extras are read before super.onCreate runs; a missing fstype would make
		// parseInt throw.
		String fsType = getIntent().getStringExtra("fstype");
		mFSType = Integer.parseInt(fsType);
		mStrUrl = getIntent().getStringExtra("secPath");
		super.onCreate(savedInstanceState);

		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case MSG_VIDEO_RESULT:
					// MSG_VIDEO_RESULT sets a result only when mFSType is 2. Other types ignore it.
					if (2 == mFSType) {
						Intent rIntent = new Intent();
						String strInfo = "Video";
						rIntent.putExtra("Result_VR", strInfo);
						setResult(201502, rIntent);
						Log.d(TAG, this + " 201502");
					}
					break;
				// Shown through the handler after a 100 ms delay. Confirming the dialog also sends
				// the native quit command with the inherited appPtr.
				case MSG_ADAPTATION_NOTICE:
					mDialogTip.showMessage("针对贵机的显示模块正在适配中！\n    ———— 敬请持续关注！", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainActivity.nativeCommand(appPtr, "UI_QUIT ");
						}
					});

					break;
				}
			}
		};

		// mLayDownload is inherited and may be null; without it, no download widget is built and
		// no callback is registered.
		if (mLayDownload != null) {
			// 构建
			mLayDownload.setVisibility(View.VISIBLE);
			mRelDown = (RelativeLayout) mLayDownload;
			Bitmap down = readBitmapFromAsset(this, "root/video_down_up.png", 0, 0);
			RoundTextView roundTextView = new RoundTextView(mLayDownload.getContext());
			roundTextView.setProgress(10);
			roundTextView.setText("10%");
			roundTextView.setTextSize(5.0f);
			roundTextView.setGravity(Gravity.CENTER);
			roundTextView.setTag("tagBtnRound");
			// The round view gets the download icon's width and the full height, and index 0 makes
			// it the first child, so it is drawn beneath the others.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(down.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
			mRelDown.addView(roundTextView, 0, params);

			// 初始化
			PlayButtonHolder bh = new PlayButtonHolder(mRelDown);
			bh.playLocalBtn.setImageBitmap(readBitmapFromAsset(this, "root/video_play_up.png", 0, 0));
			bh.downBtn.setImageBitmap(down);

			// The holder state follows this order: 3 when no id parses from mStrUrl, 1 when the
			// video is cached, 2 with zero progress when a download is running (the shared
			// callback is then attached), and 0 otherwise.
			String videoId = VrApi.parseIdFromUrl(mStrUrl);
			if (videoId == null) {
				bh.setState(3);
			} else {
				boolean bVideoExist = VideoMgr.hasRes(videoId, true);
				if (bVideoExist) {
					bh.setState(1);
				} else {
					boolean bVideoDowning = VideoMgr.isResDownloading(videoId, true);
					if (bVideoDowning) {
						bh.setState(2);
						bh.setProgress(0, 0);
						VideoMgr.addResDownCallBack(videoId, true, getResDownCallBack());
					} else {
						bh.setState(0);
					}
				}
			}

			// 监听
			bh.downBtn.setClickable(true);
			bh.downBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id is parsed again at click time, and the same shared callback instance
					// is passed so that onDestroy can remove it.
					VideoMgr.downRes(VrApi.parseIdFromUrl(mStrUrl), true, getResDownCallBack());
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, this + " onDestroy()");
		// mRelDown is cleared first, so callbacks that arrive late skip every view update.
		mRelDown = null;
		if (mResDownCB != null) {
			VideoMgr.removeResDownCallBack(VrApi.parseIdFromUrl(mStrUrl), true, mResDownCB);
			mResDownCB = null;
		}
		super.onDestroy();
	}

	/**
	 * Returning one instance keeps registration, the click and onDestroy all pointing at the same
	 * object.
	 */
	private DownResCallBack getResDownCallBack() {
		if (mResDownCB != null) {
			return mResDownCB;
		}

		mResDownCB = new Mgr.DownResCallBack("qjk_vr_video") {
			@Override
			public void onSuccess(String url) {
				if (mRelDown != null) {
					// Each event wraps mRelDown in a fresh PlayButtonHolder, which works on the
					// layout's existing child views.
					PlayButtonHolder bh = new PlayButtonHolder(mRelDown);
					bh.setState(1);
				}
			}

			@Override
			public void onLoading(String url, long count, long current, long speed) {
				// Multiplying before dividing keeps the long math from truncating to zero; for
				// example, current 512 of count 2048 gives 51200/2048 = 25 percent and an exact
				// progress of 0.25.
				int percent = (int) (100 * current / count);
				float exactprogress = 1.0f * current / count;
				if (mRelDown != null) {
					PlayButtonHolder bh = new PlayButtonHolder(mRelDown);
					bh.setState(2);
					bh.setProgress(percent, exactprogress);
				}
			}

			@Override
			public void onFinish(String url) {
			}

			@Override
			public void onFailure(String url, String strMsg) {
			}

			@Override
			public void onAdd(String url, Boolean blReturnValue) {
				if (mRelDown != null) {
					PlayButtonHolder bh = new PlayButtonHolder(mRelDown);
					bh.setState(2);
					bh.setProgress(0, 0);
				}
				// MSG_VIDEO_RESULT is posted 100 ms after the add. It does anything only when mFSType is
				// 2.
				mHandler.sendEmptyMessageDelayed(MSG_VIDEO_RESULT, 100);
			}
		};
		return mResDownCB;
	}

	@Override
	protected void onInitialized() {

		// Closes the loading dialog opened in onCreate once the inherited initialization reports
		// completion.
		if (mDialogUtil != null) {
			mDialogUtil.dismiss();
		}
		super.onInitialized();
	}

	@Override
	protected void OnFSInfo(String strInfo) {
		// split takes a regex, so the pipe is escaped; the info is pipe-separated, with the type
		// in the first field.
		String[] strArrInfo = strInfo.split("\\|");
		if (strArrInfo.length >= 1) {
			String strType = strArrInfo[0];
			if (strType.equals("SensorDesc")) {
				AsyncHttpClient client = new AsyncHttpClient();
				String url = "http://app.vrtour.example/api.php?op=vr_runlog";
				url = HttpUtil.buildUrl(url, "ak", CacheHelper.getExpireInfo());
				RequestParams params = new RequestParams();
				// Fields 1 to 3 of a SensorDesc line are posted as jixing, bianhao and tuoluoyi,
				// with the ak parameter on the URL.
				params.put("jixing", strArrInfo[1]);
				params.put("bianhao", strArrInfo[2]);
				params.put("tuoluoyi", strArrInfo[3]);
				client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String resp) {
						Log.d(TAG, "OnFSInfo: onSuccess: " + resp);
					}

					@Override
					public void onFailure(Throwable throwable) {
						Log.d(TAG, "OnFSInfo: onFailure: " + throwable);
					}
				});
			} else if (strType.equals("GLDesc")) {
				Log.d(TAG, "OnFSInfo: GLDesc: " + strInfo);
				// A GLDesc line whose second field is "1" posts the adaptation notice through
				// mHandler after 100 ms instead of showing it directly.
				String safemode = strArrInfo[1];
				if (safemode.equals("1")) {
					mHandler.sendEmptyMessageDelayed(MSG_ADAPTATION_NOTICE, 100);
				}
			}
		}

	}

	@Override
	public void OnFSNext(double dYaw, double dPitch, float fFOV, String strPath, String strUrl) {
		String sndFile = strPath;
		// Only fstype 1 replaces the path: the sound key comes from the id in strUrl, an uncached
		// key is fetched with its cache duration, and a cached one uses its stored path. If the
		// fetch returns null, strPath passes through unchanged.
		if (1 == mFSType) {
			String sndKey = VrApi.getPhotoSoundUrl(VrApi.parseIdFromUrl(strUrl));
			Log.v(TAG, "key" + sndKey);
			FileCache2 cache = FileCache2.getInstance();
			if (!cache.isCached(sndKey)) {
				File downloaded = cache.getFile(sndKey, CacheHelper.getCacheDuration(sndKey));
				if (downloaded != null) {
					sndFile = downloaded.getAbsolutePath();
				}
			} else {
				sndFile = FileCache2.getInstance().pathFor(sndKey);
			}
		}
		super.OnFSNext(dYaw, dPitch, fFOV, sndFile, strUrl);
	}

	/**
	 * Delegates to DialogHelper.loadAssetBitmap; onCreate passes 0 for both scale arguments.
	 */
	public static Bitmap readBitmapFromAsset(Context cxt, String source, int scaleX, int scaleY) {
		return DialogHelper.loadAssetBitmap(cxt, source, scaleX, scaleY);
	}
}
