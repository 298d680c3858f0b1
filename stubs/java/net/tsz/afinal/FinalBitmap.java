/*
 * Stand-in for afinal's FinalBitmap (afinal is not served on Maven Central): loads an image from
 * its URL on a background thread, keeps it in a cache and shows it in an ImageView.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FinalBitmap {
	private static final Map<String, Bitmap> CACHE = new ConcurrentHashMap<String, Bitmap>();

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(final ImageView imageView, final String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		Bitmap cached = CACHE.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		FinalHttp.EXECUTOR.execute(() -> {
			try {
				byte[] bytes = FinalHttp.readAll(new URL(FinalHttp.encodeUrl(url)).openStream());
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (bitmap != null) {
					CACHE.put(url, bitmap);
					new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(bitmap));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public Bitmap getBitmapFromCache(String url) {
		return url == null ? null : CACHE.get(url);
	}
}
