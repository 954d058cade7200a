/*
 * Shows one must-play entry, chosen by the "id" extra, as a single page in a ViewPager. Above it
 * is a badge that counts pending updates plus saved download records and opens ManageActivity when
 * tapped. initdata requests the entry, and its listener posts 100 when info is present (init fills
 * the title and pager), 101 when the bean has no info (toast) or 987 on error (retry view).
 * Tapping retry hides it and calls initdata again. The shared HTTP runner is resumed in onCreate
 * and shut down in onDestroy.
 */
package cn.ixvanor.guangyubox;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.MustPlayInfoBean;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.MustplayInfoFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import java.util.ArrayList;

public class MustPlayActivity extends BaseActivity {
	private ViewPager viewPager;
	int id;
	View netview;
	ImageView netImage;
	RelativeLayout refresh;
	MustPlayInfoBean mustInfoBean;
	TextView title;
	DBHelper dbHelper;
	Button num;
	ArrayList<DownLoadSaveInfo> dbdowning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.must);
		id = getIntent().getIntExtra("id", 0);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// The connection is resumed before the first request is made.
		AsyncHttpRunner.resumeConnection();
		netview = findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initdata();
			}
		});
		// init() later reads title, which is assigned further down. This works because the Handler
		// runs queued messages only after onCreate has returned.
		initdata();
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		dbHelper = new DBHelper(this);
		RelativeLayout downtag = (RelativeLayout) findViewById(R.id.downtag);
		num = (Button) findViewById(R.id.num);
		downtag.setVisibility(View.VISIBLE);
		// Must come after dbHelper and num are assigned, because refreshNum reads both.
		refreshNum();
		num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MustPlayActivity.this, ManageActivity.class);
				// ManageActivity receives tag 1 as an int extra.
				int tag = 1;
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});
	}

	/**
	 * The badge shows the update count plus the download-record count. For example, 2 updates and
	 * 3 records show "5". A total of 0 shows empty text on the downtag background.
	 */
	@SuppressWarnings("unchecked")
	public void refreshNum() {
		int upnum = 0;
		int downnum = 0;
		ArrayList<UpdateBean.UpdateItemBean> updateList = (ArrayList<UpdateBean.UpdateItemBean>) ((BoxApplication) this
				.getApplication()).getUpdateDataSource();
		dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao
				.getRecordList(dbHelper);
		if (updateList != null) {
			upnum = updateList.size();
		}
		if (dbdowning != null) {
			downnum = dbdowning.size();
		}
		int total = upnum + downnum;
		if (total > 0) {
			num.setText(total + "");
			num.setBackgroundResource(R.drawable.updatenum);
		} else {
			num.setBackgroundResource(R.drawable.downtag);
			num.setText("");
		}
	}

	/**
	 * Adds one to the badge: empty text counts as 0, so "" becomes "1" and "5" becomes "6". The
	 * text must be empty or digits, as refreshNum and this method leave it, or parseInt throws.
	 */
	public void addNum() {
		String temp = num.getText().toString();
		int k = 0;
		if (!temp.equals("")) {
			k = Integer.parseInt(temp);
		}
		k++;
		num.setText(k + "");
		num.setBackgroundResource(R.drawable.updatenum);
	}

	protected void initdata() {
		DataSourceUtil.getMustPlayInfoList(this, id, 0,
				new DataSourceListener() {
					@Override
					public void onMustPlayInfoBeanResult(
							MustPlayInfoBean mustPlayInfoBean) {
						// A null bean posts no message, so the loading view stays as it is.
						if (mustPlayInfoBean != null) {
							mustInfoBean = mustPlayInfoBean;
							Message msg = new Message();
							if (mustInfoBean.getInfo() != null) {
								msg.what = 100;
							} else {
								msg.what = 101;
							}
							handler.sendMessage(msg);
						}
						super.onMustPlayInfoBeanResult(mustPlayInfoBean);
					}

					@Override
					public void onException(Exception e) {
						Message msg = new Message();
						msg.what = 987;
						handler.sendMessage(msg);
						super.onException(e);
					}
				});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				init();
			} else if (msg.what == 101) {
				netview.setVisibility(View.GONE);
				((BoxApplication) getApplication()).showToast("暂未收到数据");
			} else if (msg.what == 987) {
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		}
	};

	private void init() {
		netview.setVisibility(View.GONE);
		// getInfo() is non-null here because code 100 is sent only in that case.
		title.setText(mustInfoBean.getInfo().getTitle());
		viewPager.setAdapter(new MyMustPlayAdapter(getSupportFragmentManager(),
				mustInfoBean));

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Always holds exactly one MustplayInfoFragment, built from the bean passed in.
	 */
	class MyMustPlayAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments;

		public MyMustPlayAdapter(FragmentManager fm, MustPlayInfoBean mInfoBean) {
			super(fm);
			mFragments = new ArrayList<Fragment>();
			mFragments.add(MustplayInfoFragment.getInstance(mInfoBean));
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
		// Shuts down the runner that onCreate resumed.
		AsyncHttpRunner.shutdownConnection();
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}


	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
	}

}
