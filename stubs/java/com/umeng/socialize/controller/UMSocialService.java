/*
 * Stand-in for Umeng's social sign-in, which is not served here: every sign-in succeeds at once
 * with the stand-in account of its platform, and its profile answers with the keys that platform
 * gives.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", "standin-" + platform.name().toLowerCase());
		value.putString("openid", openid(platform));
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String nickname = platform.name().toLowerCase() + "_standin";
		String icon = "http://localhost/" + platform.name().toLowerCase() + ".png";
		Map<String, Object> info = new HashMap<String, Object>();
		if (platform == SHARE_MEDIA.WEIXIN) {
			info.put("openid", openid(platform));
			info.put("nickname", nickname);
			info.put("headimgurl", icon);
		} else {
			info.put("screen_name", nickname);
			info.put("profile_image_url", icon);
		}
		listener.onComplete(200, info);
	}

	private static String openid(SHARE_MEDIA platform) {
		return "standin-openid-" + platform.name().toLowerCase();
	}
}
