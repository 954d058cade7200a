/*
 * Tests the video tab of the main screen, its category lists, a game's more-videos page and the
 * video detail page against the stub server. Several tests break the client to check retry and
 * no-network views, then retry or reconnect. Two tests add videos to the server's shared list by
 * reflection to force paging, and restore it in finally so other tests see it unchanged. Detail
 * pages are checked through the URL last loaded into their WebView.
 */
package cn.ixvanor.guangyubox.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.MoreVideoActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.VideoInfoActivity;
import cn.ixvanor.guangyubox.bean.VideoBean.Vb;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.fragment.VideoInfoFragment;
import cn.ixvanor.guangyubox.fragment.VideoListFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import stubserver.StubServer;

/** 视频页（主界面第 4 页）、分类列表、游戏的更多视频与视频详情。 */
public class VideoTest extends MediaBase {
	/**
	 * Base of the video page URLs.
	 */
	static final String M = "http://m.gamebox.example/video/";

	/**
	 * Returns the URL last loaded into the videoPlay WebView inside v.
	 */
	static String loaded(View v) {
		return shadowOf((WebView) v.findViewById(R.id.videoPlay)).getLastLoadedUrl();
	}

	@Test
	public void videoTab() {
		MainActivity main = main();
		// 前三页的请求都完成后断网，再进入视频页：出现重试，点重试后内容到达
		tab(main, 1);
		// Pages 0 to 2 must have finished loading, with their no-network view hidden, before the
		// client is broken, so only the video page fails.
		for (int i = 0; i < 3; i++) {
			Fragment p = pageOf((ViewPager) main.findViewById(R.id.root), i);
			waitFor(() -> p.getView() != null && p.getView().findViewById(R.id.boutique_net).getVisibility() == View.GONE);
		}
		DBHelper.getInstance(main).getWritableDatabase().delete(DBHelper.ALL_PAGE_CACHE, null, null); // 没有离线缓存
		breakClient();
		View v = tab(main, 3).getView();
		View retry = v.findViewById(R.id.refresh);
		waitFor(retry::isShown);
		retry.performClick();
		GridView g1 = (GridView) v.findViewById(R.id.layout_1).findViewById(R.id.gridView);
		// Four cells in the first section's grid and a hidden no-network view show that the
		// retried request returned.
		waitFor(() -> g1.getChildCount() == 4 && !v.findViewById(R.id.boutique_net).isShown());
		assertEquals(4, ((GridView) v.findViewById(R.id.gridView)).getCount());
		String[] secs = { "新游宣传", "视频攻略", "游戏解说", "原创视频" };
		int[] ids = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4 };
		for (int i = 0; i < 4; i++) {
			assertEquals(secs[i], text(v.findViewById(ids[i]), R.id.title));
			assertEquals(4, ((GridView) v.findViewById(ids[i]).findViewById(R.id.gridView)).getCount());
		}
		assertEquals("新游宣传：群雄逐鹿", text(g1.getChildAt(0), R.id.name));
		// 格子复用别的位置用过的视图：照样换成这一格的标题和点击目标
		View reused = g1.getAdapter().getView(1, g1.getAdapter().getView(0, null, g1), g1);
		assertEquals(text(g1.getChildAt(1), R.id.name), text(reused, R.id.name));
		assertSame(g1.getChildAt(1).getTag(), reused.getTag());
		// 轮播：4 个点，选中的点与标题对应
		String[] lunbo = { "新游宣传：守卫王城", "视频攻略：剑影奇缘", "游戏解说：美食餐厅", "原创：水果连连看趣味集锦" };
		ViewGroup dots = (ViewGroup) v.findViewById(R.id.infpoint);
		assertEquals(4, dots.getChildCount());
		// sel stops at the first selected dot, and its index picks the expected banner title.
		int sel = 0;
		while (!dots.getChildAt(sel).isSelected()) sel++;
		assertEquals(lunbo[sel], text(v, R.id.idTitle));
		// 点轮播图、点格子：视频详情盖在主界面的 frag 上
		View banner = ((ViewGroup) v.findViewById(R.id.imagepager)).getChildAt(0).findViewById(R.id.image);
		banner.performClick();
		View info = top(main, VideoInfoFragment.class).getView();
		assertEquals("视频详情", text(info, R.id.title));
		assertEquals(((Vb) banner.getTag()).getUrl(), loaded(info));
		info.findViewById(R.id.back).performClick();
		// gone is an effectively final copy of info for the lambda, since info is reassigned
		// below.
		View gone = info;
		waitFor(() -> gone.getParent() == null);
		g1.getChildAt(0).performClick();
		info = top(main, VideoInfoFragment.class).getView();
		assertEquals(M + "23.html", loaded(info));
		info.findViewById(R.id.back).performClick();
		// 分类标题：一页长过一屏，8 条都在；到底按最后一条的 id 加载更多，再无更多时提示；点一行打开视频
		v.findViewById(R.id.layout_1).findViewById(R.id.head).performClick();
		View list = top(main, VideoListFragment.class).getView();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertEquals("新游宣传", text(list, R.id.title));
		// 10 is 8 videos plus header and footer.
		waitFor(() -> lv.getCount() == 10);
		// 断网时加载更多失败：底部提示复原，联网后可再加载
		breakClient();
		// With the client broken the load-more fails and the footer hint returns to 查看更多.
		loadMore(lv);
		settle(() -> "查看更多".equals(text(lv, R.id.xlistview_footer_hint)));
		// Reconnects, so the next load-more reaches the server, which has no more videos.
		AsyncHttpRunner.resumeConnection();
		loadMore(lv);
		settle(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		View row = row(lv, 8);
		assertEquals("新游宣传：守卫王城", text(row, R.id.name));
		row.findViewById(R.id.root).performClick();
		// A list row opens the details in the gift_frag container, not in frag.
		assertEquals(M + "1.html", loaded(top(main.getSupportFragmentManager(), R.id.gift_frag, VideoInfoFragment.class).getView()));
	}

