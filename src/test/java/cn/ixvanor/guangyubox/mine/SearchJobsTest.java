/*
 * Tests for the search tab of the main screen and for SearchActivity, run against the stub server.
 * The tab test starts with the client broken and waits for the tab's handler to hold message 987
 * before the retry button is used. It then checks that keyword and header clicks start the
 * expected activities. The search test covers result lists, an install broadcast that turns an
 * item's button into "打开", the empty-result image, and the search history. The history is what
 * SearchActivity shows for an empty name.
 */
package cn.ixvanor.guangyubox.mine;

import static cn.ixvanor.guangyubox.mine.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.MustPlayActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.SearchActivity;
import cn.ixvanor.guangyubox.bean.SearchBean.GameBean;

/** 搜索页与搜索。 */
public class SearchJobsTest extends AppTestBase {

	@Test
	public void searchTab() throws Exception {
		// The main activity is built directly instead of with mine(), because the search tab is
		// opened below.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 断网：请求失败后出现重试；等本页收到失败消息再处理主线程，以免别页的失败处理先把连接恢复
		breakClient();
		a.findViewById(R.id.tab_search).performClick();
		// The tab's private handler is read by reflection, so the test can see when the failure
		// message has been queued.
		Handler h = ReflectionHelpers.getField(fragment(a, 2), "handler");
		// Polls for at most 2000 × 10 ms, which is 20 seconds, for message 987.
		for (int k = 0; k < 2000 && !h.hasMessages(987); k++) Thread.sleep(10);
		View p = page(a, 2);
		View retry = p.findViewById(R.id.refresh);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		retry.performClick();
		ListView list = p.findViewById(R.id.search_list);
		// The retry reloads the list asynchronously, so the test waits until the adapter is set
		// and the "赛车" entry is drawn.
		waitFor(() -> list.getAdapter() != null && text(list, "赛车") != null);
		assertEquals(8 + 3, list.getCount());
		assertEquals(View.GONE, p.findViewById(R.id.boutique_net).getVisibility());
		click(list, "赛车");
		// Clicking a keyword must open SearchActivity with that keyword in the "name" extra.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("赛车", i.getStringExtra("name"));
		p.findViewById(R.id.inlayout).performClick();
		// The search input area opens a search with an empty name.
		assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra("name"));
		p.findViewById(R.id.head).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(MustPlayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("id", 0));
	}

	@Test
	public void search() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("name", "赛车");
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
		ListView list = a.findViewById(R.id.search_list);
		waitFor(() -> text(list, "街头篮球王") != null);
		assertEquals(2 + 2, list.getCount());
		assertNotNull(text(list, "安装"));
		// 装好的游戏点「打开」启动它
		GameBean g = (GameBean) text(list, "安装").getTag();
		ComponentName main = new ComponentName(g.getPackageName(), g.getPackageName() + ".Main");
		// Registering a launcher activity for the package lets the app resolve and start it once
		// the item shows "打开".
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, f);
		// This broadcast uses the app's download action with type 11 for this game's URL and
		// package, and the list is expected to relabel the item "打开".
		a.sendBroadcast(new Intent("cn.ixvanor.guangyubox.download.action").putExtra("type", 11)
				.putExtra("url", g.getGame_url()).putExtra("packagename", g.getPackageName()));
		waitFor(() -> text(list, "打开") != null);
		click(list, "打开");
		assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
		click(list, "极速狂飙");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(GameInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(5, i.getIntExtra("gameid", 0));
		// 搜不到：显示没有找到的图
		EditText edit = a.findViewById(R.id.search_edit);
		// Focus is set on the input as a user tap would.
		shadowOf(a).setCurrentFocus(edit); // 用户点进输入框
		edit.setText("没有这个游戏");
		a.findViewById(R.id.search_btn).performClick();
		ImageView none = a.findViewById(R.id.netimage);
		waitFor(() -> shadowOf(none.getDrawable()).getCreatedFromResId() == R.drawable.search_none);
		edit.setText("三国");
		// An IME search action on the field must start a search just like the button does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> text(list, "群雄逐鹿") != null);
		a.finish();
		// 没有名字：搜索记录，新的在前
		a = Robolectric.buildActivity(SearchActivity.class, in.putExtra("name", "")).setup().get();
		ListView history = a.findViewById(R.id.search_list);
		// "三国" was searched last, so it sits at child 1, which is the newest entry.
		assertEquals("三国", ((TextView) history.getChildAt(1).findViewById(R.id.keysword)).getText());
		assertEquals(2 + 3, history.getCount());
		history.getChildAt(1).findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting one entry lowers the count by one once the main looper runs the update.
		assertEquals(1 + 3, history.getCount());
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.search_edit));
		// 断网时点记录，出现重试；重试搜的还是点的那个词
		breakClient();
		// With the client broken, clicking a history entry must show the retry button. The retry
		// must then search that same word, which brings back "极速狂飙".
		history.performItemClick(history.getChildAt(1), 1, 0);
		View retry = a.findViewById(R.id.refresh);
		waitFor(retry::isShown);
		retry.performClick();
		waitFor(() -> text(history, "极速狂飙") != null);
		assertEquals(2 + 2, history.getCount());
		a.finish();
		// The intent still carries the empty name, so this shows the history again, now with "赛车"
		// newest.
		a = Robolectric.buildActivity(SearchActivity.class, in).setup().get();
		ListView all = a.findViewById(R.id.search_list);
		assertEquals("赛车", ((TextView) all.getChildAt(1).findViewById(R.id.keysword)).getText());
		a.findViewById(R.id.delete_keys).performClick();
		// Clearing all keywords leaves the count at 2.
		assertEquals(2, all.getCount());
	}
}
