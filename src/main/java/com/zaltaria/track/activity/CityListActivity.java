/*
 * Shows one tour package: its title, a description split over two text lines, and a slowly panning
 * preview image taken from memory, disk or the network. The DownloadManager fetches the package
 * from downloadUrl into MyConstants.RES, and its callback drives the round progress bar and
 * percentage text. The go button is shown when the unpacked folder or its archive already exists,
 * when a download starts, and when it finishes. Tapping go either opens the unpacked tour, picking
 * the next screen from map_into in view_config.json, or unpacks the downloaded archive first.
 * While a download is running, both the back key and the return icon only show a wait message.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.AppConfig;
import com.renralin.visiospace.ui.VisionImageView;
import com.renralin.visiospace.ui.webcache.BitmapCache;
import com.renralin.visiospace.ui.webcache.FileCache;
import com.renralin.visiospace.ui.webcache.NetApiHelper;
import com.ta.common.TAStringUtils;
import com.ta.util.download.DownLoadCallback;
import com.ta.util.download.DownloadManager;
import com.zaltaria.beans.TourPanoBean;
import com.zaltaria.utils.GetSystem;
import com.zaltaria.utils.MyConstants;
import com.zaltaria.utils.ReadJsonUtil;
import com.zaltaria.views.RoundProgressBar;
import com.evlato.bean.MapBean;
import com.evlato.unzip.UnzipAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;

import net.tsz.afinal.extral.tools.FileUtils;

public class CityListActivity extends Activity implements View.OnClickListener {

	private RoundProgressBar roundBar;

	private VisionImageView previewImage;
	private ImageButton ibDownloadRes;
	private TextView tvDes1, tvDes2, tvProgress, tvTitle;

	/**
	 * Obtained for MyConstants.RES at the end of initViews and set to null after a finished
	 * download or on exit; both exit paths treat null or not-running as free to close.
	 */
	private DownloadManager mDownloadManager;

	/**
	 * Formats a fraction as a percentage with one decimal, e.g. 0.4567 becomes "45.7%".
	 */
	private DecimalFormat decFormat = new DecimalFormat("0.0%");

	private String pathName;

	private Button ibGoTour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_tour);
		// The extra must be present, because initViews reads its downloadUrl, description, title
		// and publishPanoId straight away.
		mPanoBean = (TourPanoBean) getIntent().getSerializableExtra("TourPanoBean");
		initViews();
	}

	private void initViews() {

		ReadJsonUtil.getInstance().setContext(this);

		roundBar = (RoundProgressBar) findViewById(R.id.roundBar);
		ibDownloadRes = (ImageButton) findViewById(R.id.ibDownloadRes);
		ibDownloadRes.setOnClickListener(this);
		ibGoTour = (Button) findViewById(R.id.ibGoTour);
		ibGoTour.setOnClickListener(this);

		// If neither the folder nor the archive has a nonzero size, the download button and the go
		// button keep their layout visibility; with no URL at all the go button is removed.
		if (!TextUtils.isEmpty(mPanoBean.downloadUrl)) {
			pathName = mPanoBean.downloadUrl.split("/")[5];

			long length = FileUtils.getFileSize(MyConstants.RES + pathName);

			if (length != 0) {
				ibDownloadRes.setVisibility(View.INVISIBLE);
				roundBar.setVisibility(View.INVISIBLE);
				ibGoTour.setVisibility(View.VISIBLE);
			} else {

				// Falls back to the archive file named by TAStringUtils.getFileNameFromUrl, which
				// exists when a download finished but has not been unpacked yet.
				length = FileUtils.getFileSize(MyConstants.RES + TAStringUtils.getFileNameFromUrl(mPanoBean.downloadUrl));

				if (length != 0) {
					ibDownloadRes.setVisibility(View.INVISIBLE);
					roundBar.setVisibility(View.INVISIBLE);
					ibGoTour.setVisibility(View.VISIBLE);
				}

			}
		} else {
			ibGoTour.setVisibility(View.GONE);
		}

		tvDes1 = (TextView) findViewById(R.id.tvDes1);
		tvDes2 = (TextView) findViewById(R.id.tvDes2);

		// Splits at 37 characters: a 50-character text puts characters 0 to 36 in tvDes1 and 37 to
		// 49 in tvDes2.
		if (mPanoBean.description.length() > 37) {
			tvDes1.setText(mPanoBean.description.substring(0, 37));
			tvDes2.setText(mPanoBean.description.substring(37, mPanoBean.description.length()));
		} else {
			tvDes1.setText(mPanoBean.description);
			tvDes2.setText("");
		}

		tvProgress = (TextView) findViewById(R.id.tvProgress);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(mPanoBean.title);

		previewImage = (VisionImageView) findViewById(R.id.detail_main_top_view);
		previewImage.setEnableDrag(false);
		// Starts the panning loop on the view's message queue; it reposts itself every 35 ms.
		final MovingPreview run = new MovingPreview(previewImage);
		previewImage.post(run);

		final String preview_url = NetApiHelper.getPanoPreviewImageUrl(mPanoBean.publishPanoId);

		// Lookup order is the in-memory bitmap cache keyed by the local file name, then the file
		// cache using the configured expiry time and preview width limit, then a background
		// network load; a disk hit is also copied into memory.
		FileCache cache = FileCache.getInstance();
		String local_file = cache.getCacheFileValue(preview_url);
		BitmapCache drawable_cache = BitmapCache.getInstance();
		Bitmap d = drawable_cache.getCacheBitmap(local_file);
		if (d != null) {
			previewImage.setImageBitmap(d);
		} else {
			AppConfig ac = AppConfig.getInstance();
			long expire_time = ac.getExpired_time(preview_url);
			Bitmap b = cache.getBitmap(preview_url, expire_time, -1, ac.getPreviewWidthLimit());
			if (b != null) {
				drawable_cache.cacheBitmap(local_file, b);
				previewImage.setImageBitmap(b);
			} else {
				// Loads off the main thread; onPostExecute only shows the result and does not add
				// it to the memory cache.
				new AsyncTask<String, String, Bitmap>() {
					@Override
					protected Bitmap doInBackground(String... url) {
						AppConfig ac = AppConfig.getInstance();
						long expire_time = ac.getExpired_time(url[0]);
						return cache.loadWebImage(url[0], expire_time, -1, ac.getPreviewWidthLimit());
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						previewImage.setImageBitmap(result);
					}
				}.execute(preview_url);
			}
		}

		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as the back key in onKeyDown: a running download keeps the screen
				// open.
				if (mDownloadManager != null && mDownloadManager.isRunning()) {
					Toast.makeText(CityListActivity.this, "资源下载中...请稍等...", Toast.LENGTH_LONG).show();
				} else {
					mDownloadManager = null;
					finish();
				}
			}
		});

		mDownloadManager = DownloadManager.getDownloadManager(MyConstants.RES);
		// Clearing mDownloadManager in onSuccess is what lets the back key and the return icon
		// close the screen again.
		mDownloadManager.setDownLoadCallback(new DownLoadCallback() {

			@Override
			public void onSuccess(String url) {
				super.onSuccess(url);
				roundBar.setVisibility(View.GONE);
				tvProgress.setVisibility(View.GONE);
				ibGoTour.setVisibility(View.VISIBLE);
				mDownloadManager = null;
			}

			@Override
			public void onLoading(String url, long totalSize, long currentSize, long speed) {
				super.onLoading(url, totalSize, currentSize, speed);

				// For 45,670 of 100,000 bytes, fSize is 0.4567 and shows "45.7%", while the long
				// division gives 45 for the bar.
				final float fSize = currentSize * 1.0f / totalSize;
				int size = (int) (100 * currentSize / totalSize);
				tvProgress.setText(decFormat.format(fSize));
				roundBar.setProgress(size);
				roundBar.invalidate();

			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Starting a download hides the download button and shows the bar, the percentage and the
		// go button; with no URL nothing happens.
		if (id == R.id.ibDownloadRes) {
			if (!TextUtils.isEmpty(mPanoBean.downloadUrl)) {
				roundBar.setVisibility(View.VISIBLE);
				ibGoTour.setVisibility(View.VISIBLE);
				tvProgress.setVisibility(View.VISIBLE);
				ibDownloadRes.setVisibility(View.INVISIBLE);
				mDownloadManager.addHandler(mPanoBean.downloadUrl);
			}
		} else if (id == R.id.ibGoTour) {

			String pathName = mPanoBean.downloadUrl.split("/")[5];

			File mTourDir = new File(MyConstants.RES + pathName);

			// An existing folder means the package is unpacked: view_config.json is read and
			// map_into "1", "2" or "3" picks the screen, with "1" and "3" also passing passMedia;
			// any other value opens nothing.
			if (mTourDir.isDirectory()) {

				try {
					String jsonInfo = ReadJsonUtil.getInstance().readFile(MyConstants.RES + pathName + "/view_config.json");
					MapBean mMapBean = ReadJsonUtil.getInstance().ParseMap(jsonInfo);
					mMapBean.setPathName(pathName);

					if (mMapBean.getMap_into().equals("1")) {
						Intent mIntent = new Intent(this, SpotActivity.class);
						mIntent.putExtra("pathName", pathName);
						mIntent.putExtra("passMedia", "passMedia");
						startActivity(mIntent);
					} else if (mMapBean.getMap_into().equals("2")) {
						Intent mIntent = new Intent(this, TestActivity.class);
						mIntent.putExtra("pathName", pathName);
						startActivity(mIntent);
					} else if (mMapBean.getMap_into().equals("3")) {
						Intent mIntent = new Intent(this, GaoDeActivity.class);
						mIntent.putExtra("pathName", pathName);
						mIntent.putExtra("passMedia", "passMedia");
						startActivity(mIntent);
					}

				} catch (IOException e) {
					// A read failure is only logged and the screen stays as it is.
					e.printStackTrace();
				}

			} else {

				// Otherwise the downloaded archive is unpacked into pathName, with the device IMEI
				// passed to UnzipAsyncTask; if the archive is missing the tap does nothing.
				File mFile = new File(MyConstants.RES + TAStringUtils.getFileNameFromUrl(mPanoBean.downloadUrl));

				if (mFile.exists()) {
					UnzipAsyncTask task = new UnzipAsyncTask(this, GetSystem.getInstance().getIMEI(this), mFile.getAbsolutePath(), pathName, "");
					task.execute(new URL[] {});
				}

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while a download runs; otherwise the activity finishes and false is
		// returned, and every other key goes to the default handling.
		boolean consumed = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (mDownloadManager != null && mDownloadManager.isRunning()) {
				Toast.makeText(this, "资源下载中...请稍等...", Toast.LENGTH_LONG).show();
			} else {
				mDownloadManager = null;
				consumed = false;
				finish();
			}

			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	/**
	 * Checked on each MovingPreview tick; once true, the runnable stops reposting itself.
	 */
	boolean stop_moving = false;

	// 定时移动预览图的位置，到边界时反向
	class MovingPreview implements Runnable {
		float deltaX = 1f;
		long delay = 35;
		VisionImageView view = null;

		MovingPreview(VisionImageView v) {
			view = v;
		}

		public void run() {
			if (!stop_moving) {
				// Moves the origin by deltaX each tick; setImageOriginWithCheck returns true at an
				// edge, which flips the sign of deltaX.
				int x = (int) (view.getImageOriginX() - deltaX);
				int y = view.getImageOriginY();
				boolean out = view.setImageOriginWithCheck(x, y, true);
				if (out) {
					deltaX = -deltaX;
				}
				view.postDelayed(this, delay);
			}
		}
	}

	/**
	 * Set in onCreate from the "TourPanoBean" extra before initViews runs.
	 */
	private TourPanoBean mPanoBean;

}
