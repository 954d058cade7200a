/*
 * Pins down the rules behind the detail screens: paging cursors and header offsets of the found
 * list, the strategy list offset, favourites stored per type and kept across restarts, and retry
 * after going offline. Lifecycle cases are covered too, such as returning from a detail page,
 * recreating one, and favourites changing while the list is hidden. pull and tap feed raw
 * MotionEvents so the list or the window decides what was touched, and favList reaches a
 * favourites page's list through the pager adapter. Several tests step ActivityController through
 * pause, stop, restart and destroy in the order Android uses when one screen covers another,
 * because the behaviour depends on that order.
 */
package cn.ixvanor.guangyubox.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import cn.ixvanor.guangyubox.*;

/** 发现列表的翻页游标、行点击的表头偏移、按类型存的收藏与重启、重试。 */
public class DetailsRulesTest extends DetailsBase {

	/**
	 * Sends DOWN at y 50, MOVE and UP at y straight to the list's onTouchEvent, skipping
	 * hit-testing; pull(list, 400) drags 350 pixels down, enough to release into a refresh.
	 */
	static void pull(ListView list, int y) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void foundPageCursorsAndRowOffset() {
		MainActivity m = main(1);
		ListView list = (ListView) m.findViewById(R.id.found_list);
		waitFor(() -> list.getCount() == 9);
		// 下拉：以第一条 id 12 为游标要更新的，没有，提示收起，列表不变
		pull(list, 400);
		// Right after release the header shows the refreshing hint.
		assertEquals("正在刷新...", text(list, R.id.xlistview_header_hint));
		// Refreshing asks for items newer than the first id, 12; there are none, so the header
		// folds back to its idle hint and the count stays 9.
		settle(() -> "下拉刷新".equals(text(list, R.id.xlistview_header_hint)));
		assertEquals(9, list.getCount());
		// 加载更多：以最后一条 id 7 为游标，接上 6..1；再加载一次没有更多，底部收起
		View footer = list.getAdapter().getView(8, null, list);
		footer.performClick();
		// Load-more asks for items older than the last id, 7, and appends 6 down to 1: 12 items, 2
		// headers and the footer make 15 rows.
		settle(() -> list.getCount() == 15);
		// Position 8 now holds item 6 (2 headers plus 6 earlier items), and position 13 holds item
		// 1.
		assertEquals("新手必读：群雄逐鹿上手指南", text(list.getAdapter().getView(8, null, list), R.id.tvname));
		assertEquals("测评：小镇农场值得一玩吗", text(list.getAdapter().getView(13, null, list), R.id.tvname));
		// The footer view object is reused, so the same reference is clicked; nothing older than 1
		// exists, so the hint is hidden and the count stays 15.
		footer.performClick();
		settle(() -> footer.findViewById(R.id.xlistview_footer_hint).getVisibility() == View.GONE);
		assertEquals(15, list.getCount());
		// 两行表头：位置 0、1 不开，位置 2+k 开第 k 条
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(m).getNextStartedActivity());
		list.performItemClick(null, 13, 0);
		assertEquals(1, next(m, FoundInfoActivity.class).getIntExtra("gameid", 0));
	}

	@Test
	public void strategyRowOffset() {
		StrategyActivity s = open(StrategyActivity.class, new Intent().putExtra("title", "守卫王城").putExtra("gameid", 6));
		ListView list = (ListView) s.findViewById(R.id.strategy_list);
		waitFor(() -> list.getCount() == 8);
		// Position 0 opens nothing, while position 6 opens strategy 16.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(s).getNextStartedActivity());
		list.performItemClick(null, 6, 0);
		assertEquals(16, next(s, StrategyInfoActivity.class).getIntExtra("gameid", 0));
	}

	@Test
	public void favouritesByTypeSurviveRestart() {
		fav(GameInfoActivity.class, 6);
		fav(FoundInfoActivity.class, 5);
		// Two articles make the article list hold two entries, 5 then 11.
		fav(FoundInfoActivity.class, 11);
		fav(StrategyInfoActivity.class, 9);
		// 从未收藏的攻略 10 点相关攻略 9 重载：勾选状态恢复，不再多存一条
		StrategyInfoActivity s = open(StrategyInfoActivity.class, new Intent().putExtra("gameid", 10));
		waitFor(() -> "资源规划".equals(text(s, R.id.name)));
		((ViewGroup) s.findViewById(R.id.container)).getChildAt(0).performClick();
		waitFor(() -> "阵容搭配".equals(text(s, R.id.name)));
		// The box is ticked from the stored favourite, and after the restart below the strategy
		// count stays 1, so restoring the tick saved nothing.
		assertTrue(((CheckBox) s.findViewById(R.id.collection)).isChecked());
		// Restarting reloads the favourites from storage, so the counts below come from what was
		// persisted.
		restart(0);
		assertEquals(1, app().getFavgameList().size());
		assertEquals(2, app().getFavreviewList().size());
		assertEquals(1, app().getFavstrategyList().size());
		// 取消游戏收藏，重启后游戏没了，文章还在，详情页的勾按库里的来
		GameInfoActivity g = open(GameInfoActivity.class, new Intent().putExtra("gameid", 6));
		// The loading placeholder disappearing marks the page as loaded.
		waitFor(() -> g.findViewById(R.id.boutique_net).getVisibility() == View.GONE);
		CheckBox box = (CheckBox) g.findViewById(R.id.collection);
		assertTrue(box.isChecked());
		box.setChecked(false);
		MainActivity m = restart(4);
		// With no game favourites left the list is null rather than empty.
		assertNull(app().getFavgameList());
		FoundInfoActivity f = open(FoundInfoActivity.class, new Intent().putExtra("gameid", 11));
		waitFor(() -> f.findViewById(R.id.boutique_net).getVisibility() == View.GONE);
		// The article tick comes from storage, not from what was open earlier.
		assertTrue(((CheckBox) f.findViewById(R.id.collection)).isChecked());
		// 收藏页：游戏页空，文章列表有自带表头，位置 2 是第二篇
		m.findViewById(R.id.myfav).performClick();
		FavoriteActivity fa = open(FavoriteActivity.class, next(m, FavoriteActivity.class));
		// A zero count hides num1 instead of showing "0".
		assertEquals(View.GONE, fa.findViewById(R.id.num1).getVisibility());
		assertEquals("2", text(fa, R.id.num2));
		ViewPager pager = (ViewPager) fa.findViewById(R.id.root);
		View game = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		// The empty games page shows the placeholder view, the same one that hides on loaded
		// screens.
		assertEquals(View.VISIBLE, game.findViewById(R.id.boutique_net).getVisibility());
		ListView reviews = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.xlist);
		// The article list has its own header, so position 2 is the second stored article, 11.
		reviews.performItemClick(null, 2, 0);
		assertEquals(11, next(fa, FoundInfoActivity.class).getIntExtra("gameid", 0));
	}

	@Test
	public void foundRetryAfterOffline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept to put back after the offline start.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity m = main(1);
		ListView list = (ListView) m.findViewById(R.id.found_list);
		// The refresh button lives in the list's parent, next to the placeholder.
		View refresh = ((View) list.getParent()).findViewById(R.id.refresh);
		waitFor(() -> refresh.getVisibility() == View.VISIBLE);
		quiet();
		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, refresh must load the full 9 rows and hide the placeholder.
		refresh.performClick();
		waitFor(() -> list.getCount() == 9);
		assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.boutique_net).getVisibility());
	}

	/** 像手指那样点在 v 的中间：事件从窗口进来，由界面决定落到哪个视图。 */
	static void tap(View v) {
		// The centre is the view's window position plus half its size; a 480 by 80 view at (0,
		// 100) is tapped at (240, 140). Unlike performClick, sending the events to the root view
		// lets the window pick the target, so a covering view would take the tap.
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		settle(() -> true);
	}

	static ListView favList(FavoriteActivity fa, int tab) {
		// R.id.root is the favourites ViewPager; tab selects page 0, 1 or 2.
		ViewPager pager = (ViewPager) fa.findViewById(R.id.root);
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.xlist);
	}

	/** 我喜欢的三页都露出列表（不被加载图盖住），点屏幕上的行打开它的详情。 */
	@Test
	public void favouriteRowsShowAndTakeTaps() {
		fav(GameInfoActivity.class, 6);
		fav(FoundInfoActivity.class, 5);
		fav(StrategyInfoActivity.class, 9);
		MainActivity m = main(4);
		m.findViewById(R.id.myfav).performClick();
		FavoriteActivity fa = open(FavoriteActivity.class, next(m, FavoriteActivity.class));
		Class<?>[] screens = { GameInfoActivity.class, FoundInfoActivity.class, StrategyInfoActivity.class };
		int[] ids = { 6, 5, 9 };
		for (int i = 0; i < 3; i++) {
			child(fa, R.id.headlayout, i).performClick();
			ViewPager pager = (ViewPager) fa.findViewById(R.id.root);
			int page = i;
			// Nothing draws in the test, so computeScroll is called on each poll until scrollX
			// reaches page times width, for example 2 × 480 = 960.
			settle(() -> { // 翻页动画平时随绘制推进
				pager.computeScroll();
				return pager.getScrollX() == page * pager.getWidth();
			});
			ListView list = favList(fa, i);
			// If the placeholder still covered the list, the tap below would land on it instead of
			// a row.
			assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.boutique_net).getVisibility());
			// Child 0 is the header, so child 1 is the first favourite.
			tap(list.getChildAt(1));
			assertEquals(ids[i], next(fa, screens[i]).getIntExtra("gameid", 0));
		}
	}

	/** 在我喜欢里打开一篇测评、取消收藏、返回：列表少一行，复用的行照常重画。 */
	@Test
	public void unfavouriteThenBack() {
		fav(FoundInfoActivity.class, 5);
		fav(FoundInfoActivity.class, 11);
		MainActivity m = main(4);
		m.findViewById(R.id.myfav).performClick();
		// The controller is kept so the favourites screen's lifecycle can be stepped by hand.
		ActivityController<FavoriteActivity> fc = Robolectric.buildActivity(FavoriteActivity.class, next(m, FavoriteActivity.class)).setup();
		FavoriteActivity fa = fc.get();
		child(fa, R.id.headlayout, 1).performClick();
		settle(() -> true);
		ListView list = favList(fa, 1);
		list.getChildAt(1).findViewById(R.id.root).performClick();
		// Opening a screen on top: the lower one pauses, the new one is set up, then the lower one
		// stops.
		ActivityController<FoundInfoActivity> ic = Robolectric.buildActivity(FoundInfoActivity.class, next(fa, FoundInfoActivity.class));
		fc.pause();
		FoundInfoActivity f = ic.setup().get();
		fc.stop();
		waitFor(() -> f.findViewById(R.id.boutique_net).getVisibility() == View.GONE);
		((CheckBox) f.findViewById(R.id.collection)).setChecked(false);
		// 返回：下面的页面先恢复，详情页后销毁
		ic.pause();
		fc.restart().resume();
		ic.stop().destroy();
		// With one article left the list counts 3 rows, the same total favouriteAddedWhileAway
		// sees for a single game.
		settle(() -> list.getCount() == 3);
		settle(() -> list.getChildCount() == 3);
		// The reused row at child 1 must be redrawn with article 11's title, not keep article 5's.
		assertEquals("口袋宠物屋版本更新解读", text(list.getChildAt(1), R.id.name));
	}

	/** 我喜欢里还没有游戏时，在别处收藏一个再回来：游戏页列出它；来回翻页后关掉，不留下接收器。 */
	@Test
	public void favouriteAddedWhileAway() {
		MainActivity m = main(4);
		m.findViewById(R.id.myfav).performClick();
		ActivityController<FavoriteActivity> fc = Robolectric.buildActivity(FavoriteActivity.class, next(m, FavoriteActivity.class)).setup();
		FavoriteActivity fa = fc.get();
		// Stopped before the favourite is added, so the change happens while the screen is away.
		fc.pause().stop();
		fav(GameInfoActivity.class, 6);
		fc.restart().resume();
		ListView list = favList(fa, 0);
		settle(() -> list.getCount() == 3);
		assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.boutique_net).getVisibility());
		assertEquals("守卫王城", text(list.getChildAt(1), R.id.name));
		ViewPager pager = (ViewPager) fa.findViewById(R.id.root);
		Fragment games = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		// Jumping to page 2 without animation puts page 0 outside the kept pages, so its view is
		// destroyed; going back recreates it.
		pager.setCurrentItem(2, false);
		settle(() -> games.getView() == null);
		pager.setCurrentItem(0, false);
		settle(() -> games.getView() != null);
		fc.pause().stop().destroy();
		// After destroy the games fragment must hold no registered receivers, even after its view
		// was torn down and rebuilt.
		assertEquals(0, receivers(games));
	}

	/** 详情页与测评页转屏重建后，底部的相关推荐照样显示。 */
	@Test
	public void relatedAfterRecreate() {
		ActivityController<GameInfoActivity> gc = Robolectric.buildActivity(GameInfoActivity.class, new Intent(app(), GameInfoActivity.class).putExtra("gameid", 6)).setup();
		// Round 0 checks the first creation and round 1 the same screen after recreate, with
		// identical waits.
		for (int i = 0; i < 2; i++) {
			if (i == 1) gc.recreate();
			waitFor(() -> "守卫王城".equals(text(gc.get(), R.id.name)));
			settle(() -> ((ViewPager) gc.get().findViewById(R.id.viewpager)).getChildCount() == 1);
		}
		assertEquals("花园保卫队", text(((ViewPager) gc.get().findViewById(R.id.viewpager)).getChildAt(0), R.id.textView1));
		ActivityController<FoundInfoActivity> fc = Robolectric.buildActivity(FoundInfoActivity.class, new Intent(app(), FoundInfoActivity.class).putExtra("gameid", 5)).setup();
		for (int i = 0; i < 2; i++) {
			if (i == 1) fc.recreate();
			waitFor(() -> "守卫王城版本更新解读".equals(text(fc.get(), R.id.title)));
			settle(() -> ((ViewPager) fc.get().findViewById(R.id.viewpager)).getChildCount() == 1);
		}
		assertEquals("口袋宠物屋版本更新解读", text(((ViewPager) fc.get().findViewById(R.id.viewpager)).getChildAt(0), R.id.textView2));
	}

	/** 从详情页返回后的第一个请求就成功：关掉的页面不再掐断下面页面的连接。 */
	@Test
	public void firstRequestAfterReturning() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = mc.get();
		((LinearLayout) m.findViewById(R.id.headlayout)).getChildAt(1).performClick();
		ListView list = (ListView) m.findViewById(R.id.found_list);
		waitFor(() -> list.getCount() == 9);
		// Position 2 opens article 12, the first one after the headers.
		list.performItemClick(null, 2, 0);
		ActivityController<FoundInfoActivity> ic = Robolectric.buildActivity(FoundInfoActivity.class, next(m, FoundInfoActivity.class));
		mc.pause();
		FoundInfoActivity f = ic.setup().get();
		mc.stop();
		waitFor(() -> f.findViewById(R.id.boutique_net).getVisibility() == View.GONE);
		// quiet() is called while the detail page is still in front, before the return sequence
		// starts.
		quiet();
		// Same return order as unfavouriteThenBack: the detail page is destroyed only after
		// MainActivity resumes.
		ic.pause();
		mc.restart().resume();
		ic.stop().destroy();
		// The footer's load-more is the first request after returning and must grow the list from
		// 9 to 15.
		list.getAdapter().getView(8, null, list).performClick();
		settle(() -> list.getCount() == 15);
	}
}
