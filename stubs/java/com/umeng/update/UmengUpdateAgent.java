// 友盟自动更新 SDK（com.umeng.update.UmengUpdateAgent）的替身：更新服务不重建，应用自己的检查更新走 GetVersion。
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	/**
	 * Empty here; the SDK's update checks its server for a newer version and can prompt the user
	 * to install it.
	 */
	public static void update(Context context) {
	}
}
