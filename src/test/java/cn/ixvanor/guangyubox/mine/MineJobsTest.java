package cn.ixvanor.guangyubox.mine;

import static cn.ixvanor.guangyubox.mine.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.FavoriteActivity;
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

/** “我的”页、用户中心、设置与关于。 */
public class MineJobsTest extends AppTestBase {

	BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();

	@Test
	public void mineTab() {
		PreferenceUtil.setRememberUser(app, "demo", "123456");
		DownLoadSaveInfo d = new DownLoadSaveInfo();
		d.setUrl("http://img.gamebox.example/apk/a.apk");
		DownLoadDao.addDownLoadRecord(d, new DBHelper(app));
		app.setUpdateDataSource(new Gson().fromJson("{list:[{packageName:'a'},{packageName:'b'}]}", UpdateBean.class).getList());
		MainActivity a = mine().get();
		View p = page(a, 4);
		waitFor(() -> "盒子玩家".equals(text(p, R.id.username)));
		assertEquals(View.GONE, p.findViewById(R.id.logintxt).getVisibility());
		assertEquals(R.drawable.gender_male, shadowOf(((android.widget.ImageView) p.findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
		assertEquals("1", text(p, R.id.downnum));
		assertEquals("2", text(p, R.id.updatanum));
		int[] ids = { R.id.mygame, R.id.downmanage, R.id.gameupdate, R.id.myfav, R.id.setting, R.id.about, R.id.bagLayout, R.id.editinfo };
		Class<?>[] to = { ManageActivity.class, ManageActivity.class, ManageActivity.class, FavoriteActivity.class, OtherActivity.class, OtherActivity.class,
				UserCenterActivity.class, UserCenterActivity.class };
		int[] tags = { 0, 1, 2, 1, 0, 1, -1, -1 };
		for (int i = 0; i < ids.length; i++) {
			p.findViewById(ids[i]).performClick();
			Intent in = shadowOf(a).getNextStartedActivity();
			assertEquals(to[i].getName(), in.getComponent().getClassName());
			assertEquals(tags[i], in.getIntExtra("tag", -1));
		}
		p.findViewById(R.id.share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
		p.findViewById(R.id.feedback).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		p.findViewById(R.id.mygift).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frag) instanceof MyGiftFragment);
	}
}
