/*
 * Stand-in for afinal's FinalHttp (afinal is not served on Maven Central): real HTTP requests on
 * background threads, answered through the callback on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "afinal");
		thread.setDaemon(true);
		return thread;
	});

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		request(url, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		request(url, params == null ? new AjaxParams() : params, callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void request(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		EXECUTOR.execute(() -> {
			int status = 0;
			Runnable answer;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
				if (params != null) {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", params.getContentType());
					try (OutputStream out = conn.getOutputStream()) {
						params.writeTo(out);
					}
				}
				status = conn.getResponseCode();
				boolean ok = status / 100 == 2;
				InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
				String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
				int code = status;
				answer = ok ? () -> callBack.onSuccess((T) body)
						: () -> callBack.onFailure(new IOException("HTTP " + code), code, body);
			} catch (IOException | RuntimeException e) {
				int code = status;
				answer = () -> callBack.onFailure(e, code, e.getMessage());
			}
			new Handler(Looper.getMainLooper()).post(answer);
		});
	}

	/** Percent-encodes, as UTF-8, the spaces and the characters outside ASCII of a URL. */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			if (b < 0 || b == ' ') {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			input.transferTo(out);
			return out.toByteArray();
		}
	}
}
