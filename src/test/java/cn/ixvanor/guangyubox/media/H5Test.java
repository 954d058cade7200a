/*
 * Checks the H5 mini-game hub reached from the discovery page, and the H5 player activity. The hub
 * tests read the recommended and newest lists, page through them, and check the retry view after
 * the client is broken. The player test drives the WebView shadow, the menu and back handling, and
 * calls the page bridge androidjs by reflection through js. The bridge's answers depend on the
 * host of the loaded page, which is checked after navigating to another site.
 */
package cn.ixvanor.guangyubox.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.GuangYuHtml5Activity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.MustPlayActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.fragment.GiftInfoFragment;
import cn.ixvanor.guangyubox.fragment.Html5Fragment;

/** H5 小游戏（发现页入口）与 H5 播放页。 */
public class H5Test extends MediaBase {
	/**
	 * Base of the H5 game pages; expected URLs are H5 plus a page name.
	 */
	static final String H5 = "http://m.gamebox.example/h5/";

	@Test
	public void h5Games() {
		MainActivity main = main();
		// right_2 is the H5 entry in the discovery header.
		tab(main, 1).getView().findViewById(R.id.right_2).performClick();
		Html5Fragment hub = top(main, Html5Fragment.class);
		assertEquals("H5小游戏", text(hub.getView(), R.id.title));
		ListView rec = list(hub, 0);
		// 7 is 5 games plus header and footer.
		waitFor(() -> rec.getCount() == 7);
		View row = row(rec, 1);
		assertEquals("方块堆叠", text(row, R.id.name));
		assertEquals("把方块堆得更高", text(row, R.id.content));
		// Delta 0: the rating must be exactly 3.
		assertEquals(3f, ((RatingBar) row.findViewById(R.id.score)).getRating(), 0);
		assertEquals("去玩", text(row, R.id.install));
		row.findViewById(R.id.install).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(GuangYuHtml5Activity.class.getName(), it.getComponent().getClassName());
		// The play button opens the player activity with the game's page as the url extra.
		assertEquals(H5 + "9.html", it.getStringExtra("url"));
		// “最新”：10 个，分两页
		((ViewGroup) hub.getView().findViewById(R.id.headlayout)).getChildAt(1).performClick();
		ListView news = list(hub, 1);
		// The first page gives 8 (6 games plus two views), one load-more brings all 10 games (12),
		// and the next gives the no-more toast; row 10 is then the last game.
		waitFor(() -> news.getCount() == 8);
		loadMore(news);
		waitFor(() -> news.getCount() == 12);
		loadMore(news);
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		row = row(news, 10);
		assertEquals("跳跳小球", text(row, R.id.name));
		row.findViewById(R.id.root).performClick();
		// Clicking the row body also starts the player, here for page 1.
		assertEquals(H5 + "1.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	/** 断网时 H5 列表显示重试，点重试后列表出现。 */
	@Test
	public void retry() {
		MainActivity main = main();
		Fragment found = tab(main, 1);
		// Nine entries in the discovery list means its own request finished before the client is
		// broken.
		waitFor(() -> ((ListView) main.findViewById(R.id.found_list)).getCount() == 9);
		// 已建好的精品、搜索两页也等数据到了再断网：它们的请求若在断网后才失败，
		// 失败处理换上的新客户端会让 H5 列表的请求成功，重试就不会出现
		ViewPager pager = (ViewPager) main.findViewById(R.id.root);
		// Pages 0 and 2 are the other pages the pager has already built.
		for (int i : new int[] { 0, 2 }) {
			Fragment page = pageOf(pager, i);
			waitFor(() -> page.getView() != null && page.getView().findViewById(R.id.boutique_net).getVisibility() == View.GONE);
		}
		breakClient();
		found.getView().findViewById(R.id.right_2).performClick();
		Html5Fragment hub = top(main, Html5Fragment.class);
		ListView rec = list(hub, 0), news = list(hub, 1);
		View retry = ((View) rec.getParent()).findViewById(R.id.refresh);
		View retry1 = ((View) news.getParent()).findViewById(R.id.refresh);
		// Only the first hub page is on screen, so its retry must be shown; the second page's
		// retry can only be checked for VISIBLE.
		waitFor(() -> retry.isShown() && retry1.getVisibility() == View.VISIBLE);
		retry.performClick();
		waitFor(() -> rec.getCount() == 7);
	}

	/** 像 WebView 那样调用页面里的 androidjs 接口。 */
	static Object js(Object bridge, String name, Object... args) throws Exception {
		// Looks up by name only: the first declared method with that name is invoked whatever its
		// parameters, so args must fit that method exactly. Non-public methods are opened with
		// setAccessible, and an unknown name gives NoSuchMethodException.
		for (Method m : bridge.getClass().getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void player() throws Exception {
		// The url extra picks the page the player loads first.
		ActivityController<GuangYuHtml5Activity> ac = Robolectric.buildActivity(GuangYuHtml5Activity.class,
				new Intent().putExtra("url", H5 + "1.html")).setup();
		GuangYuHtml5Activity a = ac.get();
		WebView wb = (WebView) a.findViewById(R.id.webview);
		ShadowWebView w = shadowOf(wb);
		assertEquals(H5 + "1.html", w.getLastLoadedUrl());
		View menu = a.findViewById(R.id.menupanel);
		// The menu starts hidden; each setting click below reopens it, because choosing an item
		// hides it again.
		assertEquals(View.GONE, menu.getVisibility());
		// 菜单：刷新、横竖屏、分享、反馈
		a.findViewById(R.id.setting).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The reload count is read first so the refresh click must add exactly one.
		int reloads = w.getReloadInvocations();
		a.findViewById(R.id.refresh).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(reloads + 1, w.getReloadInvocations());
		a.findViewById(R.id.setting).performClick();
		a.findViewById(R.id.orientionswtich).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		a.findViewById(R.id.setting).performClick();
		a.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.setting).performClick();
		a.findViewById(R.id.feedback).performClick();
		assertEquals("意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// 页面里的链接在本页打开，返回先走网页历史
		w.getWebViewClient().shouldOverrideUrlLoading(wb, H5 + "2.html");
		assertEquals(H5 + "2.html", w.getLastLoadedUrl());
		// 从别的界面回来不重载，仍停在走到的网页
		ac.pause().resume();
		assertEquals(H5 + "2.html", w.getLastLoadedUrl());
		// With history available, back goes back in the WebView instead of closing the activity.
		w.setCanGoBack(true);
		a.onBackPressed();
		assertEquals(1, w.getGoBackInvocations());
		// androidjs
		Object js = w.getJavascriptInterface("androidjs");
		// havaapp gives 0 until the package is in the application's installed list, then 1.
		assertEquals(0, js(js, "havaapp", "com.example.game05"));
		((BoxApplication) RuntimeEnvironment.getApplication()).addALLList("com.example.game05", new AppInfo());
		assertEquals(1, js(js, "havaapp", "com.example.game05"));
		assertEquals("", js(js, "islogin"));
		// Java evaluates login before js here, so islogin returns the new user's uid.
		assertEquals(login("h5").getUid(), js(js, "islogin"));
		assertEquals(((BoxApplication) RuntimeEnvironment.getApplication()).getDeviceID(), js(js, "getime"));
		// opendetail type 1 opens game details with the id as gameid; type 2 opens
		// MustPlayActivity with it as id.
		js(js, "opendetail", 1, 5);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(GameInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(5, it.getIntExtra("gameid", 0));
		js(js, "opendetail", 2, 3);
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(MustPlayActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(3, it.getIntExtra("id", 0));
		// share starts a chooser whose wrapped intent's text is the title, a space, then the link;
		// the image URL is not part of the text.
		js(js, "share", "来玩", "http://img.gamebox.example/img/h5_1.png", H5 + "1.html");
		it = shadowOf(a).getNextStartedActivity();
		assertEquals("来玩 " + H5 + "1.html", ((Intent) it.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// A package with no launcher activity starts nothing.
		js(js, "openapp", "com.example.game99");
		assertNull(shadowOf(a).getNextStartedActivity());
		// Registers a launcher activity for game05 in the shadow package manager, so openapp has
		// something to start.
		ComponentName c = new ComponentName("com.example.game05", "com.example.game05.Main");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(c, f);
		js(js, "openapp", "com.example.game05");
		assertEquals(c, shadowOf(a).getNextStartedActivity().getComponent());
		// 礼包页盖在游戏上
		((BoxApplication) RuntimeEnvironment.getApplication()).addALLList("com.example.game11", new AppInfo());
		// opengiftpage stacks a gift detail fragment in android.R.id.content over the game.
		js(js, "opengiftpage", 2);
		View gift = top(a.getSupportFragmentManager(), android.R.id.content, GiftInfoFragment.class).getView();
		waitFor(() -> text(gift, R.id.name).equals("仙域情缘独家礼包"));
		// 上面再叠一个礼包页又关掉：下面这页领的还是它自己的礼包
		js(js, "opengiftpage", 8);
		View other = top(a.getSupportFragmentManager(), android.R.id.content, GiftInfoFragment.class).getView();
		waitFor(() -> other != gift && text(other, R.id.name).equals("三国卡牌传独家礼包"));
		other.findViewById(R.id.back).performClick();
		waitFor(() -> other.getParent() == null);
		// After the upper page closes, claiming on the lower page gives a G02 code, so it still
		// claims gift 2 and not gift 8.
		gift.findViewById(R.id.pickup).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		String code = text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.code);
		assertTrue(code, code.matches("G02\\w{3}"));
		ShadowDialog.getLatestDialog().dismiss();
		gift.findViewById(R.id.back).performClick();
		waitFor(() -> gift.getParent() == null);
		// 别的网站的网页用不了 androidjs
		w.getWebViewClient().shouldOverrideUrlLoading(wb, "http://other.example/1.html");
		assertEquals("", js(js, "islogin"));
		assertEquals("", js(js, "getime"));
		js(js, "openapp", "com.example.game05");
		assertNull(shadowOf(a).getNextStartedActivity());
		// Without history, back finishes the activity.
		w.setCanGoBack(false);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
