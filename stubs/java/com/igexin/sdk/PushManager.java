// 个推推送 SDK（com.igexin.sdk.PushManager）的替身：推送服务不重建，只留应用调用的成员。
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * Empty here, so no push service starts; the SDK's initialize starts its push service.
	 */
	public void initialize(Context context) {
	}

	/** 没有推送服务可接收回执，总是返回 false。 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return false;
	}
}
