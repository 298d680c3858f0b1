package com.quavonor.wjcloud.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class Util {
	/** Shows a progress dialog and returns it, so the caller can dismiss it. */
	public static ProgressDialog ShowProgressDialog(Context context, String title,
			String message, boolean cancelable) {
		return ProgressDialog.show(context, title, message, true, cancelable);
	}

	/** Width of the screen in pixels. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Height of the screen in pixels. */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