	@Test
	public void gameVideos() {
		// 断网：更多视频页显示网络不给力
		breakClient();
		// Built while the client is broken, the page shows retry and the net_slow image.
		View net = Robolectric.buildActivity(MoreVideoActivity.class, new Intent().putExtra("gameid", 6)).setup().get()
				.findViewById(R.id.boutique_net);
		waitFor(() -> net.findViewById(R.id.refresh).isShown());
		assertEquals(R.drawable.net_slow, shadowOf(((ImageView) net.findViewById(R.id.netimage)).getDrawable()).getCreatedFromResId());
		GameInfoActivity game = Robolectric.buildActivity(GameInfoActivity.class,
				new Intent().putExtra("gameid", 6)).setup().get();
		ViewGroup videos = (ViewGroup) game.findViewById(R.id.videoly);
		// videoly holds 5 children; the fifth wraps the entry that starts MoreVideoActivity.
		waitFor(() -> videos.getChildCount() == 5);
		((ViewGroup) videos.getChildAt(4)).getChildAt(0).performClick();
		Intent it = shadowOf(game).getNextStartedActivity();
		MoreVideoActivity more = Robolectric.buildActivity(MoreVideoActivity.class, it).setup().get();
		assertEquals("守卫王城视频", text(more.findViewById(android.R.id.content), R.id.title));
		ListView lv = (ListView) more.findViewById(R.id.listview);
		// 6 is 4 videos plus header and footer.
		waitFor(() -> lv.getCount() == 6);
		View row = row(lv, 1);
		assertEquals("游戏解说：守卫王城", text(row, R.id.name));
		row.findViewById(R.id.root).performClick();
		it = shadowOf(more).getNextStartedActivity();
		assertEquals(VideoInfoActivity.class.getName(), it.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(VideoInfoActivity.class, it).setup().get();
		assertEquals("视频详情", text(page.findViewById(android.R.id.content), R.id.title));
		assertEquals(M + "19.html", loaded(page.findViewById(android.R.id.content)));
	}

	/** 游戏的视频多于一页：到底加载更多接上其余的，再到底提示没有更多。 */
	@SuppressWarnings("unchecked")
	@Test
	public void moreVideosLoadMore() {
		// Appends 23 type-2 videos for game 2 to the videos list read from StubServer by
		// reflection; the finally block removes them again.
		List<Map<String, Object>> videos = (List<Map<String, Object>>) ((Map<String, Object>) ReflectionHelpers
				.getStaticField(StubServer.class, "d")).get("videos");
		List<Map<String, Object>> added = new ArrayList<>();
		for (long i = 1; i <= 23; i++)
			added.add(new HashMap<>(Map.of("id", 1000 + i, "type", 2L, "game", 2L, "title", "长攻略 " + i, "time", 1400000000L + i, "rec", 2L)));
		videos.addAll(added);
		try {
			GameInfoActivity game = Robolectric.buildActivity(GameInfoActivity.class,
					new Intent().putExtra("gameid", 2)).setup().get();
			ViewGroup row = (ViewGroup) game.findViewById(R.id.videoly);
			waitFor(() -> row.getChildCount() == 5);
			((ViewGroup) row.getChildAt(4)).getChildAt(0).performClick();
			MoreVideoActivity more = Robolectric.buildActivity(MoreVideoActivity.class,
					shadowOf(game).getNextStartedActivity()).setup().get();
			ListView lv = (ListView) more.findViewById(R.id.listview);
			// The first page gives 22 (20 rows plus header and footer), one load-more brings 25,
			// and the next yields no more.
			waitFor(() -> lv.getCount() == 22);
			loadMore(lv);
			settle(() -> lv.getCount() == 25);
			// Row 23, the last row, is 长攻略 1, the added entry with the smallest time value.
			assertEquals("长攻略 1", text(row(lv, 23), R.id.name));
			loadMore(lv);
			settle(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(25, lv.getCount());
		} finally {
			videos.removeAll(added);
		}
	}

	/** 离开应用再回来：轮播图照常自动翻页。 */
	@Test
	public void bannerAdvancesAfterReturning() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager banner = (ViewPager) tab(c.get(), 3).getView().findViewById(R.id.imagepager);
		waitFor(() -> banner.getChildCount() > 0);
		// Pausing, stopping and idling the looper lets the work queued by stopping run before the
		// restart.
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		c.restart().resume();
		// The current page must change after resuming, so the automatic paging has started again.
		int at = banner.getCurrentItem();
		waitFor(() -> banner.getCurrentItem() != at);
	}

	/** 分类列表长过一页：加载更多接上其余的。 */
	@SuppressWarnings("unchecked")
	@Test
	public void videoListLoadMore() {
		// Adds 13 type-1 videos for game 2 so the 新游宣传 list runs past one page; they are removed
		// in finally.
		List<Map<String, Object>> videos = (List<Map<String, Object>>) ((Map<String, Object>) ReflectionHelpers
				.getStaticField(StubServer.class, "d")).get("videos");
		List<Map<String, Object>> added = new ArrayList<>();
		for (long i = 1; i <= 13; i++)
			added.add(new HashMap<>(Map.of("id", 2000 + i, "type", 1L, "game", 2L, "title", "新游宣传 " + i, "time", 1400000000L + i, "rec", 0L)));
		videos.addAll(added);
		try {
			MainActivity main = main();
			tab(main, 3).getView().findViewById(R.id.layout_1).findViewById(R.id.head).performClick();
			ListView lv = (ListView) top(main, VideoListFragment.class).getView().findViewById(R.id.listview);
			// 22 is 20 rows plus header and footer; after one load-more 23 means 21 rows in all,
			// the 8 original plus the 13 added.
			waitFor(() -> lv.getCount() == 22);
			loadMore(lv);
			settle(() -> lv.getCount() == 23);
			// Row 21, the last one, is the original 新游宣传：守卫王城.
			assertEquals("新游宣传：守卫王城", text(row(lv, 21), R.id.name));
		} finally {
			videos.removeAll(added);
		}
	}
}
