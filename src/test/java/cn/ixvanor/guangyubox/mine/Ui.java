/*
 * Static helpers shared by the mine and search tests. They find views by their visible text and
 * click, type into and read views by id. They read the latest toast, start the main screen on its
 * "mine" tab, and reach pages of its ViewPager. Other helpers start the activity named by the next
 * started intent, answer an image-pick request with a bundled PNG, and register a new user on the
 * server by HTTP.
 */
package cn.ixvanor.guangyubox.mine;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.R;

/** 测试用的界面操作。 */
final class Ui {

	/** 视图树里文字为 s 的视图。 */
	static View text(View v, String s) {
		// The search is depth first in child order and returns the first TextView whose text
		// equals s, or null if none matches.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = text(((ViewGroup) v).getChildAt(i), s);
				if (r != null) return r;
			}
		return null;
	}

	/** 点文字所在的可点视图。 */
	static void click(View root, String s) {
		View v = text(root, s);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	static String text(View root, int id) {
		// The view must be a TextView, or the cast throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	static String toast() {
		// Returns the text of the most recent toast, even one left over from an earlier action.
		return ShadowToast.getTextOfLatestToast();
	}

	/** 启动主界面并切到“我的”（第 4 页）。 */
	static ActivityController<MainActivity> mine() {
		// setup() takes the activity through create, start and resume before the tab is clicked.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tab_mine).performClick();
		return c;
	}

	/** 主界面第 i 页。 */
	static Fragment fragment(MainActivity a, int i) {
		return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.root)).getAdapter()).getItem(i);
	}

	static View page(MainActivity a, int i) {
		return fragment(a, i).getView();
	}

	/** 由 a 发出的下一个意图启动目标页面。 */
	static <T extends Activity> ActivityController<T> next(Activity a, Class<T> c) {
		// Removes the next started intent from a, so two calls in a row follow two different
		// intents.
		return Robolectric.buildActivity(c, shadowOf(a).getNextStartedActivity()).setup();
	}

	/** 像系统图库那样把一张图片交回给选图的页面。 */
	static void pick(Activity a) throws Exception {
		// Takes the pending start-for-result request. It then registers the bytes of head.png,
		// read from a path relative to the working directory, under a fixed content URI, and
		// delivers that URI as a RESULT_OK result.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://media/external/images/media/1");
		shadowOf(a.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/res/drawable/head.png"))));
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** 直接向服务器注册一个新用户，返回用户名（密码 123456）。 */
	static String newUser() throws Exception {
		// The name is kept unique per call, e.g. nanoTime 98765432101234 mod 1000000000 gives
		// "u432101234".
		String name = "u" + System.nanoTime() % 1000000000L;
		HttpURLConnection c = (HttpURLConnection) new URL("http://rest.gamebox.example/app/user/register").openConnection();
		// Enabling output makes HttpURLConnection send the form body as a POST.
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("username=" + name + "&password=123456&gender=0").getBytes());
		}
		// Reading the whole response makes sure the server has handled the registration before the
		// name is returned.
		c.getInputStream().readAllBytes();
		return name;
	}
}
