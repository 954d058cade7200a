/*
 * Shows the videos of one game as a scrolling list and opens VideoInfoActivity with a row's url
 * when that row is tapped. Each request goes through DataSourceUtil with a listener, and the
 * listener only posts a numeric code to the Handler, which applies it to the views: 100 attaches
 * the adapter, 200 copies the grown coblist into it, 807 ends paging, 808 hides the loading view
 * and 887 shows the slow-network view. coblist is shared by the first load and by load-more, but
 * the adapter keeps its own shallow copy, so new rows appear only after setList. Load-more starts
 * disabled, and the scroll listener enables it.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.bean.GiftBean;
import cn.ixvanor.guangyubox.bean.VideoBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos of one game, from the "gameid" extra (default 0), titled with the "title" extra
 * plus "视频". The first page loads in onCreate, later pages through load-more; refresh does
 * nothing.
 */
public class MoreVideoActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener {
	XListView listView;
	Activity activity;
	VideoListAdapter adapter;
	RelativeLayout notice, refresh;
	int gameid;
	String key, value;
	/**
	 * Set only when the first page is non-empty. onLoadMore appends to this list in place, and it
	 * stays null if the first page was empty or failed.
	 */
	ArrayList<VideoBean.Vb> coblist;
	View netview;
	ImageView netImage;
	GiftBean outgiftBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.video_list_fragment);
		activity = this;
		netview = findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		gameid = getIntent().getIntExtra("gameid", 0);
		String name = getIntent().getStringExtra("title");
		TextView title = (TextView) findViewById(R.id.title);
		listView = (XListView) findViewById(R.id.listview);
		// Load-more stays off until the scroll listener below turns it on. A 807 answer turns it
		// off again.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		RelativeLayout ib = (RelativeLayout) findViewById(R.id.back);
		ib.setClickable(true);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(name+"视频");
		listView.setPullRefreshEnable(false);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// A fling enables load-more wherever the list is.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					listView.setPullLoadEnable(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Enables load-more only when the last visible position is exactly two below
					// the count. For example, with a count of 22, the last visible position must
					// be 20.
					if (view.getLastVisiblePosition() == view.getCount() - 2) {
						listView.setPullLoadEnable(true);
					}
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (view.getLastVisiblePosition() == view.getCount() - 2) {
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
		initData();
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		DataSourceUtil.getMoreVideoList(activity, "", gameid,
				new DataSourceListener() {
					@SuppressWarnings("unchecked")
					@Override
					public <E> void onComplete(List<E> list) {
						if (list != null) {
							// An empty first page is treated like a null one. Code 808 hides the
							// loading view, no adapter is created, and the list stays blank.
							if (list != null && list.size() > 0) {
								// Unchecked cast: the data source must deliver VideoBean.Vb
								// elements, or the cast fails later when the elements are read.
								coblist = (ArrayList<VideoBean.Vb>) list;
								// The adapter is built here but attached only when the Handler
								// processes code 100.
								adapter = new VideoListAdapter(coblist);
								Message msg = new Message();
								msg.what = 100;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 808;
								handler.sendMessage(msg);
							}
						} else {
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
	 * Messages are processed on the looper the Handler was created on, so the listeners above
	 * never touch the views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				netview.setVisibility(View.GONE);
				if (listView != null) {
					listView.setAdapter(adapter);
				}
			} else if (msg.what == 200) {
				if (listView != null) {
					if (adapter != null) {
						// The adapter holds a copy, so coblist must be copied in again before
						// notifying, or the appended videos would not show.
						adapter.setList(coblist);
						adapter.notifyDataSetChanged();
					}
					listView.stopLoadMore();
				}
			} else if (msg.what == 807) {
				if (activity != null) {
					Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT)
							.show();
				}
				if (listView != null) {
					// Disables load-more and stops both footer and header indicators after an
					// answer that added nothing.
					listView.setPullLoadEnable(false);
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			} else if (msg.what == 808) {
				netview.setVisibility(View.GONE);
			} else if (msg.what == 887) {
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		}
	};

	class VideoListAdapter extends BaseAdapter implements View.OnClickListener {
		ArrayList<VideoBean.Vb> list;

		public ArrayList<VideoBean.Vb> getList() {
			return list;
		}

		@SuppressWarnings("unchecked")
		public void setList(ArrayList<VideoBean.Vb> list) {
			// clone copies the list structure only, so the adapter and coblist share the same Vb
			// objects, but adding to coblist does not change this list.
			this.list = (ArrayList<VideoBean.Vb>) list.clone();
		}

		@SuppressWarnings("unchecked")
		public VideoListAdapter(ArrayList<VideoBean.Vb> list) {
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GiftHolder holder;
			// Rows are recycled: a holder is built once per inflated view and read back from the
			// tag afterwards.
			if (convertView == null) {
				holder = new GiftHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.gift_item, null);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.remain = (TextView) convertView.findViewById(R.id.remain);
				holder.limitTime = (TextView) convertView
						.findViewById(R.id.limitTime);
				convertView.setTag(holder);
			} else {
				holder = (GiftHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				if (list.get(position) != null) {
					VideoBean.Vb cob = list.get(position);
					imageLoader.displayImage(cob.getImage(), holder.image, iconOptions);
					holder.name.setSingleLine(false);
					holder.name.setMaxLines(2);
					holder.name.setText(cob.getTitle());
					holder.root.setClickable(true);
					holder.limitTime
							.setText(Util.getSimpleData(cob.getTime()));
					// The tag is reset on every bind, so the click listener reads the item now
					// shown in this recycled row, not the one it was first bound to.
					holder.root.setTag(cob);
					holder.root.setBackgroundResource(R.drawable.list_bg_color);
					holder.root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							VideoBean.Vb gift = (VideoBean.Vb) v.getTag();
							Intent intent = new Intent();
							intent.putExtra("url", gift.getUrl());
							intent.setClass(activity, VideoInfoActivity.class);
							startActivity(intent);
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

	class GiftHolder {
		public RelativeLayout root;
		public ImageView image;
		public TextView name;
		public TextView remain;
		public TextView limitTime;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Asks for the page after the first with op "up". The call carries no cursor, so a repeated
	 * answer brings only videos already shown: those are skipped, and nothing new sends 807.
	 */
	@Override
	public void onLoadMore() {
		DataSourceUtil.getMoreVideoList(activity, "up", gameid,
				new DataSourceListener() {
					@Override
					public <E> void onComplete(List<E> list) {
						// Counts the rows before the merge. For example, 20 shown plus a page of
						// 10 with 4 new ids gives 24, which is greater than 20 and sends 200. A
						// page of only repeats leaves 20 and sends 807.
						int shown = coblist == null ? 0 : coblist.size();
						// With no first page, nothing is merged and shown stays 0, so 807 is sent.
						if (list != null && coblist != null) {
							for (int i = 0; i < list.size(); i++) {
								VideoBean.Vb vb = (VideoBean.Vb) list.get(i);
								boolean had = false;
								for (VideoBean.Vb old : coblist) {
									// A new item is skipped if its id matches any video already in
									// the list. The inner loop checks every element and does not
									// stop at the first match.
									had |= old.getId() == vb.getId();
								}
								if (!had)
									coblist.add(vb);
							}
						}
						handler.sendEmptyMessage(coblist != null && coblist.size() > shown ? 200 : 807);
						super.onComplete(list);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Download status callbacks have no effect on this screen.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
	}

}
