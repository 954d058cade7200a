/*
 * Shows a gift screen with a row of header tabs above a ViewPager that holds two GiftListFragment
 * pages. getInstance sets the tag field, which picks the starting tab and page. onCreateView
 * inflates the layout, makes the back button remove this fragment, and links the tabs and the
 * pager both ways. A tab click moves the pager, and every page change repaints all tabs and
 * reports the page name to AnalyticsUtil. Tabs and pages share one index, so the header's child
 * order must match the adapter's page order.
 */
package cn.ixvanor.guangyubox.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class GiftFragment extends BaseFragment implements View.OnClickListener {
	Activity activity;
	String value;
	int tag;
	/**
	 * Fields are set directly on the new instance, and tag is used as an index, so for example 1
	 * opens the second tab and page.
	 */
	public static final GiftFragment getInstance(int tag,String value){
		GiftFragment f = new GiftFragment();
		f.tag = tag;
		f.value = value; 
		return f;
	}
	String key;
	ViewPager viewPager;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		ViewGroup container1 = (ViewGroup) inflater.inflate(
				getResources().getLayout(R.layout.gift), null);
		activity = getActivity();
		container1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		TextView title = (TextView)container1.findViewById(R.id.title);
		
		viewPager = (ViewPager)container1.findViewById(R.id.root);
		// The child fragment manager keeps the page fragments nested under this fragment rather
		// than its host.
		viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		
		RelativeLayout ib = (RelativeLayout) container1.findViewById(R.id.back);
		ib.setClickable(true);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		title.setText("礼包福利");
		final LinearLayout headlayout = (LinearLayout)container1.findViewById(R.id.headlayout);
		// The child count is read once and kept final so the click and page listeners below can
		// use it.
		final int count = headlayout.getChildCount();
		for(int i=0;i<count;i++){
			RelativeLayout rel = (RelativeLayout)headlayout.getChildAt(i);
			rel.setClickable(true);
			rel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tab must be a RelativeLayout whose child 0 is the icon, which shows the
					// selected state, and whose child 1 is the label.
					ImageView iv = (ImageView)((RelativeLayout)v).getChildAt(0);
					iv.setSelected(true);
					((TextView)((RelativeLayout)v).getChildAt(1)).setTextColor(activity.getResources().getColor(R.color.text));
					for(int j=0;j<count;j++){
						// Tabs are matched by view id, so each tab needs a distinct id; tabs that
						// share an id would all take the else branch.
						if(v.getId()!= headlayout.getChildAt(j).getId()){
							RelativeLayout rel = (RelativeLayout)headlayout.getChildAt(j);
							((TextView)rel.getChildAt(1)).setTextColor(Color.BLACK);
							((RelativeLayout)headlayout.getChildAt(j)).getChildAt(0).setSelected(false);
						}else{
								// Changing the page here also fires onPageSelected, which redraws
								// the other tabs in gray.
								viewPager.setCurrentItem(j);
						}
					}
				}
			});
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Every tab is repainted on each page change, so exactly one tab ends up selected,
				// whether the change came from a swipe or a click.
				for(int j=0;j<count;j++){
					RelativeLayout rel = (RelativeLayout)headlayout.getChildAt(j);
					if(j!=position){
						rel.getChildAt(0).setSelected(false);
						((TextView)rel.getChildAt(1)).setTextColor(Color.GRAY);
					}else{
						rel.getChildAt(0).setSelected(true);
						((TextView)rel.getChildAt(1)).setTextColor(activity.getResources().getColor(R.color.text));
					}
				}
				// For any position other than 0 or 1, str stays empty and the reported label is
				// just "GiftListFragment--".
				String str="";
				switch(position){
				case 0:
					str="最新礼包";
					break;
				case 1:
					str="独家礼包";
					break;
				}
				AnalyticsUtil.analyticsFragment(activity,"GiftListFragment--"+str);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// tag must be a valid header child index. The starting tab is highlighted here directly,
		// and then the pager is moved to the same page.
		RelativeLayout rel = (RelativeLayout)headlayout.getChildAt(tag);
		rel.getChildAt(0).setSelected(true);
		((TextView)rel.getChildAt(1)).setTextColor(activity.getResources().getColor(R.color.text));
		viewPager.setCurrentItem(tag);
		return container1;
	}
	public void back() {
		// The fragment is removed through the manager that added it, which takes the screen off
		// without a back-stack pop.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.isEmpty();
		ft.remove(this);
		ft.commit();
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// The page labels match the analytics names used in onPageSelected for positions 0 and
			// 1.
			if (mFragments != null && mFragments.size() != 0) {
				viewPager.getAdapter().notifyDataSetChanged();
			} else {
				mFragments.add(GiftListFragment.getInstance("最新礼包"));
				mFragments.add(GiftListFragment.getInstance("独家礼包"));
			}
		}
		 @Override
		 public int getCount () {
		 // The count follows the list, which holds the two pages added in the constructor.
		 return mFragments.size();
		 }
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}
	@Override
	public void onClick(View v) {
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
