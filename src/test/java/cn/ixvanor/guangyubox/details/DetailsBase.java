/*
 * Common steps for the discover, detail and favourites tests: reaching the application, opening
 * activities from intents, reading the intent an activity fires, and reading text from views.
 * settle and quiet wait on the main looper, the first by moving the clock on and the second until
 * no thread is running an AsyncHttpRunner request. fav opens a detail page and ticks its favourite
 * box after loading, and restart clears the in-memory favourite lists before building MainActivity
 * again.
 */
package cn.ixvanor.guangyubox.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.R;

/** 发现、详情与收藏测试的共用步骤。 */
abstract class DetailsBase extends AppTestBase {

	static BoxApplication app() {
		return (BoxApplication) RuntimeEnvironment.getApplication();
	}

	/** 等待条件成立，其间让延时消息（如 1500 ms 的列表刷新）到期。 */
	static void settle(BooleanSupplier c) {
		waitFor(() -> {
			// Each poll moves the clock on 200 ms, so a 1500 ms refresh is due after about eight
			// polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return c.getAsBoolean();
		});
	}

	/** 等到没有在跑的网络请求：哪个请求失败了都会重建共用的连接，掐断别人的请求。 */
	static void quiet() {
		// A thread counts as busy while any frame in its stack trace contains AsyncHttpRunner.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("AsyncHttpRunner")));
		// Then run the callbacks the finished requests posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass replaces any target, so callers pass only the extras.
		return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
	}

	/** 取出 from 刚发出的意图，断言它去往 cls。 */
	static Intent next(Activity from, Class<?> cls) {
		// Reads from the given activity's own queue, taking the next intent it started.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static View child(Activity a, int id, int i) {
		return ((ViewGroup) a.findViewById(id)).getChildAt(i);
	}

	/** 打开详情页，等数据到了勾上收藏，返回该页。 */
	static <T extends Activity> T fav(Class<T> cls, int id) {
		T a = open(cls, new Intent().putExtra("gameid", id));
		// The network placeholder turns GONE once the detail data has loaded. Ticking the box
		// earlier could act on an empty page.
		waitFor(() -> a.findViewById(R.id.boutique_net).getVisibility() == View.GONE);
		((CheckBox) a.findViewById(R.id.collection)).setChecked(true);
		return a;
	}

	/** 应用重启：内存里的收藏没了，库还在；重新从首页进入。 */
	static MainActivity restart(int tab) {
		app().setFavgameList(null);
		app().setFavreviewList(null);
		app().setFavstrategyList(null);
		return main(tab);
	}

	/** 应用首页，点底部第 i 个标签。 */
	static MainActivity main(int tab) {
		// Child tab of headlayout is a bottom tab button. Idling afterwards runs the work the
		// switch posts.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		((LinearLayout) m.findViewById(R.id.headlayout)).getChildAt(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}
}
