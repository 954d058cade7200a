/*
 * Shows a titled list of videos of one type. It loads the first page when the view is created and
 * appends more pages when the user pulls to load more. The DataSourceUtil callbacks never touch
 * views directly: they only update coblist or adapter and send a numeric code to handler, which
 * then changes the widgets. Tapping a row stacks a detail fragment on top, and the back area
 * removes this fragment. Use getInstance so that type and title are set before onCreateView calls
 * initData.
 */
package cn.ixvanor.guangyubox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.GiftBean;
import cn.ixvanor.guangyubox.bean.VideoBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener {

	View netview;
	ImageView netImage;
	RelativeLayout refresh;
	Activity activity;
	XListView listView;
	VideoListAdapter adapter;
	GiftBean outgiftBean;
	private String mTitle;
	ArrayList<VideoBean.Vb> coblist;
	RelativeLayout notice;
	String key, value;
	int type;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment. Codes
	 * handled: 100 attaches the first page, 102 shows an appended page, 200 ends a failed
	 * load-more, 908 means no more data, and 808/887 mean the first load came back empty or
	 * failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				netview.setVisibility(View.GONE);
				if (listView != null) {
					listView.setAdapter(adapter);
				}
			} else if (msg.what == 102) {
				if (adapter != null) {
					// setList clones coblist, so the adapter only sees appended items after this
					// copy; notifyDataSetChanged then redraws the rows.
					adapter.setList(coblist);
					adapter.notifyDataSetChanged();
				}
				if (listView != null) {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			} else if (msg.what == 200) {
				if (listView != null) {
					if (adapter != null) {
						adapter.setList(coblist);
					}
					// Hiding the load-more footer leaves pull-load enabled, so the user can try
					// again after a failure.
					listView.stopLoadMore();
				}
			} else if (msg.what == 908) {
				if (activity != null) {
					Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT)
							.show();
				}
				if (listView != null) {
					// Pull-load stays off until the scroll listener turns it on again, which stops
					// repeated requests at the end of the data.
					listView.setPullLoadEnable(false);
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			} else if (msg.what == 808) {
				// Reached when the first page is null or empty (808) or the request threw (887).
				// The shared HTTP client is replaced before the retry area and slow-network image
				// are shown.
				AsyncHttpRunner.resumeConnection();

				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			} else if (msg.what == 887) {
				AsyncHttpRunner.resumeConnection();

				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		}
	};

	/**
	 * Sets the fields directly: type is passed to every getVideoList call, and title fills the
	 * header text.
	 */
	public static final VideoListFragment getInstance(int type, String title) {
		VideoListFragment f = new VideoListFragment();
		f.type = type;
		f.mTitle = title;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(getResources().getLayout(
				R.layout.video_list_fragment), null);
		activity = getActivity();
		netview = view.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		TextView title = (TextView) view.findViewById(R.id.title);
		listView = (XListView) view.findViewById(R.id.listview);
		// Pull-to-refresh and pull-load both start disabled; only the scroll listener below turns
		// load-more on.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		RelativeLayout ib = (RelativeLayout) view
				.findViewById(R.id.back);
		ib.setClickable(true);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();

			}
		});

		title.setText(mTitle);
		// Enables pull-load as soon as a fling starts, or on idle or touch scroll when the last
		// visible position is getCount() - 2 (for example position 10 with a count of 12). Nothing
		// here turns it off; only message 908 does.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == view.getCount() - 2)

					{
						listView.setPullLoadEnable(true);

					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Log.e("SAX", "THIS=" + view.getLastVisiblePosition()
							+ "---COUNT=" + view.getCount());
					if (view.getLastVisiblePosition() == view.getCount() - 2)

					{
						listView.setPullLoadEnable(true);

					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					listView.setPullLoadEnable(true);
					break;

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Runs on every onCreateView, so a recreated view refetches the first page with id 0.
		initData();
		return view;
	}

	/**
	 * Fetches the first page: an empty direction string and id 0, then code 100 on data, or 808 on
	 * a null or empty list, or 887 on an exception.
	 */
	private void initData() {
		int id = 0;
		DataSourceUtil.getVideoList(getActivity(), "", id, type,
				new DataSourceListener() {

					@Override
					public <E> void onComplete(List<E> list) {
						if (list != null) {

							if ((list != null) && (list.size() > 0)) { // normal
																		// state
								coblist = (ArrayList<VideoBean.Vb>) list;

								// Built in the callback but attached to listView only when message
								// 100 is handled.
								adapter = new VideoListAdapter(coblist);

								Message msg = new Message();
								msg.what = 100;

								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 808;
								handler.sendMessage(msg);
							}

						}

						else {
							Message msg = new Message();
							msg.what = 808;
							handler.sendMessage(msg);
						}
						super.onComplete(list);
					}

					@Override
					public void onException(Exception e) {
						Message msg = new Message();
						msg.what = 887;
						handler.sendMessage(msg);
						super.onException(e);
					}
				});
	}

	/**
	 * Removes only this fragment and does not use the back stack.
	 */
	public void back() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.isEmpty();
		ft.remove(this);
		ft.commit();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Caches one inflated gift_item row's child views, so findViewById runs once per row and not
	 * on every getView.
	 */
	class GiftHolder {

		public ImageView image;
		public TextView name;
		public TextView remain;
		public TextView limitTime;
		public RelativeLayout root;

	}

	/**
	 * Keeps its own shallow clone of the list, so changes to coblist show only after setList is
	 * called again.
	 */
	class VideoListAdapter extends BaseAdapter implements View.OnClickListener {

		ArrayList<VideoBean.Vb> list;

		public VideoListAdapter(ArrayList<VideoBean.Vb> arrayList) {
			super();
			this.list = (ArrayList<VideoBean.Vb>) arrayList.clone();

		}

		public ArrayList<VideoBean.Vb> getList() {
			return list;
		}

		public void setList(ArrayList<VideoBean.Vb> list) {
			this.list = (ArrayList<VideoBean.Vb>) list.clone();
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
			// Returns 0 for every row.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GiftHolder holder = null;
			// A null convertView means a fresh row: inflate it and attach a holder. A recycled row
			// reuses the holder stored in its tag.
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
				convertView.setTag(holder);
			}

			else {
				holder = (GiftHolder) convertView.getTag();
			}

			if (list != null && list.size() > 0 && list.get(position) != null) {

				VideoBean.Vb cob = list.get(position);

				imageLoader.displayImage(cob.getImage(), holder.image,
						wideOptions);

				// Lets the title wrap onto at most two lines.
				holder.name.setSingleLine(false);

				holder.name.setMaxLines(2);

				holder.limitTime.setText(Util.getSimpleData(cob.getTime()));
				holder.name.setText(cob.getTitle());

				holder.root.setClickable(true);

				// The click listener reads the bean from the tag at click time, so a recycled row
				// opens the item it currently shows.
				holder.root.setTag(cob);
				holder.root.setBackgroundResource(R.drawable.list_bg_color);
				holder.root.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						VideoBean.Vb vb = (VideoBean.Vb) v.getTag();
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						// Adds the detail fragment over the gift_frag container and records it on
						// the back stack as "giftinfo", so Back pops it.
						ft.add(R.id.gift_frag,
								VideoInfoFragment.getInstance(vb.getUrl()));
						ft.addToBackStack("giftinfo");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.commit();

					}

				});

			}
			return convertView;
		}

		@Override
		public void onClick(View v) {

		}
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Uses the getId of the last loaded item as the paging key with direction "up". For example,
	 * with 20 items it reads index 19. It stays 0 when nothing is loaded.
	 */
	@Override
	public void onLoadMore() {
		int id = 0;
		if (coblist != null && coblist.size() > 0) {
			id = coblist.size() - 1;
			id = coblist.get(id).getId();
		}

		DataSourceUtil.getVideoList(getActivity(), "up", id, type,
				new DataSourceListener() {

					@Override
					public <E> void onComplete(List<E> list) {

						Message message = new Message();

						if (list != null) {
							if (list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									// Appends to the shared coblist; message 102 then copies it
									// into the adapter.
									coblist.add((VideoBean.Vb) list.get(i));
								}
								message.what = 102;

							} else {

								message.what = 908;

							}
						} else {

							message.what = 908;
						}

						// Every result is delivered 1500 ms after the response arrives.
						handler.sendMessageDelayed(message, 1500);

						super.onComplete(list);
					}

					@Override
					public void onException(Exception e) {
						// 请求失败：收起底部的加载提示，可再次加载
						Message message = new Message();
						message.what = 200;
						handler.sendMessage(message);
						super.onException(e);
					}
				});

	}
}
