/*
 * Shows one place on an AMap map, taken from intent extras: latitude, longitude, address and name.
 * onCreate checks those extras, builds the title bar and forwards lifecycle calls to the MapView.
 * The map first centres on the point at zoom 0; once it reports loaded, a task delayed by one
 * second adds an animated marker with the name and address and zooms the camera to level 15 over
 * two seconds. onDestroy cancels that task before tearing down the map view.
 */
package com.renralin.map;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.renralin.visiospace.R;
import com.renralin.visiospace.ui.BaseTitleActivity;

import java.util.ArrayList;

public class MapLocaActivity extends BaseTitleActivity implements AMap.OnMarkerClickListener,AMap.OnMapLoadedListener{
	
	public static final String LocationLongitude_Key = "location_longitude_key";
	public static final String LocationLatitude_Key = "location_latitude_key";
	public static final String LocationAddress_Key = "location_address_key";
	public static final String LocationName_Key = "location_name_key";
	
	private float mLocationLatitude = 39.9f;
	private float mLocationLongitude = 116.3f;
	private String mAddress = null;
	private String mLocationName = null;
	private MapView mapView = null;
	private AMap aMap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_loca_layout);
		Bundle data = getIntent().getExtras();
		if(data == null) {
			Toast.makeText(this, R.string.province_parse_data_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// Missing coordinate keys read as -1, so the check below treats them like any coordinate
		// below zero and closes the activity; a missing address or name does the same.
		mLocationLatitude = data.getFloat(LocationLatitude_Key, -1);
		mLocationLongitude = data.getFloat(LocationLongitude_Key, -1);
		mAddress = data.getString(LocationAddress_Key);
		mLocationName = data.getString(LocationName_Key);
		if(mLocationLatitude < 0 || mLocationLongitude < 0 
				|| mAddress == null || mLocationName == null) {
			Toast.makeText(this, R.string.province_parse_data_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		initTitleBar(mLocationName);
		ImageView back = (ImageView) findViewById(R.id.title_back_bt);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MapLocaActivity.this.onBackPressed();
			}
		});
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		mapView = (MapView)findViewById(R.id.mapView);
		// The MapView needs onCreate with the saved state before init calls getMap.
		mapView.onCreate(savedInstanceState);
		init();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	private void init() {
        // aMap is fetched only once; the camera starts at zoom 0 on the point so the later
        // animation zooms in on it.
        if (aMap == null) {
            aMap = mapView.getMap();
            LatLng posLocal = new LatLng(mLocationLatitude, mLocationLongitude);
            CameraUpdate upCamera = CameraUpdateFactory.newCameraPosition(new CameraPosition(posLocal, 0, 0, 0));
            aMap.moveCamera(upCamera);
        }
        setUpMap();
    }
	
	private void setUpMap(){
        if(aMap != null){
        	aMap.setOnMapLoadedListener(this);
        	aMap.setOnMarkerClickListener(this);
        }
    }
	
	private void addMarkerToMap(LatLng posLocal, String strTitle, String strSnip) {
        if(aMap == null) {
        	return;
        }
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        // Three default pins with hues 240, 0 and 60 serve as frames that the marker cycles
        // through at the rate set by period below.
        giflist.add(BitmapDescriptorFactory.defaultMarker(240.0f));
        giflist.add(BitmapDescriptorFactory.defaultMarker(0.0f));
        giflist.add(BitmapDescriptorFactory.defaultMarker(60.0f));

        MarkerOptions markOpt = new MarkerOptions();
        // Places the icon's centre on the position.
        markOpt.anchor(0.5f,0.5f);//位置锚点
        markOpt.position(posLocal);
        markOpt.title(strTitle);
        markOpt.snippet(strSnip);
        markOpt.icons(giflist);
        markOpt.draggable(false);
        markOpt.period(50);
        markOpt.visible(true);
        // The marker is kept so click handling can compare against it.
        marker = aMap.addMarker(markOpt);
        marker.showInfoWindow();
    }
	
	Marker marker = null;
    //对marker标注点点击响应事件
    @Override
    public boolean onMarkerClick(Marker clickedMarker) {
        if(clickedMarker.equals(marker)) {
        }
        // Returning false leaves the click to the map's default marker handling.
        return false;
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            //记得调用，保存地图的状态
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed marker task so it cannot run against a destroyed map.
        handler.removeCallbacks(runnable);
        if (mapView != null) {
        	mapView.onDestroy();
        }
    }

    private Handler handler = new Handler();
    /**
     * Posted by onMapLoaded; runs on the main thread, where the handler was created along with the
     * activity.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	LatLng posLocal = new LatLng(mLocationLatitude, mLocationLongitude);
        	addMarkerToMap(posLocal, mLocationName, mAddress);
            CameraUpdate upCamera = CameraUpdateFactory.newCameraPosition(new CameraPosition(posLocal, 15, 0, 0));
            aMap.animateCamera(upCamera, 2000, null);
            // Clears any further queued copies of this task so one post adds one marker.
            handler.removeCallbacks(runnable);
        }
    };
	@Override
	public void onMapLoaded() {
        handler.postDelayed(runnable, 1000);
	}
}
