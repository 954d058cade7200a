/*
 * Displays one list of the user's gifts in an XListView, built from the list passed to
 * getInstance. onCreateView puts a copy of that list into MyGiftListAdapter, or shows the no-gift
 * panel when the list is null or empty, and turns off both pull refresh and pull load. Each row
 * shows a gift's title, its getTo value and its code. A tap on the row or on its button adds a
 * GiftInfoFragment for that gift's coupon id on the back stack.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.MyGiftBean.MyGift;
import cn.ixvanor.guangyubox.view.XListView;
import cn.ixvanor.guangyubox.view.XListView.IXListViewListener;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MyGiftListFragment extends BaseFragment implements
		IXListViewListener {

	ArrayList<MyGift> myGifts;
	XListView listView;
	MyGiftListAdapter adapter;
	int tag = 0;
	int catid = 0;
	boolean flag;
	RelativeLayout notice;
	Activity activity;
	ImageView netImage;
	RelativeLayout refresh;
	View netview;

	public static final MyGiftListFragment getInstance(
			ArrayList<MyGift> myGifts) {
		MyGiftListFragment fragment = new MyGiftListFragment();
		// The list is only referenced here; the adapter takes its own shallow copy when the view
		// is created.
		fragment.myGifts = myGifts;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(
				R.layout.html_list, null);

		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				// Returning true claims touches on the layout background, so they do not fall
				// through to views beneath this fragment.
				return true;
			}
		});

		listView = (XListView) layout.findViewById(R.id.listview);

		listView.setXListViewListener(this);

		notice = (RelativeLayout) layout.findViewById(R.id.notice);

		notice.setVisibility(View.GONE);

		activity = getActivity();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("cn.ixvanor.guangyubox.download.action");

		netview = layout.findViewById(R.id.boutique_net);

		netImage = (ImageView) netview.findViewById(R.id.netimage);

		// A null list leaves the XListView without an adapter. An empty list gets an adapter with
		// zero rows, and both cases show the no-gift image.
		if (myGifts != null) {
			adapter = new MyGiftListAdapter(myGifts);
			listView.setAdapter(adapter);
		} 
		if (myGifts != null && myGifts.size() > 0) {
			netview.setVisibility(View.GONE);
		}else {
			netImage.setImageResource(R.drawable.guangyu_nogift);
			netview.setVisibility(View.VISIBLE);
		}
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Pull-load is turned on once the user drags while the last visible position
					// is second to last. For example, with getCount() of 12, position 10 must be
					// the last one visible.
					if (view.getLastVisiblePosition() == (view.getCount() - 2)) {
						listView.setPullLoadEnable(true);
					}
					break;
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		return layout;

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
	 * Binds the copied gift list to gift_item rows and opens the detail page on a tap.
	 */
	class MyGiftListAdapter extends BaseAdapter implements OnClickListener {

		ArrayList<MyGift> list;

		public MyGiftListAdapter(ArrayList<MyGift> arrayList) {
			// ArrayList.clone makes a shallow copy, so adding or removing entries in the caller's
			// list does not change the rows, though the MyGift objects are shared.
			list = (ArrayList<MyGift>) arrayList.clone();
		}

		public ArrayList<MyGift> getList() {
			return list;
		}

		public void setList(ArrayList<MyGift> list) {
			this.list = (ArrayList<MyGift>) list.clone();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused: a new row is inflated once and its child views are cached in a
			// GiftHolder stored as the view's tag.
			GiftHolder holder;
			if (convertView == null) {
				holder = new GiftHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.gift_item, null);

				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.remain = (TextView) convertView.findViewById(R.id.remain);
				holder.limitTime = (TextView) convertView
						.findViewById(R.id.limitTime);
				holder.info = (Button) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (GiftHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				if (list.get(position) != null) {

					final MyGift item = list.get(position);

					// The remain and limitTime views show the getTo and getCode values, each after
					// a fixed label.
					holder.remain.setText("截止日期：" + item.getTo());
					holder.image.setVisibility(View.GONE);
					holder.limitTime.setText("兑换码:" + item.getCode());
					holder.name.setText(item.getTitle());
					holder.root.setClickable(true);
					holder.root.setTag(item);
					holder.root
							.setBackgroundResource(R.drawable.list_bg_color);

					// The item is stored as the view's tag and read back in onClick. A recycled
					// row therefore opens the gift it currently shows, not the one it was first
					// bound to.
					holder.info.setTag(item);
					holder.info.setVisibility(View.VISIBLE);
					holder.info.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MyGift gift = (MyGift) v.getTag();

							// getFragmentManager is the manager holding this list, so the detail
							// fragment is added through the same manager into R.id.gift_frag.
							// Being on the back stack under "giftinfo", it is removed by back.
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							ft.add(R.id.gift_frag,
									GiftInfoFragment.getInstance(gift
											.getCoupon_id()));
							ft.addToBackStack("giftinfo");
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.commit();
						}
					});

					// The row itself opens the same detail page as the info button.
					holder.root.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyGift gift = (MyGift) v.getTag();

							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							ft.add(R.id.gift_frag,
									GiftInfoFragment.getInstance(gift
											.getCoupon_id()));
							ft.addToBackStack("giftinfo");
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.commit();
						}
					});

				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on reused rows.
	 */
	class GiftHolder {

		public TextView name;
		public ImageView image;
		public RelativeLayout root;
		public TextView remain;
		public TextView limitTime;
		public Button info;
	}

	@Override
	public void fixlist(String path, int position, String key) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
