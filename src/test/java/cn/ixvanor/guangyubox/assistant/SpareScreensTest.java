/*
 * Robolectric tests for two secondary screens: a download list whose row buttons send numbered
 * command intents to the download service and whose row text follows download broadcasts, and a
 * screen that only logs strategy API results. The helpers click and shown act on one list row, and
 * click also checks the command type the button sent. In the first download test the intent from
 * the start button is replayed into a real DownloadService, so later pause, continue and delete
 * commands act on the same download. The second download test controls network state and message
 * timing to check how rows are rebuilt from item state.
 */
package cn.ixvanor.guangyubox.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.DownloadListActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.TestActivity;
import cn.ixvanor.guangyubox.download.DownloadService;
import cn.ixvanor.guangyubox.download.StorageUtils;

/** 两个备用界面：下载列表（DownloadListActivity）和攻略接口检查（TestActivity）。 */
public class SpareScreensTest extends AppTestBase {

	/** 点行里的按钮，返回它发给下载服务的命令。 */
	static Intent click(Application app, View row, int button, int type) {
		// The click must start exactly the service command that is read next, so callers clear
		// earlier started services first. The default -1 makes a missing "type" extra fail the
		// assertion.
		row.findViewById(button).performClick();
		Intent cmd = shadowOf(app).getNextStartedService();
		assertEquals(type, cmd.getIntExtra("type", -1));
		return cmd;
	}

	/**
	 * INVISIBLE and GONE both count as not shown.
	 */
	static boolean shown(View row, int button) {
		return row.findViewById(button).getVisibility() == View.VISIBLE;
	}

	@Test
	public void downloadListDrivesDownloads() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadListActivity a = Robolectric.buildActivity(DownloadListActivity.class,
				new Intent(app, DownloadListActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.download_list);
		// 首页推荐：10 个游戏，第 4 行是必玩推广
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11 && list.getChildCount() > 0);
		assertEquals("三国卡牌传", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// 必玩推广之后的一行
		list.setSelection(5);
		waitFor(() -> list.getFirstVisiblePosition() == 5);
		View row = list.getChildAt(0);
		TextView speed = (TextView) row.findViewById(R.id.speed);
		assertEquals("美食餐厅", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Clear the service queue so that the intent read inside click is the one from this
		// button, not one left over from startup.
		shadowOf(app).clearStartedServices();
		Intent add = click(app, row, R.id.btn_start, 6);
		assertTrue(shown(row, R.id.btn_pause) && !shown(row, R.id.btn_start));
		String url = add.getStringExtra("url");
		// The service is created from the start command and given startId 1. Later commands reuse
		// the same instance through withIntent with startIds 2, 3 and 4.
		ServiceController<DownloadService> svc = Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 1);
		// 下载完成后自动安装：安装包交给系统安装器
		waitFor(() -> "安装中".equals(speed.getText().toString()));
		assertTrue(new File(StorageUtils.getApkPath(url)).exists());
		// The finished package is handed over as an ACTION_VIEW activity intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// 进度广播（小安装包一秒内下完，没有真实进度，按 DownloadManager.updateProcess 的格式发）
		app.sendBroadcast(new Intent("cn.ixvanor.guangyubox.download.action").putExtra("type", 0).putExtra("url", url)
				.putExtra("process_speed", "12K/s").putExtra("process_progress", "40"));
		// The row joins the speed and progress extras with "|||", so "12K/s" and "40" become
		// "12K/s|||40".
		waitFor(() -> "12K/s|||40".equals(speed.getText().toString()));
		// Pause sends type 3. Feeding it to the service swaps the pause button for continue.
		svc.withIntent(click(app, row, R.id.btn_pause, 3)).startCommand(0, 2);
		assertTrue(shown(row, R.id.btn_continue) && !shown(row, R.id.btn_pause));
		svc.withIntent(click(app, row, R.id.btn_continue, 5)).startCommand(0, 3);
		assertTrue(shown(row, R.id.btn_pause) && !shown(row, R.id.btn_continue));
		// Delete sends type 4, and the downloaded package file must be gone afterwards.
		svc.withIntent(click(app, row, R.id.btn_delete, 4)).startCommand(0, 4);
		assertFalse(new File(StorageUtils.getApkPath(url)).exists());
	}

	/** 离线无缓存时列表为空；列表建好之前到的暂停广播不丢，行的按钮跟着条目状态。 */
	@Test
	public void downloadListFollowsItemState() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network and no cache, the list has no items at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		DownloadListActivity off = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		assertEquals(0, ((ListView) off.findViewById(R.id.download_list)).getCount());
		// Put back the network captured at the start so the next activity can load the list.
		shadowOf(cm).setActiveNetworkInfo(net);
		// Only create() runs here, so the pause broadcast below reaches the activity before its
		// list exists.
		ActivityController<DownloadListActivity> c = Robolectric.buildActivity(DownloadListActivity.class).create();
		// 第一行三国卡牌传的安装包；广播排在列表消息 100 之前，等列表换好再处理主线程
		app.sendBroadcast(new Intent("cn.ixvanor.guangyubox.download.action").putExtra("type", 3)
				.putExtra("url", "http://img.gamebox.example/apk/com.example.game30_12.apk"));
		// The loop waits at most 2000 × 10 ms = 20 s for message 100 to be queued on the
		// activity's private handler. After that it goes on either way.
		Handler h = ReflectionHelpers.getField(c.get(), "handler");
		for (int k = 0; k < 2000 && !h.hasMessages(100); k++) Thread.sleep(10);
		// Moving to resumed and visible lets the main looper run the queued list message and then
		// the earlier broadcast.
		ListView list = (ListView) c.start().resume().visible().get().findViewById(R.id.download_list);
		waitFor(() -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("暂停中", ((TextView) row.findViewById(R.id.speed)).getText().toString());
		// A paused item shows only the continue button, not start or pause.
		assertTrue(shown(row, R.id.btn_continue) && !shown(row, R.id.btn_start) && !shown(row, R.id.btn_pause));
	}

	@Test
	public void testActivityLogsStrategyListAndDetail() {
		Robolectric.buildActivity(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).setup();
		// Exactly two messages under the "Main" tag are expected: the strategy list size and the
		// related list size.
		waitFor(() -> ShadowLog.getLogsForTag("Main").size() == 2);
		// Only the message text is kept. contains() then checks both lines in any order.
		List<String> logs = ShadowLog.getLogsForTag("Main").stream().map(l -> l.msg).collect(Collectors.toList());
		// 游戏 6909 没有攻略；攻略 44951 所属游戏没有别的攻略
		assertTrue(logs.contains("strate list is:0") && logs.contains("strate releated list is:0"));
	}
}
