/*
 * Drives the download flow through the real activities and download service under Robolectric,
 * then checks task sets, database records, broadcasts and row labels. Each test sets state through
 * PreferenceUtil, DownLoadDao or DownLoadUtils, lets the service act, and polls with waitFor until
 * the expected state appears. Two tests hold the download manager object's monitor while queuing
 * and pausing, so every step inside the block happens before code synchronized on that object can
 * go on. Helpers and fields such as app, svc, serve, rows, get and apk come from the base class.
 */
package cn.ixvanor.guangyubox.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.ixvanor.guangyubox.DownloadListActivity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.ManageActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.StarSelectBean;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;

/** 下载所依的规则：暂停与续传、各广播给行的状态、设置项。 */
public class DownloadRulesTest extends DlBase {
	/**
	 * Common prefix of the package addresses; each test appends a file name such as game10_13.apk
	 * to form the full URL.
	 */
	static final String APK = "http://img.gamebox.example/apk/com.example.";

	/** 同时下两个、其余排队；下载中暂停（工作线程在管理器锁外等着），「我的」下载角标随翻到第 4 页更新；下载管理里「继续」得到整个文件。 */
	@Test
	public void pauseAndResume() throws Exception {
		// Auto-install is off, so once 继续 has finished the download the row is expected to stop at
		// 安装.
		PreferenceUtil.setAutoinstall(app, false);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) m.findViewById(R.id.headlayout);
		// The fourth header tab is clicked first, so that the later click on the fifth tab is a
		// real page change, and the badge is expected to update on that change.
		tabs.getChildAt(3).performClick();
		View mine = page(m, 4);
		// Before any task exists, the download summary on that page is hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.down_layout).getVisibility());
		serve();
		String u = APK + "game10_13.apk", u15 = APK + "game15_11.apk", u16 = APK + "game16_12.apk";
		// While this block holds the manager object's monitor, service code synchronized on it
		// waits. All three tasks are therefore queued and game10 is paused before a worker can
		// finish it, and with two running at once game16 must be in the queue.
		synchronized (ReflectionHelpers.getField(svc, "mDownloadManager")) {
			DownLoadUtils.addDownLoadTask(m, null, "com.example.game10", "宝宝学数字", u);
			DownLoadUtils.addDownLoadTask(m, null, "com.example.game15", "萌宠派对", u15);
			DownLoadUtils.addDownLoadTask(m, null, "com.example.game16", "巅峰竞技场", u16);
			serve();
			assertTrue(DownLoadUtils.isIndownloadingTask(u) && DownLoadUtils.isIndownloadingTask(u15) && DownLoadUtils.isInTaskQueue(u16));
			DownLoadUtils.pauseDownLoadTask(m, u);
			serve();
		}
		// 暂停让出的位置给排队的任务
		waitFor(() -> DownLoadUtils.isInPauseTak(u) && DownLoadDao.getFinishList(new DBHelper(app)).size() == 2);
		// The first record must hold state 2, the same value broadcastStates writes to get a 继续
		// row, while the other two tasks are in the finish list.
		assertEquals(2, DownLoadDao.getRecordList(new DBHelper(app)).get(0).getState());
		tabs.getChildAt(4).performClick();
		assertTrue(mine.findViewById(R.id.down_layout).isShown());
		// The badge counts one unfinished download, the paused one.
		assertEquals("1", ((TextView) mine.findViewById(R.id.downnum)).getText().toString());
		mine.findViewById(R.id.downmanage).performClick();
		// The manage screen is built from the intent the click tried to start, because Robolectric
		// does not launch it by itself.
		ManageActivity a = Robolectric.buildActivity(ManageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) page(a, 1).findViewById(R.id.list);
		assertEquals("宝宝学数字|继续", rows(lv).get(0));
		assertEquals(3, rows(lv).size());
		// On the paused row the install button carries 继续 and resumes the task; the wait ends when
		// the row turns to 安装.
		lv.getChildAt(0).findViewById(R.id.install).performClick();
		serve();
		waitFor(() -> rows(lv).get(0).equals("宝宝学数字|安装"));
		// The finished file must equal what the server serves for u, so the resumed download
		// produced the whole file and not only the part after the pause.
		assertArrayEquals(get(u), apk(u));
	}

	/** 下载列表的“全部暂停”：列表里下载中和排队的都停下。 */
	@Test
	public void pauseAll() {
		DownloadListActivity a = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.download_list);
		// More than three children means the first three rows are laid out, so getChildAt(0) to
		// getChildAt(2) below are real rows.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);
		// starlist is the activity's private list behind the rows, read by reflection to get each
		// game's package address.
		List<StarSelectBean> games = ReflectionHelpers.getField(a, "starlist");
		for (int i = 0; i < 3; i++) // 别的测试下完的安装包不留：三个都要真的下载
			new File(StorageUtils.getApkPath(games.get(i).getGame_url())).delete();
		serve();
		List<String> urls = new ArrayList<>();
		// Same monitor as in pauseAndResume: the three starts and the pause-all click all happen
		// before code synchronized on the manager can move on, so tasks are still running or
		// queued when the pause arrives.
		synchronized (ReflectionHelpers.getField(svc, "mDownloadManager")) {
			for (int i = 0; i < 3; i++) {
				list.getChildAt(i).findViewById(R.id.btn_start).performClick();
				serve();
				// urls collects the value of url after each click; the final wait needs every
				// collected address to be in the paused set.
				urls.add(url);
			}
			a.findViewById(R.id.btn_pause_all).performClick();
			serve();
		}
		waitFor(() -> urls.stream().allMatch(DownLoadUtils::isInPauseTak));
	}

	/** 每种下载广播给下载管理里一行的按钮文字。 */
	@Test
	public void broadcastStates() {
		String u = APK + "game14_10.apk";
		// Stores a state-2 record for game14 straight through the DAO, so the manage page starts
		// with one paused row without any real download.
		DownLoadDao.updateDownLoadRecord(new DownloadTask(app, u, null, "com.example.game14", "暗影格斗", null), 2, new DBHelper(app));
		// Extra tag 1 opens the manage screen on its list page.
		ManageActivity a = Robolectric.buildActivity(ManageActivity.class, new Intent().putExtra("tag", 1)).setup().get();
		ListView lv = (ListView) page(a, 1).findViewById(R.id.list);
		assertEquals(Arrays.asList("暗影格斗|继续"), rows(lv));
		// types[i] and labels[i] are paired: a broadcast of types[i] for u must leave labels[i] on
		// the row. For example, type 0 with process_progress 45 shows 45%, and type 9 shows 重试.
		int[] types = { 6, 0, 3, 1, 10, 11, 12, 9 };
		String[] labels = { "暂停", "45%", "继续", "安装", "安装中", "打开", "安装", "重试" };
		for (int i = 0; i < types.length; i++) {
			// Every broadcast carries the same progress extras and only the type changes, so each
			// label depends on the type alone.
			app.sendBroadcast(DownloadManager.status(app, types[i], u).putExtra("process_speed", "9K/s")
					.putExtra("process_progress", "45").putExtra("process_downloadsize", "1.00M").putExtra("process_totalsize", "2.00M"));
			waitFor(() -> true);
			assertEquals("暗影格斗|" + labels[i], rows(lv).get(0));
		}
	}

	/** 在别页删掉最后一个未完成的下载，再切到下载管理页：那一行不再列出，也没有编辑按钮。 */
	@Test
	public void lastDownloadRemoved() {
		String u = APK + "game14_10.apk";
		// Seeds the only unfinished record, so deleting it must leave the list empty.
		DownLoadDao.updateDownLoadRecord(new DownloadTask(app, u, null, "com.example.game14", "暗影格斗", null), 2, new DBHelper(app));
		ManageActivity a = Robolectric.buildActivity(ManageActivity.class).setup().get();
		// The task is deleted after the screen has been created and before its list page is shown.
		// Clicking header tab 1 must then show the deletion.
		DownLoadUtils.deleteDownLoadTask(a, u);
		serve();
		((ViewGroup) a.findViewById(R.id.headlayout)).getChildAt(1).performClick();
		waitFor(() -> true);
		assertEquals(Arrays.asList(), rows((ListView) page(a, 1).findViewById(R.id.list)));
		// With nothing left to edit, the editor button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.editor).getVisibility());
	}

	/** 仅WiFi下载：无 Wi-Fi 时失败，连上 Wi-Fi 才下载；安装后删除安装包关掉时安装包留下。 */
	@Test
	public void wifiOnlyAndKeepApk() throws Exception {
		PreferenceUtil.setWifidownload(app, true);
		PreferenceUtil.setDelete(app, false);
		List<Integer> got = new CopyOnWriteArrayList<>();
		// Records the type extra of each broadcast with the download action, or -1 when it is
		// missing.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i.getIntExtra("type", -1));
			}
		}, new IntentFilter("cn.ixvanor.guangyubox.download.action"));
		String u = APK + "game12_15.apk";
		DownLoadUtils.addDownLoadTask(app, null, "com.example.game12", "卡牌英雄志", u);
		serve();
		// Type 9 is the failure broadcast (row label 重试 in broadcastStates), sent while no Wi-Fi
		// network is active.
		waitFor(() -> got.contains(9));
		// The failed attempt leaves no file and no running task.
		assertFalse(new File(StorageUtils.getApkPath(u)).exists() || DownLoadUtils.isIndownloadingTask(u));
		assertTrue(DownLoadDao.getRecordList(new DBHelper(app)).isEmpty());
		// Makes the active network a connected Wi-Fi network, so the same task, added again, may
		// download.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DownLoadUtils.addDownLoadTask(app, null, "com.example.game12", "卡牌英雄志", u);
		serve();
		// Type 10 is the installing state, 安装中 in broadcastStates.
		waitFor(() -> got.contains(10));
		installed("com.example.game12", 15);
		// Type 11 maps to 打开, meaning the package now counts as installed.
		waitFor(() -> got.contains(11));
		// With delete-after-install off, the package file is still there and matches the served
		// bytes.
		assertArrayEquals(get(u), apk(u));
	}
}
