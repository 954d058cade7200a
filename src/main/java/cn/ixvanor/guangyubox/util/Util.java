/*
 * Assorted helpers. They read a channel value from the manifest, format units, counts and dates,
 * and estimate download progress from a package file's size on disk. They also fetch a bitmap and
 * lay the gift detail fragment over the current screen.
 */
package cn.ixvanor.guangyubox.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;

import cn.ixvanor.guangyubox.constant.Constans;
import cn.ixvanor.guangyubox.download.StorageUtils;
import cn.ixvanor.guangyubox.fragment.GiftInfoFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class Util {

	// 渠道号，取自清单 <meta-data android:name="author_nj">
	public static String getAuthor_NJ(Context context) {
		try {
			// A missing key gives the text "null" through String.valueOf; an app with no meta-data
			// throws inside the try, so it returns "" like any other failure.
			return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(Constans.AUTHOR_NJ));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String formateFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	// 下载次数，满一万显示为“N万”
	public static String getCountDownload(int click) {
		// Integer division truncates: 25000 gives "2万", while 9999 stays "9999".
		return click >= 10000 ? click / 10000 + "万" : click + "";
	}

	// 已下载部分占总大小（如 "23.5M"）的百分比
	public static int getProgress(String url, String size) {
		try {
			String unit = size.toUpperCase();
			// Keeps only digits and dots, then scales by the unit letter: "23.5M" becomes 23.5 ×
			// 1048576 = 24641536 bytes. G is tested before M and K, and text with none of them
			// counts as plain bytes.
			double total = Double.parseDouble(unit.replaceAll("[^0-9.]", ""))
					* (unit.contains("G") ? 1 << 30 : unit.contains("M") ? 1 << 20 : unit.contains("K") ? 1 << 10 : 1);
			// A 12320768-byte file against that total gives 50. The result is capped at 100, and a
			// missing file counts as 0 bytes; any parse failure returns 0.
			return (int) Math.min(100, new File(StorageUtils.getApkPath(url)).length() * 100 / total);
		} catch (Exception e) {
			return 0;
		}
	}

	// 毫秒时间 → yyyy-MM-dd
	public static String getSimpleData(long time) {
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	// 毫秒时间 → yyyy-MM-dd HH:mm:ss
	public static String getSimpleDatatoSeconds(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	// 阻塞下载图片，失败返回 null
	public static Bitmap getbitmap(String url) {
		try {
			// Blocks the calling thread until the whole image is read.
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 在当前页面上叠加礼包详情（可从 JS 线程调用）
	public static void addGiftFrag(final Activity activity, final int id) {
		// Posting to the UI thread lets callers on other threads use this; the activity must be a
		// FragmentActivity.
		activity.runOnUiThread(new Runnable() {
			// Adding to the content root with a back-stack entry lays the detail over the current
			// page, and the back key removes it.
			public void run() {
				((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, GiftInfoFragment.getInstance(id)).addToBackStack("giftinfo").commit();
			}
		});
	}
}
