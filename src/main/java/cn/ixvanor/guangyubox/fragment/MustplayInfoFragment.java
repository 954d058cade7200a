/*
 * Shows one must-play collection: a header with the collection's image, the part of its creation
 * time before the first space, its description and its game count, then a list of games whose
 * install button follows each item's download state. verifyState refreshes the state of every item
 * on a background thread and posts message 999 to the handler, which redraws the list on the main
 * thread; onResume repeats this on every resume after the first. A receiver for the download
 * broadcast action is built with this fragment, registered in onCreateView and unregistered in
 * onDestroy. Button clicks move an item between states, call DownLoadUtils or the package manager,
 * and then call fixlist, which updates the matching item and redraws the list.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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

import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.MustPlayActivity;
import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.MustPlayInfoBean;
import cn.ixvanor.guangyubox.bean.MustPlayInfoBean.MustPlayInfoItem;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;

/**
 * 必玩游戏详情
 */
@SuppressLint("ValidFragment")
public class MustplayInfoFragment extends BaseFragment {

	/**
	 * Written to and read from the instance state bundle under "layID"; starts at -1.
	 */
	private int layID = -1;
	XListView listView;
	Activity activity;
	/**
	 * Set only by getInstance. A fragment created any other way, including one the system
	 * recreates with the no-argument constructor, leaves it null, and onCreateView then returns
	 * the bare layout with no header or list.
	 */
	MustPlayInfoBean mInfoBean;
	private MyReceiver mReceiver;
	/**
	 * Items of the collection. verifyState replaces this reference with the list returned by
	 * PreferenceUtil.verifyStates. The adapter keeps the list it was constructed with until
	 * fixlist hands it outList again.
	 */
	ArrayList<MustPlayInfoItem> outList;
	private MustplayInfoAdapter listAdapter;
	/**
	 * True until the first onResume, which is skipped because onCreateView has just started
	 * verifyState.
	 */
	boolean isfrist = true;

	/**
	 * Stores the bean directly on the instance and sets no arguments bundle, so the bean is not
	 * kept when the system recreates the fragment.
	 */
	public static MustplayInfoFragment getInstance(MustPlayInfoBean pobean) {
		MustplayInfoFragment fragment = new MustplayInfoFragment();
		fragment.mInfoBean = pobean;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			layID = savedInstanceState.getInt("layID");
		}

		activity = getActivity();
		// The receiver is given this fragment and listens only to the download action. onDestroy
		// unregisters it through getActivity(), so the fragment must still be attached at that
		// point.
		mReceiver = new MyReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.ixvanor.guangyubox.download.action");
		getActivity().registerReceiver(mReceiver, intentFilter);
		
