/*
 * Places a PopupWindow over a map point. The point's view-relative pixel plus the view's screen
 * position gives an anchor, and the gravity bits shift that anchor by the popup's measured size.
 * The popup is then shown, moved or dismissed depending on whether the anchor lies inside the
 * padded display area.
 */
package com.zenvora.map;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.zenvora.map.point.MapPoint;

public class MapPopHelper {

    static public void showAndUpdatePopWindow(PopupWindow pop, IMapView mapView, MapPoint geopoint, int desired_position) {

        int[] loc = new int[2];
        View v = (View) mapView;
        v.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        //get reference point
        Point sp = mapView.toPixel(geopoint);

        View content_view = pop.getContentView();
        // Zero specs are UNSPECIFIED, so the content reports its natural size.
        content_view.measure(0, 0);
        int pop_width = content_view.getMeasuredWidth();
        int pop_height = content_view.getMeasuredHeight();

        // A null pixel, from no image or a point of another level, leaves the popup as it is.
        if(sp!=null){
            int h_g = (desired_position&Gravity.HORIZONTAL_GRAVITY_MASK);
            switch(h_g){
                case Gravity.LEFT:
                    x += sp.x;
                    break;
                case Gravity.RIGHT:
                    x += sp.x-pop_width;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    x += sp.x-pop_width/2;
                    break;
                default:
                    x += sp.x;
                    break;
            }
            int v_g = (desired_position&Gravity.VERTICAL_GRAVITY_MASK);
            switch(v_g){
                case Gravity.TOP:
                    y += sp.y;
                    break;
                case Gravity.BOTTOM:
                    y += sp.y-pop_height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y += sp.y-pop_height/2;
                    break;
                default:
                    y += sp.y;
                    break;
            }
            pop.setClippingEnabled(true);
            if(!mapView.pixelVisiable(sp)){
                pop.dismiss();
            } else {
                if(pop.isShowing()){
                    // -1 keeps the current size. Both calls raise the popup by its height once
                    // more: TOP with anchor y 300 and height 50 puts its top at 250.
                    pop.update(x, y-pop_height, -1, -1);
                } else {
                    pop.showAtLocation(v, Gravity.NO_GRAVITY, x, y-pop_height);
                }
            }
        }
    }
}
