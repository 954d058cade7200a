/*
 * Builds MainActivity with Robolectric and checks the first page's list once the stub server has
 * responded, and that tab clicks and page changes keep the selected tab in step.
 */
package cn.ixvanor.guangyubox;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 首页：精品列表由服务器数据填充；底部标签与页面互相跟随。 */
public class MainActivityTest extends AppTestBase {

	@Test
	public void boutiqueListFilledFromServer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.root);
		// Page 0's fragment view holds the list; header and footer rows are left out of the count
		// below.
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.inf_list);
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText appends on every poll, so only whether anything matched is checked.
		waitFor(() -> {
			list.findViewsWithText(found, "三国卡牌传", View.FIND_VIEWS_WITH_TEXT);
			return found.size() > 0;
		});
		// 服务器首页 10 个游戏，加上插在第 4 行的必玩推广
		assertEquals(11, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void tabsAndPagesFollowEachOther() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.root);
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.headlayout);
		String[] labels = { "精品", "发现", "搜索", "视频", "我的" };
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, tabs.getChildCount());
		// Each order visits all five tabs and changes page at every step, including from one loop
		// into the next.
		for (int i : new int[] { 2, 4, 1, 3, 0 }) {
			tabs.getChildAt(i).performClick();
			assertSelected(pager, tabs, labels, i);
		}
		for (int i : new int[] { 3, 1, 4, 0, 2 }) {
			pager.setCurrentItem(i);
			assertSelected(pager, tabs, labels, i);
		}
	}

	/** 当前页是 i，只有第 i 个标签被选中，标签文字与页面对应。 */
	private static void assertSelected(ViewPager pager, LinearLayout tabs, String[] labels, int i) {
		// The always-true condition just runs the main-thread work that the click or page change
		// posted.
		waitFor(() -> true);
		assertEquals(i, pager.getCurrentItem());
		for (int j = 0; j < labels.length; j++) {
			RelativeLayout tab = (RelativeLayout) tabs.getChildAt(j);
			// Child 1 of each tab is its label, child 0 the view carrying the selected state.
			assertEquals(labels[j], ((TextView) tab.getChildAt(1)).getText().toString());
			assertEquals(i == j, tab.getChildAt(0).isSelected());
		}
	}
}
