/*
 * Stand-in for Umeng's social sign-in, which is not served here: the platforms a user signs in
 * with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN
}
