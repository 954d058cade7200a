/*
 * Hosts the main screen: a five-page ViewPager whose pages match, by index, the tabs in the header
 * row, with tab clicks and page swipes keeping each other's highlight in step. A red badge shows
 * when the application's update list plus the saved download records is non-empty. If the update
 * list is not ready at start, a countdown timer polls it every two seconds for up to a minute.
 * Back presses go to the selected fragment first, then to the back stack, the first page and a
 * two-press exit. Startup also syncs feedback, starts push registration and checks for app
 * updates.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.bean.DiscoverBean;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.constant.Constans;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.db.FavoriteDao;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.BoutiqueFragment;
import cn.ixvanor.guangyubox.fragment.FoundFragment;
import cn.ixvanor.guangyubox.fragment.MineFragment;
import cn.ixvanor.guangyubox.fragment.SearchFragment;
import cn.ixvanor.guangyubox.fragment.VideoFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.Util;

import com.igexin.sdk.PushManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements BaseFragment.BackHandledInterface {

	private ViewPager viewPager;
	/**
	 * Set by fragments through setSelectedFragment and asked first in onBackPressed; may be null.
	 */
	private BaseFragment mBaseFragmentt;
	Activity activity;
	DBHelper dbHelper;
	ArrayList<DownLoadSaveInfo> dbdowning;
	ArrayList<DiscoverBean> foundList;
	BoutiqueFragment boutiqueFragment;
	SearchFragment searchFragment;
	MyCount mCount;
	ImageView redpoint;
	/**
	 * Pending updates from the application; together with dbdowning it decides the badge. Null
	 * until the application has it.
	 */
	List<UpdateBean.UpdateItemBean> updataList;

	/** * 上次按下返回键的时间戳 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Constans.author_nj_name = Util.getAuthor_NJ(this);
		activity = this;
		dbHelper = new DBHelper(activity);
		// 读回已保存的收藏
		FavoriteDao.getfavoriteAllList(dbHelper, this);
		redpoint = (ImageView) findViewById(R.id.redpoint);

		viewPager = (ViewPager) findViewById(R.id.root);
		// Read before the adapter is built, because MyPagerAdapter passes updataList and dbdowning
		// to the mine page only once, at construction.
		updataList =  ((BoxApplication) getApplication()).getUpdateDataSource();
		dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
		// A null update list means it is not loaded yet, so the timer polls for 60000 ms at 2000
		// ms intervals, about 30 ticks. Otherwise the items are counted: for example, 2 updates
		// plus 1 saved download gives 3 and shows the badge, while 0 and 0 hides it.
		if (updataList == null) {
			mCount = new MyCount(60000, 2000);
			mCount.start();
		} else {
			int k = 0;

			if (updataList != null) {
				k += updataList.size();
			}
			if (dbdowning != null) {
				k += dbdowning.size();
			}
			if (k > 0) {
				redpoint.setVisibility(View.VISIBLE);
			} else {
				redpoint.setVisibility(View.GONE);
			}
		}

		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		// Each header child must be a RelativeLayout with an ImageView at index 0 and a TextView
		// at index 1, in the same order as the pager's pages. The first tab starts highlighted to
		// match page 0.
		final LinearLayout headlayout = (LinearLayout) findViewById(R.id.headlayout);
		final int count = headlayout.getChildCount();
		RelativeLayout layout = (RelativeLayout) headlayout.getChildAt(0);
		layout.getChildAt(0).setSelected(true);
		((TextView) layout.getChildAt(1)).setTextColor(getResources().getColor(R.color.text));
		for (int i = 0; i < count; i++) {
			final RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);

			rel.setClickable(true);

			rel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) ((RelativeLayout) v).getChildAt(0);
					iv.setSelected(true);
					TextView tv = (TextView) ((RelativeLayout) v).getChildAt(1);
					tv.setTextColor(getResources().getColor(R.color.text));
					// The clicked tab is found by comparing view ids, so header children need
					// distinct ids. Every other tab is dimmed, and the pager jumps to the matching
					// index, which also triggers onPageSelected.
					for (int j = 0; j < count; j++) {
						if (v.getId() != headlayout.getChildAt(j).getId()) {
							RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(j);
							((TextView) rel.getChildAt(1)).setTextColor(Color.BLACK);
							((RelativeLayout) headlayout.getChildAt(j)).getChildAt(0).setSelected(false);
						} else {
							viewPager.setCurrentItem(j);
						}
					}

					if (tv != null) {
						// Records the tab's label as an analytics click event.
						AnalyticsUtil.widgetOnClick(activity, tv.getText().toString());
					}

				}
			});
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				// Highlights the tab at position and dims the rest, so swipes keep the header in
				// step.
				for (int j = 0; j < count; j++) {
					RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(j);
					if (j != position) {
						rel.getChildAt(0).setSelected(false);
						((TextView) rel.getChildAt(1)).setTextColor(Color.BLACK);
					} else {
						rel.getChildAt(0).setSelected(true);
						((TextView) rel.getChildAt(1)).setTextColor(getResources().getColor(R.color.text));
					}

				}
				// Position 4 is the fifth fragment added in MyPagerAdapter, the mine page. getItem
				// returns that same instance, so its download count is refreshed each time that
				// page is selected.
				if (position == 4) {
					MineFragment mFragment = (MineFragment) ((MyPagerAdapter) viewPager.getAdapter()).getItem(position);
					mFragment.setdownNum();
				}
			}

		});
		// 意见反馈
		FeedbackAgent agent = new FeedbackAgent(this);
		// Startup services run in this order: feedback sync, push registration, then an update
		// check.
		agent.sync();
		// 个推注册
		PushManager.getInstance().initialize(this.getApplicationContext());

		// 友盟更新
		UmengUpdateAgent.update(this);

	}

	/**
	 * Fragments are created once in the constructor, and getItem returns those same instances, so
	 * their order here sets both the tab index and the page index.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments = new ArrayList<Fragment>();
			mFragments.add(BoutiqueFragment.getInstance());
			mFragments.add(FoundFragment.getInstance());
			mFragments.add(SearchFragment.getInstance());
			mFragments.add(VideoFragment.getInstance());
			// The cast needs the application's update list to be an ArrayList or null.
			mFragments.add(MineFragment.getInstance((ArrayList<UpdateBean.UpdateItemBean>) updataList, dbdowning));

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
	public void setSelectedFragment(BaseFragment selectedFragment) {
		this.mBaseFragmentt = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// On the first page, back must be pressed twice within 2000 ms to exit; exitTime starts at
		// 0, so the first press always shows the toast. For example, presses at t and t+1500 ms
		// finish the activity, while presses at t and t+2500 ms show the toast again and restart
		// the window.
		if (viewPager.getCurrentItem() == 0) {

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else if ((viewPager.getCurrentItem() != 0) && (viewPager.getCurrentItem() < 5)) {

			// On pages 1 to 4 the selected fragment may consume back. If it does not, the default
			// handling pops a non-empty back stack; otherwise the pager returns to the first page.
			if (mBaseFragmentt == null || !mBaseFragmentt.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
					super.onBackPressed();
				} else {
					viewPager.setCurrentItem(0);
				}
			}
		} else {
			// For any other page index the fragment is still asked first; then the back stack is
			// popped, or the default handling runs when the stack is empty.
			if (mBaseFragmentt == null || !mBaseFragmentt.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					getSupportFragmentManager().popBackStack();
				}
			}
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Recounts on each return, so the badge reflects updates and downloads that changed while
		// away; unlike judgePoint, this can also hide it.
		if (dbHelper != null) {

			dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
			updataList = ((BoxApplication) getApplication()).getUpdateDataSource();
			int k = 0;
			if (updataList != null) {
				k += updataList.size();
			}
			if (dbdowning != null) {
				k += dbdowning.size();
			}
			if (k > 0) {
				redpoint.setVisibility(View.VISIBLE);
			} else {
				redpoint.setVisibility(View.GONE);
			}
		}
		// Pairs with shutdownConnection in onDestroy.
		AsyncHttpRunner.resumeConnection();
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	@Override
	protected void onDestroy() {
		AsyncHttpRunner.shutdownConnection();
		System.gc();
		super.onDestroy();
	}

	public void judgePoint() {
		// Only ever turns the badge on; hiding happens in onCreate and onResume when the count is
		// zero.
		if (redpoint.getVisibility() != View.VISIBLE) {
			redpoint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Polling timer started only when the update list was missing in onCreate. It stops on the
	 * first tick that finds the list, or after the full duration.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Drops the reference once the time runs out; cancelling a timer that has already
			// finished has no effect.
			if (mCount != null) {
				mCount.cancel();
				mCount = null;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// dbHelper and dbdowning are created lazily, and dbdowning is loaded only once, while
			// the update list is re-read on each tick.
			if (dbHelper == null) {
				dbHelper = new DBHelper(activity);
			}
			if (dbdowning == null) {
				dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
			}
			updataList = ((BoxApplication) getApplication()).getUpdateDataSource();
			// The first non-null list stops polling. The badge is then shown if the total is
			// positive but is never hidden here, so 0 updates and 0 downloads leave it as it was.
			if (updataList != null) {
				if (mCount != null) {
					mCount.cancel();
					mCount = null;
				}
				int k = 0;
				if (updataList != null) {
					k = k + updataList.size();
				}
				if (dbdowning != null) {
					k += dbdowning.size();
				}
				if (k > 0) {
					redpoint.setVisibility(View.VISIBLE);
				}

			}
		}
	}

}
