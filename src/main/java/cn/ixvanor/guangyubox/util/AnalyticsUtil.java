/*
 * Turns app events into error-level log lines under the tag "AnalyticsUtil", each written as
 * "event:label". Each public method only picks the event name. The screen resume and pause events
 * take the label from the context's simple class name, while the rest log the string passed in.
 * Nothing is recorded other than the log line.
 */
package cn.ixvanor.guangyubox.util;

import android.content.Context;

/**
 * 统计事件，写入日志
 */
public class AnalyticsUtil {

	private static void event(String name, String label) {
		// widgetOnClick(ctx, "游戏更新_更新_X") logs "widgetOnClick:游戏更新_更新_X".
		LogUtil.e("AnalyticsUtil", name + ":" + label);
	}

	public static void onResume(Context context) {
		event("onResume", context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		event("onPause", context.getClass().getSimpleName());
	}

	public static void widgetOnClick(Context context, String label) {
		event("widgetOnClick", label);
	}

	public static void analyticsFragment(Context context, String label) {
		event("fragment", label);
	}

	public static void analyticsDownload(Context context, String title) {
		event("download", title);
	}

	public static void analyticsInstallfinish(Context context, String packageName) {
		event("installfinish", packageName);
	}

	public static void analyticsUpdated(Context context, String label) {
		event("updated", label);
	}

	public static void analyticsAutoLogin(Context context, String name) {
		event("autoLogin", name);
	}

	public static void analyticsAutoLoginSuccess(Context context, String uid) {
		event("autoLoginSuccess", uid);
	}

	public static void analyticsLogin(Context context, String name) {
		event("login", name);
	}

	public static void analyticsLoginSuccess(Context context, String uid) {
		event("loginSuccess", uid);
	}

	public static void analyticsRegister(Context context, String name) {
		event("register", name);
	}

	public static void analyticsRegisterSuccess(Context context, String uid) {
		event("registerSuccess", uid);
	}
}
