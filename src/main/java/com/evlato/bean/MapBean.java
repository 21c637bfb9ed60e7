/*
 * Holds the fields of a tour's map entry as the strings read from the file, plus the folder the
 * tour lives in. It is Serializable so a whole entry can be passed between screens in one piece;
 * the getters return the fields unchanged.
 */
package com.evlato.bean;

import java.io.Serializable;

/**
 * The "map" object of a tour's view_config.json (see ReadJsonUtil), plus the tour's folder name.
 */
public class MapBean implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable while the fields keep the same names and
	 * types.
	 */
	private static final long serialVersionUID = 1L;

	public String map_name;
	public String map_id;
	public String map_pinyin;
	// "1" scenic spot screen, "2" drawn map screen, "3" AMap screen
	public String map_into;
	public String map_spot;
	public String map_text;
	public String map_price;
	public String map_latitude;
	public String map_longitude;
	// folder under MyConstants.RES, set by the code, not read from the file
	public String pathName;

	public String getMap_name() {
		return map_name;
	}

	public String getMap_id() {
		return map_id;
	}

	public String getMap_pinyin() {
		return map_pinyin;
	}

	public String getMap_into() {
		return map_into;
	}

	public String getMap_spot() {
		return map_spot;
	}

	public String getMap_latitude() {
		return map_latitude;
	}

	public String getMap_longitude() {
		return map_longitude;
	}

	/**
	 * pathName is the only field given a setter, because it is the one value the code fills in
	 * rather than the file.
	 */
	public void setPathName(String pathName) {
		this.pathName = pathName;
	}
}
