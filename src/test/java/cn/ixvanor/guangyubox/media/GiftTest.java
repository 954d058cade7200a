/*
 * Exercises the gift screens end to end against the stub server: the gift centre reached from the
 * discovery page, the detail page with share, install state and claiming, and the user's own gift
 * list. Tests build MainActivity, reach pages through the MediaBase helpers tab, top, list and
 * row, and poll with waitFor or settle until server data shows up. Users come from login, which
 * registers a new account each call, and claim is used directly against the server to use up a
 * gift. Two tests close pages before or after loading and check that back presses and late data do
 * not reach them.
 */
package cn.ixvanor.guangyubox.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.fragment.GiftFragment;
import cn.ixvanor.guangyubox.fragment.GiftInfoFragment;
import cn.ixvanor.guangyubox.fragment.MyGiftFragment;
import stubserver.StubServer;

/** 礼包福利（发现页入口）、礼包详情与领取、我的礼包。 */
public class GiftTest extends MediaBase {

	/** 发现页头部的“礼包福利”。 */
	static GiftFragment giftCentre(MainActivity main) {
		// left_1 is the gift-centre entry in the discovery page's header; the gift fragment then
		// appears in the main R.id.frag container.
		tab(main, 1).getView().findViewById(R.id.left_1).performClick();
		return top(main, GiftFragment.class);
	}

