/*
 * Shows the user's favourite games in a list whose per-row button starts, pauses, resumes,
 * installs or launches each game, and keeps the rows in step with each game's download state.
 * getInstance hands in the list, and FavGameAdapter draws it; tapping a row opens GameInfoActivity
 * with the game id. A button press changes the bean's state, calls DownLoadUtils and then fixlist,
 * which writes state and progress back into the matching bean and redraws. A MyReceiver built with
 * this fragment is registered for the download broadcast action. On every resume after the first,
 * verifyState reloads the favourites from BoxApplication and re-checks each state on a worker
 * thread; the handler then attaches or refreshes the adapter.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.GameDetailBean;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class FavGameFragment extends BaseFragment implements OnClickListener {

	private int tag;
	/**
	 * The favourites being shown. verifyState replaces it with the application's favourites list.
	 * The adapter, fixlist, the handler and the worker thread all read the beans in it and change
	 * them.
	 */
	ArrayList<GameDetailBean> outarray;
	XListView xlistView;
	FavGameAdapter adapter;
	ImageView netImage;
	/**
	 * Empty-state panel. onCreateView shows it with the nolove image when there are no favourites,
	 * and the handler hides it once it attaches an adapter.
	 */
	View netview;
	MyReceiver mReceiver;
	Activity activity;
	/**
	 * True until the first onResume, so that resume skips verifyState.
	 */
	boolean isfrist = true;

	/**
	 * The list must be an ArrayList or null, or the cast throws ClassCastException. The values
	 * live only in fields, not in fragment arguments, so a fragment the system rebuilds through
	 * the no-argument constructor starts with a null list and shows the empty panel.
	 */
	public static FavGameFragment getInstance(int tag,
			List<GameDetailBean> outarray) {
		FavGameFragment sf = new FavGameFragment();
		sf.tag = tag;
		sf.outarray = (ArrayList<GameDetailBean>) outarray;
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached for the row click listeners and the worker thread in verifyState, which run after
		// this call returns.
		activity = this.getActivity();
		AnalyticsUtil.analyticsFragment(activity, "FavGameFragment");
		// Registered with the first view only (the view is rebuilt when the pager pages back) and
		// unregistered in onDestroy, so the two calls stay paired on the same activity.
		if (mReceiver == null) {
			mReceiver = new MyReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.ixvanor.guangyubox.download.action");
			this.getActivity().registerReceiver(mReceiver, intentFilter);
		}
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.favorite, null);
		xlistView = (XListView) view.findViewById(R.id.xlist);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		netview = view.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		// A null or empty list gets no adapter here. The handler sets one up once a later
		// verifyState finds favourites.
		if (outarray != null) {
			if (outarray.size() > 0) {
				adapter = new FavGameAdapter(outarray);
				xlistView.setAdapter(adapter);
			} else {
				netview.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.nolove);
			}
		} else {
			netview.setVisibility(View.VISIBLE);
			netImage.setImageResource(R.drawable.nolove);
		}
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Draws one GameDetailBean per row. The bean's state decides the install button's label,
	 * background and clickability, and whether the progress bar shows.
	 */
	class FavGameAdapter extends BaseAdapter {

		List<GameDetailBean> list;

		/**
		 * Calls notifyDataSetChanged, so both fixlist and the handler redraw the list just by
		 * calling this.
		 */
		public void setList(List<GameDetailBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public FavGameAdapter(List<GameDetailBean> list) {
			this.list = list;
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

		/**
		 * Rows are recycled: a new view gets its child views looked up once and stored in a
		 * ViewHolder tag, and a reused view takes them back from that tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item, null);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.score = (RatingBar) convertView
						.findViewById(R.id.score);
				holder.install = (Button) convertView
						.findViewById(R.id.install);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				if (list.get(position) != null) {
					GameDetailBean bean = list.get(position);
					holder.name.setText(bean.getRs().getTitle());
					try {
						imageLoader.displayImage(bean.getRs().getThumb(),
								holder.image, iconOptions);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The bean's star value is halved for the rating bar, so a star value of 7
					// shows 3.5 stars.
					holder.score.setRating(bean.getRs().getStar() / 2.0F);
					holder.content.setText(bean.getRs().getDescription());
					if (holder.root != null) {
						// Each row keeps its current bean in the view tag, so the listener reads
						// the bean the recycled row now shows, not the one it was built for.
						holder.root.setTag(bean);
						holder.root
								.setBackgroundResource(R.drawable.list_bg_color);
						holder.root
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("gameid", ((GameDetailBean) v
												.getTag()).getRs().getId());
										intent.setClass(activity,GameInfoActivity.class);
										activity.startActivity(intent);
									}
								});
					}
					if (holder.install != null) {
						holder.install.setTag(bean);
						holder.install.setId(position);
						holder.install.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										final GameDetailBean bean = (GameDetailBean) v
												.getTag();
										// State 0 becomes 1 with schedule "0" and adds a download
										// task; 1 becomes 2 and pauses; 2 becomes 1 and continues;
										// 3 and 302 launch the game; 33 calls install. Any other
										// state changes nothing, but fixlist still runs.
										switch (bean.getRs().getState()) {
										case 0:
											bean.getRs().setState(1);
											bean.getRs().setSchedule("0");
											DownLoadUtils.addDownLoadTask(
													activity, bean.getRs()
															.getThumb(), bean
															.getRs()
															.getPackageName(),
													bean.getRs().getTitle(),
													bean.getRs().getGame_url());
											AnalyticsUtil.analyticsDownload(
													activity, bean.getRs()
															.getTitle());
											break;
										case 1:
											bean.getRs().setState(2);
											DownLoadUtils.pauseDownLoadTask(
													activity, bean.getRs()
															.getGame_url());
											break;
										case 2:
											// Schedule is refilled from Util.getProgress before
											// the state returns to 1, because rows in state 1 show
											// the percentage label only when schedule is
											// non-empty.
											bean.getRs()
													.setSchedule(
															Util.getProgress(
																	bean.getRs()
																			.getGame_url(),
																	bean.getRs()
																			.getSize())
																	+ "");
											bean.getRs().setState(1);
											DownLoadUtils.continueDownLoadTask(
													activity, bean.getRs()
															.getGame_url());
											break;
										case 3:
										case 302:
											PackageManager packageManager = activity
													.getPackageManager();
											Intent intent = packageManager
													.getLaunchIntentForPackage(bean
															.getRs()
															.getPackageName());
											// getLaunchIntentForPackage returns null when the
											// package has no launchable activity, and in that case
											// nothing starts.
											if (intent != null)
												activity.startActivity(intent);
											break;
										case 33:
											DownLoadUtils.install(activity,
													bean.getRs().getGame_url());
											break;
										}
										// The bean's state is copied into the matching entry of
										// outarray, and setList redraws it. The speed fields are
										// split out only if getSpeed holds a dash after its first
										// character.
										if (bean.getRs() != null) {
											fixlist(bean.getRs().getGame_url(),
													bean.getRs().getState(),
													bean.getRs().getSpeed()
															+ "");
										}
									}
								});
					}
					holder.root.setBackgroundResource(R.drawable.list_bg_color);
					// Each state sets the button's label, background, clickability and the
					// visibility of the progress bar and rating. Only 301 makes the button
					// unclickable, and 303 also shows a long toast.
					switch (bean.getRs().getState()) {
					case 0:
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.install.setText("安装");
						holder.score.setVisibility(View.VISIBLE);
						holder.progressBar.setVisibility(View.GONE);
						break;
					case 1:
						holder.install.setClickable(true);
						// A trimmed schedule such as " 45" parses to 45, so the bar is set to 45
						// and the label reads "45%". The schedule "0" set by the first press shows
						// "0%". An empty schedule hides the bar and shows the pause label instead.
						if (bean.getRs().getSchedule() != null
								&& !bean.getRs().getSchedule().equals("")) {
							String num = bean.getRs().getSchedule()
									.trim();
							holder.progressBar.setProgress(Integer
									.parseInt(num));
							holder.progressBar.setVisibility(View.VISIBLE);
							holder.install.setText(num + "%");
							holder.install
									.setBackgroundResource(R.drawable.btn_installing_selector);
						} else {
							holder.progressBar.setVisibility(View.GONE);
							holder.install.setText("暂停");
							holder.install
									.setBackgroundResource(R.drawable.btn_install_selector);
						}
						break;
					case 2:
						holder.install.setText("继续");
						holder.score.setVisibility(View.VISIBLE);
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.progressBar.setVisibility(View.GONE);
						break;
					case 3:
						holder.score.setVisibility(View.VISIBLE);
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("打开");
						break;
					case 33:
						holder.score.setVisibility(View.VISIBLE);
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("安装");
						break;
					case 301:
						holder.score.setVisibility(View.VISIBLE);
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("安装中");
						holder.install.setClickable(false);
						holder.install
								.setBackgroundResource(R.drawable.btn_installing);
						break;
					case 302:
						holder.score.setVisibility(View.VISIBLE);
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("打开");
						break;
					case 303:
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG)
								.show();
						holder.score.setVisibility(View.VISIBLE);
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("安装");
						break;
					default:
						break;
					}
				}
			}
			return convertView;
		}
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		if (outarray != null) {
			for (GameDetailBean bean : outarray) {
				if (bean.getRs().getGame_url().equals(url)) {
					bean.getRs().setState(state);
					// speed carries "speed-schedule-downsize-size"
					if (speed.indexOf("-") > 0) {
						String[] a = speed.split("-");
						bean.getRs().setSpeed(a[0]);
						bean.getRs().setSchedule(a[1]);
						bean.getRs().setDownsize(a[2]);
						bean.getRs().setSize(a[3]);
					}
					// Only the first bean with a matching URL is updated.
					break;
				}
			}
			// adapter is still null when the list was empty at creation, so no redraw happens here
			// until the handler has attached one.
			if (adapter != null)
				adapter.setList(outarray);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so messages are delivered on the looper of
	 * the thread that created the fragment. The worker thread in verifyState sends 999 here, and
	 * the adapter is touched from this handler rather than from the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				// states were re-verified in the background
				if (xlistView != null && outarray != null) {
					// 应用的收藏列表可能已换成新的（进来时为空，之后才收藏）
					if (adapter == null && outarray.size() > 0) {
						adapter = new FavGameAdapter(outarray);
						xlistView.setAdapter(adapter);
						// The empty panel is hidden once favourites appear.
						netview.setVisibility(View.GONE);
					}
					if (adapter != null)
						adapter.setList(outarray);
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Pairs with the one registration in onCreateView, on the same activity.
		this.getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The first resume follows onCreateView, which already shows the list from getInstance.
		// Later resumes redraw at once (a detail screen may have removed a favourite from the
		// shared list), then reload and re-check the states.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (isfrist) {
			isfrist = false;
		} else {
			verifyState();
		}
		super.onResume();
	}

	/**
	 * If the application returns no list, no thread starts and no 999 message is sent. Otherwise
	 * each bean's state is replaced by the one PreferenceUtil.verifyState computes from that bean,
	 * this activity and a shared DBHelper.
	 */
	private void verifyState() {
		// The application's list must be an ArrayList, or this cast throws ClassCastException.
		outarray = (ArrayList<GameDetailBean>) ((BoxApplication)activity.getApplication()).getFavgameList();
		if (outarray != null) {
			new Thread() {
				@Override
				public void run() {
					// With no activity the states stay as they were, but message 999 is still
					// sent, so the list is still redrawn.
					if (activity != null) {
						// One DBHelper serves every bean in the loop.
						DBHelper dbHelper = new DBHelper(activity);
						for (int i = 0; i < outarray.size(); i++) {
							outarray.get(i).getRs()
									.setState(
											PreferenceUtil.verifyState(
													outarray.get(i).getRs(),
													activity, dbHelper)
													.getState());
						}
					}
					Message msg = new Message();
					msg.what = 999;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false; this fragment takes no action of its own on back press.
		return false;
	}
}
