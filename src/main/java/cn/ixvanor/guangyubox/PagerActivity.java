/*
 * Hosts the new, must-play, ranking or category list in a one-page ViewPager, chosen by the
 * integer "tag" extra. It also shows a badge that counts pending updates plus stored download
 * records. onCreate sets tag before building the adapter, creates dbHelper before the first
 * refreshNum, and routes a badge tap to ManageActivity with tag 1. refreshNum recounts from the
 * application and the database, while addNum bumps the shown number by one without a recount.
 */
package cn.ixvanor.guangyubox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.MyViewFragment;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import java.util.ArrayList;

/***
 * 最新、必玩、排行、分类 内容页面 的activity
 * 
 * 
 */
public class PagerActivity extends BaseActivity {

	private ViewPager viewPager;
	private int tag;
	PagerActivity pActivity;
	DBHelper dbHelper;
	Button num;
	ArrayList<DownLoadSaveInfo> dbdowning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		pActivity = this;
		viewPager = (ViewPager) findViewById(R.id.pager);
		tag = getIntent().getIntExtra("tag", 0);
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.list_bg_color);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		// Needed by refreshNum just below, so it must be created first.
		dbHelper = new DBHelper(this);
		RelativeLayout downtag = (RelativeLayout) findViewById(R.id.downtag);
		num = (Button) findViewById(R.id.num);
		downtag.setVisibility(View.VISIBLE);
		refreshNum();
		num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// This local tag hides the field, so the badge tap always sends 1, whatever list
				// is shown.
				int tag = 1;
				intent.setClass(pActivity, ManageActivity.class);
				intent.putExtra("tag", tag);
				pActivity.startActivity(intent);

			}
		});
		switch (tag) {
		case 0:
			title.setText("新游");
			break;
		case 1:
			title.setText("必玩");
			break;
		case 2:
			title.setText("排行");
			break;
		case 3:
			title.setText("分类");
			break;

		default:
			break;
		}

	}

	/**
	 * The badge count is the update list size plus the download record count, with a null source
	 * counted as zero; for example, 2 updates and 3 records show "5". At zero the text is cleared,
	 * and addNum reads an empty text as 0.
	 */
	public void refreshNum() {
		ArrayList<UpdateBean.UpdateItemBean> updateList = (ArrayList<UpdateBean.UpdateItemBean>) ((BoxApplication) getApplication())
				.getUpdateDataSource();
		dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao
				.getRecordList(dbHelper);
		int k = 0;
		if (updateList != null) {
			k = k + updateList.size();
		}
		if (dbdowning != null) {
			k = k + dbdowning.size();
		}
		if (k > 0) {
			num.setText(k+"");
			num.setBackgroundResource(R.drawable.updatenum);
		} else {
			num.setBackgroundResource(R.drawable.downtag);
			num.setText("");
		}
	}

	/**
	 * Works from the badge text, not from the sources: "" becomes 1 and "4" becomes 5. The text
	 * must be empty or a whole number, as refreshNum leaves it, or parseInt throws.
	 */
	public void addNum() {
		String temp = num.getText().toString();
		int k = 0;
		if (!temp.equals("")) {
			k = Integer.parseInt(temp);
		}
		k += 1;
		num.setText(k+"");
		num.setBackgroundResource(R.drawable.updatenum);
	}

	/**
	 * One page only; its fragment is picked by the outer tag read in onCreate.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(MyViewFragment.getInstance(tag));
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
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	/**
	 * Left empty here, as is fixlist below.
	 */
	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {

	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

}
