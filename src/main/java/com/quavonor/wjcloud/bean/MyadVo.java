/*
 * Plain string holder for one ad: its id, name, ads_image and ads_link, with no check on any
 * value. It is Serializable, so it can travel in an Intent or Bundle extra. The fixed
 * serialVersionUID keeps serialized copies readable as long as the fields stay the same.
 */
package com.quavonor.wjcloud.bean;

import java.io.Serializable;

/** One ad of the user's list. */
public class MyadVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String ads_name;
	private String ads_image;
	private String ads_link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAds_name() {
		return ads_name;
	}

	public void setAds_name(String ads_name) {
		this.ads_name = ads_name;
	}

	public String getAds_image() {
		return ads_image;
	}

	public void setAds_image(String ads_image) {
		this.ads_image = ads_image;
	}

	public String getAds_link() {
		return ads_link;
	}

	public void setAds_link(String ads_link) {
		this.ads_link = ads_link;
	}
}
