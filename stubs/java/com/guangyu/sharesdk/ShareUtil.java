// 分享 SDK（com.guangyu.sharesdk.ShareUtil）的替身：分享交给系统分享面板（ACTION_SEND），关注/打开交给已装的客户端。
package com.guangyu.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ShareUtil {
	/** 标题、文字与链接交给系统分享面板；图标与图片地址在纯文字分享里用不上。 */
	public static void Share(Context context, int icon, int appName, String title, String text, String url, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url == null || url.length() == 0 || text.contains(url) ? text : text + " " + url);
		context.startActivity(Intent.createChooser(intent, context.getString(appName)));
	}

	public static void followSina(Activity activity) {
		open(activity, "com.sina.weibo");
	}

	public static void openWeChat(Activity activity) {
		open(activity, "com.tencent.mm");
	}

	private static void open(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "未安装该应用", Toast.LENGTH_SHORT).show();
		}
	}
}
