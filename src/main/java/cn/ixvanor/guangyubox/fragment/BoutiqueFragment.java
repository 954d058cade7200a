/*
 * Shows a featured page: a header with an auto-advancing picture carousel, dot indicators, four
 * shortcut images and a strip of promoted items, above a pull-to-refresh list of games with
 * install buttons. A NewStarSelectBean supplies the list, promoted items and pictures, either
 * handed in through setNewStarSelectBean or fetched with DataSourceUtil. initView only posts codes
 * to the handler, which updates the views, while refreshView updates them directly. A scheduled
 * task ticks the carousel every four seconds unless the static flag is off during touches.
 * Install-button clicks go through fixlist, which edits outarray and hands the adapter a fresh
 * copy.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.ClassifyInfoActivity;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.GuangYuHtml5Activity;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.MustPlayActivity;
import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.PagerActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.NewStarSelectBean;
import cn.ixvanor.guangyubox.bean.Recommand;
import cn.ixvanor.guangyubox.bean.ShufflingBean;
import cn.ixvanor.guangyubox.bean.StarSelectBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;
import cn.ixvanor.guangyubox.view.XListView.IXListViewListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements IXListViewListener for the list's pull-down refresh and pull-up load, and
 * OnClickListener for the four shortcut images in the header.
 */
@SuppressLint("ValidFragment")
public class BoutiqueFragment extends BaseFragment implements IXListViewListener, OnClickListener {
	ImageView image_1, image_2, image_3;
	TextView tv_1, tv_2, tv_3;
	RadioGroup rGroup;
	ViewPager imagePager;
	/**
	 * infpoint holds one dot per carousel picture; lay holds the promoted items, which share its
	 * width equally by weight.
	 */
	LinearLayout infpoint, lay;
	ImageView image_newgame, image_crack, image_ranking,
			image_classify;

	XListView listView;
	View netview;
	ImageView netImage;
	MyReceiver mReceiver;
	RelativeLayout refresh;
	NewStarSelectBean newStarSelectBean;
	/**
	 * Working game list. The adapter never holds this list itself, only copies passed through
	 * setArrayList, so edits here show only after a copy is handed over.
	 */
	ArrayList<StarSelectBean> outarray;
	BoutiqueAdapter listAdapter;
	MyImagePagerAdapter imagePagerAdapter;
	ArrayList<ShufflingBean> viewList;
	ArrayList<Recommand> recommand;
	Activity activity;
	/**
	 * Number of carousel pictures, used as the modulus that maps a pager position to a dot.
	 * Static, so every instance shares it.
	 */
	static int POINT_SUM = 0;
	/**
	 * Pager position. It starts at 300 so the user can swipe backwards at once; with four pictures
	 * 300 % 4 = 0, so the first picture and dot show. Static, so a recreated fragment resumes at
	 * the last position.
	 */
	static int currentItem = 300;
	long oldtime = 0, nowtime = 0;
	/**
	 * Index into tags for the last shortcut clicked; it keeps its previous value when onClick gets
	 * an id it does not handle.
	 */
	int tag = 0;
	/**
	 * Lets onResume skip its first call, since onCreateView has just loaded and verified the data.
	 */
	boolean isfrist = true;
	String[] tags = { "新游", "破解", "排行", "分类" };
	/**
	 * Recreated in every onStart and shut down in onStop, so the carousel only ticks while the
	 * fragment is started.
	 */
	ScheduledExecutorService scheduledExecutorService;
	ScrollTask scrollTask;
	/**
	 * Auto-scroll switch: off while a finger is down or the pager is being dragged, back on at
	 * ACTION_UP. Written on the UI thread and read on the scheduler thread.
	 */
	static boolean flag = true;

	/**
	 * Returns a bare fragment; its data arrives later from setNewStarSelectBean or from the fetch
	 * in onCreateView.
	 */
	public static BoutiqueFragment getInstance() {
		BoutiqueFragment f = new BoutiqueFragment();
		return f;

	}

