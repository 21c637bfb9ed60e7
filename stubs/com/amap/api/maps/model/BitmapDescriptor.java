// Stand-in for the AMap marker icon: the plain map draws no icons, so it only names the marker hue.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
