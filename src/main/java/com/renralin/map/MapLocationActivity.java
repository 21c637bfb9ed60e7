/*
 * Shows one place, passed in the intent extras, on a Baidu map with a marker and an info popup.
 * onCreate makes sure the application's shared BMapManager exists and validates the extras. It
 * converts the coordinates to a GeoPoint, calls showLocation to set up the overlays, and renders
 * the name and address text into infoView's drawing cache. When the window gains focus, the map
 * animates to the point and showPopup turns that cache into the popup bitmap. The remaining
 * lifecycle callbacks forward to the MapView so the SDK view follows the activity.
 */
package com.renralin.map;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renralin.visiospace.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

public class MapLocationActivity extends BaseTitleActivity {
    private final int zoomLevel = 15;
    String address;
    TextView infoView;
    LocationMarkerOverlay markerOverlay;
    private MapController mapController;
    private MapView mapView;
    GeoPoint location;
    PopupOverlay popup;
    String locationName;

    /**
     * Creates the manager only once per application and stores it on BaiduMapApplication, so every
     * map screen shares it until onTerminate destroys and clears it.
     */
    private void initMapManager() {
        BaiduMapApplication localBaiduMapApplication = (BaiduMapApplication) getApplication();
        if (localBaiduMapApplication.mapManager == null) {
            localBaiduMapApplication.mapManager = new BMapManager(getApplication());
            localBaiduMapApplication.mapManager.init(BaiduMapApplication.mapApiKey, new MapManagerListener(localBaiduMapApplication));
        }
    }

    /**
     * Clears any existing overlays before adding a fresh marker layer, so calling this again
     * leaves a single marker. The popup overlay is created here but stays hidden until showPopup.
     */
    private void showLocation(GeoPoint paramGeoPoint) {
        this.mapView.setEnabled(true);
        this.mapView.getController().enableClick(true);
        this.mapView.setClickable(true);
        this.mapView.setBuiltInZoomControls(true);
        this.mapController.setZoom(15);
        this.mapView.getOverlays().clear();
        this.popup = new PopupOverlay(this.mapView, new LocationPopupListener(this));
        Drawable localDrawable = getResources().getDrawable(R.drawable.marker_red);
        this.markerOverlay = new LocationMarkerOverlay(this, localDrawable, this.mapView);
        this.mapView.getOverlays().add(this.markerOverlay);
        OverlayItem localOverlayItem = new OverlayItem(this.location, this.address, this.locationName);
        this.markerOverlay.addItem(localOverlayItem);
        this.mapView.refresh();
    }

    /**
     * Depends on infoView's drawing cache built in onCreate and on the popup created in
     * showLocation, so it must run after both; onWindowFocusChanged calls it.
     */
    final void showPopup() {
        Bitmap localBitmap = this.infoView.getDrawingCache();
        this.popup.showPopup(localBitmap, this.location, 80);
    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView or
        // the window rejects it.
        getWindow().requestFeature(1);
        initMapManager();
        setContentView(R.layout.act_googlemap_show);
        Bundle localBundle = getIntent().getExtras();
        if (localBundle == null) {
            Toast.makeText(this, R.string.popup_message_failed_to_locate, 1).show();
            finish();
        } else {
            float f1 = localBundle.getFloat("location_latitude_key", -1.0F);
            float f2 = localBundle.getFloat("location_longitude_key", -1.0F);
            this.address = localBundle.getString("location_address_key");
            this.locationName = localBundle.getString("location_name_key");
            // Missing coordinate keys default to -1, so any value below zero, or a missing address
            // or name, shows the failure toast and closes the screen.
            if ((f1 < 0.0F) || (f2 < 0.0F) || (this.address == null) || (this.locationName == null)) {
                Toast.makeText(this, R.string.popup_message_failed_to_locate, 1).show();
                finish();
            } else {
                this.mapView = ((MapView) findViewById(R.id.baidumapview));
                this.mapController = this.mapView.getController();

                // GeoPoint takes microdegrees, so a latitude of 39.915 becomes 39915000. The int
                // cast drops any fraction left after scaling.
                this.location = new GeoPoint((int) ((1000000.0D * f1)), (int) (1000000.0D * f2));
                showLocation(this.location);
                // The text is the name, a line break, the tip string and then the address, and it
                // becomes the popup's content.
                String str = new StringBuilder(String.valueOf(this.locationName)).append("\n").append(getString(R.string.act_googlemap_tip_text)).append(this.address).toString();
                setTitleText(this.locationName);
                this.infoView = ((TextView) findViewById(R.id.location_info_view));
                this.infoView.setText(str);
                this.infoView.setDrawingCacheEnabled(true);
                this.infoView.setFocusable(true);
                // Building the cache here lets showPopup take a bitmap of this text later without
                // drawing the view again.
                this.infoView.buildDrawingCache(true);
                ImageView localImageView1 = (ImageView) findViewById(R.id.title_map_view_button);
                localImageView1.setOnClickListener(new MapButtonClickListener(this));
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }
    }

    protected void onDestroy() {
        // mapView stays null when onCreate finished early on bad extras, which is why this check
        // is needed.
        if (this.mapView != null)
            this.mapView.destroy();
        super.onDestroy();
    }

    protected void onPause() {
        this.mapView.onPause();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void onRestoreInstanceState(Bundle paramBundle) {
        super.onRestoreInstanceState(paramBundle);
        this.mapView.onRestoreInstanceState(paramBundle);
    }

    protected void onResume() {
        MobclickAgent.onResume(this);
        this.mapView.onResume();
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        this.mapView.onSaveInstanceState(paramBundle);
    }

    public void onWindowFocusChanged(boolean paramBoolean) {
        // Runs each time focus returns, so the map recenters and the popup reappears after a
        // dialog or another screen closes.
        if (paramBoolean) {
            this.mapController.animateTo(this.location);
            showPopup();
        }
        super.onWindowFocusChanged(paramBoolean);
    }
}
