/*
 * Hosts a four-page pager of HtmlListFragment lists under a row of header tabs and keeps the tabs
 * and the pager in step. A tap on a tab highlights it and moves the pager. A swipe fires
 * onPageSelected, which highlights the matching tab and logs an analytics event named after the
 * page. The starting page comes from the tag passed to getInstance, and the back button removes
 * this fragment.
 */
package cn.ixvanor.guangyubox.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import java.util.ArrayList;

public class Html5Fragment extends BaseFragment implements View.OnClickListener {
	ViewPager viewPager;
	Activity activity;
	int tag;
	String key;
	String value;//传递参数的value
	/**
	 * tag must be a valid header index, because onCreateView reads that header child and selects
	 * that page; value is only stored.
	 */
	public static final Html5Fragment getInstance(int tag,String value) {
		Html5Fragment f = new Html5Fragment();
		f.tag = tag;
		f.value=value;
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				getResources().getLayout(R.layout.html5), null);
		activity = getActivity();
		// Returns false, so touches on the root are not consumed.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		TextView title = (TextView) view.findViewById(R.id.title);
		viewPager = (ViewPager) view.findViewById(R.id.root);
		RelativeLayout backButton = (RelativeLayout) view
				.findViewById(R.id.back);
		backButton.setClickable(true);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		title.setText("H5小游戏");

		// Each header child is cast as a RelativeLayout holding an ImageView at index 0 and a
		// TextView at index 1; every handler below relies on those positions.
		final LinearLayout headlayout = (LinearLayout) view
				.findViewById(R.id.headlayout);
		final int count = headlayout.getChildCount();
		for (int i = 0; i < count; i++) {
			final RelativeLayout view1 = (RelativeLayout) headlayout
					.getChildAt(i);
			view1.setClickable(true);
			view1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ImageView image = (ImageView) ((RelativeLayout) arg0)
							.getChildAt(0);
					image.setSelected(true);
					TextView textview = (TextView) ((RelativeLayout) arg0)
							.getChildAt(1);
					textview.setTextColor(activity.getResources().getColor(
							R.color.text));
					// The clicked tab is found by matching view ids, and its index becomes the
					// pager position.
					for (int i = 0; i < count; i++) {
						if (arg0.getId() != headlayout.getChildAt(i).getId()) {
							RelativeLayout view = (RelativeLayout) headlayout
									.getChildAt(i);
							TextView view2 = (TextView) view.getChildAt(1);
							view2.setTextColor(Color.BLACK);
							((RelativeLayout) headlayout.getChildAt(i))
									.getChildAt(0).setSelected(false);

						} else {
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
		}
		// Uses the child fragment manager, so the page fragments belong to this fragment.
		viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// 监听viewPager, 同步顶部标签的选中状态
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < count; i++) {
					RelativeLayout view1 = (RelativeLayout) headlayout
							.getChildAt(i);
					if (i != arg0) {
						view1.getChildAt(0).setSelected(false);
						TextView view2 = (TextView) view1.getChildAt(1);
						view2.setTextColor(Color.BLACK);
					} else {
						view1.getChildAt(0).setSelected(true);
						TextView view2 = (TextView) view1.getChildAt(1);
						view2.setTextColor(activity.getResources().getColor(
								R.color.text));
					}
				}
				// Positions outside 0 to 3 log an empty title.
				String title = "";
				switch (arg0) {
				case 0:
					title = "推荐";
					break;
				case 1:
					title = "最新";
					break;
				case 2:
					title = "排行";
					break;
				case 3:
					title = "测试";
					break;
				default:
					break;
				}
				AnalyticsUtil.analyticsFragment(activity, "HtmlListFragment--"+title);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The starting tab is highlighted by hand, because with tag 0 the page is already current
		// and setCurrentItem fires no onPageSelected.
		final RelativeLayout view1 = (RelativeLayout) headlayout
				.getChildAt(tag);
		view1.getChildAt(0).setSelected(true);
		TextView view2 = (TextView) view1.getChildAt(1);
		view2.setTextColor(activity.getResources().getColor(R.color.text));
		viewPager.setCurrentItem(tag);
		return view;
	}
	/**
	 * Removes only this fragment, without popping the back stack.
	 */
	public void back() {
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.isEmpty();
        ft.remove(this);
        ft.commit();
	}
	@Override
	public void onClick(View arg0) {
		
	}
	@Override
	public void fixlist(String url, int state, String speed) {
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**
	 * The four pages are created once in the constructor, in the same order as the header tabs,
	 * and getItem returns those same instances each time.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			if (null == mFragments || mFragments.size() == 0) {
				mFragments.add(HtmlListFragment.getInstance("推荐"));
				mFragments.add(HtmlListFragment.getInstance("最新"));
				mFragments.add(HtmlListFragment.getInstance("排行"));
				mFragments.add(HtmlListFragment.getInstance("测试"));
			} else {
				viewPager.getAdapter().notifyDataSetChanged();
			}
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
}
