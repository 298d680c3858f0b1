package com.quavonor.wjcloud.utils;

import android.graphics.Bitmap;

import java.io.File;

public class ImageTools {
	/** Returns the bitmap scaled to the given size. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Deletes the file of that name in that folder, where it exists. */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		if (file.isFile()) {
			file.delete();
		}
	}
}
