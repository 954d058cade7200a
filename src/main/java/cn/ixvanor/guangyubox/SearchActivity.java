/*
 * Shows search results for the "name" extra in a one-page ViewPager holding
 * MySearchFragment.getInstance(name). onCreate calls AsyncHttpRunner.resumeConnection before
 * building the pager, and onDestroy calls shutdownConnection, so the two bracket the screen's
 * life. fixlist applies a download state change to searchlList when that list and its adapter are
 * present.
 */
package cn.ixvanor.guangyubox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import cn.ixvanor.guangyubox.adapter.MyListAdapter;
import cn.ixvanor.guangyubox.bean.SearchBean;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.MySearchFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
	private ViewPager root;
	MyListAdapter listAdapter;
	SearchBean searchBean;
	EditText search;
	ArrayList<SearchBean.GameBean> searchlList;
	private String name;
	MyPagerAdapter myPagerAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Read before the adapter is built, since its constructor passes it to the fragment.
		name = getIntent().getStringExtra("name");
		root = (ViewPager) findViewById(R.id.searchroot);
		AsyncHttpRunner.resumeConnection();
		myPagerAdapter = new MyPagerAdapter(
				getSupportFragmentManager());
		root.setAdapter(myPagerAdapter);
		

	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(MySearchFragment.getInstance(name));
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AsyncHttpRunner.shutdownConnection();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void fixlist(String url, int state, String speed) {

		// Only the first game whose url matches is updated. The list is redrawn even if nothing
		// matched. 搜索结果在 MySearchFragment 里，由它自己的接收器更新；本页没有列表时不做事
		if (searchlList == null || listAdapter == null) {
			return;
		}
		for (SearchBean.GameBean sb : searchlList) {

			if (sb.getGame_url().equals(url)) {
				sb.setState(state);
				// Only a speed string holding "-" after its first character is split. It must then
				// have at least four parts, in the order speed, schedule, downsize and size, as in
				// "120K-45-3M-7M". Any other string changes only the state.
				if (speed.indexOf("-") > 0) {// 全状态更新
					String[] a = speed.split("-");
					sb.setSpeed(a[0]);
					sb.setSchedule(a[1]);
					sb.setDownsize(a[2]);
					sb.setSize(a[3]);

				}
				break;
			}
		}
		listAdapter.notifyDataSetChanged();

	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {

	}



}
