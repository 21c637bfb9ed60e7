/*
 * Plain holder for one photo entry; the id constructor sets only publishPanoId and leaves the rest
 * null.
 */
package com.brarator.vr;

public class PhotoBean {
	public String publishPanoId;
	public String title;
	public String play_num;
	public String publishTime;
	public String rsize;
	public String description;
	public String province;

	public PhotoBean() {
	}

	public PhotoBean(String id) {
		this.publishPanoId = id;
	}

}
