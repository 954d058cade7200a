/*
 * Shows an iOS game ranking list with per-row download and install controls, and does so only when
 * tag is 2; any other tag just returns the passed-in container. The ranking is fetched through
 * DataSourceUtil, and its callback builds the adapter and posts message codes to the handler,
 * which applies them on the main thread. verifyState then re-checks each bean's state on a worker
 * thread and posts a redraw. fixlist and the adapter's button clicks both change beans that the
 * adapter shares with outRanking, and a badge on the title bar counts pending updates plus
 * download records.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.ManageActivity;
import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.RankBean;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that holds its mode in a plain field rather than in arguments, so the lint check about
 * fragment construction is suppressed.
 */
@SuppressLint("ValidFragment")
public class IosFragment extends BaseFragment implements XListView.IXListViewListener,
		View.OnClickListener {

	/**
	 * Mode selector set by getInstance; most of the fragment's work runs only when it equals 2.
	 */
	private int tag;

	Activity activity;

	XListView xlistView;

	/**
	 * Current ranking beans; reassigned by the load callback and by the worker thread in
	 * verifyState.
	 */
	ArrayList<RankBean> outRanking;

	RankingListAdapter rankAdapter;
	View netview;

	MyReceiver mReceiver;
	private DBHelper dbHelper;
	RelativeLayout refresh;
	ImageView netImage;
	private Button num;
	/**
	 * Download records read from the database by refreshNum.
	 */
	ArrayList<DownLoadSaveInfo> dbdowning;

	/**
	 * Runs data-source results on the main thread, keyed by msg.what: 103 attaches the adapter,
	 * 908 shows a toast, 999 redraws after state verification and 987 shows the retry view.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 103) {
				netview.setVisibility(View.GONE);
				// Hides the network placeholder only once there is data to show.
				xlistView.setAdapter(rankAdapter);

			} else if (msg.what == 908) {

				// The callback can arrive after the fragment has left its activity, so the toast
				// is skipped then.
				if (getActivity() != null) {
					((BoxApplication) getActivity().getApplication())
							.showToast("网络异常了一下");
				}

				AsyncHttpRunner.resumeConnection();

			} else if (msg.what == 999) {

				// rankAdapter can still be null if verification finishes before the first load has
				// built an adapter.
				if (tag == 2 && rankAdapter != null) {

					rankAdapter.setRankingList(outRanking);
					rankAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 987) {
				AsyncHttpRunner.resumeConnection();
				// Shows the retry area; its click handler in onCreateView hides it again and
				// reloads.
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};

	/**
	 * Default construction leaves tag at 0, so only a fragment made through this method gets a
	 * nonzero tag.
	 */
	public static IosFragment getInstance(int tag) {

		IosFragment fragment = new IosFragment();
		fragment.tag = tag;

		return fragment;

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.activity = getActivity();

		if (tag == 2) {
			mReceiver = new MyReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.ixvanor.guangyubox.download.action");
			getActivity().registerReceiver(mReceiver, filter);
			container = (ViewGroup) inflater
					.inflate(R.layout.ios_ranking, null);
			// Returning true consumes every touch on the root, so touches don't pass through to
			// views underneath this page.
			container.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			TextView title = (TextView) container.findViewById(R.id.title);
			dbHelper = new DBHelper(getActivity());
			RelativeLayout downtag = (RelativeLayout) container
					.findViewById(R.id.downtag);
			num = (Button) container.findViewById(R.id.num);
			// 角标显示待更新数与下载记录数之和，开始下载时 addNum 加一
			refreshNum();
			downtag.setVisibility(View.VISIBLE);
			// The badge opens ManageActivity with tag 1.
			num.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ManageActivity.class);
					intent.putExtra("tag", 1);
					startActivity(intent);

				}
			});
			RelativeLayout backView = (RelativeLayout) container
					.findViewById(R.id.back);
			backView.setClickable(true);
			backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					back();

				}
			});
			title.setText("iOS榜单");

			xlistView = (XListView) container.findViewById(R.id.ranking_list);
			netview = container.findViewById(R.id.boutique_net);

			netImage = (ImageView) netview.findViewById(R.id.netimage);
			refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
			refresh.setClickable(true);
			// A retry swaps the slow-network image for the loading image and starts a new fetch.
			refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refresh.setVisibility(View.GONE);
					netImage.setImageResource(R.drawable.loding);
					initRankData();

				}
			});

			// The list is fixed: pull-to-refresh and load-more are both off, which leaves
			// onRefresh and onLoadMore empty.
			xlistView.setPullLoadEnable(false);
			xlistView.setPullRefreshEnable(false);
			outRanking = new ArrayList<RankBean>();
			AnalyticsUtil.analyticsFragment(activity, "MyViewFragment_rank");
			initRankData();

		}

		// For any tag other than 2 this is the container that was passed in, not an inflated
		// layout.
		return container;

	}

	/**
	 * Removes this fragment from its manager, which is how the back row closes the page.
	 */
	public void back() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(this);
		ft.commit();
	}

	/**
	 * Fetches the ranking asynchronously; success leads to 103 and failure to 987.
	 */
	protected void initRankData() {

		DataSourceUtil.getIOSRanklist(getActivity(),
				new DataSourceListener() {

					@Override
					public <E> void onComplete(List<E> list) {
						// An empty or null result does nothing, so the loading placeholder stays
						// visible.
						if (list != null && list.size() > 0) {
							outRanking = (ArrayList<RankBean>) list;
							// The adapter is built before verifyState is called, so the later 999
							// message finds it non-null.
							rankAdapter = new RankingListAdapter(outRanking);
							verifyState();
							Message msg = new Message();
							msg.what = 103;
							handler.sendMessage(msg);
						}
						super.onComplete(list);
					}

					@Override
					public void onException(Exception ex) {
						Message msg = new Message();
						msg.what = 987;
						handler.sendMessage(msg);
						super.onException(ex);
					}

				});

	}

	/**
	 * Also called from onResume, so states are re-checked each time the page comes back to the
	 * front.
	 */
	protected void verifyState() {
		// 第一步，验证状态库
		// 空列表不查：否则查完的空列表可能晚于载入到达，把刚显示的榜单换成空的
		if (tag == 2 && outRanking != null && outRanking.size() > 0) {
			// PreferenceUtil.verifyStates runs off the main thread, and its result reaches the
			// list only through message 999.
			new Thread() {
				public void run() {
					outRanking = PreferenceUtil.verifyStates(outRanking,
							activity);
					Message msg = new Message();
					msg.what = 999;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	// 更新数与下载记录数之和
	private void refreshNum() {
		// Badge total is the update list size plus the download record count, with a null source
		// counted as 0. For example, 2 updates and 3 records show "5".
		ArrayList<UpdateBean.UpdateItemBean> updateList = (ArrayList) ((BoxApplication) activity
				.getApplication()).getUpdateDataSource();
		dbdowning = (ArrayList) DownLoadDao.getRecordList(dbHelper);
		int count = 0;
		if (updateList != null) {
			count += updateList.size();
		}
		if (dbdowning != null) {
			count += dbdowning.size();
		}
		// At zero the text is cleared and the plain downtag background is set, and addNum later
		// relies on that empty text.
		if (count > 0) {
			num.setText("" + count);
		} else {
			num.setText("");
			num.setBackgroundResource(R.drawable.downtag);
		}
	}

	/**
	 * Raises the badge by one from its displayed text: "" becomes "1" and "4" becomes "5". It also
	 * switches the badge to the numbered background.
	 */
	private void addNum() {
		String text = num.getText().toString();
		int count = 0;
		if (!text.equals("")) {
			count = Integer.parseInt(text);
		}
		count++;
		num.setText("" + count);
		num.setBackgroundResource(R.drawable.updatenum);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {

	}

	// 同步apk列表的下载状态
	@Override
	public void fixlist(String url, int state, String speed) {
		// Updates only the first bean whose game URL matches, then redraws. The speed string is
		// read only when it contains a hyphen after position 0, for example "120KB-45-3.2M-7.1M"
		// gives speed 120KB, schedule 45, downsize 3.2M and size 7.1M.
		if (tag == 2 && outRanking != null) {
			for (RankBean bean : outRanking) {
				if (bean.getGame_url().equals(url)) {
					bean.setState(state);
					if (speed.indexOf("-") > 0) {
						String[] sp = speed.split("-");
						bean.setSpeed(sp[0]);
						bean.setSchedule(sp[1]);
						bean.setDownsize(sp[2]);
						bean.setSize(sp[3]);
					}
					break;
				}
			}
			// The adapter holds its own list copy, so it must be handed the list again before it
			// redraws.
			if (rankAdapter != null) {
				rankAdapter.setRankingList(outRanking);
				rankAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Draws one ranking row per bean and, as the install button's click listener, moves a bean
	 * between download states.
	 */
	class RankingListAdapter extends BaseAdapter implements View.OnClickListener {

		ArrayList<RankBean> rankingList;

		public ArrayList<RankBean> getRankingList() {
			return rankingList;
		}

		/**
		 * ArrayList.clone copies only the list, so beans are shared with outRanking, and state
		 * changed through a row is also seen by fixlist.
		 */
		public void setRankingList(ArrayList<RankBean> rankingList) {
			this.rankingList = (ArrayList<RankBean>) rankingList.clone();
		}

		public RankingListAdapter(ArrayList<RankBean> rankingList) {
			this.rankingList = (ArrayList<RankBean>) rankingList.clone();
		}

		@Override
		public int getCount() {
			return rankingList.size();
		}

		@Override
		public Object getItem(int position) {
			return rankingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.rank_item, null);
				holder.linear = (LinearLayout) convertView
						.findViewById(R.id.linear);

				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);

				holder.ranking = (TextView) convertView
						.findViewById(R.id.ranking);
				holder.image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.score = (RatingBar) convertView
						.findViewById(R.id.score);

				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				holder.size = (TextView) convertView
						.findViewById(R.id.size);
				holder.install = (Button) convertView
						.findViewById(R.id.install);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				// Keeps the button from taking focus away from the list row.
				holder.install.setFocusable(false);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// ViewHolder views are reused, so every branch below must reset the views it changes.
			final RankBean rb = rankingList.get(position);

			holder.content.setText(rb.getDescription());

			// The star value is halved for the rating bar, for example 8 gives 4.0 stars.
			holder.score.setRating(rb.getStar() / 2f);
			holder.name.setText(rb.getTitle());
			holder.size.setText(rb.getSize());
			try {
				imageLoader.displayImage(rb.getThumb(), holder.image, iconOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.install.setOnClickListener(this);
			holder.root.setBackgroundResource(R.drawable.list_bg_color);

			// The bean is kept on both the button and the row so click handlers can recover it;
			// the button's id is also set to the row position.
			holder.install.setTag(rb);
			holder.install.setId(position);
			holder.root.setTag(rb);

			holder.root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					final RankBean rb = (RankBean) v.getTag();
					int gameid = rb.getId();
					intent.putExtra("gameid", gameid);
					intent.setClass(activity, GameInfoActivity.class);
					startActivity(intent);
					AnalyticsUtil.widgetOnClick(activity, "iOS榜单_"
							+ rb.getTitle());
					LogUtil.e("bai", "iOS榜单_" + rb.getTitle());

				}
			});

			// Picks the button text, background and progress bar from the bean's state code. For
			// state 1 with schedule "45", the bar shows 45 and the button reads "45%".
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
				if (rb.getSchedule() != null && !rb.getSchedule().equals("")) {
					String progress = rb.getSchedule().trim();
					holder.progressBar.setProgress(Integer.parseInt(progress));

					holder.progressBar.setVisibility(View.VISIBLE);

					holder.install.setText((progress + "%"));
					holder.install.setBackgroundResource(R.drawable.btn_installing_selector);

				} else {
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
				// State 6 resets the bean to 0 with an empty speed, so only the state changes and
				// the row is redrawn as installable.
				fixlist(rb.getGame_url(), 0, "");

				break;
			case 33:
				// 宿主是 MainActivity，角标用本页自己的 refreshNum
				if (activity != null) {
					// State 33 refreshes the badge each time such a row is drawn.
					refreshNum();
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
				// While installing, the button can't be clicked, so onClick is not reached for
				// state 301.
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
				// The failure toast shows again on every redraw of a row in state 303.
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
			// 加排行榜字样
			holder.ranking.setVisibility(View.VISIBLE);
			holder.ranking.setText((position + 1) + "");
			// The first three ranks get larger, coloured numbers and the rest get smaller grey
			// ones.
			if (position == 0) {
				holder.ranking.setTextColor(Color.parseColor("#ff5757"));
				holder.ranking.setTextSize(26f);
			} else if (position == 1) {
				holder.ranking.setTextColor(Color.parseColor("#f5bf1a"));
				holder.ranking.setTextSize(26f);
			} else if (position == 2) {
				holder.ranking.setTextSize(26f);
				holder.ranking.setTextColor(Color.parseColor("#fee40b"));
			} else {
				holder.ranking.setTextSize(24f);
				holder.ranking.setTextColor(Color.parseColor("#cccccc"));
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Acts on the bean's state as it was before the click. 0 starts a download and 1
			// pauses it. 2 resumes from the progress Util computes, 3 and 302 launch the app and
			// 33 installs.
			final RankBean rb = (RankBean) v.getTag();
			if (v instanceof Button) {
				switch (rb.getState()) {
				case 0:
					// 直接下载//初始化
					rb.setSchedule("0");
					rb.setState(1);
					if (activity != null) {
						addNum();
						DownLoadUtils.addDownLoadTask(activity, rb.getThumb(),
								rb.getPackageName(), rb.getTitle(),
								rb.getGame_url());
						AnalyticsUtil
								.analyticsDownload(activity, rb.getTitle());
					}
					break;
				case 1:
					// 下载中，则暂停下载//暂停功能
					rb.setState(2);
					if (activity != null) {
						DownLoadUtils.pauseDownLoadTask(activity,
								rb.getGame_url());
					}
					break;
				case 2:
					// 暂停中，则继续下载//继续功能
					rb.setSchedule("" + Util.getProgress(rb.getGame_url(), rb.getSize()));
					rb.setState(1);
					if (activity != null) {
						DownLoadUtils.continueDownLoadTask(activity,
								rb.getGame_url());
					}
					break;
				case 3:
				case 302:
					if (activity != null) {
						PackageManager packageManager = activity
								.getPackageManager();
						Intent intent = packageManager
								.getLaunchIntentForPackage(rb.getPackageName());
						// Nothing happens when the package has no launch intent.
						if (intent != null)
							activity.startActivity(intent);
					}

					break;
				case 33:
					if (activity != null) {
						DownLoadUtils
								.install(activity, rb.getGame_url());
					}

					break;
				default:
					break;
				}

				// The button text is still the pre-click label here, since the row hasn't been
				// redrawn yet. Any label other than install, continue or open, such as "45%", is
				// logged as 停止.
				String des = ((Button) v).getText().toString();
				if (!(des.equals("安装") || des.equals("继续") || des
						.equals("打开"))) {
					des = "停止";
				}
				AnalyticsUtil.widgetOnClick(activity, "iOS榜单_游戏列表_安装按钮_状态_"
						+ des + "_" + rb.getTitle());
				LogUtil.e("bai", "iOS榜单_游戏列表_安装按钮_状态_" + des + "_" + rb.getTitle());

				// A null speed becomes "null", which has no hyphen, so only the new state is
				// written back before the list redraws.
				fixlist(rb.getGame_url(), rb.getState(),
						rb.getSpeed() + "");

			}
		}
	}

	class Holder {
		ImageView image;
		TextView name;
		TextView size;

	}

	@Override
	public void onDestroy() {
		// mReceiver is only created for tag 2, so the null check covers every other tag.
		if (tag == 0 || tag == 2) {
			if (mReceiver != null) {
				getActivity().unregisterReceiver(mReceiver);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// The first resume comes before the ranking has loaded, and verifyState skips it then
		// because outRanking is empty.
		verifyState();
		super.onResume();
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}
}
