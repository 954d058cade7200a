/*
 * Shows one category as two swipeable fragment pages, hot and new, chosen by the name or id passed
 * in the intent extras. A row of header tabs stays in step with the ViewPager whichever way the
 * page changes. A badge button shows pending updates plus download records and opens
 * ManageActivity. The HTTP runner connection is resumed in onCreate and shut down in onDestroy.
 */
package cn.ixvanor.guangyubox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.MyClassifyFragmentHot;
import cn.ixvanor.guangyubox.fragment.MyClassifyFragmentNew;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import java.util.ArrayList;

public class ClassifyInfoActivity extends BaseActivity {
	ViewPager viewPager;
	RadioGroup rGroup;
	String name = "";
	int id;
	Button num;
	DBHelper dbHelper;
	ArrayList<DownLoadSaveInfo> dbdowning;
	/**
	 * Index of the header tab and page selected at start. It defaults to 0.
	 */
	int tag;
	String stitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classifyinfo);
		tag = getIntent().getIntExtra("tag", 0);
		id = getIntent().getIntExtra("classifyid", 0);
		name = getIntent().getStringExtra("name");
		stitle = getIntent().getStringExtra("title");
		// Paired with AsyncHttpRunner.shutdownConnection in onDestroy.
		AsyncHttpRunner.resumeConnection();
		viewPager = (ViewPager) findViewById(R.id.root);
		// MyPagerAdapter reads name and id in its constructor, so the intent extras must be read
		// before this line.
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		RelativeLayout ib = (RelativeLayout) findViewById(R.id.back);
		ib.setClickable(true);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassifyInfoActivity.this.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(stitle);

		dbHelper = new DBHelper(this);
		RelativeLayout downtag = (RelativeLayout) this.findViewById(R.id.downtag);
		this.num = (Button) findViewById(R.id.num);
		downtag.setVisibility(View.VISIBLE);

		// Needs num to be assigned first, because it writes the badge text and background.
		refreshNum();
		num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClassifyInfoActivity.this,
						ManageActivity.class);
				// ManageActivity receives tag 1 in its "tag" extra.
				int tag = 1;
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});

		final LinearLayout headlayout = (LinearLayout) findViewById(R.id.headlayout);
		// Assumes every header child is a RelativeLayout with an ImageView at index 0 and a
		// TextView at index 1.
		final int count = headlayout.getChildCount();
		for (int i = 0; i < count; i++) {
			RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);
			rel.setClickable(true);
			// Highlights the clicked tab and resets all the others. It then moves the pager to the
			// index whose view id matches the clicked tab.
			rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) ((RelativeLayout) v)
							.getChildAt(0);
					iv.setSelected(true);
					TextView tv = (TextView) ((RelativeLayout) v).getChildAt(1);
					tv.setTextColor(ClassifyInfoActivity.this.getResources()
							.getColor(R.color.text));
					for (int i = 0; i < count; i++) {
						if (v.getId() != headlayout.getChildAt(i).getId()) {
							RelativeLayout rel = (RelativeLayout) headlayout
									.getChildAt(i);
							TextView tv1 = (TextView) rel.getChildAt(1);
							tv1.setTextColor(Color.BLACK);
							((RelativeLayout) headlayout.getChildAt(i))
									.getChildAt(0).setSelected(false);
						} else {
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
		}

		// Keeps the header highlight in step when the user swipes instead of tapping a tab.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < count; i++) {
					RelativeLayout rel = (RelativeLayout) headlayout
							.getChildAt(i);
					if (i != arg0) {
						rel.getChildAt(0).setSelected(false);
						TextView tv1 = (TextView) rel.getChildAt(1);
						tv1.setTextColor(Color.BLACK);
					} else {
						rel.getChildAt(0).setSelected(true);
						TextView tv1 = (TextView) rel.getChildAt(1);
						tv1.setTextColor(ClassifyInfoActivity.this
								.getResources().getColor(R.color.text));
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

		// tag must be a valid index for both the header children and the two pager pages.
		RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(tag);
		rel.getChildAt(0).setSelected(true);
		((TextView) rel.getChildAt(1)).setTextColor(getResources().getColor(
				R.color.text));
		viewPager.setCurrentItem(tag);
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
	}

	/**
	 * Builds its page list once, with the hot fragment at index 0 and the new fragment at index 1.
	 * A non-empty name selects the name-based fragments; otherwise id is used.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments = new ArrayList<Fragment>();
			if (mFragments != null && mFragments.size() != 0) {
				viewPager.getAdapter().notifyDataSetChanged();
			} else {
				if (name != null && !name.equals("")) {
					mFragments.add(MyClassifyFragmentHot.getInstance(name));
					mFragments.add(MyClassifyFragmentNew.getInstance(name));
				} else {
					mFragments.add(MyClassifyFragmentHot.getInstance(id));
					mFragments.add(MyClassifyFragmentNew.getInstance(id));
				}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AsyncHttpRunner.shutdownConnection();
	}

	/**
	 * The badge shows the update list size plus the download record count. For example, 3 updates
	 * and 2 records show "5" on the updatenum background, while 0 shows empty text on the downtag
	 * background.
	 */
	public void refreshNum() {
		ArrayList<UpdateBean.UpdateItemBean> updateList = (ArrayList<UpdateBean.UpdateItemBean>)((BoxApplication) getApplication())
				.getUpdateDataSource();
		dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao
				.getRecordList(dbHelper);
		int k = 0;
		if(updateList != null){
			k += updateList.size();
		}
		if(dbdowning!= null){
			k += dbdowning.size();
		}
		if (k > 0) {
			num.setText(k + "");
			num.setBackgroundResource(R.drawable.updatenum);
		} else {
			num.setBackgroundResource(R.drawable.downtag);
			num.setText("");
		}
	}

	/**
	 * Adds one to the badge without re-reading either source. Empty text counts as 0, so ""
	 * becomes "1".
	 */
	public void addNum() {
		String temp = num.getText().toString();
		int k = 0;
		if (!temp.equals(""))
			k = Integer.parseInt(temp);
		k++;
		num.setText(k + "");
		num.setBackgroundResource(R.drawable.updatenum);
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

}
