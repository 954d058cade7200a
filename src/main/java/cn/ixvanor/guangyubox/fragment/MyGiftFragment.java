/*
 * Shows the signed-in user's gifts as a two-page ViewPager under a row of header tabs, one gift
 * list per page. onCreateView links the tabs and the pager, so a tab tap and a page swipe both
 * leave exactly one tab marked as selected. It then asks DataSourceUtil for the gift lists, but
 * only when the application reports a loaded user. The listener stores the E and L lists in fields
 * and posts a code to the handler. On 100 the handler builds MyGiftFragment.MyPagerAdapter from
 * those fields; on 808 it shows the network panel. Until a request succeeds, the pager has no
 * adapter.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.MyGiftBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyGiftFragment extends BaseFragment implements OnClickListener {

	ViewPager viewPager;
	/**
	 * Index of the header child and pager page selected at start; it must be a valid child index
	 * of headlayout, or getChildAt returns null and the styling below throws.
	 */
	int tag;
	/**
	 * Filled by the request callback and read by MyPagerAdapter's constructor for page 0; lGifts
	 * feeds page 1.
	 */
	List<MyGiftBean.MyGift> eGifts;
	List<MyGiftBean.MyGift> lGifts;
	RelativeLayout refresh;
	Activity activity;
	String key;
	String value;
	ImageView netImage;
	View netview;
	RelativeLayout notice;

	/**
	 * Sets tag and value directly on the new instance rather than through an arguments Bundle.
	 */
	public static final MyGiftFragment getInstance(int tag, String value) {
		MyGiftFragment fragment = new MyGiftFragment();
		fragment.tag = tag;
		fragment.value = value;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.mygift), null);
		activity = getActivity();

		// Returning false leaves each touch unclaimed, so it goes on to the other handlers.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				return false;
			}
		});

		TextView title = (TextView) layout.findViewById(R.id.title);

		viewPager = (ViewPager) layout.findViewById(R.id.root);

		notice = (RelativeLayout) layout.findViewById(R.id.notice);

		notice.setVisibility(View.GONE);

		netview = layout.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);

		RelativeLayout backButton = (RelativeLayout) layout
				.findViewById(R.id.back);
		backButton.setClickable(true);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		

		title.setText(value);

		final LinearLayout headlayout = (LinearLayout) layout
				.findViewById(R.id.headlayout);
		// The count is fixed here. Each header child must be a RelativeLayout whose child 0 is the
		// tab icon and child 1 is a TextView.
		final int count = headlayout.getChildCount();

		for (int i = 0; i < count; i++) {
			RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);
			rel.setClickable(true);
			rel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ImageView imageView = (ImageView) ((RelativeLayout) arg0)
							.getChildAt(0);
					imageView.setSelected(true);
					TextView textView = (TextView) ((RelativeLayout) arg0)
							.getChildAt(1);
					textView.setTextColor(activity.getResources().getColor(
							R.color.text));
					// A tab is matched to its page by view id, so header children need distinct
					// ids. For example, tapping the second tab gives j == 1 and calls
					// setCurrentItem(1), while every other tab is reset to black and unselected.
					for (int j = 0; j < count; j++) {
						if (arg0.getId() == headlayout.getChildAt(j).getId()) {
							viewPager.setCurrentItem(j);
						} else {
							RelativeLayout rel = (RelativeLayout) headlayout
									.getChildAt(j);

							TextView textView2 = (TextView) rel.getChildAt(1);
							textView2.setTextColor(Color.BLACK);
							((RelativeLayout) headlayout.getChildAt(j))
									.getChildAt(0).setSelected(false);
						}
					}
				}
			});
		}

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Restyles every tab from the page index. Swiping to page 0 selects child 0 and
				// gives it the R.color.text colour; all others turn black.
				for (int j = 0; j < count; j++) {
					RelativeLayout rel = (RelativeLayout) headlayout
							.getChildAt(j);
					if (j != arg0) {
						rel.getChildAt(0).setSelected(false);
						TextView textView = (TextView) rel.getChildAt(1);
						textView.setTextColor(Color.BLACK);
					} else {
						rel.getChildAt(0).setSelected(true);
						TextView textView = (TextView) rel.getChildAt(1);
						textView.setTextColor(activity.getResources().getColor(
								R.color.text));
					}
				}
			}
		});
		// Marks the starting tab directly, because onPageSelected only fires on a later page
		// change.
		RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(tag);
		rel.getChildAt(0).setSelected(true);
		TextView textView2 = (TextView) rel.getChildAt(1);
		textView2.setTextColor(activity.getResources().getColor(R.color.text));
		// The pager has no adapter yet, so the handler selects tag again once the adapter is
		// installed.
		viewPager.setCurrentItem(tag);

		// Without a loaded user no request is sent, and the pager stays without pages.
		if (((BoxApplication) activity.getApplication()).isload()) {
			String uid = ((BoxApplication) activity.getApplication())
					.getmUser().getUid();
			sendRequest(uid);
		}
		return layout;
	}

	/**
	 * Removes this fragment from its manager without adding to the back stack, so back does not
	 * restore it.
	 */
	public void back() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.isEmpty();
		ft.remove(this);
		ft.commit();
	}

	@Override
	public void fixlist(String path, int position, String key) {
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * The request result is routed through this handler, so the view changes run on the thread the
	 * handler is bound to, not on the thread that calls the listener.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// The adapter is built only after eGifts and lGifts are assigned, because its
				// constructor reads them.
				// 返回后才到的数据不再用到已移走的页面上
				if (getActivity() != null) {
					viewPager
							.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
					viewPager.setCurrentItem(tag);
				}
			} else if (msg.what == 808) {
				// A null bean from the data source switches the shared network panel to the
				// slow-network image and shows its refresh area.
				AsyncHttpRunner.resumeConnection();
				netview.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		}
	};

	/**
	 * Holds one MyGiftListFragment per page, built once from the current eGifts and lGifts fields.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// The field initializer runs right after super(fm), so the list is empty here and two
			// pages are added: index 0 from eGifts, index 1 from lGifts. The casts require both
			// lists to be ArrayList instances.
			if (mFragments == null || mFragments.size() == 0) {

				mFragments.add(MyGiftListFragment.getInstance((ArrayList<MyGiftBean.MyGift>) eGifts));
				mFragments.add(MyGiftListFragment.getInstance((ArrayList<MyGiftBean.MyGift>) lGifts));
			} else {

				viewPager.getAdapter().notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the prebuilt instance; FragmentPagerAdapter asks for an item only when the
			// manager has no fragment for that position.
			return mFragments.get(index);
		}

	}

	private void sendRequest(String uid) {
		DataSourceUtil.getMyGiftList(getActivity(), // Context
				uid, new DataSourceListener() {
					@Override
					public void onMyGiftBean(MyGiftBean mygiftBean) {
						// The fields are assigned before the message is sent, so the adapter the
						// handler builds sees the new lists.
						if (mygiftBean != null) {
							eGifts = mygiftBean.getE();
							lGifts = mygiftBean.getL();
							Message msg = new Message();
							msg.what = 100;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 808;
							handler.sendMessage(msg);
						}
						super.onMyGiftBean(mygiftBean);
					}

					@Override
					public void onException(Exception e) {
						Message msg = new Message();
						// Code 887 matches neither branch in handleMessage, so after an exception
						// the pager stays empty.
						msg.what = 887;
						handler.sendMessage(msg);
						super.onException(e);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
