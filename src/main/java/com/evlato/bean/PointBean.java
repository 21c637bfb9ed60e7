/*
 * Holds one point of interest of a tour: its name, texts, media, a position given as x/y and as
 * latitude/longitude, and the tour folder. Every value is kept as a String, so any numeric use
 * requires parsing by the caller. It is Serializable so a point can be handed to another screen
 * whole. The getters and setters only read and write the public fields.
 */
package com.evlato.bean;

import java.io.Serializable;

/**
 * One entry of the "points" array of a tour's view_config.json (see ReadJsonUtil), plus the tour's
 * folder name.
 */
public class PointBean implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable while the fields keep the same names and
	 * types.
	 */
	private static final long serialVersionUID = 1L;

	public String point_id;
	public String point_name;
	public String point_pinyin;
	public String point_scene;
	public String point_text;
	public String point_icons;
	public String point_media;
	public String point_fullview;
	public String point_x;
	public String point_y;
	public String point_latitude;
	public String point_longitude;
	// distance to the point in whole metres
	public String pointDistance;
	// folder under MyConstants.RES, set by the code, not read from the file
	public String pathName;

	/**
	 * The getters and setters here do no checks or conversion; null is stored and returned as it
	 * is.
	 */
	public String getPoint_id() {
		return point_id;
	}

	public void setPoint_id(String point_id) {
		this.point_id = point_id;
	}

	public String getPoint_name() {
		return point_name;
	}

	public void setPoint_name(String point_name) {
		this.point_name = point_name;
	}

	public String getPoint_pinyin() {
		return point_pinyin;
	}

	public void setPoint_pinyin(String point_pinyin) {
		this.point_pinyin = point_pinyin;
	}

	public String getPoint_scene() {
		return point_scene;
	}

	public void setPoint_scene(String point_scene) {
		this.point_scene = point_scene;
	}

	public String getPoint_text() {
		return point_text;
	}

	public void setPoint_text(String point_text) {
		this.point_text = point_text;
	}

	public String getPoint_icons() {
		return point_icons;
	}

	public void setPoint_icons(String point_icons) {
		this.point_icons = point_icons;
	}

	public String getPoint_media() {
		return point_media;
	}

	public void setPoint_media(String point_media) {
		this.point_media = point_media;
	}

	public String getPoint_fullview() {
		return point_fullview;
	}

	public void setPoint_fullview(String point_fullview) {
		this.point_fullview = point_fullview;
	}

	public String getPoint_x() {
		return point_x;
	}

	public void setPoint_x(String point_x) {
		this.point_x = point_x;
	}

	public String getPoint_y() {
		return point_y;
	}

	public void setPoint_y(String point_y) {
		this.point_y = point_y;
	}

	public String getPoint_latitude() {
		return point_latitude;
	}

	public void setPoint_latitude(String point_latitude) {
		this.point_latitude = point_latitude;
	}

	public String getPoint_longitude() {
		return point_longitude;
	}

	public void setPoint_longitude(String point_longitude) {
		this.point_longitude = point_longitude;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public String getPointDistance() {
		return pointDistance;
	}
}
