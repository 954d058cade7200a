/*
 * Gives every fragment-hosting screen a shared image loader and the two display option sets taken
 * from BaseFragment. Subclasses must handle download status callbacks through fixlist and take the
 * current fragment through BackHandledInterface.
 */
package cn.ixvanor.guangyubox;

import android.support.v4.app.FragmentActivity;

import cn.ixvanor.guangyubox.fragment.BaseFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 带碎片的页面基类：图片加载、下载广播回调(fixlist)，并由碎片告知当前显示的是哪一个
 */
public abstract class BaseActivity extends FragmentActivity implements BaseFragment.BackHandledInterface {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions iconOptions = BaseFragment.ICON;
	protected DisplayImageOptions wideOptions = BaseFragment.WIDE;

	/** 下载、安装广播的状态回调，见MyReceiver */
	public abstract void fixlist(String url, int state, String speed);
}
