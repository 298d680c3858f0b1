/*
 * Stand-in for Umeng's social sign-in, which is not served here: registers QQ, which the
 * stand-in always offers.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}

	public void setTitle(String title) {
	}
}
