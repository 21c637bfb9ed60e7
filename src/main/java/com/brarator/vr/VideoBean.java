package com.brarator.vr;

import java.io.Serializable;

/**
 * Serializable holder for one video entry, including its videoUrl; the id constructor sets only
 * publishPanoId and leaves the rest null.
 */
public class VideoBean implements Serializable {
	public String publishPanoId;
	public String title;
	public String playNm;
	public String publishTime;
	public String videosize;
	public String description;
	public String videoUrl;

	public VideoBean() {
	}

	public VideoBean(String id) {
		this.publishPanoId = id;
	}

}
