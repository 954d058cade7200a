/*
 * Shows the video section: an endlessly looping banner ViewPager with dot indicators and a title
 * line, plus five grids, one in the header and four under titled sections. The data comes from
 * mVideoBean, which is either handed in through setVideoBean or fetched by
 * DataSourceUtil.getVideoBean. initView posts code 101 to the handler, which rebinds the pager and
 * calls initPoint to build the dots and grid adapters; code 100 then hides the loading view. A
 * scheduled executor runs ScrollTask every 4 seconds, and it advances the banner unless the static
 * flag is false during a touch or drag. Tapping a banner image or grid cell adds VideoInfoFragment
 * over R.id.frag, and tapping a section header adds VideoListFragment.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.VideoBean;
import cn.ixvanor.guangyubox.bean.VideoBean.Vb;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("ValidFragment")
public class VideoFragment extends BaseFragment implements OnClickListener {
	Activity activity;
	ScrollTask scrollTask;
	/** ViewPager的数据集合 */
	ArrayList<Vb> viewList;
	long oldtime = 0;
	long nowtime = 0;
	int tag = 0;
	/** ViewPager的adapter */
	MyImagePagerAdapter imagePagerAdapter;
	/** ViewPager所在的Viewpager */
	ViewPager imagePager;
	/** ViewPager下面圆点的父容器 */
	LinearLayout infpoint;
	/** ViewPager当前的条目索引 */
	static int currentItem = 300;
	/** 是否是第一次进入 */
	boolean isfrist = true;
	/** ViewPager中圆点的数量 */
	static int POINT_SUM = 0;
	private TextView imageTitle;
	/** 定时执行ScrollTask的线程池 */
	ScheduledExecutorService scheduledExecutorService;
	/** 判断是否滑动viewpager的标记 */
	static boolean flag = true;

	VideoBean mVideoBean;
	GridView grid0;
	GridView grid1;
	GridView grid2;
	GridView grid3;
	GridView grid4;

	ImageView netImage;

	View netview;
	RelativeLayout refresh;

	/**
	 * Headers are tagged 1 to 4, and onClick indexes this array with tag - 1.
	 */
	private String[] mTitles = { "新游宣传", "视频攻略", "游戏解说", "原创视频" };

	public static VideoFragment getInstance() {
		VideoFragment f = new VideoFragment();
		return f;
	}

	public void setVideoBean(VideoBean mVideoBean) {
		this.mVideoBean = mVideoBean;
		// Binding goes through the handler, so calling this before onCreateView only stores the
		// bean; initVideoData later reuses it instead of fetching.
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.video), null);
		activity = getActivity();
		LinearLayout rootLayout = (LinearLayout) contentView
				.findViewById(R.id.root);
		AnalyticsUtil.analyticsFragment(activity, "VideoFragment");
		netview = contentView.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		// The header is inflated on its own and inserted at index 0 of rootLayout, above the four
		// sections.
		View headView = inflater.inflate(R.layout.video_head, null);
		imageTitle = (TextView) headView.findViewById(R.id.idTitle);

		LinearLayout layout1 = (LinearLayout) contentView
				.findViewById(R.id.layout_1);
		LinearLayout layout2 = (LinearLayout) contentView
				.findViewById(R.id.layout_2);
		LinearLayout layout3 = (LinearLayout) contentView
				.findViewById(R.id.layout_3);
		LinearLayout layout4 = (LinearLayout) contentView
				.findViewById(R.id.layout_4);
		// Every section layout contains a view with the same R.id.gridView, so each lookup is
		// scoped to its own layout to get distinct grids.
		grid0 = (GridView) headView.findViewById(R.id.gridView);
		grid1 = (GridView) layout1.findViewById(R.id.gridView);
		grid2 = (GridView) layout2.findViewById(R.id.gridView);
		grid3 = (GridView) layout3.findViewById(R.id.gridView);
		grid4 = (GridView) layout4.findViewById(R.id.gridView);

		((TextView) layout1.findViewById(R.id.title)).setText(mTitles[0]);
		((TextView) layout2.findViewById(R.id.title)).setText(mTitles[1]);
		((TextView) layout3.findViewById(R.id.title)).setText(mTitles[2]);
		((TextView) layout4.findViewById(R.id.title)).setText(mTitles[3]);

		RelativeLayout head1 = (RelativeLayout) layout1
				.findViewById(R.id.head);
		RelativeLayout head2 = (RelativeLayout) layout2
				.findViewById(R.id.head);
		RelativeLayout head3 = (RelativeLayout) layout3
				.findViewById(R.id.head);
		RelativeLayout head4 = (RelativeLayout) layout4
				.findViewById(R.id.head);
		// Each tag is the section number passed to VideoListFragment and, minus one, the index
		// into mTitles.
		head1.setTag(1);
		head2.setTag(2);
		head3.setTag(3);
		head4.setTag(4);
		head1.setOnClickListener(this);
		head2.setOnClickListener(this);
		head3.setOnClickListener(this);
		head4.setOnClickListener(this);
		infpoint = (LinearLayout) headView.findViewById(R.id.infpoint);
		refresh.setClickable(true);
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry button hides itself and shows the loading image before refetching; a
				// failed fetch posts 987, which shows it again.
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initVideoData();
			}
		});
		imagePager = (ViewPager) headView.findViewById(R.id.imagepager);
		rootLayout.addView(headView, 0);
		imagePager.setOffscreenPageLimit(4);
		// Returns false so the pager still receives and handles every event; only flag is toggled,
		// pausing on ACTION_DOWN and resuming on ACTION_UP.
		imagePager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					flag = false;
					break;
				case MotionEvent.ACTION_UP:
					flag = true;
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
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
				// The dots and title follow the page the user lands on, as well as the pages
				// ScrollTask scrolls to.
				currentItem = arg0;
				refreshPoint();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag also pauses auto-advance until the next ACTION_UP.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					flag = false;
				}
			}
		});

		imagePagerAdapter = new MyImagePagerAdapter();
		imagePager.setAdapter(imagePagerAdapter);
		// Swaps ViewPager's private mScroller through reflection so page changes animate over 500
		// ms with an accelerating curve; if the field lookup fails, the exception is swallowed and
		// the default scroller stays.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					imagePager.getContext(), new AccelerateInterpolator());
			field.set(imagePager, scroller);
			scroller.setmDuration(500);
		} catch (Exception e) {
		}
		// Binds at once only when a bean is already present; initVideoData covers the fetch path.
		refreshView();
		initVideoData();
		return contentView;
	}

	/**
	 * Uses the cached bean if present, otherwise fetches one. A null result leaves the loading
	 * view up, while an exception posts 987 to show the retry button.
	 */
	private void initVideoData() {
		if (mVideoBean != null) {
			initView();
		} else {
			DataSourceUtil.getVideoBean(activity, new DataSourceListener() {
				@Override
				public void onVideoBean(VideoBean videoBean) {
					if (videoBean != null) {
						mVideoBean = videoBean;
						initView();
					}
					super.onVideoBean(videoBean);
				}

				@Override
				public void onException(Exception e) {
					Message msg = new Message();
					msg.what = 987;
					handler.sendMessage(msg);
					super.onException(e);
				};
			});
		}
	}

	/**
	 * Expects viewList and mVideoBean to be set, since it is reached through code 101 or
	 * refreshView. It builds one 7dp dot per banner item, with margins given in pixels, then sets
	 * all five grid adapters and posts 100 to hide the loading view.
	 */
	protected void initPoint() {
		if (infpoint != null) {
			infpoint.removeAllViews();
			LayoutParams params = new LayoutParams(
					Util.dip2px(activity, 7), Util.dip2px(activity, 7));
			params.setMargins(5, 0, 5, 0);
			for (int i = 0; i < viewList.size(); i++) {
				ImageView view = new ImageView(activity);
				view.setId(i);
				view.setBackgroundResource(R.drawable.point_selector);
				infpoint.addView(view, params);
			}

			// When called from refreshView, POINT_SUM may still be 0 at this point, so no dot is
			// selected until refreshPoint runs.
			if (POINT_SUM != 0) {
				infpoint.getChildAt(currentItem % POINT_SUM).setSelected(true);
			}

			VideoGridAdapter adapter0 = new VideoGridAdapter(
					mVideoBean.getData());
			VideoGridAdapter adapter1 = new VideoGridAdapter(
					mVideoBean.getNew_game());
			VideoGridAdapter adapter2 = new VideoGridAdapter(
					mVideoBean.getVideo_raiders());
			VideoGridAdapter adapter3 = new VideoGridAdapter(
					mVideoBean.getVideo_play());
			VideoGridAdapter adapter4 = new VideoGridAdapter(
					mVideoBean.getVideo_Original());

			grid0.setAdapter(adapter0);
			grid1.setAdapter(adapter1);
			grid2.setAdapter(adapter2);
			grid3.setAdapter(adapter3);
			grid4.setAdapter(adapter4);
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * 刷新ViewPager下方小圆点状态
	 */
	private void refreshPoint() {
		if (infpoint != null) {
			for (int i = 0; i < POINT_SUM; i++) {
				if (infpoint.getChildAt(i) != null) {
					if (i != (currentItem % POINT_SUM)) {
						infpoint.getChildAt(i).setSelected(false);
					} else {
						infpoint.getChildAt(i).setSelected(true);
					}
				}
			}
		}

		if (viewList != null && POINT_SUM != 0) {
			Vb vb = viewList.get(currentItem % POINT_SUM);
			String str = vb.getTitle();
			if (str.length() > 18) {
				str = str.substring(0, 17);
			}
			imageTitle.setText(str.trim());
		}
	}

	/**
	 * Posts 101 rather than binding directly, so the view work runs on the handler's main thread
	 * even when this is called from a data callback.
	 */
	protected void initView() {
		if (mVideoBean != null) {
			viewList = (ArrayList<Vb>) mVideoBean.getLunbo();
			if (viewList != null) {
				Message message = new Message();
				message.what = 101;
				handler.sendMessage(message);
				POINT_SUM = viewList.size();
			}
		} else {
			Message msg = new Message();
			msg.what = 987;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 刷新UI
	 */
	protected void refreshView() {
		if (mVideoBean != null) {
			viewList = (ArrayList<VideoBean.Vb>) mVideoBean.getLunbo();
			if (viewList != null) {
				if (imagePagerAdapter != null)
					imagePagerAdapter.notifyDataSetChanged();
				initPoint();
				POINT_SUM = viewList.size();
				imagePager.setCurrentItem(currentItem);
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scrollTask = new ScrollTask();
		// First auto-advance after 1 second, then every 4 seconds; onStop and onStart stop and
		// recreate this schedule.
		scheduledExecutorService.scheduleAtFixedRate(scrollTask, 1, 4,
				TimeUnit.SECONDS);
	}

	@Override
	public void onDestroyView() {
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop 停掉的自动翻页，回到前台时重新开始
		if (scheduledExecutorService.isShutdown()) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(scrollTask, 1, 4,
					TimeUnit.SECONDS);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the four section headers carry Integer tags; tag 2, for example, opens
		// VideoListFragment with section 2 and the title "视频攻略". The fragment is added rather than
		// replaced, so this one stays underneath, and the back-stack entry lets Back pop it.
		if (v.getTag() instanceof Integer) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(
					R.id.frag,
					VideoListFragment.getInstance((Integer) v.getTag(),
							mTitles[(Integer) (v.getTag()) - 1]));
			ft.addToBackStack("VideoListFragment");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();

			AnalyticsUtil.widgetOnClick(activity, "视频_标题栏_"
					+ mTitles[(Integer) (v.getTag()) - 1]);
		}
	}

	/**
	 * Created on the main thread, so its messages run there. 100 hides the loading view, 101
	 * rebinds the banner, 987 shows the retry button and 988 shows a toast. Any other code,
	 * including the 0 that ScrollTask sends, advances currentItem and scrolls to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 99) {
			} else if (msg.what == 100) {
				if (netview != null) {
					netview.setVisibility(View.GONE);
				}
			} else if (msg.what == 101) {
				// Rebinding resets the pager to currentItem, so the visible page matches the dots
				// initPoint rebuilds right after.
				if (imagePagerAdapter != null) {
					imagePagerAdapter.notifyDataSetChanged();
					if (imagePager != null)
						imagePager.setCurrentItem(currentItem);
				}
				initPoint();
			} else if (msg.what == 987) {// 网络慢
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);

			} else if (msg.what == 988) {
				((BoxApplication) getActivity().getApplication())
						.showToast("糟糕，网络不给力啊");
				AsyncHttpRunner.resumeConnection();
			} else {
				// currentItem is incremented even when no scroll happens; with no child pages yet,
				// the pager has nothing to show and the dots are left alone.
				currentItem++;
				if (imagePager != null && imagePager.getChildCount() > 0) {
					imagePager.setCurrentItem(currentItem, true);
					refreshPoint();
				}
			}
		};
	};

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	/**
	 * 定时切换轮播图的任务
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (imagePager) {
				if (flag) {
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			}
		}
	}

	/**
	 * Backs one grid with one list from the bean; each cell shows the item's image and title, and
	 * its tag holds the Vb that the click handler reads.
	 */
	class VideoGridAdapter extends BaseAdapter {

		private ArrayList<Vb> arrayList = new ArrayList<Vb>();

		public VideoGridAdapter() {
		}

		/**
		 * The list is cast, so the getter must return an ArrayList or this throws
		 * ClassCastException.
		 */
		public VideoGridAdapter(List<Vb> list) {
			this.arrayList = (ArrayList<Vb>) list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.video_item, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);
			if (arrayList != null && arrayList.size() > 0
					&& arrayList.get(position) != null) {
				// An OutOfMemoryError while loading an image is logged and the cell stays without
				// a picture instead of crashing.
				try {
					imageLoader.displayImage(arrayList.get(position)
							.getImage(), imageView, iconOptions);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				// The tag is reset on every bind because convertView may be a recycled cell that
				// still carries an earlier item.
				convertView.setTag(arrayList.get(position));
				convertView.setClickable(true);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Vb vb = (Vb) v.getTag();
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						ft.add(
								R.id.frag,
								VideoInfoFragment.getInstance(vb.getUrl()));
						ft.addToBackStack("VideoInfoFragment");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.commit();
						AnalyticsUtil
								.widgetOnClick(activity, "视频_列表_"
										+ arrayList.get(position).getTitle());
					}
				});
			}
			((TextView) convertView.findViewById(R.id.name))
					.setText(arrayList.get(position).getTitle());
			return convertView;
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages so the banner loops; position % viewList.size() picks the
	 * item, e.g. page 303 with 5 items shows item 3.
	 */
	class MyImagePagerAdapter extends PagerAdapter {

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

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View imageLayout = getActivity().getLayoutInflater().inflate(
					R.layout.boutique_item_pager, container, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			if (viewList != null && viewList.size() > 0) {
				final int foundTag = position % viewList.size();
				if (viewList.get(foundTag) != null) {
					try {
						Vb vb = viewList.get(foundTag);
						imageLoader.displayImage(vb.getImage(), imageView, wideOptions);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					imageView.setTag(viewList.get(foundTag));
					imageView.setClickable(true);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Vb vb = (Vb) v.getTag();
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							ft.add(R.id.frag, VideoInfoFragment.getInstance(vb
									.getUrl()));
							ft.addToBackStack("VideoInfoFragment");
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.commit();
							AnalyticsUtil.widgetOnClick(activity,
									"视频_轮播图_" + (foundTag + 1));
						}
					});
					// A page is attached only when data exists; otherwise the inflated layout is
					// returned without being added to the container.
					container.addView(imageLayout, 0);
				}
			}
			return imageLayout;
		}
	}

	/**
	 * 自由控制滑动速度 可以控制ViewPager滑动时间 写一个类，让后继承扩展Scroller{@link Scroller}
	 * 在扩展方法{@link #startScroll}中调用父类时替换默认的时间：Scroller的默认是250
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

		/**
		 * 设置Viewpage滑动的时间
		 * 
		 * @param time
		 */
		public void setmDuration(int time) {
			mDuration = time;
		}

		/**
		 * 返回Viewpager滑动的时间
		 * 
		 * @return
		 */
		public int getmDuration() {
			return mDuration;
		}
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

}