	/**
	 * Can run before onCreateView: initView only posts handler messages, and each handler step
	 * checks its views for null, so early data waits for refreshView to apply it once the views
	 * exist.
	 */
	@SuppressWarnings("deprecation")
	public void setNewStarSelectBean(NewStarSelectBean newStar) {
		this.newStarSelectBean = newStar;
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container parameter is overwritten with the inflated root, which is what this method
		// returns.
		container = (ViewGroup) inflater.inflate(this.getResources().getLayout(
				R.layout.boutique), null);
		listView = (XListView) container.findViewById(R.id.inf_list);
		activity = getActivity();
		AnalyticsUtil.analyticsFragment(activity, "BoutiqueFragment");
		netview = container.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		// Header views come from their own layout and are added to the list as a header below, so
		// they scroll with the list.
		View headView = inflater.inflate(R.layout.boutique_head, null);
		lay = (LinearLayout) headView.findViewById(R.id.lay);
		image_newgame = (ImageView) headView.findViewById(R.id.image_newgame);
		image_crack = (ImageView) headView.findViewById(R.id.image_crack);
		image_ranking = (ImageView) headView.findViewById(R.id.image_ranking);
		image_classify = (ImageView) headView.findViewById(R.id.image_classify);
		infpoint = (LinearLayout) headView.findViewById(R.id.infpoint);
		// The list drives onRefresh and onLoadMore through this listener.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		refresh.setClickable(true);
		// Listens for the download action; registered here and unregistered in onDestroyView, so
		// it lives as long as the view.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyubox.download.action");
		getActivity().registerReceiver(mReceiver, filter);
		// Retry button that handler code 987 makes visible: it hides itself, shows the loading
		// image and repeats the initial fetch.
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initBoutiqueData();
			}
		});

		// Starts empty so the adapter built below has a list to copy before any data arrives.
		outarray = new ArrayList<StarSelectBean>();

		image_newgame.setClickable(true);
		image_crack.setClickable(true);
		image_ranking.setClickable(true);
		image_classify.setClickable(true);
		image_newgame.setOnClickListener(this);
		image_crack.setOnClickListener(this);
		image_ranking.setOnClickListener(this);
		image_classify.setOnClickListener(this);

		// Keeps up to four pages on each side of the current one alive, so nearby carousel pages
		// are not rebuilt on every move.
		imagePager = (ViewPager) headView.findViewById(R.id.imagepager);
		imagePager.setOffscreenPageLimit(4);
		// Returns false so the pager still gets the touch; it only toggles flag, pausing
		// auto-scroll while the pager is pressed.
		imagePager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN: // 按住事件发生后执行代码的区域
					flag = false;
					break;
				case MotionEvent.ACTION_UP: // 松开事件发生后执行代码的区域
					flag = true;
					break;
				default:
					break;
				}
				return false;
			}
		});

		imagePager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Keeps currentItem in step with swipes, so the next auto tick continues from the
				// page the user left.
				currentItem = arg0;
				refreshPoint();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Only ACTION_UP in the touch listener turns auto-scroll back on.
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					flag = false;
				}
			}

		});
		imagePagerAdapter = new MyImagePagerAdapter();
		imagePager.setAdapter(imagePagerAdapter);

		// Replaces the pager's private mScroller field with a FixedSpeedScroller so every page
		// change, setCurrentItem included, animates over 500 ms. Any reflection failure is
		// swallowed and the pager keeps its own scroller.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					imagePager.getContext(), new AccelerateInterpolator());
			field.set(imagePager, scroller);
			scroller.setmDuration(500);
		} catch (Exception e) {
		}

		// The adapter copies the still-empty outarray. addHeaderView comes before setAdapter,
		// which older Android versions require for ListView headers.
		listAdapter = new BoutiqueAdapter(getActivity(), outarray);
		listView.addHeaderView(headView);
		listView.setAdapter(listAdapter);
		// Applies a bean that arrived before the views existed; initBoutiqueData then posts the
		// same updates again or fetches fresh data.
		refreshView();
		initBoutiqueData();
		return container;
	}

	/**
	 * Uses a bean already held if there is one; otherwise fetches the first page with empty
	 * direction and id arguments. A failed fetch posts 987, which shows the retry button.
	 */
	private void initBoutiqueData() {
		if (newStarSelectBean != null) {
			initView();
		} else {
			DataSourceUtil.getstarlist(activity, "", "",
					new DataSourceListener() {
						@Override
						public void onNewStarSelectBean(
								NewStarSelectBean bean) {
							// 为 null（离线且无缓存）时 initView 发 987，显示重试
							newStarSelectBean = bean;
							initView();
							super.onNewStarSelectBean(bean);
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
	}

	/**
	 * Rebuilds the promoted strip from recommand. Each item gets weight 1 and the layout a weight
	 * sum equal to the count, so with three items each takes a third of the width. Returns early
	 * with no activity, no items or no layout yet.
	 */
	protected void initLayout() {
		if (getActivity() == null || recommand == null || recommand.size() <= 0) {
			return;
		}
		if (lay == null) {
			return;
		}
		lay.removeAllViews();
		lay.setWeightSum(recommand.size());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		for (int i = 0; i < recommand.size(); i++) {

			View view = getActivity().getLayoutInflater().inflate(
					R.layout.boutique_lay_item, null);

			// The item is stored as the view's tag so the shared MyClickListener can tell which
			// one was tapped.
			view.setTag(recommand.get(i));
			view.setOnClickListener(MyClickListener);
			imageLoader.displayImage(recommand.get(i).getImage(),
					(ImageView) view.findViewById(R.id.image));
			((TextView) view.findViewById(R.id.tv)).setText(recommand.get(i)
					.getTitle());

			// Type 1 gets the tag_hot badge and type 2 the tag_html5 badge; other types get none.
			if (recommand.get(i).getType() == 1) {
				((ImageView) view.findViewById(R.id.image_tag))
						.setImageResource(R.drawable.tag_hot);
			} else if (recommand.get(i).getType() == 2) {
				((ImageView) view.findViewById(R.id.image_tag))
						.setImageResource(R.drawable.tag_html5);
			}

			lay.addView(view, params);
		}
	}

	/**
	 * Opens a promoted item: for type 1 the url field carries a numeric game id, parsed and passed
	 * as gameid to GameInfoActivity; for type 2 the url is loaded in GuangYuHtml5Activity. The
	 * click is then sent to analytics and the log.
	 */
	private OnClickListener MyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Recommand temp = (Recommand) v.getTag();
				Intent intent = new Intent();
				if (temp.getType() == 1) {
					intent.setClass(getActivity(), GameInfoActivity.class);
					intent.putExtra("gameid", Integer.parseInt(temp.getUrl()));
				} else if (temp.getType() == 2) {
					intent.setClass(getActivity(), GuangYuHtml5Activity.class);
					intent.putExtra("url", temp.getUrl());
				}
				getActivity().startActivity(intent);
				AnalyticsUtil.widgetOnClick(
						activity,
						"精选_3游戏推广_" + temp.getTitle());
				LogUtil.e("bai", "精选_3_" + temp.getTitle());
			}
		}
	};

	/**
	 * Recreates one dot per carousel picture, with ids 0 to n-1 and equal weights, then selects
	 * dot currentItem % POINT_SUM. When reached through code 101, initView has already set
	 * POINT_SUM to the new count; with POINT_SUM 0 no dot is selected.
	 */
	protected void initPoint() {
		if (infpoint == null) {
			return;
		}
		infpoint.removeAllViews();
		infpoint.setWeightSum(viewList.size());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		for (int i = 0; i < viewList.size(); i++) {
			ImageView view = new ImageView(activity);
			view.setId(i);
			view.setBackgroundResource(R.drawable.stripes_selector);
			infpoint.addView(view, params);
		}
		if (POINT_SUM != 0) {
			infpoint.getChildAt(currentItem % POINT_SUM).setSelected(true);
		}
	}

	/**
	 * Selects the one dot whose index equals currentItem % POINT_SUM and clears the rest; position
	 * 302 with 4 pictures selects dot 2. With POINT_SUM 0 the loop never runs, so the modulo is
	 * never computed. Missing children are skipped.
	 */
	private void refreshPoint() {
		if (infpoint == null) {
			return;
		}
		for (int i = 0; i < POINT_SUM; i++) {
			if (infpoint.getChildAt(i) == null) {
				continue;
			}
			if (i != currentItem % POINT_SUM) {
				infpoint.getChildAt(i).setSelected(false);
			} else {
				infpoint.getChildAt(i).setSelected(true);
			}
		}
	}

	/**
	 * Splits the bean into outarray, recommand and viewList, then posts 101 for the carousel, 100
	 * for the list and 99 for the promoted strip, so views are only touched on the handler's
	 * thread; a null bean posts 987 for the retry screen. POINT_SUM is set here, before 101 is
	 * handled, so initPoint selects the right dot.
	 */
	protected void initView() {
		if (newStarSelectBean != null) {
			outarray = (ArrayList<StarSelectBean>) newStarSelectBean.getList();
			recommand = (ArrayList<Recommand>) newStarSelectBean
					.getRecommand();
			viewList = (ArrayList<ShufflingBean>) newStarSelectBean
					.getPic();

			if (viewList != null) {
				Message message = new Message();
				message.what = 101;
				handler.sendMessage(message);
				POINT_SUM = viewList.size();
			}
			if (outarray != null) {
				Message message = new Message();
				message.what = 100;
				handler.sendMessage(message);
				verifyState();
			}
			if (recommand != null) {
				Message message = new Message();
				message.what = 99;
				handler.sendMessage(message);
			}
		} else {
			Message msg = new Message();
			msg.what = 987;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same unpacking as initView, but applies the results straight to the views, so it has to run
	 * on the UI thread after onCreateView has built them.
	 */
	protected void refreshView() {
		if (newStarSelectBean != null) {
			outarray = (ArrayList<StarSelectBean>) newStarSelectBean.getList();
			recommand = (ArrayList<Recommand>) newStarSelectBean
					.getRecommand();
			viewList = (ArrayList<ShufflingBean>) newStarSelectBean
					.getPic();
			if (viewList != null) {
				if (imagePagerAdapter != null) {
					imagePagerAdapter.notifyDataSetChanged();
				}
				// Moves to the static saved position, so after recreation the carousel returns to
				// the page it last showed.
				imagePager.setCurrentItem(currentItem);
				initPoint();
				POINT_SUM = viewList.size();
			}
			if (outarray != null) {
				netview.setVisibility(View.GONE);
				listAdapter.setArrayList(outarray);
				verifyState();
			}
			if (recommand != null) {
				initLayout();
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Starts the carousel ticker: first tick after 1 s, then one every 4 s. A new executor is made
	 * each time because onStop shuts the old one down, and a shut-down executor accepts no new
	 * tasks.
	 */
	@Override
	public void onStart() {
		super.onStart();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scrollTask = new ScrollTask();
		scheduledExecutorService.scheduleAtFixedRate(scrollTask, 1, 4,
				TimeUnit.SECONDS);
	}

	/**
	 * Undoes the registration from onCreateView and stops the ticker; onStop has normally shut it
	 * down already, and a second shutdown has no effect.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
		super.onDestroyView();
	}

	/**
	 * On every resume after the first, rechecks the states of the listed games through
	 * verifyState.
	 */
	@Override
	public void onResume() {
		if (isfrist) {
			isfrist = false;
		} else {
			verifyState();
		}
		super.onResume();
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

	/**
	 * Applies updates on the thread that created the fragment. 99 rebuilds the promoted strip, 100
	 * hides the network view and shows outarray, 101 refreshes carousel and dots, 102 shows
	 * outarray and stops both list indicators, 908 only stops them, 909 also turns off pull-up
	 * loading, 999 redraws the list, 987 shows the retry screen and 988 a toast. Any other code,
	 * such as ScrollTask's empty message, advances the carousel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 99) {
				initLayout();
			} else if (msg.what == 100) {
				if (netview != null) {
					netview.setVisibility(View.GONE);
					if (listAdapter != null) {
						listAdapter.setArrayList(outarray);
					}
				}
			} else if (msg.what == 101) {
				if (imagePagerAdapter != null) {
					imagePagerAdapter.notifyDataSetChanged();
					if (imagePager != null) {
						imagePager.setCurrentItem(currentItem);
					}
				}
				initPoint();
			} else if (msg.what == 102) {
				if (listAdapter != null) {
					listAdapter.setArrayList(outarray);
				}
				if (listView != null) {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			} else if (msg.what == 908) {
				if (listView != null) {
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			} else if (msg.what == 909) {
				if (listView != null) {
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
					listView.stopRefresh();
				}
			} else if (msg.what == 999) {
				if (listView != null && listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 987) {
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			} else if (msg.what == 988) {
				((BoxApplication) BoutiqueFragment.this.getActivity().getApplication())
						.showToast("糟糕，网络不给力啊");
				AsyncHttpRunner.resumeConnection();
				listView.stopRefresh();
				listView.stopLoadMore();
			} else {
				// Auto-scroll tick: currentItem only grows, and the Integer.MAX_VALUE page count
				// leaves it room; with 4 pictures, 303 becomes 304 and picture 0 shows. The page
				// move is skipped while the pager has no children, but the increment still
				// happens.
				currentItem++;
				if (imagePager != null && imagePager.getChildCount() > 0) {
					imagePager.setCurrentItem(currentItem, true);
					refreshPoint();
				}
			}
		}
	};

	/**
	 * Pull-down refresh asks for items newer than the first listed game, sending "down" with its
	 * id. Nothing is requested while the list is empty. New items show after 1500 ms through 102,
	 * or 908 just stops the indicators when nothing is new.
	 */
	@Override
	public void onRefresh() {
		if (outarray != null && outarray.size() > 0) {
			DataSourceUtil.getstarlist(activity, "down", outarray.get(0)
					.getGame_id()
					+ "", new DataSourceListener() {
				public void onNewStarSelectBean(NewStarSelectBean bean) {
					if (bean != null) {
						ArrayList<StarSelectBean> array = (ArrayList<StarSelectBean>) bean
								.getList();
						// The row at index 3 is the special layout, so it is taken out, the new
						// items go in front in their own order, and it is put back at 3. With
						// [x0,x1,x2,S,x4] and new [a,b]: removing S gives [x0,x1,x2,x4], inserting
						// b then a at 0 gives [a,b,x0,x1,x2,x4], and re-adding S gives
						// [a,b,x0,S,x1,x2,x4]. Needs at least four items already listed.
						if (array.size() > 0) {
							StarSelectBean temp = outarray.get(3);
							outarray.remove(3);
							for (int i = 0; i < array.size(); i++) {
								outarray.add(0, array.get(array.size() - 1
										- i));
							}
							outarray.add(3, temp);
							Message message = new Message();
							message.what = 102;
							handler.sendMessageDelayed(message, 1500);
						} else {
							Message message = new Message();
							message.what = 908;
							handler.sendMessageDelayed(message, 1500);
						}
					}
					super.onNewStarSelectBean(bean);
				};

				@Override
				public void onException(Exception e) {
					// A failed refresh shows a toast and stops both indicators through 988.
					Message msg = new Message();
					msg.what = 988;
					handler.sendMessage(msg);
					super.onException(e);
				}
			});
		}
	}

	/**
	 * Pull-up load asks for items after the last listed game, sending "up" with its id, or id 0
	 * when the list is empty, and appends them. 102 shows the longer list after 1500 ms; an empty
	 * page or null bean posts 908 to stop the indicators; a null list inside the bean posts
	 * nothing.
	 */
	@Override
	public void onLoadMore() {
		int id = 0;
		if (outarray != null && outarray.size() > 0) {
			id = outarray.size() - 1;
			id = outarray.get(id).getGame_id();
		}
		DataSourceUtil.getstarlist(activity, "up", id + "",
				new DataSourceListener() {
					public void onNewStarSelectBean(NewStarSelectBean bean) {
						if (bean != null) {
							ArrayList<StarSelectBean> array = (ArrayList<StarSelectBean>) bean
									.getList();
							if (array != null) {
								Message message = new Message();
								if (array.size() > 0) {

									for (int i = 0; i < array.size(); i++) {
										outarray.add(array.get(i));
									}
									message.what = 102;
								} else {
									message.what = 908;
								}
								handler.sendMessageDelayed(message, 1500);
							}
						} else {
							Message message = new Message();
							message.what = 908;
							handler.sendMessageDelayed(message, 1500);
						}

						super.onNewStarSelectBean(bean);
					};

					@Override
					public void onException(Exception e) {
						Message msg = new Message();
						msg.what = 988;
						handler.sendMessage(msg);
						super.onException(e);
					}
				});
	}

	/**
	 * Maps the clicked shortcut to an index into tags. Index 1 opens ClassifyInfoActivity with a
	 * fixed name and title; every other index opens PagerActivity with the index as its tag extra.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_newgame:
			tag = 0;
			break;

		case R.id.image_ranking:
			tag = 2;
			break;

		case R.id.image_classify:
			tag = 3;
			break;
		case R.id.image_crack:
			tag = 1;
			break;
		default:
			break;
		}
		Intent intent = new Intent();
		if (tag == 1) {
			intent.putExtra("name", "破解游戏");
			intent.putExtra("title", "破解游戏");
			intent.setClass(getActivity(), ClassifyInfoActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(getActivity(), PagerActivity.class);
			intent.putExtra("tag", tag);
			startActivity(intent);
		}
		if (tag < tags.length) {
			AnalyticsUtil.widgetOnClick(activity, "精选_" + tags[tag]);
			LogUtil.e("bai", "精选_" + tags[tag]);
		}
	}

	/**
	 * Stops the carousel ticker while the fragment is not started; onStart makes a new one.
	 */
	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Runs on the scheduler thread and only posts a tick. currentItem is bumped and the page changed
	 * on the handler, so the dots and the page read one value.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (imagePager) {
				// Ticks that fall while flag is off are dropped, not queued, so letting go of the
				// pager does not cause a burst of page moves.
				if (flag == true) {
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			}

		}

	}

	/**
	 * Presents Integer.MAX_VALUE carousel pages and maps each position to picture position %
	 * viewList.size(), so the pager can be swiped or ticked either way without reaching an end.
	 */
	class MyImagePagerAdapter extends PagerAdapter {

		/**
		 * Removes the page that instantiateItem added; the page view itself is the key object,
		 * which isViewFromObject compares by identity.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Builds one page. With pictures, position 7 of 4 shows picture 3, gets a click handler
		 * for that picture and is added to the container. With no pictures the view is returned
		 * without being added.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = getActivity().getLayoutInflater().inflate(
					R.layout.boutique_item_pager, container, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			if (viewList != null && viewList.size() > 0
					&& viewList.get(position % viewList.size()) != null) {
				// An OutOfMemoryError while loading the image is printed and the page stays
				// without a picture instead of ending the app.
				try {
					imageLoader.displayImage(
							viewList.get(position % viewList.size())
									.getThumb(), imageView, wideOptions);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				// Fixed at build time so the analytics label names the 1-based slot, e.g. slot 4
				// for picture index 3.
				final int tag = position % viewList.size();
				imageView.setTag(viewList.get(tag));
				imageView.setClickable(true);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ShufflingBean slbBean = (ShufflingBean) v
								.getTag();
						Intent intent = new Intent();
						if (slbBean != null) {
							// Type "1" opens game details with the id, "2" opens MustPlayActivity
							// with the id, "3" loads openurl in GuangYuHtml5Activity; other types
							// open nothing but are still counted.
							if (slbBean.getType().equals("1")) {
								intent.setClass(getActivity(),
										GameInfoActivity.class);
								intent.putExtra("gameid",
										slbBean.getId());
								getActivity().startActivity(intent);
							} else if (slbBean.getType().equals("2")) {
								intent.setClass(getActivity(),
										MustPlayActivity.class);
								intent.putExtra("id", slbBean.getId());
								getActivity().startActivity(intent);
							} else if (slbBean.getType().equals("3")) {
								intent.setClass(getActivity(), GuangYuHtml5Activity.class);
								intent.putExtra("url", slbBean.getOpenurl());
								getActivity().startActivity(intent);
							}
						}
						AnalyticsUtil.widgetOnClick(
								activity,
								"精选_轮播图_" + (tag + 1));
					}
				});
				container.addView(imageLayout, 0);
			}
			return imageLayout;
		}
	}

	/**
	 * Renders copies of the game list: row 3 uses special_item, every other row list_item with an
	 * install button whose label, colour and progress follow the item's state. The adapter is also
	 * the listener for every install button.
	 */
	class BoutiqueAdapter extends BaseAdapter implements OnClickListener {
		ArrayList<StarSelectBean> arrayList;
		Activity activity;

		public ArrayList<StarSelectBean> getArrayList() {
			return arrayList;
		}

		/**
		 * Keeps a shallow copy: the adapter's list is never the caller's list, so adds to outarray
		 * show only when a copy is handed over, while the StarSelectBean objects themselves stay
		 * shared.
		 */
		public void setArrayList(ArrayList<StarSelectBean> array) {
			this.arrayList = (ArrayList<StarSelectBean>) array
					.clone();
			this.notifyDataSetChanged();
		}

		public BoutiqueAdapter(Activity activity,
				ArrayList<StarSelectBean> array) {
			this.arrayList = (ArrayList<StarSelectBean>) array
					.clone();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Position 3 is always the special row whatever its content; lists shorter than four items
		 * show only normal rows.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 3) {
				return 1;
			}
			return 0;
		}

		/**
		 * Two view types let the list recycle special and normal rows separately, so a recycled
		 * view always carries the holder type getView expects.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Inflates a row of the right type or reuses the recycled view's holder, then binds the
		 * item at position. Nothing is bound when the adapter has no activity or the list is
		 * empty.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (activity != null) {
				ViewHolder holder = null;
				SpecialHolder sholder = null;
				int type = getItemViewType(position);
				if (view == null) {
					if (type == 1) {
						sholder = new SpecialHolder();
						view = LayoutInflater.from(
								BoutiqueFragment.this.getActivity()).inflate(
								R.layout.special_item, null);
						sholder.image = (ImageView) view
								.findViewById(R.id.image);
						sholder.total = (TextView) view
								.findViewById(R.id.total);
						view.setTag(sholder);
					} else {
						holder = new ViewHolder();
						view = LayoutInflater.from(activity).inflate(
								R.layout.list_item, null);
						holder.linear=(LinearLayout)view.findViewById(R.id.linear);
						holder.root = (RelativeLayout) view
								.findViewById(R.id.root);
						holder.image = (ImageView) view
								.findViewById(R.id.image);
						holder.name = (TextView) view.findViewById(R.id.name);
						holder.score = (RatingBar) view.findViewById(R.id.score);
						holder.size = (TextView) view.findViewById(R.id.size);
						holder.install = (Button) view
								.findViewById(R.id.install);
						holder.progressBar = (ProgressBar) view
								.findViewById(R.id.progressBar);
						holder.content = (TextView) view
								.findViewById(R.id.content);
						view.setTag(holder);
					}

				} else {
					if (type == 1) {
						sholder = (SpecialHolder) view.getTag();
					} else {
						holder = (ViewHolder) view.getTag();
					}
				}
				if (arrayList != null && arrayList.size() > 0) {
					StarSelectBean ssb = arrayList.get(position);
					if (ssb != null) {
						// The special row shows getSize in its total field, and its image opens
						// MustPlayActivity with the item's type as the id.
						if (type == 1) {
							sholder.total.setText(ssb.getSize());

							try {
								imageLoader.displayImage(ssb.getThumb(),
										sholder.image, iconOptions);
							} catch (Exception e) {
								e.printStackTrace();
							}

							sholder.image.setTag(ssb);
							sholder.image.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (v.getTag() != null) {
										StarSelectBean temp = (StarSelectBean) v
												.getTag();
										if (temp != null) {
											Intent intent = new Intent();
											intent.setClass(
													getActivity(),
													MustPlayActivity.class);
											intent.putExtra("id",
													temp.getType());
											startActivity(intent);
											AnalyticsUtil
													.widgetOnClick(
															BoutiqueAdapter.this.activity,
															"精选_游戏列表_图片推广");
											LogUtil.e("bai",
													"精选_游戏列表_图片推广");
										}
									}
								}
							});
						} else {
							holder.name.setText(ssb.getTitle());

							// The item is stored on the button and the row so the click handlers
							// read it from the view; the button's id is replaced with the row
							// position.
							holder.install.setTag(ssb);
							holder.install.setId(position);
							if (holder.root != null) {
								holder.root.setTag(ssb);
								holder.root
										.setBackgroundResource(R.drawable.list_bg_color);
								holder.root
										.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												StarSelectBean ssb = (StarSelectBean) v
														.getTag();
												// Type 0 opens game details by id, type 1 loads its
												// url in GuangYuHtml5Activity; other types are only
												// counted.
												if (ssb.getType() == 0) {
													intent.putExtra(
															"gameid",
															ssb.getGame_id());
													intent.setClass(
															BoutiqueAdapter.this.activity,
															GameInfoActivity.class);
													BoutiqueAdapter.this.activity
															.startActivity(intent);
												} else if (ssb.getType() == 1) {
													intent.setClass(
															BoutiqueAdapter.this.activity,
															GuangYuHtml5Activity.class);
													intent.putExtra("url",
															ssb.getUrl());
													BoutiqueAdapter.this.activity
															.startActivity(intent);
												}
												AnalyticsUtil
														.widgetOnClick(
																BoutiqueAdapter.this.activity,
																"精选_游戏列表_"
																		+ ssb.getTitle());
												LogUtil.e("bai", "精选_游戏列表_"
														+ ssb.getTitle());
											}
										});
							}
							holder.install.setOnClickListener(this);
							holder.root
									.setBackgroundResource(R.drawable.list_bg_color);
							// Sets the button to match the download state. States 0, 6, 33 and 303
							// show 安装, 1 shows the progress or 暂停, 2 shows 继续, 3 and 302 show 打开,
							// and 301 shows 安装中 with the button disabled. For state 1 with
							// schedule "45", the bar is set to 45 and the button reads 45%.
							switch (ssb.getState()) {
							case 0:
								holder.install.setClickable(true);
								holder.install
										.setBackgroundResource(R.drawable.btn_install_selector);
								holder.install.setText("安装");
								holder.score.setVisibility(View.VISIBLE);
								holder.size.setText(ssb.getSize());
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.progressBar.setVisibility(View.GONE);
								break;
							case 1:
								holder.install.setClickable(true);
								if (ssb.getSchedule() != null
										&& !ssb.getSchedule().equals("")) {
									String num = ssb.getSchedule()
											.trim();
									holder.progressBar.setProgress(Integer
											.parseInt(num));
									holder.progressBar
											.setVisibility(View.VISIBLE);
									holder.install.setText(num + "%");
									holder.install
											.setBackgroundResource(R.drawable.btn_installing_selector);
								} else {
									holder.progressBar.setVisibility(View.GONE);
									holder.install.setText("暂停");
									holder.install
											.setBackgroundResource(R.drawable.btn_install_selector);
								}
								holder.size.setText(ssb.getSize());
								break;
							case 2:
								holder.install.setText("继续");
								holder.score.setVisibility(View.VISIBLE);
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.install.setClickable(true);
								holder.install
										.setBackgroundResource(R.drawable.btn_install_selector);
								holder.size.setText(ssb.getSize());
								holder.progressBar.setVisibility(View.GONE);
								break;
							case 3:
								holder.score.setVisibility(View.VISIBLE);
								holder.size.setText(ssb.getSize());
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.install.setClickable(true);
								holder.install
										.setBackgroundResource(R.drawable.btn_install_selector);
								holder.progressBar.setVisibility(View.GONE);
								holder.install.setText("打开");
								break;
							case 6:
								holder.install.setClickable(true);
								holder.install
										.setBackgroundResource(R.drawable.btn_install_selector);
								holder.install.setText("安装");
								holder.score.setVisibility(View.VISIBLE);
								holder.size.setText(ssb.getSize());
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.progressBar.setVisibility(View.GONE);
								break;
							case 33:
								holder.score.setVisibility(View.VISIBLE);
								holder.size.setText(ssb.getSize());
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.install.setClickable(true);
								holder.install
										.setBackgroundResource(R.drawable.btn_install_selector);
								holder.progressBar.setVisibility(View.GONE);
								holder.install.setText("安装");
								break;
							case 301:
								holder.score.setVisibility(View.VISIBLE);
								holder.size.setText(ssb.getSize());
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.progressBar.setVisibility(View.GONE);
								holder.install.setText("安装中");
								holder.install.setClickable(false);
								holder.install
										.setBackgroundResource(R.drawable.btn_installing);
								break;
							case 302:
								holder.score.setVisibility(View.VISIBLE);
								holder.size.setText(ssb.getSize());
								holder.install.setClickable(true);
								holder.install
										.setBackgroundResource(R.drawable.btn_install_selector);
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.progressBar.setVisibility(View.GONE);
								holder.install.setText("打开");
								break;
							case 303:
								holder.install.setClickable(true);
								holder.install
										.setBackgroundResource(R.drawable.btn_install_selector);
								// The toast appears each time this row is bound while in state
								// 303.
								Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
								holder.score.setVisibility(View.VISIBLE);
								holder.size.setText(ssb.getSize());
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.progressBar.setVisibility(View.GONE);
								holder.install.setText("安装");
								break;
							default:
								holder.size.setTextColor(Color
										.parseColor("#999999"));
								holder.size.setText(ssb.getSize());
								break;
							}
							holder.content.setText(ssb.getDescription());
							try {
								imageLoader.displayImage(ssb.getThumb(),
										holder.image, iconOptions);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
							// Star values are halved for the rating bar, so 7 shows as 3.5 stars.
							holder.score.setRating(ssb.getStar() / 2.0f);
						}
					}
				}
			}
			return view;
		}

		/**
		 * Handles install-button taps on type-0 items only, moving the item through its states: 0
		 * and 6 start a download and go to 1, 1 pauses and goes to 2, 2 resumes from the recorded
		 * progress and goes to 1, 3 and 302 launch the installed app if it has a launch intent,
		 * and 33 starts installing. Other states change nothing.
		 */
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof StarSelectBean) {
				StarSelectBean ssb = (StarSelectBean) v.getTag();
				if (v instanceof Button && ssb.getType() == 0) {
					switch (ssb.getState()) {
					case 0:
						// Schedule "0" makes the row show 0% at once, before any progress arrives.
						ssb.setState(1);
						ssb.setSchedule("0");
						if (activity != null) {
							DownLoadUtils.addDownLoadTask(activity,
									ssb.getThumb(), ssb.getPackageName(),
									ssb.getTitle(), ssb.getGame_url());
							AnalyticsUtil.analyticsDownload(activity,ssb.getTitle());
							((MainActivity)activity).judgePoint();
						}
						break;
					case 1:
						ssb.setState(2);
						if (activity != null) {
							DownLoadUtils.pauseDownLoadTask(activity,
									ssb.getGame_url());
						}
						break;
					case 2:
						ssb.setSchedule(Util.getProgress(ssb.getGame_url(),
								ssb.getSize())
								+ "");
						ssb.setState(1);
						if (activity != null) {
							DownLoadUtils.continueDownLoadTask(activity,
									ssb.getGame_url());
						}
						break;
					case 3:
					case 302:
						PackageManager pm = activity.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(ssb
								.getPackageName());
						if (intent != null) {
							activity.startActivity(intent);
						}
						break;
					case 6:
						ssb.setState(1);
						ssb.setSchedule("0");
						if (activity != null) {
							DownLoadUtils.addDownLoadTask(activity,
									ssb.getThumb(), ssb.getPackageName(),
									ssb.getTitle(), ssb.getGame_url());
							AnalyticsUtil.analyticsDownload(activity,ssb.getTitle());
						}
						break;
					case 33:
						DownLoadUtils.install(activity, ssb.getGame_url());
						break;
					default:
						break;
					}
					// Pushes the new state into outarray through fixlist, which also hands the
					// adapter a fresh copy so the row redraws.
					if (ssb != null) {
						BoutiqueFragment.this.fixlist(ssb.getGame_url(),
								ssb.getState(), ssb.getSpeed() + "");
					}
					// Reads the button's label; any label other than 安装, 继续 or 打开 is reported as
					// 停止.
					String str = ((Button) v).getText().toString();
					if (!str.equals("安装") && !str.equals("继续")
							&& !str.equals("打开")) {
						str = "停止";
					}
					AnalyticsUtil.widgetOnClick(activity,
							"精选_游戏列表_安装按钮_状态_" + str + "_" + ssb.getTitle());
					LogUtil.e("bai",
							"精选_游戏列表_安装按钮_状态_" + str + "_" + ssb.getTitle());
				}
			}
		}
	}

	/**
	 * Scroller whose two startScroll overloads ignore the duration passed in and use mDuration,
	 * 1500 ms unless setmDuration changes it; onCreateView sets 500 ms.
	 */
	class FixedSpeedScroller extends Scroller {

		private int mDuration = 1500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}

	}

	/**
	 * Holder for the position-3 row; getView fills only image and total.
	 */
	class SpecialHolder {
		ImageView image;
		TextView total;
		TextView date;
		TextView content;
	}

	/**
	 * Finds the first type-0 item whose game url equals url and sets its state. A speed string
	 * with a '-' after its first character is split into speed, schedule, downsize and size, so
	 * "120-45-3-7" gives 120, 45, 3 and 7; it needs at least four parts. The list is then copied
	 * to the adapter, or an adapter is built if none exists. When outarray is null, the adapter's
	 * copy is edited and adopted as outarray.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {
		if (outarray != null) {
			for (StarSelectBean bean : outarray) {
				if (bean.getType() == 0) {
					if (bean.getGame_url().equals(url)) {
						bean.setState(state);
						if (speed.indexOf("-") > 0) {
							String[] temp = speed.split("-");
							bean.setSpeed(temp[0]);
							bean.setSchedule(temp[1]);
							bean.setDownsize(temp[2]);
							bean.setSize(temp[3]);
						}
						break;
					}
				}
			}
			if (listAdapter != null) {
				listAdapter.setArrayList(outarray);
			} else {
				listAdapter = new BoutiqueAdapter(getActivity(), outarray);
				listView.setAdapter(listAdapter);
			}
		} else {
			if (listAdapter != null) {
				outarray = listAdapter.getArrayList();
				if (outarray != null) {
					for (StarSelectBean bean : outarray) {
						if (bean.getType() == 0) {
							if (bean.getGame_url().equals(url)) {
								bean.setState(state);
								if (speed.indexOf("-") > 0) {
									String[] temp = speed.split("-");
									bean.setSpeed(temp[0]);
									bean.setSchedule(temp[1]);
									bean.setDownsize(temp[2]);
									bean.setSize(temp[3]);
								}
								break;
							}
						}
					}
					listAdapter.setArrayList(outarray);
				}
			}
		}
	}

	/**
	 * Runs PreferenceUtil.verifyStates on a new thread, replaces outarray with its result, then
	 * posts 999 so the list redraws. 999 only calls notifyDataSetChanged; it does not pass the new
	 * outarray to the adapter.
	 */
	private void verifyState() {
		if (outarray != null) {
			new Thread() {
				@Override
				public void run() {
					if (getActivity() != null) {
						outarray = PreferenceUtil.verifyStates(outarray,
								getActivity());
					}
					Message msg = new Message();
					msg.what = 999;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

}
