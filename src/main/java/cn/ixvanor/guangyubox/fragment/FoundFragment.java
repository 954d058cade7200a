/*
 * Shows a discover screen: a pull-to-refresh list of game entries under a header with four
 * shortcut tiles and two recommendation cards. Data arrives through DataSourceUtil listener
 * callbacks, which store results in the shared fields foundBean and arrayList and then post a code
 * to handler. handleMessage then builds or updates the adapter, or stops the list's refresh or
 * load-more animation. initFoundData loads the first page, onRefresh and onLoadMore request more
 * entries keyed on the id of the first or last item, and initList fills the header and starts
 * threads that fetch the two card bitmaps.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.FoundInfoActivity;
import cn.ixvanor.guangyubox.PagerActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.DiscoverBean;
import cn.ixvanor.guangyubox.bean.FoundBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.ImageTools;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FoundFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener {

	RelativeLayout refresh, green_line, red_line;
	/**
	 * Shared by the data callbacks, which replace it or append to it, and by the adapter, which
	 * holds a clone of it; it stays null until a first-page callback gets a non-null bean.
	 */
	ArrayList<DiscoverBean> arrayList;
	XListView xlistView;
	MyFoundAdapter myFoundAdapter;
	static boolean flag = true;
	View netview;
	/**
	 * Set by the first-page callback before code 200 is posted; initList reads its two
	 * recommendation cards, so it must be set by the time that code is handled.
	 */
	FoundBean foundBean;
	Activity activity;
	TextView r1_txt1, r1_txt2, r2_txt1, r2_txt2;
	ImageView r1_image, r2_image, netImage;

	/**
	 * Returns a new instance on each call; the list data is requested later, when the view is
	 * created.
	 */
	public static final FoundFragment getInstance() {
		FoundFragment n = new FoundFragment();
		return n;
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.found), null);
		activity = this.getActivity();
		xlistView = (XListView) viewGroup.findViewById(R.id.found_list);
		AnalyticsUtil.analyticsFragment(activity, "FoundFragment");

		// The header is inflated on its own and added to the list near the end of this method, so
		// its rows come before the first entry.
		View headview = inflater.inflate(R.layout.foundhead, null);
		RelativeLayout left_1 = (RelativeLayout) headview
				.findViewById(R.id.left_1);
		RelativeLayout left_2 = (RelativeLayout) headview
				.findViewById(R.id.left_2);
		RelativeLayout right_1 = (RelativeLayout) headview
				.findViewById(R.id.right_1);
		RelativeLayout right_2 = (RelativeLayout) headview
				.findViewById(R.id.right_2);
		red_line = (RelativeLayout) headview.findViewById(R.id.red_line);
		green_line = (RelativeLayout) headview.findViewById(R.id.green_line);
		// Returning false lets the same touch still reach the click listener set below, so the
		// colour change only marks the press; CANCEL resets like UP, so a finger dragged off the
		// tile does not leave it highlighted.
		left_1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					red_line.setBackgroundResource(R.drawable.red_press);
					((RelativeLayout) v)
							.setBackgroundResource(R.color.giftbag_pressed);
					break;
				case MotionEvent.ACTION_UP:
					red_line.setBackgroundResource(R.drawable.red_normal);
					((RelativeLayout) v)
							.setBackgroundResource(R.color.giftbag_normal);
					break;
				case MotionEvent.ACTION_CANCEL:
					red_line.setBackgroundResource(R.drawable.red_normal);
					((RelativeLayout) v)
							.setBackgroundResource(R.color.giftbag_normal);
					break;

				}

				return false;
			}
		});

		// Same pressed-state handling as the first tile, using the green strip and the list
		// colours.
		right_2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					green_line.setBackgroundResource(R.drawable.green_press);
					((RelativeLayout) v)
							.setBackgroundResource(R.color.htmllist_pressed);

					break;

				case MotionEvent.ACTION_UP:
					green_line.setBackgroundResource(R.drawable.green_normal);
					((RelativeLayout) v)
							.setBackgroundResource(R.color.htmllist_normal);

					break;
				case MotionEvent.ACTION_CANCEL:
					((RelativeLayout) v)
							.setBackgroundResource(R.color.htmllist_normal);
					green_line.setBackgroundResource(R.drawable.green_normal);
					break;
				}
				return false;
			}
		});
		r1_txt1 = (TextView) headview.findViewById(R.id.r1_txt1);
		// Bolds through the view's paint rather than through a typeface.
		TextPaint tp = r1_txt1.getPaint();
		tp.setFakeBoldText(true);
		r1_txt2 = (TextView) headview.findViewById(R.id.r1_txt2);
		r2_txt1 = (TextView) headview.findViewById(R.id.r2_txt1);
		r2_txt2 = (TextView) headview.findViewById(R.id.r2_txt2);
		r1_image = (ImageView) headview.findViewById(R.id.r1_image);
		r2_image = (ImageView) headview.findViewById(R.id.r2_image);

		// Enables both pull directions, so the list calls onRefresh and onLoadMore on this
		// fragment.
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(true);
		xlistView.setPullRefreshEnable(true);
		netview = viewGroup.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		right_1.setOnClickListener(this);
		left_2.setOnClickListener(this);
		left_1.setOnClickListener(this);
		right_2.setOnClickListener(this);
		refresh.setClickable(true);
		// The retry tile is shown by code 987; tapping it hides the tile and shows the loading
		// image before the first page is requested again.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initFoundData();
			}
		});
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// the list has two header rows before the first item
				if ((position - 2) >= 0 && arrayList.get(position - 2) != null) {
					intent.putExtra("gameid", arrayList.get(position - 2).getId());
					intent.setClass(getActivity(), FoundInfoActivity.class);
					startActivity(intent);
					AnalyticsUtil.widgetOnClick(activity, "发现_游戏列表_"
							+ arrayList.get(position - 2).getTitle());
				}
			}
		});

		// When the view is created again on an instance that already holds data, the list is
		// rebuilt from that data instead of being fetched. Posting code 200 rather than calling
		// initList directly makes initList run after this method returns, so the header below is
		// added before any adapter is set.
		if (arrayList != null && arrayList.size() > 0) {
			Message msg = new Message();
			msg.what = 200;
			handler.sendMessage(msg);

		} else {
			initFoundData();
		}
		xlistView.addHeaderView(headview);
		return viewGroup;
	}

	/**
	 * Keeps a shallow clone of the list: the DiscoverBean objects are shared, but items later
	 * added to arrayList do not change getCount until setArray is called with the list again.
	 */
	class MyFoundAdapter extends BaseAdapter {

		private ArrayList<DiscoverBean> array;

		@SuppressWarnings("unchecked")
		public MyFoundAdapter(ArrayList<DiscoverBean> list) {
			super();
			// The list must not be null, because clone is called on it; initList checks arrayList
			// before constructing this adapter.
			this.array = (ArrayList<DiscoverBean>) list.clone();
		}

		public ArrayList<DiscoverBean> getArray() {
			return array;
		}

		@SuppressWarnings("unchecked")
		public void setArray(ArrayList<DiscoverBean> array) {
			this.array = (ArrayList<DiscoverBean>) array.clone();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for every row; the item click listener works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their child views cached in a ViewHolder in the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.found_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imagegame);
				holder.name = (TextView) convertView.findViewById(R.id.tvname);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.head = (ImageView) convertView.findViewById(R.id.head);
				holder.collection = (TextView) convertView
						.findViewById(R.id.tv_collection);
				holder.down = (TextView) convertView.findViewById(R.id.tv_down);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (array != null && array.size() > 0 && array.get(position) != null) {
				holder.name.setText(array.get(position).getTitle());
				// An OutOfMemoryError while image loads are started is caught and printed, so the
				// summary text below is still set for that row.
				try {

					imageLoader.displayImage(array.get(position).getImage(),
							holder.head, iconOptions);
					imageLoader.displayImage(array.get(position).getThumb(),
							holder.image, wideOptions);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				holder.content.setText(array.get(position).getSummary());

			}
			return convertView;
		}

	}

	/**
	 * Created on the thread that constructs the fragment, so worker threads and data callbacks
	 * reach the views through it. The codes used are: 200 first page ready; 201 more items
	 * appended; 908 nothing new on refresh; 909 no more pages; 988 request failed; 987 no data,
	 * show retry; 500/501 banner bitmaps.
	 */
	private Handler handler = new Handler() {
		// Runs on the handler's thread; for 201 the adapter is updated only if one exists, since
		// appends made before the first page is shown are picked up when initList builds the
		// adapter.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				initList();
			} else if (msg.what == 201) {
				if (myFoundAdapter != null) {
					myFoundAdapter.setArray(arrayList);
					xlistView.stopRefresh();
					xlistView.stopLoadMore();
				}
			} else if (msg.what == 300) {
				xlistView.stopRefresh();
			} else if (msg.what == 908) {
				xlistView.stopRefresh();
			} else if (msg.what == 909) {
				xlistView.stopLoadMore();
				xlistView.setPullLoadEnable(false);
			} else if (msg.what == 988) {
				((BoxApplication) getActivity().getApplication())
						.showToast("网络异常了一下");
				// A failed request resumes AsyncHttpRunner and stops both animations, whichever of
				// them was running.
				AsyncHttpRunner.resumeConnection();
				xlistView.stopRefresh();
				xlistView.stopLoadMore();
			} else if (msg.what == 987) {
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			} else if (msg.what == 500) {
				Bitmap bitmap = (Bitmap) msg.obj;
				// Each card bitmap is rotated by -10 through ImageTools before it is shown.
				r1_image.setImageBitmap(ImageTools.rotateBitmap(bitmap, -10));
			} else if (msg.what == 501) {
				Bitmap bitmap = (Bitmap) msg.obj;
				r2_image.setImageBitmap(ImageTools.rotateBitmap(bitmap, -10));
			}
		}
	};

	/**
	 * Runs for code 200. It builds a new adapter over a copy of arrayList, hides the loading view
	 * and fills the two recommendation cards from foundBean, so foundBean and both of its cards
	 * must be non-null. It then starts one thread per card image; each thread posts 500 or 501
	 * only when a bitmap came back, so a failed download leaves that image unchanged.
	 */
	protected void initList() {
		if (xlistView != null && arrayList != null) {
			myFoundAdapter = new MyFoundAdapter(arrayList);
			xlistView.setAdapter(myFoundAdapter);
		}
		if (netview != null) {
			netview.setVisibility(View.GONE);
		}
		final FoundBean.FoundRecommand r1 = foundBean.getR1();
		final FoundBean.FoundRecommand r2 = foundBean.getR2();
		r1_txt1.setText(r1.getText1() + "");
		r1_txt2.setText(r1.getText2() + "");
		r2_txt1.getPaint().setFakeBoldText(true);
		r2_txt1.setText(r2.getText1() + "");
		r2_txt2.setText(r2.getText2() + "");

		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = Util.getbitmap(r1.getImage());
				if (bitmap != null) {
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = 500;
					handler.sendMessage(msg);
				}
			}
		}.start();

		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap2 = Util.getbitmap(r2.getImage());
				if (bitmap2 != null) {
					Message msg = new Message();
					msg.obj = bitmap2;
					msg.what = 501;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Requests the first page with empty direction and id arguments. A non-null bean replaces
	 * foundBean and arrayList and posts 200; a null bean posts 987 to show the retry tile; an
	 * exception posts 988. The fields are written before the message is sent, so handleMessage
	 * sees them set.
	 */
	private void initFoundData() {
		DataSourceUtil.getdiscoverlist(activity, "", "",
				new DataSourceListener() {
					@Override
					public void onFoundBean(FoundBean foundbean) {
						if (foundbean != null) {
							foundBean = foundbean;
							arrayList = (ArrayList<DiscoverBean>) foundbean
									.getList();
							Message msg = new Message();
							msg.what = 200;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 987;
							handler.sendMessage(msg);
						}

						super.onFoundBean(foundBean);
					}

					@Override
					public void onException(Exception e) {
						Message msg = new Message();
						msg.what = 988;
						handler.sendMessage(msg);
						super.onException(e);
					}
				});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRefresh() {
		// With no loaded entries there is no first id to send, so the pull animation is stopped at
		// once.
		if (arrayList == null || arrayList.isEmpty()) {
			xlistView.stopRefresh();
			return;
		}

		// Passes the direction "down" and the first entry's id as text, for example "50" when the
		// list starts with id 50; entries that come back are appended to the end of arrayList.
		DataSourceUtil.getdiscoverlist(getActivity(), "down", arrayList.get(0)
				.getId()
				+ "", new DataSourceListener() {
			@Override
			public void onFoundBean(FoundBean fo) {
				// If fo is null, msg keeps what 0, which matches no branch in handleMessage.
				Message msg = new Message();
				if (fo != null) {
					ArrayList<DiscoverBean> tempArray = (ArrayList<DiscoverBean>) fo
							.getList();
					if (tempArray.size() > 0) {
						for (int i = 0; i < fo.getList().size(); i++) {
							arrayList.add(tempArray.get(i));
						}
						msg.what = 201;
					} else {
						msg.what = 908;
					}
				}
				// The result is posted 1500 ms after the reply, whatever the outcome, so the list
				// is updated only after that delay.
				handler.sendMessageDelayed(msg, 1500);
				super.onFoundBean(fo);
			}

			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				msg.what = 988;
				handler.sendMessage(msg);
				super.onException(e);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// The id starts at 0, so an empty list sends "0"; otherwise it is the last entry's id, for
		// example ids 30, 29, 28 send "28".
		int id = 0;
		if (arrayList != null && arrayList.size() > 0) {
			id = arrayList.size() - 1;
			id = arrayList.get(id).getId();

		}

		DataSourceUtil.getdiscoverlist(getActivity(), "up", id + "",
				new DataSourceListener() {
					@Override
					public void onFoundBean(FoundBean fo) {
						Message msg = new Message();
						if (fo != null) {
							ArrayList<DiscoverBean> tempArray = (ArrayList<DiscoverBean>) fo
									.getList();
							if (tempArray.size() > 0) {
								for (int i = 0; i < fo.getList().size(); i++) {
									arrayList.add(tempArray.get(i));
								}
								msg.what = 201;
							} else {
								// An empty page stops the animation and turns off further
								// load-more pulls.
								msg.what = 909;
							}
						}
						handler.sendMessageDelayed(msg, 1500);
						super.onFoundBean(fo);
					}

					@Override
					public void onException(Exception e) {
						Message msg = new Message();
						msg.what = 988;
						handler.sendMessage(msg);
						super.onException(e);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The first tile opens PagerActivity with tag 1. The other three add a fragment into the
		// container R.id.frag on top of this one and push the transaction onto the back stack, so
		// Back removes the added fragment and shows this screen again. Only the gift transaction
		// names its back-stack entry.
		if (v.getId() == R.id.right_1) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), PagerActivity.class);
			intent.putExtra("tag", 1);
			startActivity(intent);
			AnalyticsUtil.widgetOnClick(activity, "发现_必玩集合");
		} else if (v.getId() == R.id.left_1) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.frag, GiftFragment.getInstance(0, "value"));
			ft.addToBackStack("GiftFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			AnalyticsUtil.widgetOnClick(activity, "发现_礼包福利");
		} else if (v.getId() == R.id.right_2) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.frag, Html5Fragment.getInstance(0, "value"));
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			AnalyticsUtil.widgetOnClick(activity, "发现_H5小游戏");
		} else if (v.getId() == R.id.left_2) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.frag, IosFragment.getInstance(2));
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			AnalyticsUtil.widgetOnClick(activity, "发现_iOS榜单");
		}
	}

	/**
	 * Child views of one list row, kept in the row's tag.
	 */
	class ViewHolder {
		ImageView image, head;
		TextView title, name, content, collection, down;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
