/*
 * Tests for the input checks on the login and registration forms and on the email field, and for
 * auto-login with a remembered user and logout. The send helper fills a form and clicks its
 * button. It treats an unchanged button label as proof that no request went out, and returns the
 * toast shown. The email test first rejects malformed addresses and then saves two valid ones. The
 * logout test checks that cancelling keeps the session, and that confirming clears the remembered
 * credentials so a restart shows the login prompt.
 */
package cn.ixvanor.guangyubox.mine;

import static cn.ixvanor.guangyubox.mine.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;

/** 登录、注册、邮箱的输入检查，记住的用户与退出登录。 */
public class MineRulesTest extends AppTestBase {

	/**
	 * The application is cast so that isload() can be checked before and after logout.
	 */
	BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();

	/** 填入名字和密码后点按钮，返回提示；按钮文字不变说明没有发出请求。 */
	static String send(View v, int user, int pass, int button, String name, String password) {
		type(v, user, name);
		type(v, pass, password);
		// The label is read before the click, so a label changed by a sent request would fail the
		// equality check below.
		String label = text(v, button);
		v.findViewById(button).performClick();
		assertEquals(label, text(v, button));
		// The latest toast is returned, so every call must trigger a new toast for the check to be
		// meaningful.
		return toast();
	}

	@Test
	public void inputChecks() {
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class, new Intent()).setup().get();
		View v = u.getWindow().getDecorView();
		for (int step = 0; step < 2; step++) {
			// Step 0 uses the login form's field and button ids, and step 1 the registration
			// form's, so the same six cases run against both forms.
			int user = step == 0 ? R.id.edituser : R.id.user, pass = step == 0 ? R.id.editpass : R.id.pass, b = step == 0 ? R.id.login : R.id.register;
			assertEquals("帐号密码不能为空", send(v, user, pass, b, "", "123456"));
			assertEquals("帐号密码不能为空", send(v, user, pass, b, "demo12", ""));
			assertEquals("账号只能是数字或小写字母", send(v, user, pass, b, "Demo12", "123456"));
			assertEquals("账号只能是数字或小写字母", send(v, user, pass, b, "de_mo12", "123456"));
			// Both lengths are rejected with the same message: "12345" has 5 characters and the
			// next case has 21.
			assertEquals("密码长度不能小于6", send(v, user, pass, b, "demo12", "12345"));
			assertEquals("密码长度不能小于6", send(v, user, pass, b, "demo12", "123456789012345678901"));
			// Only after the login pass does the test switch to registration. Idling commits that
			// fragment change before step 1 reads the fields.
			if (step == 0) click(v, "注册账号");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void emailCheck() throws Exception {
		String name = newUser();
		PreferenceUtil.setRememberUser(app, name, "123456");
		View p = page(mine().get(), 4);
		waitFor(() -> name.equals(text(p, R.id.username)));
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class, new Intent().putExtra("edit", "edit")).setup().get();
		View set = u.getWindow().getDecorView();
		// A new user has no email, so the row shows the placeholder text.
		assertEquals("未填", text(set, R.id.email));
		((ViewGroup) set.findViewById(R.id.layout)).getChildAt(5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View sub = u.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		for (String bad : new String[] { "abc", "a@b", "a b@c.com", "@b.com" }) {
			type(sub, R.id.edittext, bad);
			sub.findViewById(R.id.submit).performClick();
			// The bad input is passed as the assertion message, so a failure names the address
			// that was wrongly accepted.
			assertEquals(bad, "邮箱格式不正确", toast());
		}
		type(sub, R.id.edittext, "x.y-z_1@mail.com.cn");
		sub.findViewById(R.id.submit).performClick();
		// The valid address is saved via the server, so the test polls the settings view until the
		// row shows it.
		waitFor(() -> "x.y-z_1@mail.com.cn".equals(text(set, R.id.email)));
		// 子域名、带连字符的域名、四个字母的顶级域名
		((ViewGroup) set.findViewById(R.id.layout)).getChildAt(5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View again = u.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		type(again, R.id.edittext, "me@my-mail.example.info");
		again.findViewById(R.id.submit).performClick();
		waitFor(() -> "me@my-mail.example.info".equals(text(set, R.id.email)));
	}

	@Test
	public void rememberedUserAndLogout() throws Exception {
		String name = newUser();
		PreferenceUtil.setRememberUser(app, name, "123456");
		ActivityController<MainActivity> c = mine();
		View p = page(c.get(), 4);
		waitFor(() -> name.equals(text(p, R.id.username)));
		p.findViewById(R.id.editinfo).performClick();
		UserCenterActivity u = next(c.get(), UserCenterActivity.class).get();
		u.findViewById(R.id.logout).performClick();
		// Cancelling the confirmation dialog must leave the user loaded.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(app.isload());
		u.findViewById(R.id.logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(u.isFinishing());
		// Concatenating the two values checks both at once: they must both be empty, and a null
		// value would show up as "null".
		assertEquals("", PreferenceUtil.getRememberName(app) + PreferenceUtil.getRememberPass(app));
		// Resuming the main screen refreshes the page to its logged-out state.
		c.pause().resume();
		assertEquals(View.VISIBLE, p.findViewById(R.id.logintxt).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.info).getVisibility());
		// 重新启动：没有记住的用户，不再自动登录
		c.pause().stop().destroy();
		// A fresh main screen with no remembered credentials must show the login prompt and not
		// log in.
		assertEquals(View.VISIBLE, page(mine().get(), 4).findViewById(R.id.logintxt).getVisibility());
		assertFalse(app.isload());
	}
}
