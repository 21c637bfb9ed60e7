/*
 * onCreate needs ReadJsonUtil.configInfo to already hold this tour's config. It reads the title
 * and points from it and builds the map image. It then converts each point's latitude and
 * longitude to a MapPoint through TestProjection and adds PointOverlay, whose draw and onTap walk
 * mPointList and mMapPoints by the same index. The static narration player is started, stopped and
 * rewound by the toggle, by point taps and by onResume. A return from a point screen is signalled
 * through MyConstants, which onResume reads to pick the red point.
 */
package com.zaltaria.track.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renralin.visiospace.R;
import com.zaltaria.utils.MyConstants;
import com.zaltaria.utils.ReadJsonUtil;
import com.evlato.bean.PointBean;
import com.umeng.analytics.MobclickAgent;
import com.zenvora.map.IMapImage;
import com.zenvora.map.IMapView;
import com.zenvora.map.IOverlay;
import com.zenvora.map.MapHelper;
import com.zenvora.map.MapView;
import com.zenvora.map.point.GeoPoint;
import com.zenvora.map.point.MapPoint;
import com.zenvora.map.point.TestProjection;
import com.zenvora.mapimage.SingleLevelMapImage;
import com.zenvora.mapimage.SplitMapImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The tour's own drawn map (map_into "2"), from the tour folder's view_map/: thumb.jpg, drawn alone
 * or under the tiles "&lt;left&gt;,&lt;top&gt;,&lt;width&gt;,&lt;height&gt;,0.png" (whole-map pixels) when
 * there are any, and the narration main.mp3. Tapping a point opens its screen as PointActivity
 * does.
 */
public class TestActivity extends Activity implements View.OnClickListener {
	/**
	 * Dot radius in pixels. Labels are 2*RADIUS = 24 px text starting 24 px right of the dot, and
	 * a tap counts when it is within 24 px of the dot on each axis.
	 */
	private static final int RADIUS = 12;
	/** the tour's narration; PointActivity rewinds and stops it when a point's screen opens */
	public static MediaPlayer mMediaPlayer;

