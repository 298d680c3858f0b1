/*
 * Stand-in for Umeng's social sign-in, which is not served here: registers WeChat, which the
 * stand-in always offers.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
	}

	public void setTitle(String title) {
	}
}
