/*
 * Turns download actions into service commands. Each call starts DownloadService with one action,
 * a numeric type and the url that names the task. Installation goes through PackageUtils, with
 * status broadcasts built by DownloadManager. The queue checks read DownloadManager's static lists
 * directly.
 */
package cn.ixvanor.guangyubox.download;

import android.content.Context;
import android.content.Intent;

import cn.ixvanor.installlib.PackageUtils;

import java.io.File;

/**
 * 下载命令入口：以 type 命令启动 DownloadService，并查询任务所在队列
 */
public class DownLoadUtils {

	/**
	 * Types used here are 6 add, 3 pause, 5 continue and 4 delete; setClass points the intent at
	 * DownloadService explicitly.
	 */
	private static Intent command(Context context, int type, String url) {
		return new Intent("cn.ixvanor.guangyubox.downloadservice.action").setClass(context, DownloadService.class)
				.putExtra("type", type).putExtra("url", url);
	}

	/**
	 * Icon, package name and app name travel as extras for the new task's fields.
	 */
	public static void addDownLoadTask(Context context, String icon, String packagename, String appname, String url) {
		context.startService(command(context, 6, url).putExtra("packagename", packagename).putExtra("icon", icon)
				.putExtra("appname", appname));
	}

	public static void pauseDownLoadTask(Context context, String url) {
		context.startService(command(context, 3, url));
	}

	public static void continueDownLoadTask(Context context, String url) {
		context.startService(command(context, 5, url));
	}

	public static void deleteDownLoadTask(Context context, String url) {
		context.startService(command(context, 4, url));
	}

	// 安装已下载的安装包：10 安装中，文件不存在时 12 安装失败；安装完成由 DownloadService 监听到包添加后通知
	public static void install(Context context, String url) {
		// This is the same path DownloadTask writes to, so a finished download is found here.
		String path = StorageUtils.getApkPath(url);
		if (new File(path).exists()) {
			context.sendBroadcast(DownloadManager.status(context, 10, url));
			PackageUtils.installNormal(context, path);
		} else {
			context.sendBroadcast(DownloadManager.status(context, 12, url));
		}
	}

	/**
	 * These checks read the static lists without the manager's lock. CopyOnWriteArrayList lets
	 * them iterate while other threads change the lists, but the answer can be out of date as soon
	 * as it returns.
	 */
	public static boolean isInTaskQueue(String url) {
		return DownloadManager.find(DownloadManager.waitList, url) != null;
	}

	public static boolean isInPauseTak(String url) {
		return DownloadManager.find(DownloadManager.pauseList, url) != null;
	}

	public static boolean isIndownloadingTask(String url) {
		return DownloadManager.find(DownloadManager.downList, url) != null;
	}
}
