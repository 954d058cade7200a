/*
 * Writes error or info log lines under the fixed tag "guangyubox", or under a caller-given tag for
 * errors.
 */
package cn.ixvanor.guangyubox.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
	private static final String TAG = "guangyubox";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
