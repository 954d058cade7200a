/*
 * Shows the user's favourite games, reviews and strategies as three fragment pages in a ViewPager,
 * with a header row of tabs and a count badge for each kind. setNum reads the three lists from the
 * application object and sets the badges; onCreate calls it before building the pager adapter, so
 * each fragment is created with the lists read then. Header clicks move the pager to the tapped
 * tab's index, and page changes re-highlight the header, so the two listeners keep tab and page in
 * step. onResume calls setNum again to refresh the badges.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.bean.DiscoverDetailBean;
import cn.ixvanor.guangyubox.bean.GameDetailBean;
import cn.ixvanor.guangyubox.bean.StrategyDetailBean;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.FavGameFragment;
import cn.ixvanor.guangyubox.fragment.FavReviewFragment;
import cn.ixvanor.guangyubox.fragment.FavSreategyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 
	* @Title: FavoriteActivity.java
	* @Description: 我喜欢
 */
public class FavoriteActivity extends BaseActivity{
	/**
	 * Index of the header tab highlighted at start; 0 matches the pager's first page.
	 */
	int tag = 0;
	ViewPager viewPager;
	Button num1;
	Button num2;
	Button num3;
	
	/**
	 * Reassigned by every setNum; the fragments keep the references passed when the adapter was
	 * built, so later reassignment does not reach them.
	 */
	List<GameDetailBean> favgameList;
	List<DiscoverDetailBean > favreviewList;
	List<StrategyDetailBean> favstrategyList;
	Activity activity;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				default:
					break;
				}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritement);
        activity = this;
        viewPager = (ViewPager) findViewById(R.id.root);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        num1 = (Button) findViewById(R.id.num1);
        num2 = (Button) findViewById(R.id.num2);
        num3 = (Button) findViewById(R.id.num3);
        back.setClickable(true);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteActivity.this.finish();
			}
		});
        TextView title=(TextView) findViewById(R.id.title);
        title.setText("我喜欢");
        setNum();
        final LinearLayout headlayout = (LinearLayout) findViewById(R.id.headlayout);
        // Each header child must be a RelativeLayout whose child 0 is the icon and child 1 the
        // label; the listeners below cast on that layout.
        final int count = headlayout.getChildCount();
		for (int i = 0; i < count; i++) {
			RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);
			rel.setClickable(true);
			rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) ((RelativeLayout) v).getChildAt(0);
					iv.setSelected(true);
					((TextView) ((RelativeLayout) v).getChildAt(1))
							.setTextColor(getResources().getColor(R.color.text));
					for (int i = 0; i < count; i++) {
						// The tapped tab is found by id, so header children need distinct ids; its
						// loop index i becomes the page number.
						if (v.getId() != headlayout.getChildAt(i).getId()) {
							RelativeLayout rel = (RelativeLayout) headlayout
									.getChildAt(i);
							((TextView) rel.getChildAt(1))
									.setTextColor(Color.BLACK);
							((RelativeLayout) headlayout.getChildAt(i))
									.getChildAt(0).setSelected(false);
						} else {
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
		}
		// Keeps the header in step when pages are swiped: the selected page's tab gets the
		// selected icon and R.color.text, the others black.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < count; i++) {
					RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);
					if (i != arg0) {
						rel.getChildAt(0).setSelected(false);
						((TextView) rel.getChildAt(1)).setTextColor(Color.BLACK);
					} else {
						rel.getChildAt(0).setSelected(true);
						((TextView) rel.getChildAt(1)).setTextColor(getResources()
								.getColor(R.color.text));
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Sets the starting highlight directly, since the listener above only reacts to page
		// changes.
		RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(tag);
		rel.getChildAt(0).setSelected(true);
		((TextView) rel.getChildAt(1)).setTextColor(getResources().getColor(
				R.color.text));
        // Built after setNum, so the fragments receive the lists it read rather than the fields'
        // initial null.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }
	
	public int getCurrent(){
		return viewPager.getCurrentItem();
	}

	/**
	 * All three fragments are made up front in the constructor, at positions 0 to 2 in header
	 * order: games, reviews, strategies.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(FavGameFragment.getInstance(0, favgameList));
			mFragments.add(FavReviewFragment.getInstance(1, favreviewList));
			mFragments.add(FavSreategyFragment.getInstance(2, favstrategyList));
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
	
	/**
	 * Badges follow header order, so num2 counts reviews and num3 strategies. Example: four
	 * favourite games make num1 visible with the text "4".
	 */
	private void setNum(){
		favgameList =  ((BoxApplication)getApplication()).getFavgameList();
		favstrategyList =  ((BoxApplication)getApplication()).getFavstrategyList();
		favreviewList =  ((BoxApplication)getApplication()).getFavreviewList();
		// A badge is shown only for a non-null, non-empty list; a list that becomes empty hides it.
		if(favgameList != null && favgameList.size()>0){
			num1.setVisibility(View.VISIBLE);
			num1.setText(favgameList.size()+"");
		}else{
			num1.setVisibility(View.GONE);
		}
		if(favstrategyList != null && favstrategyList.size()>0){
			num3.setVisibility(View.VISIBLE);
			num3.setText(favstrategyList.size()+"");
		}else{
			num3.setVisibility(View.GONE);
		}
		if(favreviewList != null && favreviewList.size()>0){
			num2.setVisibility(View.VISIBLE);
			num2.setText(favreviewList.size()+"");
		}else{
			num2.setVisibility(View.GONE);
		}
	}
    
	@Override
	protected void onResume() {
		// Runs before super so the badges reflect favourites changed while another screen was
		// shown; only the badges change, not the pages.
		setNum();
		super.onResume();
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {

	}

	@Override
	public void fixlist(String url, int state, String speed) {
		
	}
}
