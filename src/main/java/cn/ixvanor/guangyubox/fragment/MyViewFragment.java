/*
 * Shows one of four store pages chosen by the tag field: page 0 lists new games in dated sections
 * under pinned headers, page 1 is a paged "must play" list with pull refresh and load more, page 2
 * is a ranking list, and page 3 is a category screen with fixed rows of paired cells plus a grid
 * of hot tags. Each page starts a DataSourceUtil fetch whose callback stores the result in a field
 * and posts a message code to the handler, and the handler then updates the views. A failed fetch
 * posts 987, which shows the retry panel. Pages 0 and 2 register a MyReceiver for download
 * broadcasts and keep each item's download state in step through fixlist and verifyState.
 * getInstance must set the tag before onCreateView runs.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.ClassifyInfoActivity;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.MustPlayActivity;
import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.PagerActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.CategoryBean;
import cn.ixvanor.guangyubox.bean.CategoryBean.CategoryItem;
import cn.ixvanor.guangyubox.bean.MustPlayBean;
import cn.ixvanor.guangyubox.bean.NewGameBean;
import cn.ixvanor.guangyubox.bean.NewGameBean.NewGameItem;
import cn.ixvanor.guangyubox.bean.RankBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.PinnedHeaderListView;
import cn.ixvanor.guangyubox.view.SectionedBaseAdapter;
import cn.ixvanor.guangyubox.view.XListView;
import cn.ixvanor.guangyubox.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyViewFragment extends BaseFragment implements IXListViewListener, OnClickListener{
	/**
	 * Page selector, set only by getInstance; onCreateView, verifyState, fixlist, the handler's
	 * 999 branch and onDestroy all branch on it, and values 0 to 3 are the only ones given a page.
	 */
	private int tag;
	Activity activity;
	/**
	 * Count labels for the four feature blocks on page 3; initView fills them from feature entries
	 * 0 to 3 in the order left_1, right_1, left_2, right_2.
	 */
	TextView right_1,right_2,left_1,left_2;	
	/**
	 * Parallel to outtitle: index i holds the items of the section whose header is outtitle at
	 * index i, so both lists must always have the same length.
	 */
	ArrayList<ArrayList<NewGameItem>> outitem;
	MyNewgameAdapter newgameAdapter;
	PinnedHeaderListView plistView;
	MustPlayListAdapter mustPlayAdapter;
	ArrayList<String> outtitle;
	CategoryBean categoryBean;
	/**
	 * Backing list for page 1; onRefresh inserts newer entries at the front, onLoadMore appends
	 * older ones, and the adapter only sees them after the handler passes it a fresh clone.
	 */
	ArrayList<MustPlayBean> outMustList;	
	/**
	 * Category lists for the two row blocks on page 3; initView sorts them by pos_id and pads them
	 * to an even size, because each row shows two consecutive items.
	 */
	ArrayList<CategoryItem> djList,wyList;
	ArrayList<RankBean> outRanking;
	RankingListAdapter rankAdapter;
	/**
	 * Shared by pages 1 and 2; page 1 uses it with pull refresh and load more, page 2 with both
	 * turned off.
	 */
	XListView xlistView;	
	/**
	 * Status panel with a loading image and a hidden retry button; a successful load hides the
	 * panel, and code 987 shows the button with the slow network image.
	 */
	View netview;	
	RelativeLayout refresh;
	ImageView netImage;
	NewGameBean mnewgamebean;
	MyGridAdapter gridAdapter;
	GridView gridView;
	LinearLayout dj_layout,wy_layout;
	/**
	 * Hot tag texts for the page 3 grid; the MyGridAdapter constructor resets it to an empty list,
	 * and initView replaces it with the category bean's tags.
	 */
	ArrayList<String> arrayList;
	/**
	 * Created and registered only on pages 0 and 2, and unregistered in onDestroy on the same
	 * pages.
	 */
	MyReceiver mReceiver;
	LinearLayout leftLayout1,leftLayout2,rightLayout1,rightLayout2;
	
	/**
	 * Factory used in place of fragment arguments: the tag goes straight into the field, so it has
	 * to be set here before the fragment is attached and onCreateView reads it.
	 */
	public static MyViewFragment getInstance(int tag) {
		MyViewFragment fragment = new MyViewFragment();
		fragment.tag = tag;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached because the data callbacks, the adapters and the click handlers all use this
		// activity reference, not getActivity.
		activity = getActivity();
		if (tag == 0) {
			AnalyticsUtil.analyticsFragment(activity, "MyViewFragment_newgame");
			// The receiver is handed this fragment and registered before the fetch starts, so
			// download broadcasts reach page 0 from the start.
			mReceiver = new MyReceiver(MyViewFragment.this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.ixvanor.guangyubox.download.action");
			getActivity().registerReceiver(mReceiver, filter);
			outtitle = new ArrayList<String>();
			// The container parameter is reused to hold the inflated root, which is what the
			// method returns at the end.
			container =(ViewGroup) inflater.inflate(R.layout.newgame, null);
			outitem = new ArrayList<ArrayList<NewGameItem>>();
			netview = container.findViewById(R.id.boutique_net);
			netImage = (ImageView) netview.findViewById(R.id.netimage);
			refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
			refresh.setClickable(true);
			// Retry path: hides the retry button, puts the loading image back and repeats the same
			// fetch; each page installs the same kind of listener for its own fetch.
			refresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh.setVisibility(View.GONE);
					netImage.setImageResource(R.drawable.loding);
					initNewGameData();
				}
			});
			initNewGameData();
			// Looked up after the fetch has started; it is used only in the handler's code 100
			// branch, which attaches newgameAdapter to it.
			plistView = (PinnedHeaderListView) container.findViewById(R.id.pinnedListView);
		} else if (tag == 1) {
			AnalyticsUtil.analyticsFragment(activity, "MyViewFragment_Mustplay");
			container = (ViewGroup) inflater.inflate(R.layout.mustplay, null);
			xlistView = (XListView) container.findViewById(R.id.play_list);
			// Both pull gestures start enabled; codes 909 and 910 turn them off again once a
			// request comes back empty.
			xlistView.setPullLoadEnable(true);
			xlistView.setPullRefreshEnable(true);
			outMustList = new ArrayList<MustPlayBean>();
			// Makes this fragment receive onRefresh and onLoadMore for page 1.
			xlistView.setXListViewListener(this);
			netview = container.findViewById(R.id.boutique_net);
			netImage = (ImageView) netview.findViewById(R.id.netimage);
			refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
			refresh.setClickable(true);
			refresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh.setVisibility(View.GONE);
					netImage.setImageResource(R.drawable.loding);
					initMustData();
				}
			});
			initMustData();			
			xlistView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list's positions are offset by one from outMustList, so position 0 opens
					// nothing and position 3 opens the entry at index 2.
					if((position-1)>=0&&outMustList.get(position-1)!=null){
						Intent intent = new Intent();
						// MustPlayActivity receives the entry id under the key "id".
						int mid = outMustList.get(position-1).getId();
						intent.putExtra("id", mid);					
						intent.setClass(getActivity(), MustPlayActivity.class);
						startActivity(intent);
						
						AnalyticsUtil.widgetOnClick(activity, "必玩_列表_"+position);
						LogUtil.e("bai", "必玩_列表_"+position);
					}
					
				}
				
			});
		} else if (tag == 2) {	
			// Page 2 registers the download receiver in the same way as page 0, so fixlist can
			// update ranking rows.
			mReceiver = new MyReceiver(MyViewFragment.this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.ixvanor.guangyubox.download.action");
			getActivity().registerReceiver(mReceiver, filter);
			container = (ViewGroup) inflater.inflate(R.layout.ranking, null);
			xlistView = (XListView) container.findViewById(R.id.ranking_list);
			netview = container.findViewById(R.id.boutique_net);
			netImage = (ImageView) netview.findViewById(R.id.netimage);
			refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
			refresh.setClickable(true);
			refresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh.setVisibility(View.GONE);
					netImage.setImageResource(R.drawable.loding);
					initRankData();
				}
			});
			// Ranking has neither pull refresh nor load more, so onRefresh and onLoadMore are
			// never triggered on this page.
			xlistView.setPullLoadEnable(false);
			xlistView.setPullRefreshEnable(false);
			outRanking = new ArrayList<RankBean>();
			AnalyticsUtil.analyticsFragment(activity, "MyViewFragment_rank");
			initRankData();
		} else if (tag == 3) {
			container = (ViewGroup) inflater.inflate(R.layout.classify1, null);
			left_1 = (TextView) container.findViewById(R.id.leftsize_1);
			left_2 = (TextView) container.findViewById(R.id.leftsize_2);
			right_1 = (TextView) container.findViewById(R.id.rightsize_1);
			right_2 = (TextView) container.findViewById(R.id.rightsize_2);
			
			leftLayout1 = (LinearLayout) container.findViewById(R.id.leftLayout1);
			leftLayout2 = (LinearLayout) container.findViewById(R.id.leftLayout2);
			rightLayout1 = (LinearLayout) container.findViewById(R.id.rightLayout1);
			rightLayout2 = (LinearLayout) container.findViewById(R.id.rightLayout2);
			// All four feature blocks share the fragment's onClick, which tells them apart by view
			// id.
			leftLayout1.setClickable(true);
			leftLayout2.setClickable(true);
			rightLayout1.setClickable(true);
			rightLayout2.setClickable(true);
			leftLayout1.setOnClickListener(this);
			leftLayout2.setOnClickListener(this);
			rightLayout1.setOnClickListener(this);
			rightLayout2.setOnClickListener(this);
			
			dj_layout = (LinearLayout) container.findViewById(R.id.dj_layout);
			wy_layout = (LinearLayout) container.findViewById(R.id.wy_layout);
			gridView = (GridView) container.findViewById(R.id.gridView1);
			// A transparent selector removes the grid's default highlight on press.
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			netview = container.findViewById(R.id.boutique_net);
			netImage = (ImageView) netview.findViewById(R.id.netimage);
			refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
			refresh.setClickable(true);
			refresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh.setVisibility(View.GONE);
					netImage.setImageResource(R.drawable.loding);
					initClassifyData();
				}
			});
			AnalyticsUtil.analyticsFragment(activity, "MyViewFragment_Classify");
			// initView runs later through handler code 104 and finds rows by child index, so it
			// depends on the rows that this method inflates below.
			initClassifyData();
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Five two-cell rows for the first category block, which gives room for ten items;
			// initView fills djList.size()/2 of them.
			for(int i = 0;i<5;i++){//单机
				View view = layoutInflater.inflate(R.layout.classify_item, null);
				ClassifyHolder holder = new ClassifyHolder();
				holder.leftlayout = (LinearLayout) view.findViewById(R.id.leftLayout);
				holder.rightlayout = (LinearLayout) view.findViewById(R.id.rightLayout);
				holder.leftlayout.setClickable(true);
				holder.rightlayout.setClickable(true);
				// The row index replaces each cell's view id; the click handlers in initView
				// rebuild the list index from it, so row 3 maps to item 6 on the left and item 7
				// on the right.
				holder.leftlayout.setId(i);
				holder.rightlayout.setId(i);
				holder.left.image = (ImageView) holder.leftlayout.findViewById(R.id.leftimage);
				holder.left.name = (TextView) holder.leftlayout.findViewById(R.id.leftname);
				holder.left.size = (TextView) holder.leftlayout.findViewById(R.id.leftsize);
				holder.right.image = (ImageView) holder.rightlayout.findViewById(R.id.rightimage);
				holder.right.name = (TextView) holder.rightlayout.findViewById(R.id.rightname);
				holder.right.size = (TextView) holder.rightlayout.findViewById(R.id.rightsize);
				
				view.setTag(holder);		
				dj_layout.addView(view,params);
			}
			// Four two-cell rows for the second block, room for eight items, set up in the same
			// way as the rows above.
			for(int i = 0;i<4;i++){//网游
				View view = layoutInflater.inflate(R.layout.classify_item, null);
				ClassifyHolder holder = new ClassifyHolder();
				holder.leftlayout = (LinearLayout) view.findViewById(R.id.leftLayout);
				holder.rightlayout = (LinearLayout) view.findViewById(R.id.rightLayout);
				holder.leftlayout.setId(i);
				holder.rightlayout.setId(i);
				holder.leftlayout.setClickable(true);
				holder.rightlayout.setClickable(true);
				holder.left.image = (ImageView) holder.leftlayout.findViewById(R.id.leftimage);
				holder.left.name = (TextView) holder.leftlayout.findViewById(R.id.leftname);
				holder.left.size = (TextView) holder.leftlayout.findViewById(R.id.leftsize);
				holder.right.image = (ImageView) holder.rightlayout.findViewById(R.id.rightimage);
				holder.right.name = (TextView) holder.rightlayout.findViewById(R.id.rightname);
				holder.right.size = (TextView) holder.rightlayout.findViewById(R.id.rightsize);
				
				view.setTag(holder);		
				wy_layout.addView(view,params);
			}
			
			//热门标签
			if(gridAdapter==null){
				gridAdapter = new MyGridAdapter();
				gridView.setAdapter(gridAdapter);
			}else{
				gridAdapter.notifyDataSetChanged();
			}
		}
		return container;
	}
	/**获取分类信息*/
	protected void initClassifyData() {
		// A non-null bean is stored and code 104 posted; a null bean posts nothing, so the loading
		// panel stays; an exception posts 987.
		DataSourceUtil.getCategoryList(activity, new DataSourceListener() {
			
			@Override
			public void onCategoryList(CategoryBean categorybean) {
				if(categorybean!=null){
					categoryBean = categorybean;
					// A fresh Message is needed for every send, because a Message can sit in only
					// one queue at a time.
					Message msg  = new Message();
					msg.what = 104;
					handler.sendMessage(msg);
				}
				super.onCategoryList(categorybean);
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

	/**获取新游儿信息*/
	protected void initNewGameData() {
		// Each non-empty bucket is appended with its header in a fixed order. With today 0,
		// yesterday 3, week 0 and week_pre 5 items, two sections are added: yesterday with 3 and
		// week_pre with 5.
		DataSourceUtil.getNewGame(activity, new DataSourceListener() {
			
			@Override
			public void onNewGameList(NewGameBean newgamebean) {
				if(newgamebean!=null){
					mnewgamebean = newgamebean;
					if(mnewgamebean.getToday().size()>0){
						outtitle.add("今天");				
						// The cast needs the bean's getters to return ArrayList instances; any
						// other List type throws ClassCastException here.
						outitem.add((ArrayList<NewGameItem>) newgamebean.getToday());
					}					
					if(mnewgamebean.getYesterday().size()>0){
						outtitle.add("昨天");					
						outitem.add((ArrayList<NewGameItem>) newgamebean.getYesterday());	
					}										
					if(mnewgamebean.getWeek().size()>0){
						outtitle.add("一周内");							
						outitem.add((ArrayList<NewGameItem>) newgamebean.getWeek());
					}			
					if(mnewgamebean.getWeek_pre().size()>0){
						outtitle.add("一周前");						
						outitem.add((ArrayList<NewGameItem>) newgamebean.getWeek_pre());	
					}			
					if(outitem!=null&&outtitle!=null){
		             	// The adapter clones only the outer lists, so the section lists and their
		             	// items stay shared with the bean and with outitem.
		             	newgameAdapter = new MyNewgameAdapter(outitem, outtitle);
					}
					// Started before code 100 is posted, so the 999 from the worker thread can
					// arrive before or after 100; both branches find newgameAdapter, because it
					// was built above.
					verifyState();
					Message msg = new Message();
					msg.what = 100;
					handler.sendMessage(msg);
				}
				super.onNewGameList(newgamebean);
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
	
	/**获取必玩信息*/
	protected void initMustData() {
		outMustList = new ArrayList<MustPlayBean>();
		// The list is reset first, and the first page is asked for with an empty direction and
		// time 0. Only a non-empty result posts 101, so an empty first page leaves the loading
		// panel up.
		DataSourceUtil.getMustPlayList(activity, "",0,new DataSourceListener() {
			@SuppressWarnings("unchecked")
			@Override
			public <E> void onComplete(List<E> list) {
				if (list != null && list.size() > 0) {
					// The callback's own list object becomes the backing list, and later refresh
					// and load more calls add to it in place.
					outMustList = (ArrayList<MustPlayBean>) list;
					Message msg = new Message();
					msg.what = 101;
					handler.sendMessage(msg);
				}
				super.onComplete(list);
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

	/**获取排行信息*/
	protected void initRankData() {
		DataSourceUtil.getRanklist(getActivity(),
				new DataSourceListener() {
					@SuppressWarnings("unchecked")
					@Override
					public <E> void onComplete(List<E> list) {
						if (list != null && list.size() > 0) {
							// rankAdapter is built before verifyState runs, so the 999 branch
							// always finds an adapter for the ranking page.
							outRanking = (ArrayList<RankBean>) list;
							rankAdapter = new RankingListAdapter(outRanking);
							verifyState();
							Message msg = new Message();
							msg.what = 103;
							handler.sendMessage(msg);
						}
						super.onComplete(list);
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

	/**
	 * Refreshes the download state of the loaded items on a worker thread and publishes the result
	 * with code 999; pages 1 and 3 do nothing here.
	 */
	protected void verifyState() {
		if(tag == 0){
			if(mnewgamebean!=null){
				new Thread(){
					public void run() {
						ArrayList<String> titletemp = new ArrayList<String>();
						ArrayList<ArrayList<NewGameItem>> temp = new ArrayList<ArrayList<NewGameItem>>();
						// All four buckets are re-verified in their fixed order, with the headers
						// added at the same indexes, so removing index i below keeps items and
						// headers paired. Sizes 0, 2, 0, 4 leave headers yesterday and week_pre.
						temp.add(PreferenceUtil.verifyStates((ArrayList<NewGameItem>) mnewgamebean.getToday(),activity));
						temp.add(PreferenceUtil.verifyStates((ArrayList<NewGameItem>) mnewgamebean.getYesterday(),activity));
						temp.add(PreferenceUtil.verifyStates((ArrayList<NewGameItem>) mnewgamebean.getWeek(),activity));
						temp.add(PreferenceUtil.verifyStates((ArrayList<NewGameItem>) mnewgamebean.getWeek_pre(),activity));
						titletemp.add("今天");
						titletemp.add("昨天");
						titletemp.add("一周内");
						titletemp.add("一周前");
						// walk backwards so removing an empty section does not skip the next one
						for (int i = temp.size() - 1; i >= 0; i--) {
							if(temp.get(i).size() == 0){
								temp.remove(i);
								titletemp.remove(i);
							}
						}
						// Both fields are replaced from the worker thread; the handler hands them
						// to the adapter when it processes 999, and the adapter stores clones.
						outitem = temp;
						outtitle = titletemp;
						Message msg = new Message();
						msg.what = 999;
						handler.sendMessage(msg);
					}
				}.start();
			}
		} else if(tag == 2){
			// 空列表不查：否则查完的空列表可能晚于载入到达，把刚显示的排行换成空的
			if(outRanking!=null&&outRanking.size()>0){
				new Thread(){
					public void run() {
						// outRanking is replaced by the list that verifyStates returns, and
						// fixlist later searches that list for beans by URL.
						outRanking = PreferenceUtil.verifyStates(outRanking,activity);
						Message msg = new Message();
						msg.what = 999;
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}
	
	/**
	 * Bubble sort of the given list in place, ascending by pos_id; it returns the same list.
	 * Swapping only on a strict greater-than keeps equal pos_id items in their order. With pos_ids
	 * 3, 1, 2 the first pass gives 1, 2, 3 and the second makes no swap; empty and single-item
	 * lists skip the loop.
	 */
	private ArrayList<CategoryItem> sort(ArrayList<CategoryItem> array) {
		for (int i = 0; i < array.size() - 1; i++) {
			// 外循环为排序趟数，len个数进行len-1趟
			for (int j = 0; j < array.size() - i - 1; j++) {
				// 内循环为每趟比较的次数，第i趟比较len-i次
				if (array.get(j).getPos_id() > array.get(j+1).getPos_id()) { // 相邻元素比较，若逆序则交换（升序为左大于右，降序反之）
					CategoryItem temp = array.get(j);
					array.set(j, array.get(j+1));
					array.set(j+1, temp);
				}
			}
		}
		return array;
	}

	/**
	 * Binds the category bean to the rows made in onCreateView: it needs at least four feature
	 * counts, sorts both lists, pads odd sizes with the bean's extra category item, then wires
	 * each row's two cells.
	 */
	private void initView() {
		netview.setVisibility(View.GONE);
		ArrayList<Integer> array = (ArrayList<Integer>) categoryBean.getFeature();
		djList = (ArrayList<CategoryItem>) categoryBean.getDj();
		wyList = (ArrayList<CategoryItem>) categoryBean.getWy();
		djList = sort(djList);
		wyList = sort(wyList);
		left_1.setText(String.valueOf(array.get(0))+"款");
		right_1.setText(String.valueOf(array.get(1))+"款");
		left_2.setText(String.valueOf(array.get(2))+"款");
		right_2.setText(String.valueOf(array.get(3))+"款");
		// Padding keeps pairs whole: seven items become eight and fill four rows, and the added
		// item takes the right cell of the last row.
		if(wyList.size()%2 != 0){
			categoryBean.getWy().add(categoryBean.getCategoryItem());
		}							
		if(djList.size()%2 != 0){
			djList.add(categoryBean.getCategoryItem());	
		}	
		
		// Row i shows items 2i and 2i+1; with six items rows 0 to 2 are bound, and row 2 takes
		// items 4 and 5.
		for(int i=0;i<djList.size()/2;i++){//单机
			View view = dj_layout.getChildAt(i);
			ClassifyHolder holder=(ClassifyHolder) view.getTag();
			holder.leftlayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The list index comes from the row id set in onCreateView, and the title
					// comes from the cell tag set further down.
					intent.putExtra("classifyid", djList.get(v.getId()*2+0).getId());
					intent.putExtra("title", v.getTag().toString());
					intent.setClass(getActivity(), ClassifyInfoActivity.class);
					startActivity(intent);
					AnalyticsUtil.widgetOnClick(activity, "分类_单机分类_"+v.getTag().toString());
					LogUtil.e("bai", "分类_单机分类_"+v.getTag().toString());
				}
			});
			holder.rightlayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("classifyid", djList.get(v.getId()*2+1).getId());
					intent.putExtra("title", v.getTag().toString());
					intent.setClass(getActivity(), ClassifyInfoActivity.class);
					startActivity(intent);
					AnalyticsUtil.widgetOnClick(activity, "分类_单机分类_"+v.getTag().toString());
					LogUtil.e("bai", "分类_单机分类_"+v.getTag().toString());
				}
			});
			holder.left.size.setText(djList.get(i*2+0).getTotal()+"款");
			// A right item whose total is zero or less leaves the size text as the layout had it.
			if(djList.get(i*2+1).getTotal()>0){
				holder.right.size.setText(djList.get(i*2+1).getTotal()+"款");
			}				
			
			// A right item with no thumbnail counts as an empty cell: its image is hidden and the
			// cell stops taking clicks.
			if(djList.get(i*2+1).getThumb() == null||"".equals(djList.get(i*2+1).getThumb())){
				holder.rightlayout.setClickable(false);
				holder.right.image.setVisibility(View.GONE);
			}
			// category names are consecutive string resources
			holder.left.name.setText(getActivity().getString(i*2+2131099747));
			// Row i takes the resources at offsets 2i and 2i+1 from the base, matching list items
			// 2i and 2i+1, and the same name is kept as the cell tag for the click's title and
			// label.
			holder.leftlayout.setTag(getActivity().getString(i*2+2131099747));			
			holder.right.name.setText(getActivity().getString(i*2+2131099748));
			holder.rightlayout.setTag(getActivity().getString(i*2+2131099748));
			// An OutOfMemoryError from loading is printed and binding goes on with the next row;
			// if the left image throws, the right one is skipped.
			try {
				imageLoader.displayImage(djList.get(i*2+0).getThumb(), holder.left.image,iconOptions);
				imageLoader.displayImage(djList.get(i*2+1).getThumb(), holder.right.image,iconOptions);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}	
			
		}		
		// Same pairing as the first block, with its own resource base and analytics label prefix.
		for(int i=0;i<wyList.size()/2;i++){//网游
			View view = wy_layout.getChildAt(i);
			ClassifyHolder holder=(ClassifyHolder) view.getTag();
			holder.leftlayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("classifyid", wyList.get(v.getId()*2+0).getId());
					intent.putExtra("title", v.getTag().toString());
					intent.setClass(getActivity(), ClassifyInfoActivity.class);
					startActivity(intent);	
					AnalyticsUtil.widgetOnClick(activity, "分类_网络分类_"+v.getTag().toString());
					LogUtil.e("bai", "分类_网络分类_"+v.getTag().toString());
				}
			});
			holder.rightlayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("classifyid", wyList.get(v.getId()*2+1).getId());
					intent.putExtra("title", v.getTag().toString());
					intent.setClass(getActivity(), ClassifyInfoActivity.class);
					startActivity(intent);	
					AnalyticsUtil.widgetOnClick(activity, "分类_网络分类_"+v.getTag().toString());
					LogUtil.e("bai", "分类_网络分类_"+v.getTag().toString());
				}
			});
			holder.left.size.setText(wyList.get(i*2+0).getTotal()+"款");
			if(wyList.get(i*2+1).getTotal()>0){
				holder.right.size.setText(wyList.get(i*2+1).getTotal()+"款");
			}
			if(wyList.get(i*2+1).getThumb() == null||"".equals(wyList.get(i*2+1).getThumb())){
				holder.right.image.setVisibility(View.GONE);
				holder.rightlayout.setClickable(false);
			}
			holder.left.name.setText(getActivity().getString(i*2+2131099757));				
			holder.right.name.setText(getActivity().getString(i*2+2131099758));
			holder.leftlayout.setTag(getActivity().getString(i*2+2131099757));			
			holder.rightlayout.setTag(getActivity().getString(i*2+2131099758));
			try {
				imageLoader.displayImage(wyList.get(i*2+0).getThumb(), holder.left.image,iconOptions);
				imageLoader.displayImage(wyList.get(i*2+1).getThumb(), holder.right.image,iconOptions);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		
		// The grid switches to the bean's tags; a tapped tag is sent as both the name and the
		// title to ClassifyInfoActivity.
		arrayList = (ArrayList<String>) categoryBean.getTag();
		gridAdapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("name", arrayList.get(position));
				intent.putExtra("title", arrayList.get(position));
				intent.setClass(getActivity(), ClassifyInfoActivity.class);
				startActivity(intent);		
				AnalyticsUtil.widgetOnClick(activity, "分类_热门标签_"+arrayList.get(position));
				LogUtil.e("bai", "分类_热门标签_"+arrayList.get(position));
			}
		});
	}

	/**
	 * Asks for entries newer than the first entry's create_time, so at least one entry must be
	 * loaded. New entries go to the front of outMustList, and 603 or 910 follows 1500 ms later. An
	 * empty result disables pull refresh.
	 */
	@Override
	public void onRefresh() {//刷新
		// Asks for entries in the "down" direction from the newest loaded create_time, which
		// throws if outMustList is empty.
		DataSourceUtil.getMustPlayList(getActivity(), "down",outMustList.get(0).getCreate_time(),new DataSourceListener(){
			@SuppressWarnings("unchecked")
			@Override
			public <E> void onComplete(List<E> list) {
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						// Inserting at i keeps the received order in front of the old entries:
						// receiving x, y onto p, q gives x, y, p, q.
						outMustList.add(i, (MustPlayBean)list.get(i));
					}
					Message msg = new Message();
					msg.what = 603;
					handler.sendMessageDelayed(msg, 1500);
				} else {
					Message msg = new Message();
					msg.what = 910;
					handler.sendMessageDelayed(msg, 1500);
				}
				super.onComplete(list);
			}
			
			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				// A failure posts 908 at once, with no delay, so both the refresh and the load
				// indicators stop right away.
				msg.what = 908;
				handler.sendMessage(msg);
				super.onException(e);
			}
		});
	
	}

	@Override
	public void onLoadMore() {//加载
		// Uses the last entry's create_time as the cursor, or 0 when nothing is loaded, and asks
		// in the "up" direction.
		long time = 0;
		if(outMustList!=null&&outMustList.size()>0){
			time = outMustList.get(outMustList.size()-1).getCreate_time();
		}			
		DataSourceUtil.getMustPlayList(activity, "up",time,new DataSourceListener(){
			@SuppressWarnings("unchecked")
			@Override
			public <E> void onComplete(List<E> list) {
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						// Older entries are appended; the adapter only sees them when the 602
						// message passes it a new clone.
						outMustList.add((MustPlayBean)list.get(i));
					}
					Message msg = new Message();
					msg.what = 602;
					handler.sendMessageDelayed(msg, 1500);
				} else {
					Message msg = new Message();
					msg.what = 909;
					handler.sendMessageDelayed(msg, 1500);
				}
				super.onComplete(list);
			}
			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				msg.what = 908;
				handler.sendMessage(msg);
				super.onException(e);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the four feature blocks route here; for any other id the name stays empty and the
		// activity is still started with it.
		Intent intent = new Intent();
		String name = "";
		switch (v.getId()) {
		case R.id.leftLayout1:
			name = getActivity().getString(R.string.classify_text_0);
			AnalyticsUtil.widgetOnClick(activity, "分类_"+name);
			break;
		case R.id.rightLayout1:
			name = getActivity().getString(R.string.classify_text_1);
			AnalyticsUtil.widgetOnClick(activity, "分类_"+name);
			break;
		case R.id.leftLayout2:
			name = getActivity().getString(R.string.classify_text_2);
			AnalyticsUtil.widgetOnClick(activity, "分类_"+name);
			break;
		case R.id.rightLayout2:
			name = getActivity().getString(R.string.classify_text_3);
			AnalyticsUtil.widgetOnClick(activity, "分类_"+name);
			break;
		default:
			break;
		}
		intent.putExtra("name",name);
		intent.putExtra("title", name);
		intent.setClass(getActivity(), ClassifyInfoActivity.class);
		startActivity(intent);	
	}
	
	/**
	 * Grid adapter that reads the fragment's arrayList field directly, so replacing that field and
	 * calling notifyDataSetChanged is enough to refresh it.
	 */
	class MyGridAdapter extends BaseAdapter{
	
		public MyGridAdapter() {
			// Resets the shared arrayList to empty, so getCount is 0 until initView supplies the
			// tags.
			arrayList = new ArrayList<String>();
		}
		
		@Override
		public int getCount() {
			return arrayList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.classify_food_item, null);
				// four consecutive tag background drawables, used in turn
				convertView.findViewById(R.id.layout_tag).setBackgroundResource(2130837509+position%4);
				((TextView)convertView.findViewById(R.id.tag)).setText(arrayList.get(position));
			}
			return convertView;
		}
		
	}
	/**
	 * Runs UI updates for the fetch callbacks and the worker threads, keyed by the message code
	 * they post.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			 // Code 100: the first new-game load succeeded, so the panel is hidden and the adapter
			 // built in the callback is attached.
			 if (msg.what == 100) {
				netview.setVisibility(View.GONE);
				plistView.setAdapter(newgameAdapter);
			} else if (msg.what == 101) {
				netview.setVisibility(View.GONE);
				// Code 101: a fresh adapter is built on a clone of the first must-play page.
				mustPlayAdapter = new MustPlayListAdapter(outMustList);
				xlistView.setAdapter(mustPlayAdapter);
			} else if(msg.what == 602){//滑动加载
				// Code 602: stop the load-more footer, then hand the adapter a clone that includes
				// the appended entries.
				xlistView.stopLoadMore();
				if (mustPlayAdapter != null) {
					mustPlayAdapter.setMustList(outMustList);	
				}
			} else if(msg.what == 603){//滑动刷新
				if (mustPlayAdapter != null) {
					// Code 603: the refresh indicator is stopped only once an adapter exists.
					xlistView.stopRefresh();
					mustPlayAdapter.setMustList(outMustList);
				}
			} else if (msg.what == 103) {
				netview.setVisibility(View.GONE);
				xlistView.setAdapter(rankAdapter);
			} else if(msg.what == 104){
				// Code 104: initView needs an attached activity for getString, so the call is
				// skipped after detach.
				if(getActivity()!=null){
					initView();
				}				
			} else if (msg.what == 908) {
				if(getActivity()!=null){
					((BoxApplication)getActivity().getApplication()).showToast("网络异常了一下");
				}	
				// Code 908 stops both indicators, because it is posted by the refresh and the
				// load-more requests alike.
				if (xlistView != null && mustPlayAdapter != null) {
					xlistView.stopRefresh();
					xlistView.stopLoadMore();
				}
				AsyncHttpRunner.resumeConnection();//恢复网络下载
			} else if (msg.what == 909) {
				if(getActivity()!=null){
					((BoxApplication)getActivity().getApplication()).showToast("没有更多数据");
				}
				if (mustPlayAdapter != null && xlistView != null) {
					xlistView.stopLoadMore();
					// Code 909: an empty older page turns load more off, so no further requests go
					// out from this list.
					xlistView.setPullLoadEnable(false);
				}
			} else if (msg.what == 910) {
				if(getActivity()!=null){
					((BoxApplication)getActivity().getApplication()).showToast("没有数据需要刷新");
				}	
				if (mustPlayAdapter != null && xlistView != null) {
					xlistView.stopRefresh();
					// Code 910: an empty newer page turns pull refresh off in the same way.
					xlistView.setPullRefreshEnable(false);
				}
			} else if (msg.what == 999) {
				// Code 999 hands the worker thread's lists to whichever page's adapter exists.
				if (tag == 0) {
					if (newgameAdapter != null) {
						newgameAdapter.setGroupitem(outitem);
						newgameAdapter.setGrouptitle(outtitle);
						newgameAdapter.notifyDataSetChanged();
					}
				} else if (tag == 2) {
					if (rankAdapter != null) {
						rankAdapter.setRankingList(outRanking);	
						rankAdapter.notifyDataSetChanged();
					}
				}
			} else if(msg.what == 987){
				// Code 987 serves every page: it resumes the HTTP runner and shows the retry
				// button with the slow network image.
				AsyncHttpRunner.resumeConnection();//恢复网络下载
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}

		};
	};
	/**
	 * Ranking rows: the adapter keeps a clone of the outer list while sharing the RankBean
	 * objects, opens game details on a row tap, and drives the download state machine from the
	 * install button.
	 */
	class RankingListAdapter extends BaseAdapter implements OnClickListener{
		ArrayList<RankBean> rankingList;
		
		public ArrayList<RankBean> getRankingList() {
			return rankingList;
		}

		public void setRankingList(ArrayList<RankBean> rankingList) {
			// Only the outer list is copied; the beans stay shared with outRanking, so fixlist's
			// changes to them show after a notify.
			this.rankingList = (ArrayList<RankBean>) rankingList.clone();
		}

		public RankingListAdapter(ArrayList<RankBean> rankingList) {
			this.rankingList =(ArrayList<RankBean>) rankingList.clone();
		}

		@Override
		public int getCount() {
			return rankingList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return rankingList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rank_item, null);
				holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
				holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.ranking = (TextView) convertView.findViewById(R.id.ranking);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.score = (RatingBar) convertView.findViewById(R.id.score);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.install = (Button) convertView.findViewById(R.id.install);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.install.setFocusable(false);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			RankBean rb = rankingList.get(position);
			holder.content.setText(rb.getDescription());
			// The star value is halved for the rating bar, so 7 shows as 3.5.
			holder.score.setRating(rb.getStar() / 2.0f);
			holder.name.setText(rb.getTitle());
			holder.size.setText(rb.getSize());
			try {
				imageLoader.displayImage(rb.getThumb(), holder.image,iconOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The adapter handles every install button; the bean in the tag is what onClick reads.
			holder.install.setOnClickListener(this);
			holder.root.setBackgroundResource(R.drawable.list_bg_color);
			holder.install.setTag(rb);
			holder.install.setId(position);
			holder.root.setTag(rb);	
			holder.root.setOnClickListener(new OnClickListener() {//点击当前item查到游戏详情
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					RankBean rb = (RankBean) v.getTag();
					int gameid = rb.getId();
					intent.putExtra("gameid", gameid);
					intent.setClass(activity, GameInfoActivity.class);
					startActivity(intent);
					AnalyticsUtil.widgetOnClick(activity, "排行_"+rb.getTitle());
					LogUtil.e("bai", "排行_"+rb.getTitle());
				}
			});
			// The button label, background, clickability and progress follow the bean's state; any
			// state not listed only refreshes the size text.
			switch (rb.getState()) {
			case 0:
				holder.install.setText("安装");
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.size.setText(rb.getSize());
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 1:
				holder.install.setClickable(true);
				if (rb.getSchedule() != null&&!rb.getSchedule().equals("")) {
					String num = rb.getSchedule().trim();
					// The schedule must be a whole number; "42" sets progress 42 and the label
					// "42%", while non-numeric text throws NumberFormatException.
					holder.progressBar.setProgress(Integer.parseInt(num));
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.install.setText(num+"%");
					holder.install.setBackgroundResource(R.drawable.btn_installing_selector);
				}else{
					holder.progressBar.setVisibility(View.GONE);
					holder.install.setText("暂停");
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				}
				break;
			case 2:
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.install.setText("继续");
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(rb.getSize());
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 3:
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(rb.getSize());
				holder.progressBar.setVisibility(View.GONE);
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.install.setText("打开");
				break;
			case 6:
				// State 6 is reset to 0 through fixlist with an empty speed, which skips the
				// split; the row shows the reset only when the notify rebinds it.
				fixlist(rb.getGame_url(),0,"");
				break;
			case 33:
				if(activity!=null){
					((PagerActivity)activity).refreshNum();
				}			
				holder.score.setVisibility(View.VISIBLE);
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.size.setText(rb.getSize());
				holder.progressBar.setVisibility(View.GONE);
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.install.setText("安装");
				break;
			case 301:
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(rb.getSize());
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.progressBar.setVisibility(View.GONE);
				holder.install.setText("安装中");
				holder.install.setClickable(false);
				holder.install.setBackgroundResource(R.drawable.btn_installing);
				break;
			case 302:
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(rb.getSize());
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.progressBar.setVisibility(View.GONE);
				holder.install.setText("打开");
				break;
			case 303:
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				// The failure toast appears every time a row in state 303 is bound, including
				// rebinds caused by scrolling.
				Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(rb.getSize());
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.progressBar.setVisibility(View.GONE);
				holder.install.setText("安装");
				break;

			default:
				holder.size.setText(rb.getSize());
				holder.size.setTextColor(Color.parseColor("#999999"));
				break;
			}
			holder.ranking.setVisibility(View.VISIBLE);
			// Ranks are shown from 1; the top three get the larger text and their own colors, and
			// the rest are grey at 24.
			holder.ranking.setText(position+1+"");
			if(position == 0){
				holder.ranking.setTextColor(Color.parseColor("#ff5757"));
				holder.ranking.setTextSize(26f);
			} else if(position == 1){
				holder.ranking.setTextColor(Color.parseColor("#f5bf1a"));
				holder.ranking.setTextSize(26f);
			}else if(position == 2){
				holder.ranking.setTextSize(26f);
				holder.ranking.setTextColor(Color.parseColor("#fee40b"));
			}else{
				holder.ranking.setTextSize(24f);
				holder.ranking.setTextColor(Color.parseColor("#cccccc"));
			}
			return convertView;
		}
		

		/**
		 * Advances the download state: 0 to 1 starts a task, 1 to 2 pauses it, 2 to 1 resumes with
		 * the progress read back, 3 and 302 launch the package when it has a launch intent, and 33
		 * installs. fixlist then pushes the new state to outRanking.
		 */
		@Override
		public void onClick(View v) {
			RankBean rb = (RankBean) v.getTag();
			if (v instanceof Button) {

				switch (rb.getState()) {
				case 0:
					rb.setSchedule("0");
					rb.setState(1);
					if (activity != null) {
						((PagerActivity)activity).addNum();
						DownLoadUtils.addDownLoadTask(activity,
								rb.getThumb(), rb.getPackageName(),
								rb.getTitle(), rb.getGame_url());
						AnalyticsUtil.analyticsDownload(activity, rb.getTitle());
					}			
					break;
				case 1:
					rb.setState(2);
					if (activity != null) {
						DownLoadUtils.pauseDownLoadTask(activity,
								rb.getGame_url());
					}
					break;
				case 2:
					rb.setSchedule(""
							+ Util.getProgress(rb.getGame_url(),
									rb.getSize()));
					rb.setState(1);
					if (activity != null) {
						DownLoadUtils.continueDownLoadTask(activity,
								rb.getGame_url());
					}
					break;
				case 3:
				case 302:
					if (activity != null) {
						PackageManager pm = activity.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(rb
								.getPackageName());
						if (intent != null)
							activity.startActivity(intent);
					}
					break;
				case 33:
					if (activity != null) {
						DownLoadUtils.install(activity,
								rb.getGame_url());
					}
					break;
				default:
					break;
				}
				fixlist(rb.getGame_url(), rb.getState(),
						rb.getSpeed()+"");
				// The label is read before any rebind, so it is the text shown at tap time; any
				// label other than the three plain ones, such as "42%", is logged as the stop
				// label.
				String str = ((Button)v).getText().toString();
				if (!str.equals("安装") && !str.equals("继续") && !str.equals("打开")) {
					str = "停止";
				}
				AnalyticsUtil.widgetOnClick(activity, "排行_游戏列表_安装按钮_状态_"+str+"_"+rb.getTitle());
				LogUtil.e("bai","排行_游戏列表_安装按钮_状态_"+str+"_"+rb.getTitle());
			}
		}
	}
	/**
	 * Must-play rows: a clone of the list is kept, and setMustList swaps in a new clone and
	 * notifies in one step.
	 */
	class MustPlayListAdapter extends BaseAdapter {
		ArrayList<MustPlayBean> mustList;
		
		public MustPlayListAdapter(ArrayList<MustPlayBean> list) {
			this.mustList = (ArrayList<MustPlayBean>) list.clone();
		}
		
		public ArrayList<MustPlayBean> getMustList() {
			return mustList;
		}
	
		public void setMustList(ArrayList<MustPlayBean> mustList) {
			this.mustList = (ArrayList<MustPlayBean>) mustList.clone();
			notifyDataSetChanged();
		}
	
		@Override
		public int getCount() {
			return mustList.size();
		}
	
		@Override
		public Object getItem(int arg0) {
			return mustList.get(arg0);
		}
	
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MustPlayHolder holder;
			if (convertView == null) {
				holder = new MustPlayHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.mustplay_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.total = (TextView) convertView.findViewById(R.id.total);
				convertView.setTag(holder);
			} else {
				holder = (MustPlayHolder) convertView.getTag();
			}
	
			MustPlayBean mpb = mustList.get(position);
			holder.content.setText(mpb.getDescription());
			holder.date.setText(mpb.getCreate_time() + "");
			holder.total.setText(mpb.getTotal() + "款");
			
			// The raw create_time set above is replaced by the formatted date up to its first
			// space.
			String date = Util.getSimpleDatatoSeconds(mpb.getCreate_time());
			holder.date.setText(date.subSequence(0, date.indexOf(" ")));
			try {
				// Must-play images load with the wide options, unlike the icon options used by the
				// other lists.
				imageLoader.displayImage(mpb.getThumb(), holder.image,wideOptions);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} 
	
			return convertView;
		}
	}
	
	/**
	 * View references for one row of two cells on page 3, kept as the row's tag.
	 */
	class ClassifyHolder{
		Holder left = new Holder();
		Holder right = new Holder();
		LinearLayout leftlayout,rightlayout;
	}
	
	class Holder{
		ImageView image;
		TextView name,size;
	}
	/**
	 * Sectioned adapter for page 0: the section count comes from the headers, each section's size
	 * from its item list, and install buttons share the same state machine as the ranking list.
	 */
	class MyNewgameAdapter extends SectionedBaseAdapter implements OnClickListener { 
		ArrayList<ArrayList<NewGameItem>> groupitem;
		ArrayList<String> grouptitle;	
	

		public ArrayList<ArrayList<NewGameItem>> getGroupitem() {
			return groupitem;
		}



		public void setGroupitem(ArrayList<ArrayList<NewGameItem>> groupitem) {
			this.groupitem = (ArrayList<ArrayList<NewGameItem>>) groupitem.clone();
		}



		public ArrayList<String> getGrouptitle() {
			return grouptitle;
		}



		public void setGrouptitle(ArrayList<String> grouptitle) {
			this.grouptitle = (ArrayList<String>) grouptitle.clone();
		}



		public MyNewgameAdapter(ArrayList<ArrayList<NewGameItem>> arritem,
				ArrayList<String> arrtitle) {
			// Only the outer lists are cloned; section lists and items remain shared with outitem.
			this.groupitem = (ArrayList<ArrayList<NewGameItem>>) arritem.clone();
			this.grouptitle = (ArrayList<String>) arrtitle.clone();
		}

		@Override
		public Object getItem(int section, int position) {
			return null;
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}

		@Override
		public int getSectionCount() {
			// Item lists are indexed by header position, so a header with no item list at the same
			// index would throw.
			return grouptitle.size();
		}

		@Override
		public int getCountForSection(int section) {
			return groupitem.get(section).size();
		}

		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item, null);
				holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
				holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.score = (RatingBar) convertView.findViewById(R.id.score);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.install = (Button) convertView.findViewById(R.id.install);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);			
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewGameItem ngi = groupitem.get(section).get(position);
			ngi.getSpeed();
			// Version and size go into the content line, because the separate size view is hidden
			// below even though the state branches still set its text.
			holder.content.setText("版本v" + ngi.getVersion() + " | " + ngi.getSize());
			holder.score.setRating(ngi.getStar() / 2.0f);
			holder.name.setText(ngi.getTitle());
			try {
				imageLoader.displayImage(ngi.getThumb(), holder.image,
						iconOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.size.setVisibility(View.GONE);
			holder.install.setOnClickListener(this);
			// The button id carries the section index and its tag the item; onClick reads both.
			holder.install.setId(section);
			holder.install.setTag(ngi);
			holder.root.setTag(ngi);
			holder.root.setBackgroundResource(R.drawable.list_bg_color);
			holder.root.setOnClickListener(new OnClickListener() {//点击当前item查到游戏详情

				@Override
				public void onClick(View v) {
					NewGameItem ngi = (NewGameItem) v.getTag();
					int gameid = ngi.getId();
					Intent intent = new Intent();
					intent.putExtra("gameid", gameid);
					intent.setClass(getActivity(), GameInfoActivity.class);
					startActivity(intent);
					
					AnalyticsUtil.widgetOnClick(activity, "新游_"+ngi.getTitle());
					LogUtil.e("bai","新游_"+ngi.getTitle());
				}
			});
			switch (ngi.getState()) {
			case 0:
				holder.install.setText("安装");
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.install.setClickable(true);
				holder.install
						.setBackgroundResource(R.drawable.btn_install_selector);
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(ngi.getSize());
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 1:
				holder.install.setClickable(true);
				if (ngi.getSchedule() != null&&!ngi.getSchedule().equals("")) {
					String num = ngi.getSchedule().trim();
					holder.progressBar.setProgress(Integer.parseInt(num));
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.install.setText(num+"%");
					holder.install.setBackgroundResource(R.drawable.btn_installing_selector);
				}else{
					holder.progressBar.setVisibility(View.GONE);
					holder.install.setText("暂停");
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				}
				break;
			case 2:
				holder.install.setText("继续");
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.size.setText(ngi.getSize());
				holder.progressBar.setVisibility(View.GONE);
				break;
			case 3:
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.size.setText(ngi.getSize());
				holder.progressBar.setVisibility(View.GONE);
				holder.install.setText("打开");
				break;
			case 6:
				fixlist(ngi.getGame_url(),0,"");
				break;
			case 33:
				if(activity!=null){
					((PagerActivity)activity).refreshNum();
				}				
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(ngi.getSize());
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.progressBar.setVisibility(View.GONE);
				holder.install.setText("安装");
				break;
			case 301:
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(ngi.getSize());
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.progressBar.setVisibility(View.GONE);
				holder.install.setText("安装中");
				holder.install.setClickable(false);
				holder.install.setBackgroundResource(R.drawable.btn_installing);
				break;
			case 302:
				holder.score.setVisibility(View.VISIBLE);
				holder.size.setText(ngi.getSize());
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.progressBar.setVisibility(View.GONE);
				holder.install.setText("打开");
				break;
			case 303:
				holder.install.setClickable(true);
				holder.install.setBackgroundResource(R.drawable.btn_install_selector);
				Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
				holder.score.setVisibility(View.VISIBLE);
				
				holder.size.setText(ngi.getSize());
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.progressBar.setVisibility(View.GONE);
				holder.install.setText("安装");
				break;
			default:
				holder.size.setText(ngi.getSize());
				holder.size.setTextColor(Color.parseColor("#999999"));
				break;
			}
			return convertView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			LinearLayout layout = null;
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(
						R.layout.newgame_group, null);
			} else {
				// Recycled headers are reused as they are, and only the title text is replaced.
				layout = (LinearLayout) convertView;
			}
			TextView textItem = (TextView) layout.findViewById(R.id.textItem);
			textItem.setText(grouptitle.get(section));
			return layout;
		}

		@Override
		public void onClick(View v) {
			NewGameItem ngi = (NewGameItem) v.getTag();
			if (v instanceof Button) {
				groupitem.get(v.getId()).indexOf(ngi);
				// Same transitions as the ranking button; on state 0 the download starts first and
				// the bean is marked as downloading after that.
				switch (ngi.getState()) {
				case 0:
					if (activity != null) {
						((PagerActivity)activity).addNum();
						DownLoadUtils.addDownLoadTask(activity,
								ngi.getThumb(), ngi.getPackageName(),
								ngi.getTitle(), ngi.getGame_url());
						AnalyticsUtil.analyticsDownload(activity, ngi.getTitle());
					}
					ngi.setState(1);
					ngi.setSchedule("0");
					break;
				case 1:
					ngi.setState(2);
					if (activity != null) {
						DownLoadUtils.pauseDownLoadTask(activity,
								ngi.getGame_url());
					}
					break;
				case 2:
					ngi.setSchedule(""
							+ Util.getProgress(ngi.getGame_url(),
									ngi.getSize()));
					ngi.setState(1);
					if (activity != null) {
						DownLoadUtils.continueDownLoadTask(activity,
								ngi.getGame_url());
					}
					break;
				case 3:
				case 302:
					if (activity != null) {
						PackageManager pm = activity.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(ngi
								.getPackageName());
						if (intent != null)
							startActivity(intent);
					}
					break;
				case 33:
					DownLoadUtils.install(activity,
							ngi.getGame_url());
					break;
				default:
					break;
				}
				// Shares the new state with the item in outitem and refreshes the adapter.
				fixlist(ngi.getGame_url(), ngi.getState(),
						ngi.getSpeed()+"");
				String str = ((Button)v).getText().toString();
				if (!str.equals("安装") && !str.equals("继续") && !str.equals("打开")) {
					str = "停止";
				}
				AnalyticsUtil.widgetOnClick(activity, "新游游戏_游戏列表_安装按钮_状态_"+str+"_"+ngi.getTitle());
				LogUtil.e("bai","新游_游戏列表_安装按钮_状态_"+str+"_"+ngi.getTitle());
			}
		}
	}
	/**
	 * Sets the state on items whose game URL matches. A speed with "-" after its first character
	 * is split into speed, schedule, downsize and size, so "120-45-9-20" gives 120, 45, 9 and 20
	 * and needs at least four parts. The page's adapter then gets a fresh clone and is notified.
	 */
	@Override
	public void fixlist(String url, int state,String speed) {
		if(tag==0){
			if(outitem!=null){
				for (int i = 0; i < outitem.size(); i++) {
					ArrayList<NewGameItem> itme = outitem.get(i);
					// The break leaves only the current section's loop, so the same URL in two
					// sections is updated in both.
					for (NewGameItem bean : itme) {
						if (bean.getGame_url().equals(url)) {
							bean.setState(state);
							// The test indexOf > 0 means an empty speed, a speed without "-" or
							// one starting with "-" only sets the state.
							if(speed.indexOf("-")>0){
								String[] parts = speed.split("-");
								bean.setSpeed(parts[0]);
								bean.setSchedule(parts[1]);
								bean.setDownsize(parts[2]);
								bean.setSize(parts[3]);
							}
							break;
						}
					}
				}
							
				if(newgameAdapter!=null){
					newgameAdapter.setGroupitem(outitem);	
					newgameAdapter.notifyDataSetChanged();
				}
			}		
		}else if(tag==2){
			if(outRanking!=null){
				// On the ranking page the search stops at the first matching bean.
				for (RankBean bean : outRanking) {
					if (bean.getGame_url().equals(url)) {
						bean.setState(state);
						if(speed.indexOf("-")>0){
							String[] parts = speed.split("-");
							bean.setSpeed(parts[0]);
							bean.setSchedule(parts[1]);
							bean.setDownsize(parts[2]);
							bean.setSize(parts[3]);
						}						
						break;
					}
				}
				if(rankAdapter!=null){
					rankAdapter.setRankingList(outRanking);
					rankAdapter.notifyDataSetChanged();
				}
			}		
		}
	}
	class MustPlayHolder {
		ImageView image;
		TextView date, content, total;
	}
	
	
	@Override
	public void onDestroy() {
		// Only pages 0 and 2 registered a receiver, so only they unregister, while getActivity is
		// still available here.
		if(tag==0||tag==2){
			if(mReceiver!=null){
				getActivity().unregisterReceiver(mReceiver);
			}
		}	
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Re-reads item states each time the page resumes. On the ranking page outRanking starts as an
	 * empty list, which verifyState skips.
	 */
	@Override
	public void onResume() {
		// Pages 1 and 3 pass through verifyState with no work; on page 0 nothing runs until the
		// new-game bean has loaded.
		verifyState();
		super.onResume();
	}

	/**
	 * Every page returns false here, so none of them takes over the back press.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
