/*
 * Performs an HTTP GET or a form POST with HttpURLConnection and collects the whole body as bytes.
 * The callback-taking methods run request on the calling thread and invoke HttpHandlerCallback
 * there. The RequestListener variant starts a new thread per call and forwards the outcome to the
 * main looper.
 */
package cn.ixvanor.guangyubox.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * get/post(…, HttpHandlerCallback) 在调用线程上阻塞执行；post(…, RequestListener) 在新线程请求，结果回到主线程
 */
public class HttpHandler {

	public void get(String url, HttpHandlerCallback callback) {
		request(url, null, callback);
	}

	public void post(String url, String body, HttpHandlerCallback callback) {
		request(url, body, callback);
	}

	public void post(final String url, final String body, final RequestListener listener) {
		// Bound to the main looper, so the listener is always called on the main thread, whichever
		// thread calls post.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				request(url, body, new HttpHandlerCallback() {
					@Override
					public void serverResponseError(final int code) {
						handler.post(new Runnable() {
							public void run() {
								// Errors reach the listener as IllegalArgumentException carrying
								// the code; -1 means request caught an IOException.
								listener.onException(new IllegalArgumentException("response httpcode is" + code));
							}
						});
					}

					@Override
					public void serverResponse(final byte[] data) {
						handler.post(new Runnable() {
							public void run() {
								// Decoded with the platform default charset.
								listener.onComplete(new String(data));
							}
						});
					}

					// Left empty because request never reports progress.
					@Override
					public void onProgressUpdate(int percentage) {
					}
				});
			}
		}.start();
	}

	// body 为 null 时 GET，否则以表单 POST；网络异常按错误码 -1 报告
	private void request(String url, String body, HttpHandlerCallback callback) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Only connecting is limited to 10 seconds; no read timeout is set here.
			conn.setConnectTimeout(10 * 1000);
			if (body != null) {
				// Enabling output makes HttpURLConnection send a POST; without a body the request
				// stays a GET.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.getOutputStream().write(body.getBytes("UTF-8"));
			}
			int code = conn.getResponseCode();
			// On a non-200 code the body is not read and serverResponse is not called.
			if (code != 200) {
				callback.serverResponseError(code);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			callback.serverResponse(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			// Connection failures, timeouts and read errors all surface as code -1, after the
			// stack trace is printed.
			callback.serverResponseError(-1);
		} finally {
			// Runs on every path, including the early return for a bad status.
			if (conn != null)
				conn.disconnect();
		}
	}
}
