/*
 * Base for the app's page fragments. It supplies shared image-loading options and reports itself
 * as the selected fragment to a host implementing BackHandledInterface whenever it is both visible
 * and running. That lets the host offer the back key to it first. Subclasses must implement
 * fixlist for download and install status updates and onBackPressed. The host's selection is
 * cleared only when the fragment is being removed.
 */
package cn.ixvanor.guangyubox.fragment;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import cn.ixvanor.guangyubox.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有页面碎片的基类：图片加载、下载广播回调(fixlist)和返回键处理
 */
public abstract class BaseFragment extends Fragment {

	/** 列表图标、缩略图用 */
	public static final DisplayImageOptions ICON = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon).showImageOnFail(R.drawable.icon)
			.showImageOnLoading(R.drawable.icon).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/** 轮播图、横幅等大图用 */
	public static final DisplayImageOptions WIDE = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Subclasses may replace these per instance; by default they point at the shared constants.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions iconOptions = ICON;
	protected DisplayImageOptions wideOptions = WIDE;

	/** 宿主Activity实现，记下当前显示的碎片，返回键先交给它 */
	public interface BackHandledInterface {
		void setSelectedFragment(BaseFragment selectedFragment);
	}

	/** 下载、安装广播的状态回调 */
	public abstract void fixlist(String url, int state, String speed);

	/** 返回true表示已处理返回键 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		// Covers fragments whose visible hint was already true when they started, such as a page
		// shown outside a ViewPager or one marked visible before it resumed.
		if (getUserVisibleHint()) {
			select();
		}
	}

	/** ViewPager切换到本页时 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The isResumed check skips hints given before the fragment is running; onStart picks
		// those up.
		if (isVisibleToUser && isResumed()) {
			select();
		}
	}

	/** 被移走时，宿主不再把返回键交给它 */
	@Override
	public void onDestroyView() {
		// Limited to removal, so a view destroyed while the fragment itself is kept does not clear
		// the host's choice.
		if (isRemoving() && getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(null);
		}
		super.onDestroyView();
	}

	/**
	 * Does nothing when the host does not implement BackHandledInterface.
	 */
	private void select() {
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}
}
