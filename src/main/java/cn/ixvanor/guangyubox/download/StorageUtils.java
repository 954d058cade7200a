/*
 * Holds the external-storage download directory and helpers that check the card, map a download
 * URL to its package path under that directory, and format byte counts.
 */
package cn.ixvanor.guangyubox.download;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 存储工具：下载目录、安装包路径、大小文字
 */
public class StorageUtils {
	/**
	 * Evaluated once, when the class is first loaded.
	 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/guangyubox/download/";

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdCardWrittenable() {
		File root = new File(FILE_ROOT);
		// Creates the directory as a side effect, so the first call can bring it into being.
		return (root.exists() || root.mkdirs()) && root.canWrite();
	}

	// 安装包以下载地址的文件名存放在下载目录
	public static String getApkPath(String url) {
		// A URL with no "/" has lastIndexOf -1, so the whole URL is appended as the file name.
		return FILE_ROOT + url.substring(url.lastIndexOf("/") + 1);
	}

	// 大小文字，如 12.34M、560K、80B
	public static String size(long size) {
		// Examples: 2621440 gives "2.50M"; 1536 gives "1K" because of integer division; 1023 gives
		// "1023B".
		if (size >= 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / 1048576f);
		}
		if (size >= 1024) {
			return size / 1024 + "K";
		}
		return size + "B";
	}
}
