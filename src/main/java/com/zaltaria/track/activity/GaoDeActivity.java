/*
 * Shows a tour's points of interest as markers on an AMap map and opens a detail screen when a
 * marker's info window is tapped. onCreate reads the map settings, the path list and the points
 * from ReadJsonUtil.configInfo, sets up the map and its listeners, then copies the points into
 * geoPoints and mChosePoint. The activity is itself the map's location source: fixes from
 * LocationAMap land in the static geoLat and geoLng, which the info-window adapter reads to fill
 * its snippet through str_walk_distance. Location follows setMyLocationEnabled in onResume and
 * onPause and is released in onDestroy.
 */
package com.zaltaria.track.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zenvora.map.point.GeoPoint;
import com.renralin.map.LocationAMap;
import com.renralin.visiospace.R;
import com.zaltaria.utils.DistanceUtil;
import com.zaltaria.utils.ReadJsonUtil;
import com.evlato.bean.MapBean;
import com.evlato.bean.PointBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GaoDeActivity extends FragmentActivity implements
		LocationSource, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener {
	
	
	private List<String[]> mPathList = null;
	private LinkedList<PointBean> mPointList = null;
	public List<PointBean> pointLists = null;
	private LinkedList<PointBean> mShowPath = null;
	private List<PointBean> mChosePoint = null;
	private List<PointBean> mPaths = null;
	/**
	 * One entry per point, kept in the same order as mChosePoint; pushMapPointData fills both
	 * together.
	 */
	private List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	private AMap aMap = null;
	private MapBean mMapBean = null;
	private LocationAMap mLocationAMap = null;
	private String pathName;
	private String passMedia;
	/**
	 * Static, so the latest fix is shared by every instance and outlives this one; both stay null
	 * until the first non-null location reaches activate's callback.
	 */
	public static Double geoLat = null, geoLng = null;
	/**
	 * A single info-window view, inflated once by the CustomInfoWindowAdapter constructor and
	 * refilled by render for whichever marker is shown.
	 */
	private View mWindow = null;

	
	/** 
	  * (non-Javadoc) 
	  * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle) 
	  */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// The detail button forwards both extras unchanged to SpotActivity, and pathName is also
		// stamped on the point sent on from onInfoWindowClick.
		pathName = getIntent().getStringExtra("pathName");
		passMedia = getIntent().getStringExtra("passMedia");
		
		// initData must run first: setUpMap reads mMapBean, and setMapPoint and pushMapPointData
		// walk mPointList.
		initData();
		initMap();
		initViews();
		pushMapPointData();
	}
	private void initViews() {
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {GaoDeActivity.this.finish();}
		});
		findViewById(R.id.ivDetail).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(GaoDeActivity.this,SpotActivity.class);
				mIntent.putExtra("pathName", pathName);
				mIntent.putExtra("passMedia", passMedia);
				startActivity(mIntent);
			}
		});
		
	}
	private void initMap(){
		// The null check makes map setup run only once, even if initMap is called again.
		if(aMap == null){
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			setUpMap();
			setMapPoint();
		}
	}
	
	private void setMapPoint(){
		// Each point becomes a marker titled with the point name, and onInfoWindowClick relies on
		// that title to find the point again. With an empty list no marker is added and the camera
		// stays where setUpMap left it.
		for(int i=0; i<mPointList.size(); i++){
			if(i==0){
				CameraPosition firstPointCamera = new CameraPosition.Builder().target(
						new LatLng(Double.valueOf(mPointList.get(i).getPoint_latitude()),
								Double.valueOf(mPointList.get(i).getPoint_longitude()))).zoom(16).bearing(0).tilt(0)
						.build();
				// This runs after setUpMap's move, so when there is at least one point, the first
				// point at zoom 16 replaces the configured center at zoom 15.
				changeCamera(CameraUpdateFactory.newCameraPosition(firstPointCamera));
			}
			aMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(mPointList.get(i).getPoint_latitude()),
					Double.valueOf(mPointList.get(i).getPoint_longitude()))).title(mPointList.get(i).getPoint_name())
					.snippet("").icon(BitmapDescriptorFactory.defaultMarker(60)));
		}
	}
	
	private void setUpMap() {
		// The camera moves only when both coordinates are non-empty and parse as numbers.
		// Otherwise the NumberFormatException is swallowed and the map keeps its default view,
		// while the listeners below are still registered.
		if (!TextUtils.isEmpty(mMapBean.getMap_latitude()) && 
				!TextUtils.isEmpty(mMapBean.getMap_longitude())) {
			try {
				CameraPosition initCenter = new CameraPosition.Builder().target(
						new LatLng(Double.parseDouble(mMapBean.getMap_latitude()),
								Double.parseDouble(mMapBean.getMap_longitude()))).zoom(15).bearing(70).tilt(0).build();
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(initCenter));
			} catch (NumberFormatException e) {}
		}
		
		aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		// Registering this activity as the location source lets the map call activate and
		// deactivate as its my-location layer is switched on and off in onResume and onPause.
		aMap.setLocationSource(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
	}
	
	/**
	 * 改变摄像机位置
	 * 
	 * @param update
	 */
	private void changeCamera(CameraUpdate update) {
		aMap.moveCamera(update);
	}
	
	
	
	private void initData() {
		ReadJsonUtil.getInstance().setContext(this);
		pointLists = new ArrayList<PointBean>();
		mShowPath = new LinkedList<PointBean>();
		mChosePoint = new ArrayList<PointBean>();
		mPaths = new ArrayList<PointBean>();
		mMapBean = ReadJsonUtil.getInstance().ParseMap(ReadJsonUtil.configInfo);
		mPathList = ReadJsonUtil.getInstance().parsePath(ReadJsonUtil.configInfo);
		mPointList = ReadJsonUtil.getInstance().ParsePoint(ReadJsonUtil.configInfo);
		// pointLists ends up as the same list object as mPointList, so the ArrayList created for
		// it above is dropped.
		pointLists = mPointList;
	}
	
	private void pushMapPointData(){
    	// Copies each point field by field into a new PointBean, so mChosePoint holds objects
    	// separate from mPointList. A coordinate string that is not a number makes parseDouble
    	// throw, and nothing here catches it.
    	for(int i = 0; i < mPointList.size(); i++)
		{
			GeoPoint mGeoPoint = new GeoPoint();
			PointBean mPointBean = new PointBean();
			mGeoPoint.latitude = Double.parseDouble(mPointList.get(i).getPoint_latitude());//纬度
			mGeoPoint.longitude = Double.parseDouble(mPointList.get(i).getPoint_longitude());//经度
			mPointBean.setPoint_id(mPointList.get(i).getPoint_id());
			mPointBean.setPoint_name(mPointList.get(i).getPoint_name());
			mPointBean.setPoint_pinyin(mPointList.get(i).getPoint_pinyin());
			mPointBean.setPoint_scene(mPointList.get(i).getPoint_scene());
			// point_x and point_y are copied only as a pair; if either is empty, both keep the new
			// bean's defaults.
			if(!TextUtils.isEmpty(mPointList.get(i).getPoint_x())&&!TextUtils.isEmpty(mPointList.get(i).getPoint_y())){
				mPointBean.setPoint_x(mPointList.get(i).getPoint_x());
				mPointBean.setPoint_y(mPointList.get(i).getPoint_y());
			}
			mPointBean.setPoint_latitude(mPointList.get(i).getPoint_latitude());
			mPointBean.setPoint_longitude(mPointList.get(i).getPoint_longitude());
			mPointBean.setPoint_text(mPointList.get(i).getPoint_text());
			mPointBean.setPoint_media(mPointList.get(i).getPoint_media());
			mPointBean.setPoint_icons(mPointList.get(i).getPoint_icons());
			mPointBean.setPoint_fullview(mPointList.get(i).getPoint_fullview());
			geoPoints.add(mGeoPoint);
			mChosePoint.add(mPointBean);
		}
    }
	
	

	/**
	 * Both callbacks render into the same mWindow, so the returned view always shows the marker
	 * rendered last. Because getInfoWindow returns a non-null view, the map uses it as the whole
	 * window rather than only its contents.
	 */
	class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {
	    

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}
	    
		@Override
		public View getInfoWindow(Marker marker) {
			
			render(marker, mWindow);
			return mWindow;
		}
	    
		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		}
	    
		private void render(Marker marker, View view) {
			String title = marker.getTitle();
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
	    	
			SpannableString titleText = new SpannableString(title);
			titleUi.setText(titleText);
	    	
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			
			// Without a fix, the snippet keeps whatever text it already had. With one, the
			// distance string is parsed as a whole number and integer-divided by 75: 300 gives 4
			// and 74 gives 0.
			if (geoLat != null)
			{
				String distance = DistanceUtil.DistanceOfTwoPoints(geoLat, geoLng, 
						marker.getPosition().latitude, marker.getPosition().longitude);
				snippetUi.setText(String.format(getResources().getString(R.string.str_walk_distance), Integer.parseInt(distance)/75));
				
			}
		}
	}

	/** 
	  * (non-Javadoc) 
	  * @see com.amap.api.maps.LocationSource#activate(com.amap.api.maps.LocationSource.OnLocationChangedListener) 
	  */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// An existing LocationAMap is reused, so repeated activate calls without a deactivate in
		// between share one instance.
		if(mLocationAMap == null){
			mLocationAMap = new LocationAMap(this);
		}
		mLocationAMap.turnOnceMode(false);
		mLocationAMap.pushCallBack(
				new LocationAMap.LocationCallBack() {
				public void onResult(AMapLocation loc) {
					// Null results are ignored, which leaves the previous fix in place.
					if (loc != null) {
						geoLat = loc.getLatitude();
						geoLng = loc.getLongitude();}
				} }, -1);
		mLocationAMap.startLocation();
		
	}

	/** 
	  * (non-Javadoc) 
	  * @see com.amap.api.maps.LocationSource#deactivate() 
	  */
	@Override
	public void deactivate() {
		// Nulling the field makes the next activate build a fresh LocationAMap, and the check lets
		// onDestroy call this even after the map has already deactivated.
		if (mLocationAMap != null) {
			mLocationAMap.Release();
			mLocationAMap = null;
		}
	}

	/** 
	  * (non-Javadoc) 
	  * @see com.amap.api.maps.AMap.OnInfoWindowClickListener#onInfoWindowClick(com.amap.api.maps.model.Marker) 
	  */
	@Override
	public void onInfoWindowClick(Marker marker) {
 		PointBean mPointBean = null;
		
		String markerName = marker.getTitle();
		// Takes the first point whose name equals the marker title, so when names are duplicated
		// the earlier point wins.
		for (int i = 0; i < mPointList.size(); i++)
		{
			if (markerName.equals(mPointList.get(i).getPoint_name()))
			{
				mPointBean = mPointList.get(i);
				break;
			}
		}
		// An empty fullview string opens PicViewActivity and any other value opens
		// FullViewActivity. Either way, pathName is set on the PointBean from mPointList before it
		// goes into the Intent.
		if(mPointBean.getPoint_fullview().equals("")) {
			Intent mIntent = new Intent(this, PicViewActivity.class);
			mPointBean.setPathName(pathName);
			mIntent.putExtra("PointBean", mPointBean);
			startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(this, FullViewActivity.class);
			mPointBean.setPathName(pathName);
			mIntent.putExtra("PointBean", mPointBean);
			startActivity(mIntent);
		}
	}

	/** 
	  * (non-Javadoc) 
	  * @see com.amap.api.maps.AMap.OnMarkerClickListener#onMarkerClick(com.amap.api.maps.model.Marker) 
	  */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker handling, which shows the info window
		// built by CustomInfoWindowAdapter.
		return false;
	}
	@Override
	protected void onDestroy() {
		deactivate();
		super.onDestroy();
	}
    
	/** 
	 * @see android.support.v4.app.FragmentActivity#onResume() 
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    // aMap is assigned during onCreate, so it is set here, and turning on the my-location
	    // layer is what leads the map to call activate.
	    aMap.setMyLocationEnabled(true);
	    MobclickAgent.onResume(this);
	}
	/** 
	 * @see android.support.v4.app.FragmentActivity#onPause() 
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    aMap.setMyLocationEnabled(false);
	    MobclickAgent.onPause(this);
	}
	
}
