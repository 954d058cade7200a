/*
 * Robolectric tests for the "mine" page of the main screen and the screens it opens: user centre,
 * profile editing, settings and about. Most tests register a fresh user on the stub server with
 * newUser, then launch the main screen with mine() and read page 4. Clicks on that page are
 * checked through the intent they start, and next() then builds the target activity from that
 * intent. Tests that remember a user first must wait for the page to show the name, because login
 * happens asynchronously. The last two tests hold the StubServer class lock so that a reply can
 * arrive after the screen has been left or rebuilt.
 */
package cn.ixvanor.guangyubox.mine;

import static cn.ixvanor.guangyubox.mine.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.FavoriteActivity;
import cn.ixvanor.guangyubox.GovermentActivity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.ManageActivity;
import cn.ixvanor.guangyubox.OtherActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.fragment.MyGiftFragment;
import stubserver.StubServer;

/** “我的”页、用户中心、设置与关于。 */
public class MineJobsTest extends AppTestBase {

	/**
	 * Cast to BoxApplication so that tests can seed and read its update list, its current user and
	 * its login flag.
	 */
	BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();

	@Test
	public void mineTab() throws Exception {
		String name = newUser();
		// Remembering the credentials lets the main screen log in by itself at startup; 123456 is
		// the password newUser registers.
		PreferenceUtil.setRememberUser(app, name, "123456");
		DownLoadSaveInfo d = new DownLoadSaveInfo();
		d.setUrl("http://img.gamebox.example/apk/a.apk");
		// A single download record is stored, so the download counter on the page is expected to
		// read "1".
		DownLoadDao.addDownLoadRecord(d, new DBHelper(app));
		// The update list has two entries, so the update counter is expected to read "2".
		app.setUpdateDataSource(new Gson().fromJson("{list:[{packageName:'a'},{packageName:'b'}]}", UpdateBean.class).getList());
		MainActivity a = mine().get();
		View p = page(a, 4);
		// Login finishes asynchronously, so the test polls until the name appears before checking
		// the rest of the page.
		waitFor(() -> name.equals(text(p, R.id.username)));
		assertEquals(View.GONE, p.findViewById(R.id.logintxt).getVisibility());
		assertEquals(R.drawable.gender_male, shadowOf(((ImageView) p.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
		assertEquals("1", text(p, R.id.downnum));
		assertEquals("2", text(p, R.id.updatanum));
		// The arrays are parallel: clicking ids[i] must start to[i] with int extra "tag" equal to
		// tags[i]. A value of -1 means the tag extra is absent, because -1 is also the default
		// passed to getIntExtra.
		int[] ids = { R.id.mygame, R.id.downmanage, R.id.gameupdate, R.id.myfav, R.id.setting, R.id.about, R.id.bagLayout, R.id.editinfo };
		Class<?>[] to = { ManageActivity.class, ManageActivity.class, ManageActivity.class, FavoriteActivity.class, OtherActivity.class, OtherActivity.class,
				UserCenterActivity.class, UserCenterActivity.class };
		int[] tags = { 0, 1, 2, 1, 0, 1, -1, -1 };
		for (int i = 0; i < ids.length; i++) {
			p.findViewById(ids[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop step reads only
			// the intent started by its own click.
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(to[i].getName(), in.getComponent().getClassName());
			assertEquals(tags[i], in.getIntExtra("tag", -1));
			// Only index 7, the editinfo row, carries the "edit" string extra; every other button
			// must leave it unset.
			assertEquals(i == 7 ? "edit" : null, in.getStringExtra("edit"));
		}
		p.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		p.findViewById(R.id.feedback).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		p.findViewById(R.id.mygift).performClick();
		// The gift click commits a fragment transaction, and it runs only once the main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frag) instanceof MyGiftFragment);
	}

	@Test
	public void login() throws Exception {
		String name = newUser();
		ActivityController<MainActivity> c = mine();
		View p = page(c.get(), 4);
		// No remembered user exists yet, so the login prompt is still visible.
		assertEquals(View.VISIBLE, p.findViewById(R.id.logintxt).getVisibility());
		p.findViewById(R.id.bagLayout).performClick();
		UserCenterActivity u = next(c.get(), UserCenterActivity.class).get();
		assertEquals("登录2144", text(u.findViewById(R.id.content), R.id.title));
		type(u.getWindow().getDecorView(), R.id.edituser, name);
		type(u.getWindow().getDecorView(), R.id.editpass, "654321");
		// This password differs from the registered 123456, so the server reply produces the
		// wrong-password toast.
		u.findViewById(R.id.login).performClick();
		waitFor(() -> "密码错误".equals(toast()));
		type(u.getWindow().getDecorView(), R.id.editpass, "123456");
		u.findViewById(R.id.login).performClick();
		// A successful login finishes the user centre; the test polls because the reply arrives
		// off the main thread.
		waitFor(u::isFinishing);
		assertEquals(name, PreferenceUtil.getRememberName(app));
		// The page shows the new name only after a pause/resume cycle, and the next assertion
		// depends on that cycle.
		c.pause().resume();
		assertEquals(name, text(p, R.id.username));
		assertEquals(View.GONE, p.findViewById(R.id.logintxt).getVisibility());
	}

	/** 用户中心转屏重建：登录页照常显示；登录后的个人中心也一样。 */
	@Test
	public void userCentreRecreated() throws Exception {
		String name = newUser();
		ActivityController<MainActivity> c = mine();
		View p = page(c.get(), 4);
		p.findViewById(R.id.bagLayout).performClick();
		ActivityController<UserCenterActivity> u = next(c.get(), UserCenterActivity.class);
		// Recreating before any input imitates a rotation on the login page. The fields are then
		// looked up on the rebuilt fragment through top().
		u.recreate();
		View v = top(u.get());
		assertEquals("登录2144", text(v, R.id.title));
		type(v, R.id.edituser, name);
		type(v, R.id.editpass, "123456");
		v.findViewById(R.id.login).performClick();
		waitFor(u.get()::isFinishing);
		// Now logged in, the same button opens the personal centre, which is also recreated and
		// must still show the user's name.
		p.findViewById(R.id.bagLayout).performClick();
		u = next(c.get(), UserCenterActivity.class);
		u.recreate();
		assertEquals(name, text(top(u.get()), R.id.name));
	}

	@Test
	public void register() throws Exception {
		ActivityController<MainActivity> c = mine();
		View p = page(c.get(), 4);
		p.findViewById(R.id.bagLayout).performClick();
		UserCenterActivity u = next(c.get(), UserCenterActivity.class).get();
		View v = u.getWindow().getDecorView();
		click(v, "注册账号");
		// Idle the main looper so the registration fragment replaces the login one before its
		// title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("注册ExampleBox", text(v, R.id.title));
		ImageView head = v.findViewById(R.id.head);
		Drawable before = head.getDrawable();
		head.performClick();
		// pick returns an image to the chooser that the head click started; the drawable must be a
		// new object afterwards.
		pick(u);
		assertNotSame(before, head.getDrawable());
		// The stub server is expected to already know "demo", so registering it must fail with the
		// name-taken toast.
		type(v, R.id.user, "demo");
		type(v, R.id.pass, "123456");
		v.findViewById(R.id.register).performClick();
		waitFor(() -> "用户名已被注册".equals(toast()));
		// The name is unique per run, e.g. nanoTime 123456789012 mod 100000000 gives
		// "reg56789012". The password field still holds 123456 from before.
		String name = "reg" + System.nanoTime() % 100000000L;
		type(v, R.id.user, name);
		v.findViewById(R.id.register).performClick();
		waitFor(u::isFinishing);
		// The new user must not have uid "10001".
		assertNotEquals("10001", app.getmUser().getUid());
		c.pause().resume();
		assertEquals(name, text(p, R.id.username));
	}

	/** 用户中心最上层的页面。 */
	static View top(UserCenterActivity u) {
		// Idle first so that pending fragment transactions commit; otherwise the previous page
		// would be returned. A missing fragment in R.id.content throws a NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		return u.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	/** 资料页第 row 行改成 value（性别行 value 为选项的文字）。 */
	static void edit(UserCenterActivity u, int row, String value) {
		// The settings view is captured before navigating, so the final wait reads this page after
		// the sub-page returns.
		View set = top(u);
		((ViewGroup) set.findViewById(R.id.layout)).getChildAt(row).performClick();
		View sub = top(u);
		// Row 3 is gender, which is chosen by clicking an option's text. The other rows take typed
		// text and a submit.
		if (row == 3) click(sub, value);
		else {
			type(sub, R.id.edittext, value);
			sub.findViewById(R.id.submit).performClick();
		}
		// The array is indexed by row, and only rows 2 to 5 map to a field that is checked. For
		// example, edit(u, 3, "女") waits until R.id.gender reads "女".
		int[] ids = { 0, 0, R.id.nick, R.id.gender, R.id.signature, R.id.email };
		waitFor(() -> value.equals(text(set, ids[row])));
	}

	@Test
	public void profile() throws Exception {
		String name = newUser();
		PreferenceUtil.setRememberUser(app, name, "123456");
		ActivityController<MainActivity> c = mine();
		View p = page(c.get(), 4);
		waitFor(() -> name.equals(text(p, R.id.username)));
		p.findViewById(R.id.bagLayout).performClick();
		UserCenterActivity u = next(c.get(), UserCenterActivity.class).get();
		assertEquals(name, text(top(u), R.id.name));
		// Clicking the title switches the personal centre to its profile-editing page.
		top(u).findViewById(R.id.title).performClick();
		assertEquals("修改个人资料", text(top(u), R.id.title));
		edit(u, 2, "新昵称");
		edit(u, 3, "女");
		edit(u, 4, "天天向上");
		edit(u, 5, "a@b.com");
		((ViewGroup) top(u).findViewById(R.id.layout)).getChildAt(0).performClick();
		pick(u);
		Bitmap head = ((BitmapDrawable) ((ImageView) top(u).findViewById(R.id.head)).getDrawable()).getBitmap();
		// Saving is confirmed by identity: the application user's head bitmap must be the same
		// object the page shows.
		waitFor(() -> app.getmUser().getHeadbit() == head);
		top(u).findViewById(R.id.back).performClick();
		assertTrue(u.isFinishing());
		c.pause().resume();
		assertEquals("新昵称", text(p, R.id.username));
		// The gender changed to "女" above must show up as the female icon on the main page.
		assertEquals(R.drawable.gender_female, shadowOf(((ImageView) p.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void settings() {
		ActivityController<MainActivity> c = mine();
		page(c.get(), 4).findViewById(R.id.setting).performClick();
		Intent in = shadowOf(c.get()).getNextStartedActivity();
		// The settings screen is built from the intent the click started, so that it can be
		// destroyed and rebuilt from the same intent.
		ActivityController<OtherActivity> o = Robolectric.buildActivity(OtherActivity.class, in).setup();
		assertEquals("设置", text(o.get().getWindow().getDecorView(), R.id.title));
		int[] boxes = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5 };
		// These are the expected initial states. Each box is clicked once, so after the rebuild
		// every state must be inverted, which shows the choices persisted.
		boolean[] on = { true, false, true, true, true };
		for (int i = 0; i < 5; i++) {
			CheckBox b = o.get().findViewById(boxes[i]);
			assertEquals(on[i], b.isChecked());
			b.performClick();
		}
		o.pause().stop().destroy();
		OtherActivity again = Robolectric.buildActivity(OtherActivity.class, in).setup().get();
		for (int i = 0; i < 5; i++)
			assertEquals(!on[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
	}

	@Test
	public void about() {
		// Storage is mounted and Wi-Fi is connected before the update check is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ActivityController<MainActivity> c = mine();
		page(c.get(), 4).findViewById(R.id.about).performClick();
		OtherActivity o = next(c.get(), OtherActivity.class).get();
		View v = o.getWindow().getDecorView();
		assertEquals("关于", text(v, R.id.title));
		assertEquals("V1.0", text(v, R.id.version));
		v.findViewById(R.id.update).performClick();
		// The update download ends by starting an install intent, so the test polls until one has
		// been started.
		waitFor(() -> shadowOf(o).peekNextStartedActivity() != null);
		Intent i = shadowOf(o).getNextStartedActivity();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog must have reached 100 and been dismissed by the time the install
		// intent exists.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The intent points at the downloaded package file, which must hold more than 1000 bytes.
		assertTrue(new File(i.getData().getPath()).length() > 1000);
		v.findViewById(R.id.weibo).performClick();
		// No app handles the weibo link in this environment, so the not-installed toast is
		// expected.
		assertEquals("未安装该应用", toast());
		v.findViewById(R.id.govermenturi).performClick();
		assertNotNull(text(next(o, GovermentActivity.class).get().getWindow().getDecorView(), "健康游戏忠告"));
	}

	/** 改签名后不等回复就按返回键：回复到达时资料页照样显示新签名。 */
	@Test
	public void backBeforeProfileSaved() throws Exception {
		String name = newUser();
		PreferenceUtil.setRememberUser(app, name, "123456");
		View p = page(mine().get(), 4);
		waitFor(() -> name.equals(text(p, R.id.username)));
		// Starting the user centre directly with the "edit" extra opens the profile page without
		// going through the main screen.
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class, new Intent().putExtra("edit", "edit")).setup().get();
		View set = top(u);
		((ViewGroup) set.findViewById(R.id.layout)).getChildAt(4).performClick();
		View sub = top(u);
		synchronized (StubServer.class) { // 服务器压住回复
			type(sub, R.id.edittext, "天天向上");
			sub.findViewById(R.id.submit).performClick();
			u.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 退出动画走完
		}
		// The lock is released here, so the reply can arrive. It must update the profile view
		// captured before going back.
		waitFor(() -> "天天向上".equals(text(set, R.id.signature)));
	}

	/** 检查更新时转屏：回复到达时原来的关于页已不在，不再用它。 */
	@Test
	public void updateReplyAfterRotation() {
		ActivityController<MainActivity> c = mine();
		page(c.get(), 4).findViewById(R.id.about).performClick();
		ActivityController<OtherActivity> o = next(c.get(), OtherActivity.class);
		// The about fragment is captured before recreate, so the test can later check that this
		// old instance received the reply.
		Fragment about = ((FragmentPagerAdapter) ((ViewPager) o.get().findViewById(R.id.root)).getAdapter()).getItem(0);
		synchronized (StubServer.class) { // 服务器压住回复
			o.get().findViewById(R.id.update).performClick();
			o.recreate();
		}
		// Waits until the reply has filled the old fragment's selfupdateinfo field.
		waitFor(() -> ReflectionHelpers.getField(about, "selfupdateinfo") != null);
		// Running the remaining main-thread work makes any failure in handling the reply surface
		// inside this test.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
