/*
 * Shared helpers for the video, gift and H5 tests: building MainActivity, switching tabs, finding
 * nested pager pages and their lists, waiting for a fragment in a container, scrolling a list to a
 * row or acting out a load-more drag, and calling the stub API over HTTP. Waits poll through the
 * base class's waitFor, and settle also moves the main looper clock. login and claim talk to the
 * server directly and return its parsed answers, so tests can set up users and claims without
 * going through screens.
 */
package cn.ixvanor.guangyubox.media;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.util.MD5;
import cn.ixvanor.guangyubox.view.XListView;

/** 视频、礼包、H5 测试共用的小工具。 */
public abstract class MediaBase extends AppTestBase {
	/**
	 * Base of the stub API; login and claim append endpoint names and query strings to it.
	 */
	static final String API = "http://api.gamebox.example/app/";

	/** 连同时钟一起走（延时发出的消息）。 */
	static void settle(BooleanSupplier c) {
		// Each poll advances the main looper by 200 ms, so messages posted with a delay run as
		// well, unlike in a plain waitFor.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return c.getAsBoolean();
		});
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 点主界面底部第 i 个标签，返回那一页的碎片。 */
	static Fragment tab(MainActivity main, int i) {
		((LinearLayout) main.findViewById(R.id.headlayout)).getChildAt(i).performClick();
		// The page's view may not exist until the pager has built that page, hence the wait.
		Fragment f = pageOf((ViewPager) main.findViewById(R.id.root), i);
		waitFor(() -> f.getView() != null);
		return f;
	}

	static Fragment pageOf(ViewPager pager, int i) {
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	/** 碎片里分页（R.id.root）第 page 页的列表。 */
	static ListView list(Fragment parent, int page) {
		// The fragment holds its own ViewPager with id root; its adapter can be set after the view
		// exists, hence the first wait.
		ViewPager pager = (ViewPager) parent.getView().findViewById(R.id.root);
		waitFor(() -> pager.getAdapter() != null);
		Fragment f = pageOf(pager, page);
		waitFor(() -> f.getView() != null);
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	/** 容器里最上面的碎片出现后返回它。 */
	static <T extends Fragment> T top(android.support.v4.app.FragmentManager fm, int id, Class<T> c) {
		// Both the type check and a created view are required, so a fragment still being replaced
		// or not yet laid out is not returned.
		waitFor(() -> c.isInstance(fm.findFragmentById(id)) && fm.findFragmentById(id).getView() != null);
		return c.cast(fm.findFragmentById(id));
	}

	static <T extends Fragment> T top(FragmentActivity a, Class<T> c) {
		// Overload for fragments in the activity's R.id.frag container.
		return top(a.getSupportFragmentManager(), R.id.frag, c);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 列表第 pos 行（含头部），先滚到能看见。 */
	static View row(ListView lv, int pos) {
		// Children are indexed from the first visible position: with pos 8 and first visible 5,
		// child 3 is returned.
		lv.setSelection(pos);
		waitFor(() -> lv.getFirstVisiblePosition() <= pos && lv.getLastVisiblePosition() >= pos);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	/** 像用户那样加载更多：先拖到最后一条刚好露出（底部未露），再拖到底停下。 */
	static void loadMore(ListView lv) {
		// n counts header and footer, so n - 2 is the last data row and n - 1 the footer; with n =
		// 10 the last item is at 8.
		int n = lv.getCount();
		// List height minus the row height as the top offset puts that row's bottom on the list's
		// bottom edge.
		lv.setSelectionFromTop(n - 2, lv.getHeight() - row(lv, n - 2).getHeight());
		waitFor(() -> lv.getLastVisiblePosition() == n - 2);
		((XListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// The scroll states are reported to the XListView as a drag would: touch-scroll at the
		// last row, idle once the footer is visible.
		lv.setSelection(n - 1);
		waitFor(() -> lv.getLastVisiblePosition() == n - 1);
		((XListView) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static JsonObject get(String url) {
		// Fetches the URL and parses the body as JSON; any failure is rethrown unchecked, so
		// callers need no try.
		try (InputStream in = new URL(url).openStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 在服务器上注册一个新用户并像登录页那样记到应用里。 */
	static User login(String name) {
		// nanoTime makes each username unique, so every call registers a new user; the password is
		// always 1.
		User u = new Gson().fromJson(get(API + "register?password=1&username=" + name + System.nanoTime()).get("data"), User.class);
		BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
		// Marks the user as logged in within the application, as the login page would.
		app.setmUser(u);
		app.setload(true);
		return u;
	}

	static int claim(String uid, int gift) {
		// Returns the server's status, which the tests treat as 0 when the claim succeeded; the
		// token is the MD5 of the uid followed by a fixed suffix.
		return get(API + "couponapply?uid=" + uid + "&id=" + gift + "&token=" + MD5.md5Hash(uid + "SALT_PLACEHOLDER")).get("status").getAsInt();
	}
}
