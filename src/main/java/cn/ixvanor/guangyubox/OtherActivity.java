/*
 * Shows one of the settings, about, feedback or share pages, chosen by the integer "tag" extra of
 * the starting intent. onCreate reads tag first, then builds a one-page ViewPager whose only
 * fragment comes from MyOtherFragment.getInstance(tag), and sets the title from the same tag.
 * feedback() opens the feedback screen, and the analytics calls are paired in onResume and
 * onPause.
 */
package cn.ixvanor.guangyubox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.MyOtherFragment;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;

/***
 * 我的其他
 * 
 */
public class OtherActivity extends BaseActivity {

	ViewPager viewPager;
	int tag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other);
		viewPager = (ViewPager) findViewById(R.id.root);
		// A missing extra gives 0, the settings page. Tag must be read before the adapter below is
		// built, because its constructor uses it.
		tag = getIntent().getIntExtra("tag", 0);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {// 返回
					public void onClick(View v) {
						finish();
					}
				});

		viewPager.setAdapter(new MyOtherAdapter(getSupportFragmentManager()));
		TextView title = (TextView) findViewById(R.id.title);
		// A tag outside 0 to 3 leaves the title as the layout set it.
		switch (tag) {
		case 0:
			title.setText("设置");
			break;
		case 1:
			title.setText("关于");
			break;
		case 2:
			title.setText("反馈");
			break;
		case 3:
			title.setText("分享");
			break;

		default:
			break;
		}

	}

	/**
	 * Holds exactly one fragment, so the pager has no other page to swipe to.
	 */
	public class MyOtherAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyOtherAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(MyOtherFragment.getInstance(tag));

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

	public void feedback() {
		FeedbackAgent agent = new FeedbackAgent(this);
		// 打开友盟内置的反馈SDK的反馈界面。
		agent.startFeedbackActivity();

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
	public void setSelectedFragment(BaseFragment selectedFragment) {

	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

}
