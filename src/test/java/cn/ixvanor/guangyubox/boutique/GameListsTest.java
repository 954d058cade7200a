/*
 * Robolectric tests for the game lists reached from the boutique tab: new games grouped by date,
 * must-play issues, ranking, categories, per-category hot and newest pages, and the iOS ranking
 * overlay. Each test builds a fresh MainActivity and follows the intent a click fires into the
 * next screen through ListBase helpers. Paging tests drive load-more and pull-to-refresh and use
 * waitClock, because results are shown after a delay. The helpers page, list and notice find the
 * ClassifyInfoActivity fragments by their pager tag. mustPlayRefreshPutsNewerFirst changes the
 * stub server's shared data and removes its change again in a finally block.
 */
package cn.ixvanor.guangyubox.boutique;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.ClassifyInfoActivity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.PagerActivity;
import cn.ixvanor.guangyubox.R;
import stubserver.StubServer;

/** 精品页打开的各个游戏列表（第 4 号问题的工作 2 到 7）与它们的分页规则。 */
public class GameListsTest extends ListBase {

	/** 从精品页的入口打开 PagerActivity 的一页。 */
	static PagerActivity pager(int shortcut) {
		// Wait until the shortcut view exists, because the boutique header is filled in after
		// loading.
		MainActivity m = main();
		waitFor(() -> m.findViewById(shortcut) != null);
		return next(PagerActivity.class, m.findViewById(shortcut));
	}

