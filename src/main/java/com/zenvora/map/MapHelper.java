/*
 * Sets an IMapView's scale to fit a pixel width, or pans a MapView down to its clamped bottom
 * edge.
 */
package com.zenvora.map;

public class MapHelper {



    static public void setMapViewFitWidth(IMapView map, int displayWidth) {
        IMapImage image = map.getMapImage();
        int ori_width = image.getOriginWidth();
        // 1080 over 2160 gives 0.5; nothing redraws or changes level here.
        float x_scale = ((float)displayWidth)/((float)ori_width);
        DisplayState display_state = map.getDisplayState();
        display_state.scale = x_scale;
    }

    static public void setMapViewDisplayBottom(IMapView map) {
        if(!(map instanceof MapView)){
            throw new IllegalArgumentException("setMapViewDisplayBottom mapView is not support yet");
        }
        MapView mapView = (MapView)map;
        // 1000 pixels down, then clamped by scrollWithReview.
        boolean ret = mapView.scrollWithReview(0, 1000);
        if(ret){
            mapView.invalidate();
        }
    }
}
