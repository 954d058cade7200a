/*
 * Hosts a three-page ViewPager whose pages are a game list, a download manager and an update list.
 * Each page is a fragment built once in onCreate and held by MyPagerAdapter in that order. A row
 * of tabs in headlayout and the pager stay in step both ways: tapping a tab moves the pager, and
 * every page change restyles the tabs. Switching to page 1 or 2 unregisters the other page's
 * broadcast receiver and registers its own on one shared download-action filter, tracked through
 * each fragment's isreceiver flag. Game data comes from the application cache or a background HTTP
 * fetch and is delivered to the game fragment through the handler as message 100.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.bean.UpdateBean.UpdateItemBean;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DataSourceCacheDao;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.download.StorageUtils;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.MyGameFragment;
import cn.ixvanor.guangyubox.fragment.MyGameManageFragment;
import cn.ixvanor.guangyubox.fragment.MyGameUpdataFragment;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class ManageActivity extends BaseActivity {

	ViewPager viewPager;
	MyPagerAdapter pagerAdapter;
	MyGameFragment gameFragment;
	MyGameManageFragment gameManageFragment;
	MyGameUpdataFragment gameUpdataFragment;
	TextView edit;
	RelativeLayout editor;
	RadioGroup rGroup;
	Activity activity;
	IntentFilter filter;
	/**
	 * In-progress downloads. The same list instance is handed to the manage fragment, so initData
	 * refills it in place instead of replacing it.
	 */
	ArrayList<AppInfo> downingInfos;
	/**
	 * Finished downloads, shared with the manage fragment in the same way as downingInfos.
	 */
	ArrayList<AppInfo> downInfos;
	DBHelper dbHelper;

	/**
	 * Update items read from the application, handed to the update fragment and reread each time
	 * page 2 is selected.
	 */
	ArrayList<UpdateItemBean> arrayList;
	ArrayList<String> grouptitle;
	/**
	 * Written by the fetch threads in initGmaeData and refreshGame, and read when the handler
	 * processes message 100.
	 */
	ArrayList<UpdateItemBean> gameList;


	// Message 100: the game list is ready and is handed to the game fragment
	private Handler handler = new Handler() {
		// The handler is created while the activity is constructed, so this runs on the main
		// thread. The message is dropped if the fragment, activity or list is still null.
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (gameFragment != null) {
					if (activity != null) {
						if (gameList != null) {
							gameFragment.setDbappList(gameList, activity);
						}
					}
				}
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.management);
		activity = this;
		filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyubox.download.action");
		viewPager = (ViewPager) findViewById(R.id.root);

		editor = (RelativeLayout) findViewById(R.id.editor);
		editor.setVisibility(View.GONE);
		edit = (TextView) editor.findViewById(R.id.edit);
		edit.setTextColor(Color.parseColor("#ffffff"));

		dbHelper = new DBHelper(this);
		// gameList is still null here. The real list reaches the fragment later through
		// setDbappList once message 100 is handled.
		gameFragment = MyGameFragment.getInstanceint(0, gameList);
		initGmaeData();
		// Both lists must exist before initData, which clears and fills them, and before the
		// manage fragment receives them.
		downingInfos = new ArrayList<AppInfo>();
		downInfos = new ArrayList<AppInfo>();
		initData();
		gameManageFragment = MyGameManageFragment.getInstanceint(1, downingInfos, downInfos);
		arrayList = (ArrayList<UpdateItemBean>) ((BoxApplication) this.getApplication()).getUpdateDataSource();
		gameUpdataFragment = MyGameUpdataFragment.getInstanceint(2, arrayList);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// Initial page index, 0 by default. It is also used as a child index into headlayout
		// below, so it must be 0, 1 or 2.
		int tag = getIntent().getIntExtra("tag", 0);

		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gameManageFragment != null) {
					// Toggles the manage fragment's edit mode and swaps the button between its
					// edit and cancel label, text colour and background.
					if (edit.getText().equals("编辑")) {
						gameManageFragment.showEditor();
						edit.setText("取消");
						edit.setTextColor(Color.parseColor("#000000"));
						editor.setBackgroundResource(R.drawable.btn_cancel_selector);
					} else if (edit.getText().equals("取消")) {
						gameManageFragment.hideEditor();
						edit.setTextColor(Color.parseColor("#ffffff"));
						editor.setBackgroundResource(R.drawable.btn_edit_selector);
						edit.setText("编辑");
					}
				}
			}
		});
		TextView mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("游戏管理");
		final LinearLayout headlayout = (LinearLayout) findViewById(R.id.headlayout);
		final int count = headlayout.getChildCount();
		// Each tab is taken to be a RelativeLayout with an ImageView at child 0 and a TextView at
		// child 1. The listeners and onPageSelected rely on that shape.
		for (int i = 0; i < count; i++) {
			final RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);
			rel.setClickable(true);
			rel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageView iv = (ImageView) (((RelativeLayout) v).getChildAt(0));
					iv.setSelected(true);
					TextView tv = (TextView) (((RelativeLayout) v).getChildAt(1));
					tv.setTextColor(getResources().getColor(R.color.text));
					// The tapped tab's index j is found by comparing view ids, and the pager is
					// moved to it. The resulting onPageSelected restyles the tabs again.
					for (int j = 0; j < count; j++) {
						if (v.getId() != headlayout.getChildAt(j).getId()) {
							RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(j);
							((TextView) rel.getChildAt(1)).setTextColor(Color.BLACK);
							((RelativeLayout) headlayout.getChildAt(j)).getChildAt(0).setSelected(false);
						} else {
							viewPager.setCurrentItem(j);
						}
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
			public void onPageSelected(int arg0) {
				// Page 0 hides the edit button and reloads game data only if the fragment has no
				// list yet.
				if (arg0 == 0) {
					hideEditor();
					if (gameFragment.allList == null) {
						initGmaeData();
					}
				} else if (arg0 == 1) {
					// Hands the shared filter to the manage fragment's receiver, first
					// unregistering the update fragment's receiver if its flag says it is
					// registered.
					if (gameUpdataFragment.isreceiver) {
						if (gameUpdataFragment != null) {
							activity.unregisterReceiver(gameUpdataFragment.receiver);
							gameUpdataFragment.isreceiver = false;
						}
					}
					if (!gameManageFragment.isreceiver) {
						if (gameManageFragment != null) {
							activity.registerReceiver(gameManageFragment.receiver, filter);
							gameManageFragment.isreceiver = true;
						}
					}
					// Reloads both download lists, then shows the edit button if either is
					// non-empty, for example with zero running and one finished download.
					initData();
					if (downInfos != null) {
						if (downInfos.size() > 0) {
							showEditor();
						}
					}
					if (downingInfos != null) {
						if (downingInfos.size() > 0) {
							showEditor();
						}
					}
				} else if (arg0 == 2) {
					hideEditor();
					if (gameManageFragment.isreceiver) {
						if (gameManageFragment != null) {
							activity.unregisterReceiver(gameManageFragment.receiver);
							gameManageFragment.isreceiver = false;
						}
					}
					if (!gameUpdataFragment.isreceiver) {
						if (gameUpdataFragment != null) {
							activity.registerReceiver(gameUpdataFragment.receiver, filter);
							gameUpdataFragment.isreceiver = true;
						}
					}
					// Rereads the application's update list on every visit, so data that changed
					// after onCreate reaches the fragment.
					arrayList = (ArrayList<UpdateItemBean>) ((BoxApplication) getApplication()).getUpdateDataSource();
					gameUpdataFragment.setArrayList(arrayList);
				}
				// Restyles all tabs whether the page was reached by swiping or by tapping a tab.
				for (int j = 0; j < count; j++) {
					RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(j);
					if (j != arg0) {
						rel.getChildAt(0).setSelected(false);
						((TextView)rel.getChildAt(1)).setTextColor(Color.BLACK);
					}else {
						rel.getChildAt(0).setSelected(true);
						((TextView)rel.getChildAt(1)).setTextColor(getResources().getColor(R.color.text));
					}
				}
			}
		});
		// The starting tab is styled directly here rather than left to the page-change listener.
		final RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(tag);
		rel.getChildAt(0).setSelected(true);
		((TextView)rel.getChildAt(1)).setTextColor(getResources().getColor(R.color.text));
		viewPager.setCurrentItem(tag);
	}

	/**
	 * Uses the application's cached game list when present and posts message 100 at once.
	 * Otherwise it fetches on a new thread, parses the response with Gson into UpdateBean, posts
	 * 100 and stores the raw response as the my-game cache. A null or empty response is only
	 * logged.
	 */
	private void initGmaeData() {
		gameList = (ArrayList<UpdateItemBean>) ((BoxApplication) this.getApplication()).getMygameDataSource();
		if (gameList == null) {
			new Thread(){
				public void run() {
					try{
						String data  = DataSourceUtil.httpOperation(ManageActivity.this, "http://api.box.example/app/CheckExist");
						if(data != null && !data.equals("")){
							LogUtil.e("--------gameoperation response data is:"+data);
							try {
								Gson gson = new Gson();
								UpdateBean bean = gson.fromJson(data, UpdateBean.class);
								gameList = (ArrayList<UpdateItemBean>) bean.getList();
								// The list is assigned on the worker thread and delivered on the
								// handler's thread. The response is then cached as the my-game page.
								handler.sendEmptyMessage(100);
								DataSourceCacheDao.addCache(new DBHelper(ManageActivity.this), DBHelper.CACHE_TYPE_MYGAME, data);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}else{
							LogUtil.e("--------gameoperation response data is null");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}else {
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Same fetch, parse, post and cache as initGmaeData, but it skips the application cache. It
	 * runs from every onResume.
	 */
	private void refreshGame() {
		new Thread(){
			public void run() {
				try{
					String data  = DataSourceUtil.httpOperation(ManageActivity.this, "http://api.box.example/app/CheckExist");
					if(data != null && !data.equals("")){
						LogUtil.e("--------gameoperation response data is:"+data);
						try {
							Gson gson = new Gson();
							UpdateBean bean = gson.fromJson(data, UpdateBean.class);
							gameList = (ArrayList<UpdateItemBean>) bean.getList();
							handler.sendEmptyMessage(100);
							DataSourceCacheDao.addCache(new DBHelper(ManageActivity.this), DBHelper.CACHE_TYPE_MYGAME, data);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}else{
						LogUtil.e("--------gameoperation response data is null");
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Rebuilds the download lists from the database, in place, so the fragment holding them sees
	 * the change.
	 */
	public void initData() {
		// Each stored record's state is overridden from the live download queues in order: queued
		// sets 5, paused sets 2, downloading sets 1. A later match wins, so a URL both queued and
		// downloading ends as 1. Records with a null or empty URL keep their stored state.
		ArrayList<DownLoadSaveInfo> dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
		downingInfos.clear();
		if (dbdowning != null) {
			if (dbdowning.size() > 0) {
				for (int i = 0; i < dbdowning.size(); i++) {
					DownLoadSaveInfo ds = dbdowning.get(i);
					if (ds.getUrl() != null && !ds.getUrl().equals("")) {
						if (DownLoadUtils.isInTaskQueue(ds.getUrl())) {
							ds.setState(5);
						}
						if (DownLoadUtils.isInPauseTak(ds.getUrl())) {
							ds.setState(2);
						}
						if (DownLoadUtils.isIndownloadingTask(ds.getUrl())) {
							ds.setState(1);
						}
					}
					AppInfo appInfo = new AppInfo();
					appInfo.setId(ds.getId());
					appInfo.setPackageName(ds.getPackagename());
					appInfo.setState(ds.getState());
					appInfo.setGame_url(ds.getUrl());
					appInfo.setThumb(ds.getIcon());
					appInfo.setSize(StorageUtils.size(ds.getTotalsize()));
					appInfo.setName(ds.getAppname());
					downingInfos.add(appInfo);
				}
			}
		}
		// Finished records pass through PreferenceUtil.verifyDatas before being copied into
		// downInfos.
		ArrayList<DownLoadSaveInfo> dbdown = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getFinishList(dbHelper);
		downInfos.clear();
		downInfos.addAll(PreferenceUtil.verifyDatas(this, dbdown));
	}

	@Override
	protected void onResume() {
		// Starts a fresh game-list fetch each time the activity returns to the foreground.
		refreshGame();
		super.onResume();
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters whichever page receivers are still flagged as registered before the activity
		// goes away.
		if (gameManageFragment.isreceiver) {
			if (gameManageFragment != null) {
				activity.unregisterReceiver(gameManageFragment.receiver);
			}
		}
		if (gameUpdataFragment.isreceiver) {
			if (gameUpdataFragment != null) {
				activity.unregisterReceiver(gameUpdataFragment.receiver);
			}
		}
		super.onDestroy();
	}

	/**
	 * Holds the three fragment instances in page order 0, 1, 2. getItem returns those held
	 * instances instead of building new ones.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			if (mFragments != null && mFragments.size() != 0) {
				pagerAdapter.notifyDataSetChanged();
			} else {
				mFragments.add(gameFragment);
				mFragments.add(gameManageFragment);
				mFragments.add(gameUpdataFragment);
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

	/**
	 * Index of the visible page, 0 to 2.
	 */
	public int getCurrent() {
		return viewPager.getCurrentItem();
	}

	public void showEditor() {
		if (editor != null) {
			editor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Overrides BaseActivity with no behaviour here.
	 */
	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {


	}

	/**
	 * Flips only the button's label, colour and background, without calling the fragment. Any text
	 * other than the cancel label switches to cancel.
	 */
	public void changeEdit() {
		if (edit.getText().toString().equals("取消")) {
			editor.setBackgroundResource(R.drawable.btn_edit_selector);
			edit.setTextColor(Color.parseColor("#ffffff"));
			edit.setText("编辑");
		} else {
			edit.setText("取消");
			edit.setTextColor(Color.parseColor("#000000"));
			editor.setBackgroundResource(R.drawable.btn_cancel_selector);
		}
	}

	/**
	 * editor is assigned in onCreate, so the null check only matters before then.
	 */
	public void hideEditor() {
		if (editor != null) {
			editor.setVisibility(View.GONE);
		}
	}

	/**
	 * Overrides BaseActivity with no behaviour here.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {

	}
}
