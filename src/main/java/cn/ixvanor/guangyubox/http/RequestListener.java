/*
 * Base listener for HttpHandler's asynchronous post; both methods are empty, so a subclass
 * overrides only the outcome it needs.
 */
package cn.ixvanor.guangyubox.http;

/**
 * 请求结果的监听，子类按需覆盖
 */
public abstract class RequestListener {
	public void onComplete(String response) {
	}

	public void onException(Exception e) {
	}
}
