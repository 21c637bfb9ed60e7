/*
 * Serializable so it can travel in an Intent's Bundle; the setters only assign the public fields.
 */
package com.zaltaria.beans;

import java.io.Serializable;

/**
 * A tour as listed on the timeline and home page, handed to CityListActivity.
 */
public class TourPanoBean implements Serializable {
	/**
	 * Fixed so a serialized copy still reads back as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	public String title;
	public String description;
	public String publishPanoId;
	// the tour's zip; CityListActivity takes the tour's folder name from split("/")[5]
	public String downloadUrl;
	public String configUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPublishPanoId(String publishPanoId) {
		this.publishPanoId = publishPanoId;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}
}
