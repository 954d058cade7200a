/*
 * Reports whether the device's active network is connected, and whether that network is Wi-Fi.
 */
package cn.ixvanor.guangyubox.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class AndroidUtils {

	public static boolean isNetworkConnected(Context context) {
		// getActiveNetworkInfo returns null when there is no default network, which gives false.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only the active network is checked, so a connected Wi-Fi that is not the default network
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
