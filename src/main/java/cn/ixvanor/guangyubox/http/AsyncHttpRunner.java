/*
 * Runs each HTTP request on a new thread and reports to a RequestListener from that background
 * thread. doGet and doPost go through the shared static GHttpClient. doGet2 and doPost2 go through
 * the shared HttpHandler, sending GET when the params string is empty and POST otherwise. A null
 * or empty response body is reported through onException. resumeConnection and shutdownConnection
 * swap in a new client under the class lock.
 */
package cn.ixvanor.guangyubox.http;

import cn.ixvanor.guangyubox.util.LogUtil;

public class AsyncHttpRunner {

	/**
	 * Shared by all request threads and replaced by resumeConnection and shutdownConnection. Each
	 * thread reads the field when it runs, not when the request is queued.
	 */
	static GHttpClient httpclient = new GHttpClient();
	static HttpHandler httphandler = new HttpHandler();

	/**
	 * Takes the same path as doPost2: an empty params string means a GET to url; otherwise
	 * params.toString() goes to post.
	 */
	public static void doGet2(final String url,
			final RequestParams params, final RequestListener listener) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				// When params is null the thread ends without calling the listener, so neither
				// onComplete nor onException fires.
				if (params != null) {
					if (params.toString().equals("")) {
						httphandler.get(url, new HttpHandlerCallback() {

							@Override
							public void serverResponseError(int location) {
								// The status code that HttpHandler passes as location is appended
								// to the exception message.
								listener.onException(new IllegalArgumentException("response httpcode is"
										+ location));
							}

							@Override
							public void serverResponse(byte[] data) {
								String response;
								// Decodes the bytes with the platform's default charset.
								response = new String(data);
								LogUtil.e("-----------------response data is:" + response);
								if (response != null && !response.equals("")) {
									listener.onComplete(response);
								} else
									listener.onException(new IllegalArgumentException("response data is null"));

							}

							@Override
							public void onProgressUpdate(int percentage) {

							}
						});
					} else {

						httphandler.post(url, params.toString(),
								new HttpHandlerCallback() {

									@Override
									public void serverResponseError(
											int location) {
										listener.onException(new IllegalArgumentException(
												"response httpcode is"
														+ location));
									}

									@Override
									public void serverResponse(byte[] data) {
										String response;
										response = new String(data);
										LogUtil.e("-----------------response data is:"
												+ response);
										if (response != null
												&& !response.equals("")) {
											listener.onComplete(response);
										} else
											listener.onException(new IllegalArgumentException(
													"response data is null"));

									}

									@Override
									public void onProgressUpdate(int percentage) {

									}
								});
					}
				}
			}
		};
		thread.start();

	}

	public static void doGet(String url,
			final RequestParams params, final RequestListener listener) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				String response = "";
				try {
					// A null params throws inside the try, so it reaches the listener as
					// onException.
					response = httpclient.httpGet(url, params.toString());

				} catch (Exception e) {
					e.printStackTrace();
					listener.onException(e);
					// Returns so that a failed request never also triggers the empty-response
					// exception below.
					return;
				}
				if (response != null && !response.equals("")) {
					listener.onComplete(response);
				} else
					listener.onException(new IllegalArgumentException("response data is null"));
			}
		};
		thread.start();

	}

	/**
	 * Sends through HttpHandler: GET when the params are empty, POST otherwise.
	 */
	public static void doPost2(final String url,
			final RequestParams params, final RequestListener listener) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				if (params != null) {
					if (params.toString().equals("")) {
						httphandler.get(url, new HttpHandlerCallback() {
							@Override
							public void serverResponseError(int location) {
								listener.onException(new IllegalArgumentException("response httpcode is"
										+ location));
							}

							@Override
							public void serverResponse(byte[] data) {
								String response;
								response = new String(data);
								LogUtil.e("-----------------response data is:" + response);
								if (response != null && !response.equals("")) {
									listener.onComplete(response);
								} else
									listener.onException(new IllegalArgumentException("response data is null"));

							}

							@Override
							public void onProgressUpdate(int percentage) {

							}
						});
					} else {
						httphandler.post(url, params.toString(),
								new HttpHandlerCallback() {

									@Override
									public void serverResponseError(
											int location) {
										listener.onException(new IllegalArgumentException(
												"response httpcode is"
														+ location));
									}

									@Override
									public void serverResponse(byte[] data) {
										String response;
										response = new String(data);
										LogUtil.e("-----------------response data is:"
												+ response);
										if (response != null
												&& !response.equals("")) {
											listener.onComplete(response);
										} else
											listener.onException(new IllegalArgumentException(
													"response data is null"));

									}

									@Override
									public void onProgressUpdate(int percentage) {

									}
								});
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Same flow as doGet, but through httpPost. A null params or a client error is reported once
	 * through onException.
	 */
	public static void doPost(String url,
			final RequestParams params, final RequestListener listener) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				String response = "";
				try {
					response = httpclient.httpPost(url, params.toString());

				} catch (Exception e) {
					e.printStackTrace();
					listener.onException(e);
					return;
				}
				if (response != null && !response.equals("")) {
					listener.onComplete(response);
				} else
					listener.onException(new IllegalArgumentException("response data is null"));
			}
		};
		thread.start();

	}

	/**
	 * Closes the current client and installs a new one, so later doGet and doPost threads use the
	 * fresh client. VideoListFragment calls this when its first load fails or returns nothing.
	 */
	public static synchronized void resumeConnection(){
		if(httpclient != null){httpclient.shutdownConnection();}
		httpclient = new GHttpClient();
	};
	
	/**
	 * Closes the current client and installs a fresh one, so the screen that shows next can go on
	 * sending requests.
	 */
	public static synchronized void shutdownConnection(){
		// Same steps as resumeConnection, so after either call httpclient is never null.
		if(httpclient != null){httpclient.shutdownConnection();}
		httpclient = new GHttpClient();
	};
}
