/*
 * Shared helpers for the boutique test classes, on a 360×1600 dp screen so list rows are laid out
 * as child views. They cover network on/off through the shadow ConnectivityManager, building the
 * next activity from the intent a click fires, describing a launched intent as text, and reading
 * rows through their ViewHolder tags. They also cover paging gestures and delivering queued
 * service intents to a single DownloadService. Helpers that read started activities clear the
 * queue first, so each result comes from the click they perform.
 */
package cn.ixvanor.guangyubox.boutique;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.Bean;
import cn.ixvanor.guangyubox.bean.MustPlayBean;
import cn.ixvanor.guangyubox.download.DownloadService;

/** 精品页一组测试的小工具。屏幕取得高，让列表的行都排出来。 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class ListBase extends AppTestBase {
	/**
	 * Set per test instance. net is captured at construction so that online(true) restores the
	 * original network. svc is created on the first serve() call and reused after that.
	 */
	BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
	ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo net = cm.getActiveNetworkInfo();
	DownloadService svc;

	void online(boolean on) {
		shadowOf(cm).setActiveNetworkInfo(on ? net : null);
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 由应用发出的意图建起下一个页面。 */
	static <T extends Activity> T next(Class<T> c, View v) {
		return nextBy(c, v::performClick);
	}

	static <T extends Activity> T nextBy(Class<T> c, Runnable click) {
		// Clear first, so the intent read after the click is the one that click fired. If the
		// click starts nothing, buildActivity receives null.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click.run();
		return Robolectric.buildActivity(c, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** 点一下，返回打开的页面：类名和按名排序的 extras。 */
	static String open(View v) {
		return openBy(v::performClick);
	}

	static String openBy(Runnable click) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click.run();
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getShortClassName gives ".Name" for classes in the app package, and substring(1) drops
		// the dot. Sorted extras then give, for example, "PagerActivity tag=0".
		StringBuilder b = new StringBuilder(it.getComponent().getShortClassName().substring(1));
		for (String k : new TreeSet<>(it.getExtras().keySet())) {
			b.append(' ').append(k).append('=').append(it.getExtras().get(k));
		}
		return b.toString();
	}

	/** 列表第 pos 行（含头部）。 */
	static View rowView(ListView l, int pos) {
		// Child index is list position minus first visible position. A row off screen gives null.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	static ViewHolder row(ListView l, int pos) {
		return (ViewHolder) rowView(l, pos).getTag();
	}

	static String label(ListView l, int pos) {
		return row(l, pos).install.getText().toString();
	}

	/** 分页的结果延迟 1.5 秒才显示：等待时让时钟前进。 */
	static void waitClock(BooleanSupplier c) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return c.getAsBoolean();
		});
	}

	/** 在列表顶上往下拉过阈值再松手（列表接手拖动之后收到的事件）。 */
	static void pull(View l) {
		// All three events share time t. The drag goes from y=10 to y=600, 590 px down, and
		// releases there.
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 600, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** 列表里各行的 id（必玩横幅记作「必玩」）。 */
	static String ids(ListView l) {
		StringBuilder b = new StringBuilder();
		// Only data rows are listed; header and footer positions are skipped.
		for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
			Object o = l.getItemAtPosition(i);
			int id = o instanceof MustPlayBean ? ((MustPlayBean) o).getId() : ((Bean) o).getId();
			// Id 0 is printed as the must-play banner, so any item with id 0 would print the same
			// way.
			b.append(b.length() > 0 ? " " : "").append(id == 0 ? "必玩" : id);
		}
		return b.toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 把应用发出的服务意图依次交给 DownloadService（首个意图创建它）。 */
	void serve() {
		Intent i;
		// Loops until the service queue is empty. The first intent is used to create the service,
		// and every intent, including that first one, is passed to onStartCommand with startId 1.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (svc == null) {
				svc = Robolectric.buildService(DownloadService.class, i).create().get();
			}
			svc.onStartCommand(i, 0, 1);
		}
	}

	/** 点列表底部的「查看更多」。 */
	static void more(ListView l) {
		// The last adapter position is the footer. A new view for it is built through getView and
		// clicked.
		l.getAdapter().getView(l.getCount() - 1, null, l).performClick();
	}
}