		AnalyticsUtil.analyticsFragment(activity, "MustplayInfoFragment");
		ViewGroup mainLayout = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.mustplayinfo), null);

		if (mInfoBean != null) {
			listView = (XListView) mainLayout.findViewById(R.id.searchinfo_list);
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			// The cast assumes getList returns an ArrayList.
			outList = (ArrayList<MustPlayInfoItem>) mInfoBean.getList();

			ViewGroup headLayout = (ViewGroup) inflater.inflate(
					R.layout.mustplay_head, null);

			ImageView image = (ImageView) headLayout.findViewById(R.id.image);
			MustPlayInfoBean.PlayInfo info = mInfoBean.getInfo();

			TextView date = (TextView) headLayout.findViewById(R.id.date);
			// Shows the text of create_time before its first space, e.g. "A B" gives "A". The
			// value must contain a space, because an indexOf result of -1 makes subSequence throw.
			date.setText(info.getCreate_time().subSequence(0,
					info.getCreate_time().indexOf(" ")));

			TextView content = (TextView) headLayout.findViewById(R.id.content);
			content.setText(info.getDescription());

			TextView num = (TextView) headLayout.findViewById(R.id.num);
			// The count is followed by the Chinese measure word, e.g. a total of 12 shows "12款".
			num.setText(info.getTotal() + "款");
			listAdapter = new MustplayInfoAdapter(outList);

			// The adapter already exists at this point, and the handler checks both listView and
			// listAdapter before notifying, so the background result can arrive at any time.
			verifyState();

			// Running out of memory while loading the header image is caught, so the header still
			// shows, just without its picture.
			try {
				imageLoader.displayImage(info.getThumb(), image, wideOptions);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// The header is added before setAdapter so the list wraps the adapter together with
			// it; the header then takes the first position.
			listView.addHeaderView(headLayout);
			listView.setAdapter(listAdapter);
		}
		return mainLayout;
	}
	
	/**
	 * Runs PreferenceUtil.verifyStates off the main thread, then sends message 999 so the adapter
	 * is notified on the handler's thread. Does nothing when outList is null.
	 */
	private void verifyState(){
		if(this.outList!=null){
			new Thread(){
				@Override
				public void run() {
					// The returned list replaces outList as a whole; it does not update the
					// adapter's list in place.
					outList = PreferenceUtil.verifyStates(outList, getActivity());				
					Message msg = new Message();
					msg.what = 999;
					handler.sendMessage(msg);
				}
				
			}.start();
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	

	@Override
	public void onResume() {
		if (isfrist) {
			isfrist = false;
		} else {
			// Every later resume re-checks the state of all items.
			verifyState();
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layID", layID);
	}

	/**
	 * Adapter over the collection's items. It also handles clicks on each row's root and on its
	 * install button, and tells the two apart by view type.
	 */
	class MustplayInfoAdapter extends BaseAdapter implements View.OnClickListener {

		ArrayList<MustPlayInfoItem> arrayList;

		public MustplayInfoAdapter(
				ArrayList<MustPlayInfoItem> arrayList) {
			super();
			this.arrayList = arrayList;
		}

		public ArrayList<MustPlayInfoItem> getArrayList() {
			return arrayList;
		}

		public void setArrayList(
				ArrayList<MustPlayInfoItem> arrayList) {
			this.arrayList = arrayList;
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
			// Item ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled. A view is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item, null);

				viewHolder.linear = (LinearLayout) convertView
						.findViewById(R.id.linear);
				viewHolder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.score = (RatingBar) convertView
						.findViewById(R.id.score);
				viewHolder.size = (TextView) convertView.findViewById(R.id.size);
				viewHolder.install = (Button) convertView
						.findViewById(R.id.install);
				viewHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MustPlayInfoItem mpi = arrayList.get(position);
			if (mpi != null) {
				viewHolder.name.setText(mpi.getTitle());

				// The item rides on the button and row tags so onClick can read it back. The
				// button's id is overwritten with the row position.
				viewHolder.install.setTag(mpi);
				viewHolder.install.setId(position);
				viewHolder.install.setOnClickListener(this);

				viewHolder.root.setTag(mpi);
				viewHolder.root.setBackgroundResource(R.drawable.list_bg_color);
				viewHolder.root.setOnClickListener(this);

				// Each state sets the button's text, background and clickability and shows or
				// hides the progress bar. Views are reused, so each case must reset whatever an
				// earlier row may have changed. States 0, 2, 3, 33, 302 and 303 show the size and
				// hide the bar, 1 shows progress, and 301 disables the button.
				switch (mpi.getState()) {
				case 0:
					viewHolder.install.setText("安装");
					viewHolder.score.setVisibility(View.VISIBLE);
					viewHolder.size.setText(mpi.getSize());
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.install.setClickable(true);
					viewHolder.install
							.setBackgroundResource(R.drawable.btn_install_selector);
					break;
				case 1:
					viewHolder.install.setClickable(true);
					// A null or empty schedule shows "暂停" with no bar. Otherwise the trimmed value
					// must parse as an integer, e.g. " 45" sets progress 45 and button text "45%".
					if (null == mpi.getSchedule()
							|| mpi.getSchedule().equals("")) {
						viewHolder.progressBar.setVisibility(View.GONE);
						viewHolder.install.setText("暂停");
						viewHolder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
					} else {
						String schedule = mpi.getSchedule().trim();
						viewHolder.progressBar
								.setProgress(Integer.parseInt(schedule));
						viewHolder.progressBar.setVisibility(View.VISIBLE);
						viewHolder.install.setText(schedule + "%");
						viewHolder.install
								.setBackgroundResource(R.drawable.btn_installing_selector);
					}
					break;
				case 2:
					viewHolder.install.setClickable(true);
					viewHolder.install
							.setBackgroundResource(R.drawable.btn_install_selector);
					viewHolder.install.setText("继续");
					viewHolder.score.setVisibility(View.VISIBLE);
					viewHolder.size.setText(mpi.getSize());
					viewHolder.progressBar.setVisibility(View.GONE);
					break;
				case 3:
					viewHolder.install.setClickable(true);
					viewHolder.install
							.setBackgroundResource(R.drawable.btn_install_selector);
					viewHolder.score.setVisibility(View.VISIBLE);
					viewHolder.size.setText(mpi.getSize());
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.install.setText("打开");
					break;
				// Besides showing 安装, this state asks the activity to refresh its count. activity
				// is cast to MustPlayActivity here and in onClick, so the fragment must be hosted
				// by that activity.
				case 33:
					((MustPlayActivity) activity).refreshNum();
					viewHolder.install.setClickable(true);
					viewHolder.install
							.setBackgroundResource(R.drawable.btn_install_selector);
					viewHolder.score.setVisibility(View.VISIBLE);
					viewHolder.size.setText(mpi.getSize());
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.install.setText("安装");
					break;
				case 301:
					viewHolder.score.setVisibility(View.VISIBLE);
					viewHolder.size.setText(mpi.getSize());
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.install.setText("安装中");
					viewHolder.install.setClickable(false);
					viewHolder.install
							.setBackgroundResource(R.drawable.btn_installing);
					break;
				case 302:
					viewHolder.score.setVisibility(View.VISIBLE);
					viewHolder.size.setText(mpi.getSize());
					viewHolder.install.setClickable(true);
					viewHolder.install
							.setBackgroundResource(R.drawable.btn_install_selector);
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.install.setText("打开");
					break;
				case 303:
					viewHolder.install.setClickable(true);
					viewHolder.install
							.setBackgroundResource(R.drawable.btn_install_selector);
					// The toast appears each time this row is bound, not once per failure.
					Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
					viewHolder.score.setVisibility(View.VISIBLE);
					viewHolder.size.setText(mpi.getSize());
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.install.setText("安装");
					break;
				// Unknown states only update the size; every other view keeps whatever the
				// recycled row last had.
				default:
					viewHolder.size.setText(mpi.getSize());
					break;
				}

				viewHolder.content.setText(mpi.getFtitle());
				try {
					imageLoader.displayImage(mpi.getImage(), viewHolder.image,
							iconOptions);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Star values are halved for the rating bar, e.g. 7 gives 3.5.
				viewHolder.score.setRating(mpi.getStar() / (float) 2);

			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The root and the install button both carry the item as their tag.
			MustPlayInfoItem ssb = (MustPlayInfoItem) v.getTag();
			if (v instanceof RelativeLayout) {
				Intent it = new Intent();
				it.putExtra("gameid", ssb.getId());
				it.setClass(activity, GameInfoActivity.class);
				activity.startActivity(it);
				
				AnalyticsUtil.widgetOnClick(activity, "必玩_列表_游戏分类_"+ ssb.getTitle());
				LogUtil.e("bai", "必玩_列表_游戏分类_"+ ssb.getTitle());
				
			} else if (v instanceof Button) {
				// State 0 starts a download (state 1, schedule "0", count added). State 1 pauses
				// it (state 2). State 2 resumes it (state 1, with the schedule recomputed by
				// Util.getProgress from the URL and size). State 3 launches the package when it
				// has a launch intent, and state 33 calls DownLoadUtils.install. Other states do
				// nothing.
				switch (ssb.getState()) {
				case 0:
					ssb.setState(1);
					ssb.setSchedule("0");
					((MustPlayActivity) activity).addNum();
					DownLoadUtils.addDownLoadTask(activity, ssb.getThumb(),
							ssb.getPackageName(), ssb.getTitle(),
							ssb.getGame_url());
					AnalyticsUtil.analyticsDownload(activity, ssb.getTitle());
					break;
				case 1:
					ssb.setState(2);
					DownLoadUtils.pauseDownLoadTask(activity,
							ssb.getGame_url());
					break;
				case 2:
					ssb.setSchedule(Util.getProgress(
							ssb.getGame_url(), ssb.getSize())
							+ "");
					ssb.setState(1);
					DownLoadUtils.continueDownLoadTask(activity,
							ssb.getGame_url());
					break;
				case 3:
					PackageManager packageManager = activity
							.getPackageManager();
					Intent intent = packageManager.getLaunchIntentForPackage(ssb
							.getPackageName());
					if (intent != null)
						activity.startActivity(intent);
					break;
				case 33:
					DownLoadUtils.install(activity,
							ssb.getGame_url());
					break;
				default:
					break;
				}
				
				// The button text still reflects the state from before this click, since the row
				// has not been redrawn yet. Any text other than 安装, 继续 or 打开, such as a
				// percentage, 暂停 or 安装中, is logged as 停止.
				String sstate =( (Button)v).getText().toString();
				if(!sstate.equals("安装")&&!sstate.equals("继续")&&!sstate.equals("打开"))
				{
					sstate = "停止";
				}
				AnalyticsUtil.widgetOnClick(activity, "必玩_游戏列表_游戏分类_安装按钮_状态_"+sstate+"_"+ssb.getTitle());
				LogUtil.e("bai", "必玩_游戏列表_游戏分类_安装按钮_状态_"+sstate+"_"+ssb.getTitle());
				
				// The item's speed string is passed as the schedule argument. fixlist splits it
				// into fields only when it contains a '-' after its first character; otherwise
				// only the state is copied and the list is redrawn.
				if (ssb != null) {
					fixlist(ssb.getGame_url(), ssb.getState(), ssb
							.getSpeed()
							+ "");
				}
			}
		}

	}

	@Override
	public void fixlist(String url, int state, String schedule) {
		// While the list is null nothing happens, not even a redraw.
		if (this.outList != null) {
			ArrayList<MustPlayInfoItem> list = this.outList;
			for (MustPlayInfoItem oneBean : list) {
				// getGame_url is dereferenced for each item checked, so those items need a
				// non-null URL.
				if ((oneBean.getGame_url()).equals(url)) {
					oneBean.setState(state);
					if (schedule.indexOf("-") > 0) {
						String[] attrs = schedule.split("-");
						oneBean.setSpeed(attrs[0]);
						oneBean.setSchedule(attrs[1]);
						oneBean.setDownsize(attrs[2]);
						oneBean.setSize(attrs[3]);
					}
					break;
				}
			}
			// Hands the adapter outList, so it draws the list that verifyState may have replaced.
			if (this.listAdapter != null) {
				this.listAdapter.setArrayList(list);
				this.listAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment,
	 * normally the main thread, so handleMessage can touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// 999 is the only code handled; it is sent by verifyState.
			if (msg.what == 999) {
				
				if (listView != null && listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
