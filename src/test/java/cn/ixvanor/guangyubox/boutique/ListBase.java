package cn.ixvanor.guangyubox.boutique;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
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
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.db.DBHelper;

/** 精品页一组测试的小工具。屏幕取得高，让列表的行都排出来。 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class ListBase extends AppTestBase {
	BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
	ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo net = cm.getActiveNetworkInfo();

	/** DBHelper.getInstance 的单例会留着上一个测试的数据库（和它的页面缓存）：每个测试从空库开始。 */
	@Before
	public void freshDb() throws Exception {
		Field f = DBHelper.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		f.set(null, null);
	}

	void online(boolean on) {
		shadowOf(cm).setActiveNetworkInfo(on ? net : null);
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 由应用发出的意图建起下一个页面。 */
	static <T extends Activity> T next(Class<T> c, View v) {
		return Robolectric.buildActivity(c, intentOf(v)).setup().get();
	}

	static Intent intentOf(View v) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		v.performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 点一下，返回打开的页面：类名和按名排序的 extras。 */
	static String open(View v) {
		Intent it = intentOf(v);
		StringBuilder b = new StringBuilder(it.getComponent().getShortClassName().substring(1));
		for (String k : new TreeSet<>(it.getExtras().keySet())) {
			b.append(' ').append(k).append('=').append(it.getExtras().get(k));
		}
		return b.toString();
	}

	/** 列表第 pos 行（含头部）。 */
	static View rowView(ListView l, int pos) {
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

	/** 在列表顶上往下拉过阈值再松手。 */
	static void pull(View l) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 40, 300, 600 };
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, ys[Math.min(i, ys.length - 1)], 0));
		}
	}

	/** 点列表底部的「查看更多」。 */
	static void more(ListView l) {
		l.getAdapter().getView(l.getCount() - 1, null, l).performClick();
	}
}