	/** 新游：今天、昨天、一周内、一周前四组，点行进详情。 */
	@Test
	public void newGames() {
		PagerActivity p = pager(R.id.image_newgame);
		ListView l = p.findViewById(R.id.pinnedListView);
		// The 31 positions include the date group header rows, and those have item view type 0.
		waitFor(() -> l.getCount() == 31);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			// Views are built through getView with a null convertView, so rows that are off screen
			// are read as well.
			if (l.getAdapter().getItemViewType(i) == 0) {
				titles.add(text(l.getAdapter().getView(i, null, l), R.id.textItem));
			}
		}
		assertEquals(List.of("今天", "昨天", "一周内", "一周前"), titles);
		assertEquals("剑影奇缘", row(l, 1).name.getText().toString());
		assertTrue(row(l, 1).content.getText().toString().startsWith("版本v1.1.1 | "));
		assertEquals("GameInfoActivity gameid=1", open(row(l, 1).root));
	}

	/** 必玩集合（发现页进入）：日期、说明、款数，点行打开那一期。 */
	@Test
	public void mustPlay() {
		PagerActivity p = mustPlayPage();
		ListView l = p.findViewById(R.id.play_list);
		View r = rowView(l, 1);
		// The expected date is formatted here from the same millisecond value in the default time
		// zone, so it does not depend on the machine's zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1403024000000L)), text(r, R.id.date));
		assertEquals("适合和孩子一起玩", text(r, R.id.content));
		assertEquals("4款", text(r, R.id.total));
		// Clicking item position 1, the same row rowView returns, opens that issue.
		assertEquals("MustPlayActivity id=5", openBy(() -> l.performItemClick(r, 1, 0)));
	}

	static PagerActivity mustPlayPage() {
		MainActivity m = main();
		waitFor(() -> m.findViewById(R.id.right_1) != null);
		PagerActivity p = next(PagerActivity.class, m.findViewById(R.id.right_1));
		ListView l = p.findViewById(R.id.play_list);
		// Five positions are three issues plus two non-data views, as ids shows "5 4 3".
		waitFor(() -> l.getCount() == 5);
		return p;
	}

	/** 必玩翻页以 create_time（毫秒）为游标：更多接上更早的两期，再没有就提示并关掉；下拉没有更新的就提示。 */
	@Test
	public void mustPlayPaging() {
		ListView l = mustPlayPage().findViewById(R.id.play_list);
		assertEquals("5 4 3", ids(l));
		// The first load-more adds two older issues (5 → 7 positions). The second finds nothing,
		// shows the no-more toast and hides the footer hint.
		more(l);
		waitClock(() -> l.getCount() == 7);
		assertEquals("5 4 3 2 1", ids(l));
		more(l);
		waitClock(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(l.findViewById(R.id.xlistview_footer_hint).isShown());
		// Pull-to-refresh with nothing newer shows a toast and leaves the list unchanged.
		pull(l);
		waitClock(() -> "没有数据需要刷新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5 4 3 2 1", ids(l));
	}

	/** 下拉刷新拿到更新的一期：排在最前；再加载更多按最旧的一期往下接，不重复。 */
	@SuppressWarnings("unchecked")
	@Test
	public void mustPlayRefreshPutsNewerFirst() {
		ListView l = mustPlayPage().findViewById(R.id.play_list);
		// Reflection reaches the stub server's static data map "d" and its "plays" list. This
		// state is shared with other tests, so the added entry is removed in finally.
		List<Map<String, Object>> plays = (List<Map<String, Object>>) ((Map<String, Object>) ReflectionHelpers
				.getStaticField(StubServer.class, "d")).get("plays");
		// Copy the fifth issue, then give it id 6 and a later create_time so that it counts as
		// newer.
		Map<String, Object> added = new HashMap<>(plays.get(4));
		added.put("id", 6L);
		added.put("create_time", 1403628800L);
		plays.add(added);
		try {
			pull(l);
			// Six positions: the new issue on top, then the three issues already shown.
			waitClock(() -> l.getCount() == 6);
			assertEquals("6 5 4 3", ids(l));
			more(l);
			// Load-more then continues from the oldest issue shown, giving 8 positions with no
			// duplicate ids.
			waitClock(() -> l.getCount() == 8);
			assertEquals("6 5 4 3 2 1", ids(l));
		} finally {
			plays.remove(added);
		}
	}

	/** 排行：名次 1、2、3…，前三名醒目，行上有安装按钮，点行进详情。 */
	@Test
	public void ranking() {
		ListView l = pager(R.id.image_ranking).findViewById(R.id.ranking_list);
		waitFor(() -> l.getCount() == 22);
		assertEquals("1 群雄逐鹿 安装", row(l, 1).ranking.getText() + " " + row(l, 1).name.getText() + " " + label(l, 1));
		// The first place uses 0xffff5757 and the fourth uses 0xffcccccc, which shows the top
		// places are colored differently.
		assertEquals(0xffff5757, row(l, 1).ranking.getCurrentTextColor());
		assertEquals("4 口袋宠物屋", row(l, 4).ranking.getText() + " " + row(l, 4).name.getText());
		assertEquals(0xffcccccc, row(l, 4).ranking.getCurrentTextColor());
		assertEquals("GameInfoActivity gameid=13", open(row(l, 1).root));
	}

	/** 分类：四个专题的款数、单机与网游格子（名字来自固定的字符串 id）、热门标签，各打开分类页。 */
	@Test
	public void categories() {
		PagerActivity p = pager(R.id.image_classify);
		waitFor(() -> !p.findViewById(R.id.boutique_net).isShown());
		// The four topic counts are read from four separate views and joined with spaces.
		assertEquals("15款 10款 7款 6款", text(p, R.id.leftsize_1) + " " + text(p, R.id.rightsize_1) + " "
				+ text(p, R.id.leftsize_2) + " " + text(p, R.id.rightsize_2));
		assertEquals("ClassifyInfoActivity name=热门 title=热门", open(p.findViewById(R.id.leftLayout1)));
		// Child 4 of the single-player grid. The test clicks the image's parent, the cell
		// container.
		View dj = ((ViewGroup) p.findViewById(R.id.dj_layout)).getChildAt(4);
		assertEquals("儿童教育 2款", text(dj, R.id.rightname) + " " + text(dj, R.id.rightsize));
		assertEquals("ClassifyInfoActivity classifyid=10 title=儿童教育", open((View) dj.findViewById(R.id.rightimage).getParent()));
		View wy = ((ViewGroup) p.findViewById(R.id.wy_layout)).getChildAt(0);
		assertEquals("ClassifyInfoActivity classifyid=11 title=角色网游", open((View) wy.findViewById(R.id.leftimage).getParent()));
		GridView g = p.findViewById(R.id.gridView1);
		// Nine hot tags. The first one opens the category screen by name.
		assertEquals(9, g.getCount());
		View tag = g.getChildAt(0);
		assertEquals("破解游戏", text(tag, R.id.tag));
		assertEquals("ClassifyInfoActivity name=破解游戏 title=破解游戏", openBy(() -> g.performItemClick(tag, 0, 0)));
	}

	/** 分类页的最热与最新两页：点单机格子进入，按分类取游戏；点行进详情，下载时角标加一。 */
	@Test
	public void categoryGames() {
		PagerActivity p = pager(R.id.image_classify);
		waitFor(() -> !p.findViewById(R.id.boutique_net).isShown());
		View cell = (View) ((ViewGroup) p.findViewById(R.id.dj_layout)).getChildAt(0).findViewById(R.id.leftimage).getParent();
		ClassifyInfoActivity c = next(ClassifyInfoActivity.class, cell);
		assertEquals("角色扮演", text(c, R.id.title));
		// Page 0 is hottest and page 1 is newest. Each has 2 games plus 2 non-data positions, so
		// 4.
		ListView hot = list(c, 0), fresh = list(c, 1);
		waitFor(() -> hot.getCount() == 4 && fresh.getCount() == 4);
		assertEquals("1 19", ids(hot));
		assertEquals("19 1", ids(fresh));
		assertEquals("剑影奇缘", row(hot, 1).name.getText().toString());
		assertEquals("GameInfoActivity gameid=1", open(row(hot, 1).root));
		// Install on a row increments the screen's download badge to "1".
		row(fresh, 1).install.performClick();
		assertEquals("1", text(c, R.id.num));
	}

	/** 没有游戏的标签：两页都显示「暂无相关游戏」。 */
	@Test
	public void emptyTag() {
		PagerActivity p = pager(R.id.image_classify);
		GridView g = p.findViewById(R.id.gridView1);
		waitFor(() -> g.getCount() == 9);
		// The ninth tag view is built through getView and passed to performItemClick, so it does
		// not need to be laid out.
		ClassifyInfoActivity c = nextBy(ClassifyInfoActivity.class, () -> g.performItemClick(g.getAdapter().getView(8, null, g), 8, 0));
		assertEquals("解谜", text(c, R.id.title));
		waitFor(() -> notice(c, 0).isShown() && notice(c, 1).isShown());
	}

	/** 标签页最热按最后一项的下载数翻页，最新按最后一项的 id 翻页；没有了就提示并关掉更多。 */
	@Test
	public void hotAndNewPaging() {
		PagerActivity p = pager(R.id.image_classify);
		waitFor(() -> !p.findViewById(R.id.boutique_net).isShown());
		ClassifyInfoActivity c = next(ClassifyInfoActivity.class, p.findViewById(R.id.leftLayout1));
		ListView hot = list(c, 0), fresh = list(c, 1);
		// Ten positions are 8 games plus 2.
		waitFor(() -> hot.getCount() == 10 && fresh.getCount() == 10);
		// 行状态的核对先等着：接上的一页不靠它的刷新也要让列表知道
		synchronized (BoxApplication.getAllApp()) {
			more(hot);
			more(fresh);
			// Each page grows by 7 games, to 15 games in 17 positions.
			waitClock(() -> hot.getCount() == 17 && fresh.getCount() == 17);
		}
		// Hottest pages by the last item's download count, and newest pages by descending id.
		assertEquals("26 18 10 2 28 20 12 4 30 22 14 6 24 16 8", ids(hot));
		assertEquals("30 28 26 24 22 20 18 16 14 12 10 8 6 4 2", ids(fresh));
		more(hot);
		waitClock(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// After the final load-more, hottest still holds 15 games, which shows nothing more was
		// appended.
		assertEquals(15, hot.getCount() - 2);
	}

	/** 加载更多断了网：底部回到「查看更多」，再点一次就接上下一页。 */
	@Test
	public void moreAfterFailure() {
		PagerActivity p = pager(R.id.image_classify);
		waitFor(() -> !p.findViewById(R.id.boutique_net).isShown());
		ClassifyInfoActivity c = next(ClassifyInfoActivity.class, p.findViewById(R.id.leftLayout1));
		ListView hot = list(c, 0), fresh = list(c, 1);
		waitFor(() -> hot.getCount() == 10 && fresh.getCount() == 10);
		// After breakClient the two load-more requests are expected to fail, and each footer goes
		// back to its view-more text.
		breakClient();
		more(hot);
		more(fresh);
		waitClock(() -> "查看更多".equals(text(hot, R.id.xlistview_footer_hint)) && "查看更多".equals(text(fresh, R.id.xlistview_footer_hint)));
		more(hot);
		more(fresh);
		// The next load-more on each page works again and appends the same 7 games.
		waitClock(() -> hot.getCount() == 17 && fresh.getCount() == 17);
	}

	static View page(FragmentActivity a, int i) {
		// "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its
		// fragments. i picks the page.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.root + ":" + i);
		return f.getView();
	}

	static ListView list(FragmentActivity a, int i) {
		return page(a, i).findViewById(R.id.inf_list);
	}

	static View notice(FragmentActivity a, int i) {
		return page(a, i).findViewById(R.id.notice);
	}

	/** iOS 榜单（发现页叠加）：标题、名次，点行进详情，下载时自己的角标加一，返回关掉。 */
	@Test
	public void iosRanking() {
		MainActivity m = main();
		waitFor(() -> m.findViewById(R.id.left_2) != null);
		// The iOS ranking opens as an overlay inside the frag container of MainActivity, not as a
		// new activity.
		m.findViewById(R.id.left_2).performClick();
		waitFor(() -> m.findViewById(R.id.ranking_list) != null);
		ViewGroup frag = m.findViewById(R.id.frag);
		ListView l = frag.findViewById(R.id.ranking_list);
		waitFor(() -> l.getCount() == 12);
		assertEquals("iOS榜单", text(frag, R.id.title));
		assertEquals("1 卡牌英雄志", row(l, 1).ranking.getText() + " " + row(l, 1).name.getText());
		assertEquals("GameInfoActivity gameid=12", open(row(l, 1).root));
		// The overlay's own badge starts empty and shows "1" once one download has started.
		assertEquals("", text(frag, R.id.num));
		row(l, 1).install.performClick();
		waitFor(() -> label(l, 1).equals("0%"));
		assertEquals("1", text(frag, R.id.num));
		frag.findViewById(R.id.back).performClick();
		// Back removes the overlay, which leaves frag with no children.
		waitFor(() -> frag.getChildCount() == 0);
	}
}
