/*
 * Robolectric tests for the install button on game list rows. They cover the real download path
 * through DownloadService, the label shown for each download broadcast type on six different
 * lists, and rows for installed games that have no launcher. serve() hands queued service intents
 * to one shared DownloadService, so commands run in the order the test calls it. Download state
 * reaches the rows through broadcasts on the app's download action, with the game URL taken from
 * the install button's Bean tag.
 */
package cn.ixvanor.guangyubox.boutique;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;
import cn.ixvanor.guangyubox.ClassifyInfoActivity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.PagerActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.bean.Bean;
import cn.ixvanor.guangyubox.download.DownLoadUtils;

/** 列表行上的安装按钮（第 4 号问题的工作 8）与各种下载、安装状态在行上的样子。 */
public class InstallButtonTest extends ListBase {

	/**
	 * 精品页「安装」开始下载，行上显示百分比，首页红点亮；排行页「安装」让角标加一，「暂停」「继续」
	 * 经下载服务生效，下载完交给安装器（安装中），装好后显示「打开」。
	 */
	@Test
	public void installButton() {
		MainActivity m = main();
		// Drain any service intents queued during startup before clicking.
		serve();
		ListView b = m.findViewById(R.id.inf_list);
		waitFor(() -> b.getCount() == 14);
		// Position 2 is the first game after the two headers. Starting it shows "0%" and the home
		// red dot.
		row(b, 2).install.performClick();
		waitFor(() -> label(b, 2).equals("0%"));
		assertTrue(row(b, 2).progressBar.isShown() && m.findViewById(R.id.redpoint).isShown());
		PagerActivity p = next(PagerActivity.class, m.findViewById(R.id.image_ranking));
		ListView l = p.findViewById(R.id.ranking_list);
		waitFor(() -> l.getCount() == 22);
		// The URL identifies this download in the pause check further down.
		String u = ((Bean) row(l, 1).install.getTag()).getGame_url();
		// 下载线程写记录前要拿管理器的锁：先拿住它，让「暂停」赶在读数据之前
		synchronized (ReflectionHelpers.getField(svc, "mDownloadManager")) {
			// Inside the lock, the first click starts the download and the second click pauses it.
			// Each is delivered by serve while the download thread is still waiting.
			row(l, 1).install.performClick();
			waitFor(() -> label(l, 1).equals("0%"));
			assertEquals("1", text(p, R.id.num));
			serve();
			waitFor(() -> true);
			row(l, 1).install.performClick();
			waitFor(() -> label(l, 1).equals("继续"));
			serve();
		}
		// Once the lock is released, wait until DownLoadUtils reports this URL as a paused task.
		waitFor(() -> DownLoadUtils.isInPauseTak(u));
		// A third click resumes the download. When it finishes, the row reads as installing and
		// the installer intent is ACTION_VIEW.
		row(l, 1).install.performClick();
		serve();
		waitFor(() -> label(l, 1).equals("安装中"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// A package-added broadcast for the game's package turns the row's label into the open
		// label.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game13")));
		waitFor(() -> label(l, 1).equals("打开"));
	}

	/** 每种下载广播在各列表行上显示的按钮，装好后点「打开」启动游戏；六个列表各有一份状态机，各开一个新页面来试。 */
	@Test
	public void rowStates() {
		MainActivity m = main();
		ListView b = m.findViewById(R.id.inf_list);
		waitFor(() -> b.getCount() == 14);
		// Row 2 on the boutique list because of its two headers; row 1 on every other list.
		states(b, 2);
		m.findViewById(R.id.left_2).performClick();
		waitFor(() -> m.findViewById(R.id.ranking_list) != null);
		states(m.findViewById(R.id.ranking_list), 1);
		states(next(PagerActivity.class, m.findViewById(R.id.image_ranking)).findViewById(R.id.ranking_list), 1);
		states(next(PagerActivity.class, m.findViewById(R.id.image_newgame)).findViewById(R.id.pinnedListView), 1);
		// The two category pages come from separate ClassifyInfoActivity instances, so each list
		// starts with its own state.
		states(GameListsTest.list(next(ClassifyInfoActivity.class, m.findViewById(R.id.image_crack)), 0), 1);
		states(GameListsTest.list(next(ClassifyInfoActivity.class, m.findViewById(R.id.image_crack)), 1), 1);
	}

	/** 分类页两页里已装的游戏显示「打开」；它在这台机器上没有启动入口时，点了不打开任何页面。 */
	@Test
	public void openWithoutLauncher() {
		// Mark game01 to game30 as installed with empty AppInfo. No launcher activity is
		// registered, so clicking open starts nothing.
		for (int i = 1; i <= 30; i++) {
			app.addALLList(String.format("com.example.game%02d", i), new AppInfo());
		}
		ClassifyInfoActivity c = next(ClassifyInfoActivity.class, main().findViewById(R.id.image_crack));
		for (int page = 0; page < 2; page++) {
			ListView l = GameListsTest.list(c, page);
			// More than 2 positions means at least one game row exists.
			waitFor(() -> l.getCount() > 2 && label(l, 1).equals("打开"));
			row(l, 1).install.performClick();
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	void states(ListView l, int pos) {
		waitFor(() -> l.getCount() > pos + 1);
		String u = ((Bean) row(l, pos).install.getTag()).getGame_url();
		// The types and labels arrays are paired by index. For example, type 0 carries progress
		// "45" and must show "45%".
		int[] types = { 6, 0, 3, 1, 10, 11, 12, 9 };
		String[] labels = { "暂停", "45%", "继续", "安装", "安装中", "打开", "安装", "安装" };
		for (int i = 0; i < types.length; i++) {
			app.sendBroadcast(new Intent("cn.ixvanor.guangyubox.download.action").putExtra("type", types[i]).putExtra("url", u)
					.putExtra("process_speed", "9K/s").putExtra("process_progress", "45")
					.putExtra("process_downloadsize", "1.00M").putExtra("process_totalsize", "2.00M"));
			String want = labels[i];
			waitFor(() -> want.equals(label(l, pos)));
			// Only type 0 shows the progress bar, and only type 10 makes the button unclickable.
			assertEquals(types[i] == 0, row(l, pos).progressBar.isShown());
			assertEquals(types[i] != 10, row(l, pos).install.isClickable());
			if (types[i] == 11) {
				// 刚装好的行点「打开」启动游戏
				String pkg = ((Bean) row(l, pos).install.getTag()).getPackageName();
				// Register an activity named <package>.Main with a MAIN/LAUNCHER filter, so the
				// open click has a component to start.
				ComponentName c = new ComponentName(pkg, pkg + ".Main");
				shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
				IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
				f.addCategory(Intent.CATEGORY_LAUNCHER);
				shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
				shadowOf(app).clearNextStartedActivities();
				row(l, pos).install.performClick();
				assertEquals(c, shadowOf(app).getNextStartedActivity().getComponent());
			}
		}
		// One of the broadcasts in the sequence is expected to leave the install-failed toast as
		// the latest one.
		assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
	}
}
