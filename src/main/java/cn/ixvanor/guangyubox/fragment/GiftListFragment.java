/*
 * Shows a paged list of gifts for one category and opens a detail fragment when a row is tapped.
 * initData fetches page 0 and onLoadMore fetches the page stored in the last response, both
 * through DataSourceUtil. Their callbacks only post a message code to handler, which makes every
 * view change. Fetched rows collect in coblist, while the adapter keeps its own copy that code 200
 * refreshes. Load-more stays off until the user drags near the list's end, and codes 807, 808 and
 * 887 show the no-more, empty and retry states.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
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
import cn.ixvanor.guangyubox.bean.Gift;
import cn.ixvanor.guangyubox.bean.GiftBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class GiftListFragment extends BaseFragment implements XListView.IXListViewListener{
	XListView listView;
	GiftListAdapter adapter;
	View netview;
	ImageView netImage;
	RelativeLayout refresh;
	RelativeLayout notice;//无内容
	ArrayList<Gift> coblist;
	Activity activity;
	boolean flag;
	/**
	 * Last response received; its page number is where onLoadMore continues.
	 */
	GiftBean outgiftBean;
	int tag=0;
	/**
	 * Category sent to DataSourceUtil; initData sets it to 0 for "最新礼包" and to 1 for any other
	 * non-null name.
	 */
	int catid=0;
	String name;
	/**
	 * The name is kept in a field, not in arguments, and is used both to pick catid and in the
	 * analytics label of a tapped row.
	 */
	public static final GiftListFragment getInstance(String name){
		GiftListFragment f = new GiftListFragment();
		f.name=name;
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.html_list, null);
		// Consumes every touch that reaches the root so it is not handed back to the containing
		// view.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		listView = (XListView) view.findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		notice = (RelativeLayout) view.findViewById(R.id.notice);
		notice.setVisibility(View.GONE);
		activity = getActivity();
		IntentFilter intent = new IntentFilter();
		intent.addAction("cn.ixvanor.guangyubox.download.action");
		netview = view.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		// Retry after a failed load: hide the button, show the loading image and request page 0
		// again.
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initData();
				
			}
		});
		initData();
		listView.setPullRefreshEnable(false);//不可下拉刷新
		listView.setPullLoadEnable(false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
				    // Enables load-more only while the user drags with the second-to-last position
				    // as the last visible one; for example, with getCount() of 12 that is position
				    // 10.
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
		return view;
	}
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment; the data callbacks post codes here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				netview.setVisibility(View.GONE);
				if (listView != null) {
					listView.setAdapter(adapter);
				}
			} else if (msg.what == 200) {
				// The adapter holds a clone of coblist, so appended rows appear only after setList
				// copies the grown list again.
				if (listView != null) {
					if (adapter != null) {
						adapter.setList(coblist);
						adapter.notifyDataSetChanged();
					}
					listView.stopLoadMore();
				}
			} else if (msg.what == 807) {// 没有新数据的加载
				if (activity != null) {
					Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				if (listView != null) {
					listView.setPullLoadEnable(false);
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			} else if (msg.what == 808) {// 无内容
				netview.setVisibility(View.GONE);
				notice.setVisibility(View.VISIBLE);
			} else if (msg.what == 887) {// 断网
				// Failure on either the first load or load-more: show the retry button with the
				// slow-network image.
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
				// 加载更多失败时收起底部，再点一次即重试
				if (listView != null) {
					listView.stopLoadMore();
				}
			}
		};
	};
	/**
	 * When name is null, catid keeps its previous value, which on a new fragment is 0.
	 */
	private void initData() {
		if (name!=null) {
			if (name.equals("最新礼包")) {
				catid=0;
			}else {
				catid=1;
			}
		}
		// Always the first page; the result replaces coblist and the adapter rather than
		// appending.
		int page=0;
		DataSourceUtil.getGiftList(getActivity(), catid, page, new DataSourceListener(){
			public void onGiftBean(GiftBean bean) {
				if (bean != null) {				
					outgiftBean=bean;
					if (bean.getList() != null&& bean.getList().size()>0) {
						coblist = (ArrayList<Gift>) bean.getList();
						adapter = new GiftListAdapter(coblist);
						Message msg = new Message();
						msg.what = 100;
						handler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.what = 808;
						handler.sendMessage(msg);
					}
				}else {
					Message msg = new Message();
					msg.what = 808;
					handler.sendMessage(msg);
				}

				super.onGiftBean(bean);
			};
			public void onException(Exception e) {
				Message msg = new Message();
				msg.what = 887;
				handler.sendMessage(msg);
				super.onException(e);
			};
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	class GiftHolder{
		RelativeLayout root;
		ImageView image;
		TextView name;
		TextView remain;//剩余多少
		TextView limitTime;//截至日期
	}
	/**
	 * Works on a clone so that later appends to coblist leave the shown rows unchanged until
	 * setList is called.
	 */
	class GiftListAdapter extends BaseAdapter implements View.OnClickListener{
		ArrayList<Gift> list;

		public GiftListAdapter(ArrayList<Gift> list) {
			this.list = (ArrayList<Gift>) list.clone();
		}
		public ArrayList<Gift> getList() {
			return list;
		}
		public void setList(ArrayList<Gift> list) {
			this.list = (ArrayList<Gift>) list.clone();
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			GiftHolder holder;
			// A recycled row reuses the holder saved in its tag, so the view lookups run once per
			// inflated row.
			if (view==null) {
				holder = new GiftHolder();
				view=LayoutInflater.from(getActivity()).inflate(R.layout.gift_item, null);
				holder.root = (RelativeLayout) view.findViewById(R.id.root);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.remain = (TextView) view.findViewById(R.id.remain);
				holder.limitTime = (TextView) view.findViewById(R.id.limitTime);
				view.setTag(holder);
			}else {
				holder = (GiftHolder) view.getTag();
			}
			if (list!=null&&list.size()>0&&list.get(position)!=null) {
				final Gift gift=list.get(position);
				imageLoader.displayImage(gift.getImage(), holder.image, iconOptions);
				holder.remain.setText("剩余："+gift.getCode_remain());
				holder.limitTime.setText("截止日期："+gift.getTo());
				holder.name.setText(gift.getTitle());
				holder.root.setClickable(true);
				// The click listener reads the gift back from this tag.
				holder.root.setTag(gift);
				holder.root.setBackgroundResource(R.drawable.list_bg_color);
				holder.root.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						final Gift gift = (Gift) arg0.getTag();
						
						// Adds the detail fragment into R.id.gift_frag and puts it on the back
						// stack as "giftinfo", so Back removes it and returns to this list.
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						ft.add(R.id.gift_frag, GiftInfoFragment.getInstance(gift.getId()));
						
						ft.addToBackStack("giftinfo");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.commit();
						// 统计点击事件
						AnalyticsUtil.widgetOnClick(activity, "礼包福利_" + name + "_" + gift.getTitle());
						LogUtil.e("bai", "礼包福利_" + name + "_" + gift.getTitle());
					}
				});
			}
			return view;
		}
		@Override
		public void onClick(View v) {
			
		}
		
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// Falls back to page 0 if no response has been stored yet.
		int page=0;
		if (outgiftBean!=null) {
			page=outgiftBean.getPage();
		}
		DataSourceUtil.getGiftList(getActivity(), catid, page, new DataSourceListener(){
			public void onGiftBean(GiftBean bean) {
				if (bean != null) {				
					outgiftBean=bean;
					if (bean.getList() != null&& bean.getList().size()>0) {
						// Appends to coblist rather than replacing it; the handler then copies the
						// grown list into the adapter.
						for (int i = 0; i < bean.getList().size(); i++) {
							coblist.add(bean.getList().get(i));
						}
						Message msg = new Message();
						msg.what = 200;
						handler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.what = 807;
						handler.sendMessage(msg);
					}
				}else {
					Message msg = new Message();
					msg.what = 807;
					handler.sendMessage(msg);
				}

				super.onGiftBean(bean);
			};
			public void onException(Exception e) {
				Message msg = new Message();
				msg.what = 887;
				handler.sendMessage(msg);
				super.onException(e);
			};
		});
		
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public void fixlist(String url, int state, String speed) {
		
	}
}
