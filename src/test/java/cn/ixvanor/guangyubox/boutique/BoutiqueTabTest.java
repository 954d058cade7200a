/*
 * Robolectric tests for the boutique tab of MainActivity: an auto-advancing banner pager, shortcut
 * and promotion views that open other screens, and a game list with a must-play banner in data row
 * 4. open() reports each launched screen as its class name plus sorted extras. Row positions used
 * with row and rowView count the two list headers. The last test seeds a cache that lacks the
 * three newest games, starts offline, then checks the order that pull-to-refresh and load-more
 * produce.
 */
package cn.ixvanor.guangyubox.boutique;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.view.ViewPager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DataSourceCacheDao;
import cn.ixvanor.guangyubox.http.GHttpClient;

/** 精品页（第 4 号问题的工作 1）与它的分页规则。 */
public class BoutiqueTabTest extends ListBase {

	/** 轮播图自动翻、按类型打开页面，四个入口，推广位，游戏列表第 4 行是必玩，点行进详情。 */
	@Test
	public void boutiqueTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		ListView l = a.findViewById(R.id.inf_list);
		waitFor(() -> l.getCount() == 14); // 两个头部、10 个游戏、必玩、底部
		ViewPager pager = a.findViewById(R.id.imagepager);
		// Capture the current banner page, then wait for a higher index; this proves the pager
		// moves without user input.
		int at = pager.getCurrentItem();
		waitFor(() -> pager.getCurrentItem() > at);
		// 从打开的页面回来后照样自动翻
		c.pause().stop().restart().start().resume();
		int back = pager.getCurrentItem();
		waitFor(() -> pager.getCurrentItem() > back);
		// A set compares the three banner targets whatever the order of the pager's children.
		Set<String> pics = new HashSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pics.add(open(pager.getChildAt(i).findViewById(R.id.image)));
		}
		assertEquals(Set.of("GameInfoActivity gameid=3", "MustPlayActivity id=1",
				"GuangYuHtml5Activity url=http://m.gamebox.example/h5"), pics);
		assertEquals("PagerActivity tag=0", open(a.findViewById(R.id.image_newgame)));
		assertEquals("PagerActivity tag=2", open(a.findViewById(R.id.image_ranking)));
		assertEquals("PagerActivity tag=3", open(a.findViewById(R.id.image_classify)));
		assertEquals("ClassifyInfoActivity name=破解游戏 title=破解游戏", open(a.findViewById(R.id.image_crack)));
		ViewGroup lay = a.findViewById(R.id.lay);
		assertEquals("卡牌英雄志", ((TextView) lay.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		assertEquals("GameInfoActivity gameid=12", open(lay.getChildAt(0)));
		assertEquals("GuangYuHtml5Activity url=http://m.gamebox.example/h5/2.html", open(lay.getChildAt(1)));
		// Position 2 is the first game, just after the two headers.
		assertEquals("三国卡牌传", row(l, 2).name.getText().toString());
		assertEquals("GameInfoActivity gameid=30", open(row(l, 2).root));
		// Position 5 is two headers plus three games, so it is the must-play banner.
		View play = rowView(l, 5);
		assertEquals("4", ((TextView) play.findViewById(R.id.total)).getText().toString());
		assertEquals("MustPlayActivity id=5", open(play.findViewById(R.id.image)));
		// 滑到第 4 页再滑回来：精品页重建后，轮播图下仍是每张图一条
		ViewPager tabs = a.findViewById(R.id.root);
		// Jumping to page 3 without animation drops the boutique page's views, since inf_list
		// disappears. Jumping back rebuilds them, and the indicator must still hold 3 dots, not
		// one extra set per rebuild.
		tabs.setCurrentItem(3, false);
		waitFor(() -> a.findViewById(R.id.inf_list) == null);
		tabs.setCurrentItem(0, false);
		waitFor(() -> a.findViewById(R.id.inf_list) != null && ((ListView) a.findViewById(R.id.inf_list)).getCount() == 14);
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.infpoint)).getChildCount());
	}

	/** 离线又没有缓存：显示重试；联网后点重试，列表出现。 */
	@Test
	public void retryWhenOffline() {
		online(false);
		MainActivity a = main();
		ListView l = a.findViewById(R.id.inf_list);
		// The retry button and the network placeholder live in the list's parent page.
		View page = (View) l.getParent(), retry = page.findViewById(R.id.refresh);
		waitFor(() -> retry.isShown());
		online(true);
		retry.performClick();
		waitFor(() -> l.getCount() == 14 && !page.findViewById(R.id.boutique_net).isShown());
	}

	/**
	 * 上次缓存的首页缺最新的三个游戏：离线启动显示缓存；下拉按第一个 id 取更新的，插到顶上；
	 * 加载更多按最后一个 id 取更旧的，接在后面；必玩一直在第 4 行。
	 */
	@Test
	public void pagingKeepsMustPlayAtRow4() throws Exception {
		// Take a live response from the stub API and drop the first three entries of "list".
		// Stored under cache key 102, it gives 7 games, and offline that is 2 headers + 7 +
		// must-play + footer = 11 positions.
		JSONObject old = new JSONObject(new GHttpClient().httpPost("http://api.gamebox.example/app/IndexRecommand", "author_nj="));
		for (int i = 0; i < 3; i++) {
			old.getJSONArray("list").remove(0);
		}
		DataSourceCacheDao.addCache(DBHelper.getInstance(app), 102, old.toString());
		online(false);
		ListView l = main().findViewById(R.id.inf_list);
		waitFor(() -> l.getCount() == 11);
		online(true);
		// Pull-to-refresh asks for items newer than the first id. The three missing games come
		// back on top, so 11 becomes 14.
		pull(l);
		waitClock(() -> l.getCount() == 14);
		assertEquals("30 29 28 必玩 27 26 25 24 23 22 21", ids(l));
		// View type 1 at position 5 marks the must-play row, still in data row 4.
		assertEquals(1, l.getAdapter().getItemViewType(5));
		// Load-more asks for items older than the last id. Ten more games make 24 positions, ids
		// 30 down to 11.
		more(l);
		waitClock(() -> l.getCount() == 24);
		assertEquals("30 29 28 必玩 27 26 25 24 23 22 21 20 19 18 17 16 15 14 13 12 11", ids(l));
	}
}
