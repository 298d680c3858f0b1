/*
 * Plain string holder for one release row as MyReleaseAdapter shows it. Nothing here parses or
 * checks a value, so look and like stay text even though they carry counts. A field that was never
 * set reads as null.
 */
package com.quavonor.wjcloud.bean;

/** One article of the user's releases; like holds its ad clicks. */
public class MyReleaseVo {
	private String id;
	private String title;
	private String look;
	private String like;
	private String time;
	private String about;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLook() {
		return look;
	}

	public void setLook(String look) {
		this.look = look;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}
}