	private String pathName;
	private MapView mMapView;
	private CompoundButton toggMainVoice;
	private List<PointBean> mPointList;
	private MapPoint[] mMapPoints;
	/**
	 * Point drawn red; set on tap and on return from a point screen.
	 */
	private PointBean mSelected;
	/**
	 * Narration offset in milliseconds for playVoice to seek to; saved when the toggle stops
	 * playback, reset to 0 after a point screen.
	 */
	private int voicePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourview);
		pathName = getIntent().getStringExtra("pathName");
		// the starter has read the tour's view_config.json into configInfo
		ReadJsonUtil.getInstance().setContext(this);
		((TextView) findViewById(R.id.tvTourTitle)).setText(ReadJsonUtil.getInstance()
				.ParseMap(ReadJsonUtil.configInfo).getMap_name());
		mPointList = ReadJsonUtil.getInstance().ParsePoint(ReadJsonUtil.configInfo);

		mMapView = (MapView) findViewById(R.id.mapLayout);
		mMapView.setMapImage(loadMapImage(new File(MyConstants.RES + pathName + "/view_map")));
		mMapView.setProjection(new TestProjection(this));
		// mMapPoints[i] is the projected position of mPointList.get(i); the overlay relies on this
		// pairing.
		mMapPoints = new MapPoint[mPointList.size()];
		for (int i = 0; i < mMapPoints.length; i++) {
			mMapPoints[i] = new MapPoint();
			// Each point needs a numeric point_latitude and point_longitude; an empty or other
			// text makes parseDouble throw NumberFormatException.
			mMapView.getProjection().toPixels(new GeoPoint(Double.parseDouble(mPointList.get(i).point_latitude),
					Double.parseDouble(mPointList.get(i).point_longitude)), mMapPoints[i]);
		}
		mMapView.addOverlay(new PointOverlay());
		// Queued with post so the fit to the display width runs after onCreate, not during it; it
		// then scrolls to 0,0 and redraws.
		mMapView.post(new Runnable() {
			@Override
			public void run() {
				MapHelper.setMapViewFitWidth(mMapView, mMapView.getDisplayWidth());
				mMapView.scrollWithReview(0, 0);
				mMapView.invalidate();
			}
		});

		findViewById(R.id.iv_return).setOnClickListener(this);
		findViewById(R.id.ivDetail).setOnClickListener(this);
		findViewById(R.id.btnSetBig).setOnClickListener(this);
		findViewById(R.id.btnSetSmall).setOnClickListener(this);
		toggMainVoice = (CompoundButton) findViewById(R.id.toggMainVoice);
		toggMainVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					playVoice();
				} else if (mMediaPlayer.isPlaying()) {
					// The position is kept first because after stop the player needs the reset and
					// prepare that playVoice does, and playVoice then seeks back here.
					voicePosition = mMediaPlayer.getCurrentPosition();
					mMediaPlayer.stop();
				}
			}
		});
		mMediaPlayer = new MediaPlayer();
		playVoice();
	}

	/**
	 * Tiles when the folder has some, else the thumbnail alone.
	 */
	private IMapImage loadMapImage(File dir) {
		String thumb = new File(dir, "thumb.jpg").getPath();
		// E.g. tiles "0,0,512,512,0.png" and "512,0,300,512,0.png" give a tile size of 512x512 and
		// a whole map of 812x512.
		int splitWidth = 0, splitHeight = 0, wholeWidth = 0, wholeHeight = 0;
		// list is null when view_map is missing, which leads to the thumbnail alone.
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				String[] v = name.split(",");
				// thumb.jpg and main.mp3 split into one part and are skipped; a five-part name
				// ending in 0.png must have integers in its first four parts, or parseInt throws.
				if (v.length == 5 && v[4].equals("0.png")) {
					int left = Integer.parseInt(v[0]), top = Integer.parseInt(v[1]);
					int width = Integer.parseInt(v[2]), height = Integer.parseInt(v[3]);
					// Tile size is the largest tile seen, so a narrower edge tile doesn't shrink
					// it.
					splitWidth = Math.max(splitWidth, width);
					splitHeight = Math.max(splitHeight, height);
					wholeWidth = Math.max(wholeWidth, left + width);
					wholeHeight = Math.max(wholeHeight, top + height);
				}
			}
		}
		if (splitWidth == 0) {
			return new SingleLevelMapImage(BitmapFactory.decodeFile(thumb));
		}
		return new SplitMapImage(this, mMapView, dir, thumb, splitWidth, splitHeight, wholeWidth, wholeHeight);
	}

	/**
	 * Plays the narration from voicePosition, if the tour has one.
	 */
	private void playVoice() {
		File file = new File(MyConstants.RES + pathName + "/view_map/main.mp3");
		// Without main.mp3 nothing plays, even with the toggle on.
		if (file.isFile()) {
			try {
				// reset returns the player to idle from any state, so a new data source can be set
				// after a stop or an earlier play.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(file.getAbsolutePath());
				mMediaPlayer.prepare();
				// voicePosition is in milliseconds; 0 plays from the start.
				mMediaPlayer.seekTo(voicePosition);
				mMediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void openPoint(PointBean bean) {
		mSelected = bean;
		// Rewound and stopped only while playing; if the toggle had already stopped it,
		// voicePosition keeps its offset until a return from a point screen sets it to 0.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.seekTo(0);
			mMediaPlayer.stop();
		}
		// The next screen gets the tour folder through the bean itself.
		bean.setPathName(pathName);
		// An empty point_fullview opens PicViewActivity; any other value opens FullViewActivity.
		Intent intent = new Intent(this, bean.getPoint_fullview().equals("") ? PicViewActivity.class
				: FullViewActivity.class);
		intent.putExtra("PointBean", bean);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_return) {
			finish();
		} else if (id == R.id.ivDetail) {
			// without "passMedia": the spot screens join ActivityManager and the narration goes on
			startActivity(new Intent(this, SpotActivity.class).putExtra("pathName", pathName));
		} else if (id == R.id.btnSetBig) {
			mMapView.big();
		} else if (id == R.id.btnSetSmall) {
			mMapView.small();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// back from a point's screen: mark its point, and the narration starts again from the top
		if (MyConstants.mBackFromFullViewActivity) {
			MyConstants.mBackFromFullViewActivity = false;
			for (PointBean bean : mPointList) {
				// PicViewActivity leaves the point's scene, FullViewActivity its name
				if (bean.getPoint_scene().equals(MyConstants.mSelectScence) || bean.getPoint_name().equals(MyConstants.mSelectScence)) {
					// The last matching point wins; with no match, mSelected stays the point that
					// was tapped.
					mSelected = bean;
				}
			}
			// Redraws so the newly selected point shows in red.
			mMapView.invalidate();
			voicePosition = 0;
			// Restarts only if the toggle is on and nothing is playing.
			if (toggMainVoice.isChecked() && !mMediaPlayer.isPlaying()) {
				playVoice();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
		mMapView.getMapImage().onDestroy();
	}

	/**
	 * The tour's points: a dot and the name each, the point last visited in red.
	 */
	class PointOverlay implements IOverlay {
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public boolean draw(Canvas canvas, IMapView mapView) {
			mPaint.setTextSize(2 * RADIUS);
			for (int i = 0; i < mMapPoints.length; i++) {
				// Points for which toPixel gives null are not drawn.
				Point p = mapView.toPixel(mMapPoints[i]);
				if (p != null) {
					mPaint.setColor(mPointList.get(i) == mSelected ? Color.RED : Color.BLUE);
					canvas.drawCircle(p.x, p.y, RADIUS, mPaint);
					// E.g. a dot at (100,200) has its label starting at (124,212), with the text
					// baseline 12 px below the dot's centre.
					canvas.drawText(mPointList.get(i).getPoint_name(), p.x + 2 * RADIUS, p.y + RADIUS, mPaint);
				}
			}
			return true;
		}

		@Override
		public boolean onTap(GeoPoint geoPoint, MapPoint point, Point screen_point, IMapView mapView) {
			for (int i = 0; i < mMapPoints.length; i++) {
				Point p = mapView.toPixel(mMapPoints[i]);
				// A square hit box of ±24 px: a tap at (120,190) opens a point at (100,200). When
				// boxes overlap, the first point in list order wins.
				if (p != null && Math.abs(p.x - screen_point.x) <= 2 * RADIUS
						&& Math.abs(p.y - screen_point.y) <= 2 * RADIUS) {
					openPoint(mPointList.get(i));
					return true;
				}
			}
			return false;
		}
	}
}
