/*
 * Shared base for the download tests, which run DownloadService, the installer and the package
 * manager through Robolectric shadows. Each test begins with DownloadManager's three static queues
 * emptied, since static lists would otherwise carry entries from one test into the next. serve()
 * drains the service intents the app started into one DownloadService and remembers the last url
 * extra. Tests can then compare the server's bytes (get) with the file written to disk (apk). pkg,
 * installed and startWith shape the package manager and replay application start, while game,
 * page, text and rows read what the screens show.
 */
package cn.ixvanor.guangyubox.download;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.R;

/** 下载测试的共用部分：像 Android 一样运行服务、安装器与包管理器。 */
public abstract class DlBase extends AppTestBase {
	BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
	DownloadService svc;
	String url;

	/** 每个测试是一次新的进程：下载队列从空开始。 */
	@Before
	public void emptyQueues() {
		// The queues are static, so a new test instance does not reset them.
		DownloadManager.waitList.clear();
		DownloadManager.downList.clear();
		DownloadManager.pauseList.clear();
	}

	/** 把应用发出的服务意图依次交给同一个 DownloadService（首个意图创建它）。 */
	DownloadService serve() {
		Intent i;
		// getNextStartedService removes each intent as it is read, so the loop ends once every
		// queued start has been handled, including ones queued by earlier calls.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// Only the first intent builds and creates the service; later intents reuse svc, so
			// service state carries across calls in one test.
			if (svc == null) svc = Robolectric.buildService(DownloadService.class, i).create().get();
			// url keeps its previous value when an intent has no url extra.
			if (i.hasExtra("url")) url = i.getStringExtra("url");
			// onStartCommand is called directly with flags 0 and the same startId 1 every time.
			svc.onStartCommand(i, 0, 1);
		}
		return svc;
	}

	/** 包管理器里的一个包。 */
	static PackageInfo pkg(String name, int version, int flags) {
		PackageInfo p = new PackageInfo();
		p.packageName = name;
		p.versionCode = version;
		// The version name is derived from the code, so version 14 becomes "14.0".
		p.versionName = version + ".0";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = name;
		// FLAG_INSTALLED is always set; callers OR in extras such as FLAG_SYSTEM.
		p.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | flags;
		return p;
	}

	/** 安装器装好一个包：包管理器加入它并广播 PACKAGE_ADDED。 */
	void installed(String pkg, int version) {
		shadowOf(app.getPackageManager()).installPackage(pkg(pkg, version, 0));
		// The broadcast carries a package: URI, for example package:com.example.game04, as Android
		// sends for PACKAGE_ADDED.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** 手机上已装着这些包（包名:版本号）时应用启动：重走 BoxApplication.onCreate，等已装表填好。 */
	void startWith(String... pkgs) {
		// Each entry is split at the colon, so "com.example.game01:1" installs com.example.game01
		// with version 1; an entry without a number after the colon throws.
		for (String p : pkgs) shadowOf(app.getPackageManager()).installPackage(pkg(p.split(":")[0], Integer.parseInt(p.split(":")[1]), 0));
		app.onCreate();
		// The table must hold more entries than the packages seeded here before the test goes on.
		waitFor(() -> BoxApplication.getAllApp().size() > pkgs.length);
	}

	GameInfoActivity game(int id) {
		GameInfoActivity a = Robolectric.buildActivity(GameInfoActivity.class, new Intent().putExtra("gameid", id)).setup().get();
		// The install button only counts as ready once it is shown, which follows the page load.
		waitFor(() -> a.findViewById(R.id.install).isShown());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** ViewPager 第 i 页的视图。 */
	static View page(FragmentActivity a, int i) {
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
		// position, so the page is found without going through the adapter.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.root + ":" + i).getView();
	}

	/** 列表各行：名称|按钮文字。 */
	static List<String> rows(ListView lv) {
		// A ListView creates child rows only on layout, so it is measured and laid out at 480 by
		// 1600 first; otherwise getChildCount would be 0.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			// Rows without R.id.name, such as headers, are skipped; each entry reads like
			// "小镇农场|安装".
			if (v.findViewById(R.id.name) != null) r.add(((TextView) v.findViewById(R.id.name)).getText() + "|" + ((TextView) v.findViewById(R.id.install)).getText());
		}
		return r;
	}

	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static byte[] apk(String url) throws Exception {
		// The APK path is derived from the url by StorageUtils, the same path the service writes
		// to.
		return Files.readAllBytes(Paths.get(StorageUtils.getApkPath(url)));
	}
}
