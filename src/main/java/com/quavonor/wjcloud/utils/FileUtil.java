package com.quavonor.wjcloud.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/** Writes the bitmap as JPEG to Constants.cameraPath + fileName, making the folder. */
	public static void saveFile(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(Constants.cameraPath);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}
}
