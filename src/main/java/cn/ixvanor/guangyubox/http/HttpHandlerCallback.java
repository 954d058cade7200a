/*
 * Receives the outcome of an HttpHandler request, either an error code or the whole response body
 * as bytes, plus a progress hook.
 */
package cn.ixvanor.guangyubox.http;

/**
 * HttpHandler 的回调
 */
public interface HttpHandlerCallback {
	void serverResponseError(int code);

	void serverResponse(byte[] data);

	void onProgressUpdate(int percentage);
}
