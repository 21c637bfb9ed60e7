// Stand-in for an AMap marker: a title, snippet and position on the plain map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
