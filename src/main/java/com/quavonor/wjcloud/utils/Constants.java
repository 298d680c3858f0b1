package com.quavonor.wjcloud.utils;

import android.os.Environment;

/**
 * Settings and the signed-in user's state shared by the screens.
 */
public class Constants {
	/** Base of the app's server, ending in "/". */
	public static String url = "http://localhost:8080/";
	/** Base of the app-management server that MainActivity asks for the icon, ending in "/". */
	public static String manageUrl = "http://localhost:8080/";
	public static String uid;
	public static String userName;
	public static String userImgurl;
	public static String icon;
	public static boolean islogin = false;

	/** Ids handed to the sign-in service. */
	public static final String QQAppId = "wjcloud-qq";
	public static final String QQAppSecret = "wjcloud-qq-secret";
	public static final String WxAppId = "wjcloud-wx";
	public static final String WxAppSecret = "wjcloud-wx-secret";

	/** Folder of the ad photo file, ending in "/". */
	public static String cameraPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/wjcloud/";
	/** File name of the ad photo in cameraPath. */
	public static String iconHead = "adimage.jpg";
	/** Corner radius, in pixels, of the ad photo shown on screen. */
	public static int headRound = 20;
}
