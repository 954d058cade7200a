/*
 * Exercises six journeys through the detail screens, each starting from an intent the app itself
 * would send: the found tab, a game page, an article page, strategy lists and pages, the must-play
 * list and the favourites screen. Each test drives views directly with performClick or
 * performItemClick. It then reads the next started intent through next(...) to check which screen
 * and which id the app would open. Ticking a collection box writes into the application object, so
 * later asserts read app() lists. The favourites test relies on fav(...) having stored one entry
 * of each type before MainActivity opens.
 */
package cn.ixvanor.guangyubox.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import cn.ixvanor.guangyubox.*;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.fragment.GiftFragment;
import cn.ixvanor.guangyubox.fragment.Html5Fragment;
import cn.ixvanor.guangyubox.fragment.IosFragment;

/** 第 5 号问题的六项工作，各从应用自己的入口或调用方发出的意图开始。 */
public class DetailsJobsTest extends DetailsBase {

	@Test
	public void foundTab() {
		// The found list is expected to reach 9 rows before any assert runs: two header rows, six
		// articles and the footer, as DetailsRulesTest traces.
		MainActivity m = main(1);
		ListView list = (ListView) m.findViewById(R.id.found_list);
		waitFor(() -> list.getCount() == 9);
		assertEquals("必玩集合", text(m, R.id.r1_txt1));
		assertEquals("iOS榜单", text(m, R.id.r2_txt1));
		assertEquals("苹果用户的热门游戏", text(m, R.id.r2_txt2));
		assertEquals(View.GONE, m.findViewById(R.id.boutique_net).getVisibility());
		// Position 2 is the first row after the two headers, and it opens the newest article, id
		// 12.
		list.performItemClick(null, 2, 0);
		assertEquals(12, next(m, FoundInfoActivity.class).getIntExtra("gameid", 0));
		m.findViewById(R.id.right_1).performClick();
		assertEquals(1, next(m, PagerActivity.class).getIntExtra("tag", 0));
		// Links and fragment classes pair up by index: left_1 shows GiftFragment, right_2 shows
		// Html5Fragment and left_2 shows IosFragment in R.id.frag.
		int[] links = { R.id.left_1, R.id.right_2, R.id.left_2 };
		Class<?>[] frags = { GiftFragment.class, Html5Fragment.class, IosFragment.class };
		for (int i = 0; i < 3; i++) {
			m.findViewById(links[i]).performClick();
			// Fragment transactions are not committed synchronously with the click, so pending
			// work is drained before the fragment manager is queried.
			settle(() -> true);
			Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.frag);
			assertEquals(frags[i], f.getClass());
			// A non-null view shows the fragment went through onCreateView, not only that it was
			// added.
			assertNotNull(f.getView());
		}
	}

	@Test
	public void gameDetail() {
		// Game 6 is the fixture most detail tests share; its name, rating, screenshots and related
		// lists all come from this one load.
		GameInfoActivity g = open(GameInfoActivity.class, new Intent().putExtra("gameid", 6));
		waitFor(() -> "守卫王城".equals(text(g, R.id.name)));
		// RatingBar returns a float, so 4 stars is compared with a 0.01 tolerance; the favourites
		// test notes that the score is halved the same way there.
		assertEquals(4f, ((RatingBar) g.findViewById(R.id.score)).getRating(), 0.01);
		assertTrue(text(g, R.id.content).endsWith("人安装"));
		assertEquals("安装", text(g, R.id.install));
		// 截图条与全屏大图
		child(g, R.id.hScroll, 1).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.backrel).getVisibility());
		assertEquals(1, ((ViewPager) g.findViewById(R.id.backiamge)).getCurrentItem());
		assertTrue(child(g, R.id.pointlay, 1).isSelected());
		// Back while the overlay is up is expected to hide the overlay, which the GONE check
		// confirms.
		g.onBackPressed();
		assertEquals(View.GONE, g.findViewById(R.id.backrel).getVisibility());
		View expand = g.findViewById(R.id.lay_expand);
		// The expand area toggles, so two clicks must bring the label back to its first text.
		expand.performClick();
		assertEquals("点击收起", ((android.widget.TextView) child(g, R.id.lay_expand, 0)).getText().toString());
		expand.performClick();
		assertEquals("点击展开", ((android.widget.TextView) child(g, R.id.lay_expand, 0)).getText().toString());
		assertEquals(1, ((ViewPager) g.findViewById(R.id.viewpager)).getAdapter().getCount());
		// 测评、攻略（5 条加更多攻略）、视频（4 条加更多视频）
		child(g, R.id.comments, 0).performClick();
		// The first evaluation card opens article 5, the same article reviewArticle loads
		// directly.
		assertEquals(5, next(g, FoundInfoActivity.class).getIntExtra("gameid", 0));
		ViewGroup gl = (ViewGroup) g.findViewById(R.id.strategy);
		// Six children: five strategy rows at 0 to 4 and the more-strategies row at 5, whose first
		// child is the clickable link.
		assertEquals(6, gl.getChildCount());
		gl.getChildAt(0).performClick();
		// Strategy row 0 opens strategy 9, the one the strategies test reaches from the list.
		assertEquals(9, next(g, StrategyInfoActivity.class).getIntExtra("gameid", 0));
		((ViewGroup) gl.getChildAt(5)).getChildAt(0).performClick();
		Intent more = next(g, StrategyActivity.class);
		// The more-strategies screen gets the game name as its title extra, which StrategyActivity
		// turns into its header.
		assertEquals("守卫王城", more.getStringExtra("title"));
		ViewGroup videos = (ViewGroup) g.findViewById(R.id.videoly);
		// Five children: four video rows plus the more-videos row at index 4.
		assertEquals(5, videos.getChildCount());
		videos.getChildAt(0).performClick();
		assertNotNull(next(g, VideoInfoActivity.class).getStringExtra("url"));
		((ViewGroup) videos.getChildAt(4)).getChildAt(0).performClick();
		assertEquals(6, next(g, MoreVideoActivity.class).getIntExtra("gameid", 0));
		((CheckBox) g.findViewById(R.id.collection)).setChecked(true);
		// Index 0 only holds if the game favourites list started empty for this test.
		assertEquals(6, app().getFavgameList().get(0).getRs().getId());
		g.findViewById(R.id.share).performClick();
		// Share goes through a chooser intent, not straight to one app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(g).getNextStartedActivity().getAction());
		g.findViewById(R.id.num).performClick();
		// The download counter opens ManageActivity on tab 2.
		assertEquals(2, next(g, ManageActivity.class).getIntExtra("tag", 0));
		g.findViewById(R.id.install).performClick();
		// One install click raises the counter shown in R.id.num from nothing to "1".
		assertEquals("1", text(g, R.id.num));
	}

	@Test
	public void reviewArticle() {
		FoundInfoActivity f = open(FoundInfoActivity.class, new Intent().putExtra("gameid", 5));
		// Loading is done once the title matches; the name field then carries the same text.
		waitFor(() -> "守卫王城版本更新解读".equals(text(f, R.id.title)));
		assertEquals("守卫王城版本更新解读", text(f, R.id.name));
		WebView web = (WebView) f.findViewById(R.id.webView1);
		// The article body is handed to the WebView through loadDataWithBaseURL, whose last call
		// the shadow records.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("深入了解守卫王城"));
		assertEquals("安装", text(f, R.id.install));
		View related = ((ViewPager) f.findViewById(R.id.viewpager)).getChildAt(0);
		assertEquals("口袋宠物屋版本更新解读", text(related, R.id.textView2));
		((CheckBox) f.findViewById(R.id.collection)).setChecked(true);
		// Article favourites are kept in their own list and identified through
		// getDetail().getId().
		assertEquals(5, app().getFavreviewList().get(0).getDetail().getId());
		f.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(f).getNextStartedActivity().getAction());
		// The related image opens article 11 and finishes this activity, so Back does not return
		// to article 5.
		related.findViewById(R.id.image2).performClick();
		assertEquals(11, next(f, FoundInfoActivity.class).getIntExtra("gameid", 0));
		assertTrue(f.isFinishing());
	}

	@Test
	public void strategies() {
		// The title extra feeds the header, which appends " 攻略" to it.
		StrategyActivity s = open(StrategyActivity.class, new Intent().putExtra("title", "守卫王城").putExtra("gameid", 6));
		assertEquals("守卫王城 攻略", text(s, R.id.title));
		ListView list = (ListView) s.findViewById(R.id.strategy_list);
		waitFor(() -> list.getCount() == 8);
		// getView builds row 1 without the list being laid out, so the text can be read straight
		// away.
		assertEquals("阵容搭配", text(list.getAdapter().getView(1, null, list), R.id.name));
		list.performItemClick(null, 1, 0);
		// The intent captured from the list is replayed into a real StrategyInfoActivity, as the
		// app would start it.
		StrategyInfoActivity si = open(StrategyInfoActivity.class, next(s, StrategyInfoActivity.class));
		waitFor(() -> "阵容搭配".equals(text(si, R.id.name)));
		// Only the prefix is fixed, so the exact day of the publish date can vary.
		assertTrue(text(si, R.id.time).startsWith("小盒  发布于  2014-05-1"));
		assertEquals("攻略详情", text(si, R.id.title));
		ViewGroup rel = (ViewGroup) si.findViewById(R.id.container);
		// Five related strategies sit in the container.
		assertEquals(5, rel.getChildCount());
		((CheckBox) si.findViewById(R.id.collection)).setChecked(true);
		assertEquals(9, app().getFavstrategyList().get(0).getList().getId());
		si.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(si).getNextStartedActivity().getAction());
		// A related strategy reloads inside the same activity: the name changes to strategy 10,
		// the container still has five entries, and the box is clear because 10 is not a
		// favourite.
		rel.getChildAt(0).performClick();
		waitFor(() -> "资源规划".equals(text(si, R.id.name)));
		assertEquals(5, rel.getChildCount());
		assertFalse(((CheckBox) si.findViewById(R.id.collection)).isChecked());
		// 回到已收藏的一篇：恢复勾选不再写一次收藏
		rel.getChildAt(0).performClick();
		waitFor(() -> "阵容搭配".equals(text(si, R.id.name)));
		// Returning to strategy 9 ticks the box again, and the size check proves that restoring
		// the tick did not save a second copy.
		assertTrue(((CheckBox) si.findViewById(R.id.collection)).isChecked());
		assertEquals(1, app().getFavstrategyList().size());
	}

	@Test
	public void mustPlay() {
		// An installed entry with an empty AppInfo and no launcher activity registered for it.
		app().addALLList("com.example.game03", new AppInfo()); // 装着，却没有启动入口
		MustPlayActivity mp = open(MustPlayActivity.class, new Intent().putExtra("id", 1));
		waitFor(() -> "周末必玩".equals(text(mp, R.id.title)));
		ListView list = (ListView) mp.findViewById(R.id.searchinfo_list);
		// Eight rows: row 1 holds the collection header (date, description, count) and games start
		// at row 2.
		assertEquals(8, list.getCount());
		View head = list.getAdapter().getView(1, null, list);
		assertTrue(text(head, R.id.date).startsWith("2014-05-"));
		assertEquals("轻松打发周末的好游戏", text(head, R.id.content));
		assertEquals("5款", text(head, R.id.num));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("剑影奇缘", text(row, R.id.name));
		// Install buttons carry the position minus 2 as their id, so row 2 uses id 0 and row 3
		// uses id 1.
		Button install = (Button) row.findViewById(0); // 安装按钮的 id 被换成了行号
		assertEquals("安装", install.getText().toString());
		row.findViewById(R.id.root).performClick();
		assertEquals(1, next(mp, GameInfoActivity.class).getIntExtra("gameid", 0));
		install.performClick();
		// Installing from the list bumps the same download counter as the game page.
		assertEquals("1", ((Button) mp.findViewById(R.id.num)).getText().toString());
		// 第二款已装：显示「打开」，点了不打开任何页面
		waitFor(() -> "打开".equals(((Button) list.getAdapter().getView(3, null, list).findViewById(1)).getText().toString()));
		list.getAdapter().getView(3, null, list).findViewById(1).performClick();
		assertNull(shadowOf(mp).getNextStartedActivity());
	}

	@Test
	public void favourites() {
		fav(GameInfoActivity.class, 6);
		fav(FoundInfoActivity.class, 5);
		fav(StrategyInfoActivity.class, 9);
		// Round 0 opens MainActivity fresh and round 1 after restart, so every favourite must come
		// back from storage with identical rows and targets.
		for (int round = 0; round < 2; round++) {
			MainActivity m = round == 0 ? main(4) : restart(4);
			m.findViewById(R.id.myfav).performClick();
			FavoriteActivity fav = open(FavoriteActivity.class, next(m, FavoriteActivity.class));
			ViewPager pager = (ViewPager) fav.findViewById(R.id.root);
			// One favourite per type gives the counts 1, 1 and 1.
			assertEquals("1 1 1", text(fav, R.id.num1) + " " + text(fav, R.id.num2) + " " + text(fav, R.id.num3));
			String[] names = { "守卫王城", "守卫王城版本更新解读", "阵容搭配" };
			Class<?>[] screens = { GameInfoActivity.class, FoundInfoActivity.class, StrategyInfoActivity.class };
			int[] ids = { 6, 5, 9 };
			for (int i = 0; i < 3; i++) {
				// Header child i selects pager page i.
				child(fav, R.id.headlayout, i).performClick();
				settle(() -> true);
				// Each page's list has a header row, so position 1 is its first favourite.
				ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.xlist);
				View row = list.getAdapter().getView(1, null, list);
				assertEquals(names[i], text(row, R.id.name));
				if (i == 0) // 星级与详情页一样折半：8 分是四颗星
					assertEquals(4f, ((RatingBar) row.findViewById(R.id.score)).getRating(), 0.01);
				row.findViewById(R.id.root).performClick();
				// Every row opens its own detail screen with the stored id: game 6, article 5 and
				// strategy 9.
				assertEquals(ids[i], next(fav, screens[i]).getIntExtra("gameid", 0));
			}
		}
	}
}
