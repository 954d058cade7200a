/*
 * Hosts the login, register, settings and personal center fragments in R.id.content, choosing the
 * first one from the login flag and the edit extra. Fragments move between screens by calling
 * switchFragment. A picked gallery image comes back through onActivityResult, which hands a 180 by
 * 180 thumbnail to whichever of three fragment types is showing.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.CenterFragment;
import cn.ixvanor.guangyubox.fragment.LoginFragment;
import cn.ixvanor.guangyubox.fragment.RegisterFragment;
import cn.ixvanor.guangyubox.fragment.SetFragment;

import java.io.FileNotFoundException;

/**
 * 用户中心：未登录显示登录，带"edit"进入资料设置，否则显示个人中心
 */
public class UserCenterActivity extends BaseActivity {

	/**
	 * Set only when switchFragment builds the settings page, and kept after that; refresh needs it
	 * to be non-null.
	 */
	SetFragment setFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		// The login check comes first, so the edit extra is ignored for a user who is not logged
		// in.
		if (!((BoxApplication) getApplication()).isload()) {
			switchFragment("登录");
		} else if ("edit".equals(getIntent().getStringExtra("edit"))) {
			switchFragment("设置");
		} else {
			switchFragment("个人中心");
		}
	}

	/** 按名字切换页面：注册、登录、设置，其余为个人中心 */
	public void switchFragment(String name) {
		BaseFragment f;
		// Names are matched exactly, and name must not be null. Any other name, including a
		// misspelled one, shows the personal center.
		if (name.equals("注册")) {
			f = RegisterFragment.getInstance(this);
		} else if (name.equals("登录")) {
			f = LoginFragment.getInstance(this);
		} else if (name.equals("设置")) {
			f = setFragment = SetFragment.getInstance(this);
		} else {
			f = CenterFragment.getInstance(this);
		}
		// Replacing rather than adding keeps one fragment in R.id.content, and that is the one
		// onActivityResult looks up.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
	}

	public void hidekeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				getWindow().getDecorView().getWindowToken(), 0);
	}

	/** QQ登录未接入 */
	public void onClickLogin() {
		Toast.makeText(this, "暂不支持QQ登录", Toast.LENGTH_SHORT).show();
	}

	/** 从相册选头像，结果见onActivityResult */
	public void showPicturePicker(Activity activity) {
		// Request code 1 is the one onActivityResult checks. The result goes to the activity
		// passed in, so it reaches this class only when that argument is this activity.
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and empty results are ignored.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				// 截成正方形小图交给当前页面
				Bitmap bit = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(
						getContentResolver().openInputStream(data.getData())), 180, 180);
				// Only the fragment now in R.id.content gets the image; a login fragment or any
				// other type leaves it unused.
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
				if (f instanceof RegisterFragment) {
					((RegisterFragment) f).setHeadIma(bit);
				} else if (f instanceof SetFragment) {
					((SetFragment) f).setHeadIma(bit);
				} else if (f instanceof CenterFragment) {
					((CenterFragment) f).setHeadIma(bit);
				}
			} catch (FileNotFoundException e) {
				// A URI that cannot be opened only logs the stack trace, and no fragment is told.
				e.printStackTrace();
			}
		}
	}

	/** 资料修改后刷新设置页 */
	public void refresh() {
		setFragment.refresh();
	}

	/**
	 * Left empty: this screen does not track which fragment is selected.
	 */
	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {

	}

	/**
	 * Left empty: download status broadcasts change nothing on this screen.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {

	}
}
