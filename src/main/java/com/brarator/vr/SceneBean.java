package com.brarator.vr;

import java.io.Serializable;

/**
 * Serializable holder for one scene entry; the id constructor sets only publishPanoId and leaves
 * the rest null.
 */
public class SceneBean implements Serializable {
	public String publishPanoId;
	public String title;
	public String playNm;
	public String publishTime;
	public String zipsize;
	public String description;

	public SceneBean() {
	}

	public SceneBean(String id) {
		this.publishPanoId = id;
	}

}
