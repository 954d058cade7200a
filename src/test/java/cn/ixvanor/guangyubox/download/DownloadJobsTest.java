/*
 * Walks seven download journeys, each from the app's own starting point to what the screen shows.
 * They cover downloading from a game page, installing, the update check, the my-games list, the
 * download manager, updating installed games, and the installed-apps table built at start. Clicks
 * queue service intents that serve() hands to DownloadService, and the tests then poll the UI or
 * DownLoadDao's finished list until the work ends. Installation is simulated with installed(...),
 * which adds the package and broadcasts PACKAGE_ADDED. Two tests turn auto-install off first so a
 * finished file waits for a manual click.
 */
package cn.ixvanor.guangyubox.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.ManageActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.util.Util;

/** 第 8 号问题的七项工作，各从应用自己的起点走到屏幕上的结果。 */
public class DownloadJobsTest extends DlBase {

	/** 1 下载：详情页「安装」→ 服务下载整个安装包、写记录，下载完自动交给安装器。 */
	@Test
	public void download() throws Exception {
		// Game 3 is not installed, so its button starts as 安装.
		GameInfoActivity a = game(3);
		assertEquals("安装", text(a, R.id.install));
		a.findViewById(R.id.install).performClick();
		serve();
		// Auto-install is left as it is here, and the button ending at 安装中 marks the hand-off to
		// the installer.
		waitFor(() -> text(a, R.id.install).equals("安装中"));
		assertArrayEquals(get(url), apk(url));
		// The recorded total size must equal the full byte count, not a partial one.
		assertEquals(get(url).length, DownLoadDao.getFinishList(new DBHelper(app)).get(0).getTotalsize());
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The installer is reached with ACTION_VIEW on the downloaded APK path.
		assertEquals(StorageUtils.getApkPath(url), i.getData().getPath());
		// A finished download must leave all three queues.
		assertFalse(DownLoadUtils.isIndownloadingTask(url) || DownLoadUtils.isInPauseTak(url) || DownLoadUtils.isInTaskQueue(url));
	}

	/** 2 安装：下载完的「安装」→ 安装器；包装好后显示「打开」，安装包按设置删除。 */
	@Test
	public void install() throws Exception {
		// With auto-install off, the finished file waits and the button returns to 安装.
		PreferenceUtil.setAutoinstall(app, false);
		GameInfoActivity a = game(4);
		a.findViewById(R.id.install).performClick();
		serve();
		waitFor(() -> DownLoadDao.getFinishList(new DBHelper(app)).size() == 1 && text(a, R.id.install).equals("安装"));
		// No installer was started, which the null next activity confirms.
		assertNull(shadowOf(app).getNextStartedActivity());
		a.findViewById(R.id.install).performClick();
		waitFor(() -> text(a, R.id.install).equals("安装中"));
		assertEquals(StorageUtils.getApkPath(url), shadowOf(app).getNextStartedActivity().getData().getPath());
		installed("com.example.game04", 14);
		waitFor(() -> text(a, R.id.install).equals("打开"));
		// The test expects the APK file to be gone once the package is added.
		assertFalse(new File(StorageUtils.getApkPath(url)).exists());
		assertTrue(BoxApplication.getAllApp().containsKey("com.example.game04"));
	}