	/**
	 * Clicks the claim button and waits until the latest toast has the given text. With null it
	 * does not wait for a toast, for cases that open a dialog instead.
	 */
	static void pickup(View info, String toast) {
		info.findViewById(R.id.pickup).performClick();
		waitFor(() -> toast == null || toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void giftCentre() {
		MainActivity main = main();
		GiftFragment gift = giftCentre(main);
		assertEquals("礼包福利", text(gift.getView(), R.id.title));
		ListView l0 = list(gift, 0);
		// 服务器一页长过一屏：8 个礼包都在，到底再加载时没有更多
		waitFor(() -> l0.getCount() == 10);
		View row = row(l0, 1);
		assertEquals("三国卡牌传独家礼包", text(row, R.id.name));
		// Only the format of the remaining count is checked, not its value.
		assertTrue(text(row, R.id.remain).matches("剩余：\\d"));
		assertEquals("截止日期：2030-12-31", text(row, R.id.limitTime));
		assertEquals("剑影奇缘新手礼包", text(row(l0, 8), R.id.name));
		loadMore(l0);
		// A load-more after the complete first page yields nothing new and a toast says so.
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// 第二页“独家礼包”
		((ViewGroup) gift.getView().findViewById(R.id.headlayout)).getChildAt(1).performClick();
		ListView l1 = list(gift, 1);
		// 6 is 4 gifts plus header and footer.
		waitFor(() -> l1.getCount() == 6);
		row = row(l1, 4);
		assertEquals("仙域情缘独家礼包", text(row, R.id.name));
		row.findViewById(R.id.root).performClick();
		// 详情还没到就点分享
		gift.getChildFragmentManager().executePendingTransactions();
		gift.getChildFragmentManager().findFragmentById(R.id.gift_frag).getView().findViewById(R.id.share).performClick();
		// Sharing works without details: a chooser intent is started.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		View info = top(gift.getChildFragmentManager(), R.id.gift_frag, GiftInfoFragment.class).getView();
		waitFor(() -> text(info, R.id.name).equals("仙域情缘独家礼包"));
	}

	/** 礼包页“返回”、礼包中心“返回”之后按系统返回键：回到首页，不交给已移走的礼包页。 */
	@Test
	public void backAfterLeavingGift() {
		MainActivity main = main();
		GiftFragment gift = giftCentre(main);
		ListView l0 = list(gift, 0);
		waitFor(() -> l0.getCount() == 10);
		row(l0, 1).findViewById(R.id.root).performClick();
		GiftInfoFragment f = top(gift.getChildFragmentManager(), R.id.gift_frag, GiftInfoFragment.class);
		View info = f.getView();
		// One receiver is expected on the detail fragment while it is shown, and none once its
		// back button has removed it.
		assertEquals(1, receivers(f));
		info.findViewById(R.id.back).performClick();
		// settle also moves the looper clock, so posted delayed work has run before the view is
		// checked.
		settle(() -> info.getParent() == null);
		assertEquals(0, receivers(f));
		gift.getView().findViewById(R.id.back).performClick();
		settle(() -> !gift.isAdded());
		// Once both fragments are gone, the back presses must be handled by the main activity,
		// which ends on pager page 0.
		main.onBackPressed();
		settle(() -> true);
		main.onBackPressed();
		settle(() -> true);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.root)).getCurrentItem());
	}

	@Test
	public void claim() {
		// The controller is kept so the activity can be paused and resumed after the game is
		// marked installed.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		GiftFragment gift = giftCentre(c.get());
		ListView l0 = list(gift, 0);
		waitFor(() -> l0.getCount() == 10);
		row(l0, 1).findViewById(R.id.root).performClick();
		View info = top(gift.getChildFragmentManager(), R.id.gift_frag, GiftInfoFragment.class).getView();
		waitFor(() -> text(info, R.id.name).equals("三国卡牌传独家礼包"));
		assertEquals("截止日期：2030-12-31", text(info, R.id.limitTime));
		assertEquals("将魂x50", text(info, R.id.nrjs));
		assertEquals("每个帐号限领一次", text(info, R.id.zysx));
		// Seven related-gift entries fill the strategy layout.
		assertEquals(7, ((ViewGroup) info.findViewById(R.id.strategy)).getChildCount());
		int left = Integer.parseInt(text(info, R.id.limitnum));
		// Progress is the claimed share of 3 codes as an integer percent: with 2 left, (3 - 2) *
		// 100 / 3 = 33.
		assertEquals((3 - left) * 100 / 3, ((ProgressBar) info.findViewById(R.id.giftprogress)).getProgress());
		waitFor(() -> ((ImageView) info.findViewById(R.id.iv_background)).getDrawable() != null);
		assertEquals("安装", text(info, R.id.install));
		info.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(c.get()).getNextStartedActivity().getAction());
		// 没装游戏
		pickup(info, "先安装游戏，再领取礼包哦~");
		// 装好游戏回到这页；没登录：对话框带去用户中心
		((BoxApplication) RuntimeEnvironment.getApplication()).addALLList("com.example.game30", new AppInfo());
		// Marking game30 installed takes effect on the page after pause and resume, turning the
		// button from 安装 to 打开.
		c.pause().resume();
		assertEquals("打开", text(info, R.id.install));
		// Null because, when not logged in, a dialog appears instead of a toast.
		pickup(info, null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("登录后才能领取礼包哦~", text(d.findViewById(android.R.id.content), R.id.dialog_title));
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals(UserCenterActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		// 登录后领到一个码，可复制
		login("claim");
		// Now logged in, the claim opens a code dialog; the wait needs a dialog other than the
		// login prompt d.
		pickup(info, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
		Dialog g = ShadowDialog.getLatestDialog();
		String code = text(g.findViewById(android.R.id.content), R.id.code);
		// The code is G08 followed by three word characters; the code itself is the assertion
		// message on failure.
		assertTrue(code, code.matches("G08\\w{3}"));
		g.findViewById(R.id.copy_code).performClick();
		ClipboardManager cb = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, cb.getText().toString());
		assertEquals("复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// 同一用户再领
		pickup(info, "领取礼包失败");
		// 领完了的礼包（由相关礼包点过去）
		while (claim(login("other").getUid(), 6) == 0) {
		}
		((BoxApplication) RuntimeEnvironment.getApplication()).addALLList("com.example.game16", new AppInfo());
		ViewGroup related = (ViewGroup) info.findViewById(R.id.strategy);
		// six becomes the related entry titled 巅峰竞技场独家礼包; clicking it reloads the same detail view
		// in place.
		View six = null;
		for (int i = 0; i < related.getChildCount(); i++)
			if (text(related.getChildAt(i), R.id.title).equals("巅峰竞技场独家礼包")) six = related.getChildAt(i);
		six.performClick();
		waitFor(() -> text(info, R.id.name).equals("巅峰竞技场独家礼包"));
		assertEquals("0", text(info, R.id.limitnum));
		// A used-up gift shows 0 left and 已领完 on the button, and pressing it still gives a toast.
		assertEquals("已领完", text(info, R.id.pickup));
		pickup(info, "来晚了，礼包没了了了了了~");
	}

	@Test
	public void myGifts() {
		User u = login("mine");
		// Status 0 means the claim for gift 2 went through, so this user owns exactly one gift.
		assertEquals(0, claim(u.getUid(), 2));
		MainActivity main = main();
		tab(main, 4).getView().findViewById(R.id.mygift).performClick();
		MyGiftFragment mine = top(main, MyGiftFragment.class);
		View v = mine.getView();
		assertEquals("我的礼包", text(v, R.id.title));
		ListView l0 = list(mine, 0);
		// 3 is the one claimed gift plus header and footer.
		waitFor(() -> l0.getCount() == 3);
		ViewGroup tabs = (ViewGroup) v.findViewById(R.id.headlayout);
		assertEquals("独家礼包", text(tabs.getChildAt(0), R.id.tab_text1));
		assertEquals("最新礼包", text(tabs.getChildAt(1), R.id.tab_text2));
		View row = row(l0, 1);
		assertEquals("仙域情缘独家礼包", text(row, R.id.name));
		// In this list the remain view holds the deadline and limitTime holds the code, G02
		// followed by three word characters.
		assertEquals("截止日期：2030-12-31", text(row, R.id.remain));
		assertTrue(text(row, R.id.limitTime).matches("兑换码:G02\\w{3}"));
		// 另一页没有礼包：显示空图
		View empty = ((View) list(mine, 1).getParent()).findViewById(R.id.boutique_net);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The empty view shows the no-gift drawable.
		assertEquals(R.drawable.guangyu_nogift, shadowOf(((ImageView) empty.findViewById(R.id.netimage)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.root).performClick();
		View info = top(mine.getChildFragmentManager(), R.id.gift_frag, GiftInfoFragment.class).getView();
		waitFor(() -> text(info, R.id.name).equals("仙域情缘独家礼包"));
	}

	/** 我的礼包还没到就按返回键：随后到达的数据不再用到已移走的页面上。 */
	@Test
	public void myGiftsBackBeforeData() {
		login("early");
		MainActivity main = main();
		View page = tab(main, 4).getView();
		MyGiftFragment mine;
		// While this thread holds the StubServer class monitor, server code synchronized on that
		// class cannot reply, so the fragment is removed before its data arrives.
		synchronized (StubServer.class) { // 服务器压住回复
			page.findViewById(R.id.mygift).performClick();
			mine = top(main, MyGiftFragment.class);
			settle(() -> mine.getView().getWidth() > 0);
			main.onBackPressed();
			settle(() -> mine.getActivity() == null);
		}
		// eGifts is set once the held reply has been handled; settle then runs the remaining
		// main-thread work, and the test passes if nothing throws.
		waitFor(() -> ReflectionHelpers.getField(mine, "eGifts") != null);
		settle(() -> true);
	}
}