	/** 3 更新检查：启动时服务带已装包与版本查询；主页与「我的」等着更新列表，红点与更新角标计入。 */
	@Test
	public void updateCheck() {
		// Versions 1 and 12 are installed; only game01 ends up in the update list.
		startWith("com.example.game01:1", "com.example.game02:12");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) m.findViewById(R.id.headlayout)).getChildAt(4).performClick();
		serve();
		// Each poll also idles the main looper for 2 seconds so delayed posts run.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return m.findViewById(R.id.redpoint).isShown() && page(m, 4).findViewById(R.id.updata_layout).isShown();
		});
		assertEquals("1", ((TextView) page(m, 4).findViewById(R.id.updatanum)).getText().toString());
		assertEquals("com.example.game01", app.getUpdateDataSource().get(0).getPackageName());
	}

	/** 4 我的游戏：服务器认得的已装游戏；行可打开、卸载、看详情。 */
	@Test
	public void myGames() {
		startWith("com.example.game05:15");
		// A launcher activity is registered so the row's open action has something to resolve.
		ComponentName c = new ComponentName("com.example.game05", "com.example.game05.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
		ManageActivity a = Robolectric.buildActivity(ManageActivity.class, new Intent().putExtra("tag", 0)).setup().get();
		ListView lv = (ListView) page(a, 0).findViewById(R.id.pinnedListView);
		// Only installed games the server knows appear; the row shows the game name and 卸载.
		waitFor(() -> rows(lv).equals(Arrays.asList("极速狂飙|卸载")));
		// Header rows come first, so the first game row sits at getHeaderViewsCount().
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		row.findViewById(R.id.install).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, i.getAction());
		// Uninstall goes through ACTION_DELETE with a package: URI.
		assertEquals("package:com.example.game05", i.getDataString());
		row.findViewById(R.id.root).performClick();
		// Tapping the row opens a popup; its details entry opens the game page with id 5.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.details_check).performClick();
		i = shadowOf(app).getNextStartedActivity();
		assertEquals(GameInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(5, i.getIntExtra("gameid", 0));
		row.findViewById(R.id.root).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.details_open).performClick();
		// The popup's open entry starts the launcher activity registered above.
		assertEquals(c, shadowOf(app).getNextStartedActivity().getComponent());
	}

	/** 5 下载管理：上次留下的暂停下载按 Range 续完，已完成的可安装；编辑勾选删除。 */
	@Test
	public void manage() throws Exception {
		PreferenceUtil.setAutoinstall(app, false);
		// u8 is derived by swapping the name part, giving ".../com.example.game08_11.apk".
		String u9 = "http://img.gamebox.example/apk/com.example.game09_12.apk", u8 = u9.replace("09_12", "08_11");
		byte[] whole = get(u9);
		new File(StorageUtils.FILE_ROOT).mkdirs();
		// Half the file on disk is what the resume must continue from.
		Files.write(Paths.get(StorageUtils.getApkPath(u9)), Arrays.copyOf(whole, whole.length / 2));
		// The record is written with state 2, and the manager row for it reads 继续.
		DownLoadDao.updateDownLoadRecord(new DownloadTask(app, u9, null, "com.example.game09", "节奏达人", null), 2, new DBHelper(app));
		// game08 is queued fresh and is expected to finish fully, leaving one finished record.
		DownLoadUtils.addDownLoadTask(app, null, "com.example.game08", "小镇农场", u8);
		serve();
		waitFor(() -> DownLoadDao.getFinishList(new DBHelper(app)).size() == 1);
		ManageActivity a = Robolectric.buildActivity(ManageActivity.class, new Intent().putExtra("tag", 1)).setup().get();
		ListView lv = (ListView) page(a, 1).findViewById(R.id.list);
		// The paused game comes first, then the finished one.
		assertEquals(Arrays.asList("节奏达人|继续", "小镇农场|安装"), rows(lv));
		lv.getChildAt(0).findViewById(R.id.install).performClick();
		serve();
		// After resuming, the file must match the whole download byte for byte, so the second half
		// was appended.
		waitFor(() -> rows(lv).equals(Arrays.asList("节奏达人|安装", "小镇农场|安装")));
		assertArrayEquals(whole, apk(u9));
		// Edit mode shows check boxes; rows() lays the list out again so the boxes exist.
		a.findViewById(R.id.editor).performClick();
		rows(lv);
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.check).getVisibility());
		// Row 1 is game08; deleting it must remove its row, its file and its record, and switch
		// the button back to 编辑.
		lv.getChildAt(1).findViewById(R.id.check).performClick();
		page(a, 1).findViewById(R.id.delete).performClick();
		serve();
		assertEquals(Arrays.asList("节奏达人|安装"), rows(lv));
		assertEquals("编辑", text(a, R.id.edit));
		assertFalse(new File(StorageUtils.getApkPath(u8)).exists());
		assertEquals(u9, DownLoadDao.getFinishList(new DBHelper(app)).get(0).getUrl());
	}

	/** 6 游戏更新：有新版本的已装游戏，「更新」下载新安装包，装好后「打开」。 */
	@Test
	public void updates() throws Exception {
		// Version 1 is old enough for the update list to show game11.
		startWith("com.example.game11:1");
		serve();
		waitFor(() -> app.getUpdateDataSource() != null);
		ManageActivity a = Robolectric.buildActivity(ManageActivity.class, new Intent().putExtra("tag", 2)).setup().get();
		ListView lv = (ListView) page(a, 2).findViewById(R.id.list);
		assertEquals(Arrays.asList("仙域情缘|更新"), rows(lv));
		lv.getChildAt(0).findViewById(R.id.install).performClick();
		serve();
		// Once the new APK is downloaded the button reads 安装中.
		waitFor(() -> rows(lv).equals(Arrays.asList("仙域情缘|安装中")));
		assertArrayEquals(get(url), apk(url));
		// Installing version 14 clears the update and the row turns to 打开.
		installed("com.example.game11", 14);
		waitFor(() -> rows(lv).equals(Arrays.asList("仙域情缘|打开")));
	}

	/** 7 已装应用表：启动时扫描包管理器，非系统包连同大小进入 allApp；详情页据此显示「打开」。 */
	@Test
	public void installedTable() {
		// A package flagged FLAG_SYSTEM must stay out of allApp.
		shadowOf(app.getPackageManager()).installPackage(pkg("com.example.sys", 1, ApplicationInfo.FLAG_SYSTEM));
		PackageStats s = new PackageStats("com.example.game06");
		s.codeSize = 2048;
		// A code size of 2048 must come out as the same text Util.formateFileSize gives for 2048.
		shadowOf(app.getPackageManager()).addPackage(pkg("com.example.game06", 16, 0), s);
		startWith("com.example.game07:10");
		assertFalse(BoxApplication.getAllApp().containsKey("com.example.sys"));
		assertEquals(Util.formateFileSize(app, 2048), BoxApplication.getAllApp().get("com.example.game06").appsize);
		// The version is kept as the version code's text, so 10 gives "10".
		assertEquals("10", BoxApplication.getAllApp().get("com.example.game07").getVersion());
		// A game found in allApp shows 打开 on its detail page.
		assertEquals("打开", text(game(7), R.id.install));
	}
}
