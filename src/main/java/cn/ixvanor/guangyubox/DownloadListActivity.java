/*
 * Shows a list of games with per-row download controls and keeps each row in step with download
 * broadcasts. onCreate asks DataSourceUtil for the list; its callback stores the list and posts
 * message 100, whose handler builds MyAdapter and attaches it to the ListView. Row buttons and the
 * pause-all button call DownLoadUtils with a game url. MyReceiver turns each broadcast's type and
 * url into a fixlist call that rewrites that row's state and text and redraws the list. starlist
 * is the store that the adapter, fixlist and the buttons all read, and the receiver and connection
 * pool opened in onCreate are released in onDestroy.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvanor.guangyubox.bean.NewStarSelectBean;
import cn.ixvanor.guangyubox.bean.StarSelectBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: DownloadListActivity
 * @Description: 下载列表
 * 
 */
public class DownloadListActivity extends Activity {


	private ListView downloadList;
	private Button pauseButton;

	/**
	 * Null until message 100 arrives; fixlist checks it, so broadcasts received earlier only
	 * update the items.
	 */
	MyAdapter adapter;

	private MyReceiver mReceiver;

	/**
	 * Starts empty, so the adapter and pause-all see zero rows until the callback swaps in the
	 * fetched list.
	 */
	List<StarSelectBean> starlist = new ArrayList<StarSelectBean>();

	/**
	 * Created along with the activity on the main thread, so sending message 100 from the data
	 * callback makes setAdapter run there. Each message 100 builds a new adapter over the current
	 * starlist.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				adapter = new MyAdapter();
				downloadList.setAdapter(adapter);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list_activity);
		
		//开启网络连接池
		AsyncHttpRunner.resumeConnection();
		//获取首页推荐游戏列表
		DataSourceUtil.getstarlist(this, "", "", new DataSourceListener() {
			@Override
			public void onNewStarSelectBean(NewStarSelectBean bean) {
				super.onNewStarSelectBean(bean);
				// The field is replaced, not filled in, so anything built before this point still
				// sees the old empty list. 离线又没有缓存时 bean 为 null，列表保持为空
				if (bean != null) {
					starlist = bean.getList();
				}
				// Sent even when bean is null, so the ListView still gets an adapter (with zero
				// rows) that later calls can redraw.
				handler.sendEmptyMessage(100);

			}

		});

		downloadList = (ListView) findViewById(R.id.download_list);
		pauseButton = (Button) findViewById(R.id.btn_pause_all);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			// 全部暂停：列表里的每个下载都走行内“暂停”的同一调用
			@Override
			public void onClick(View v) {
				// Reads starlist at click time, so before the callback it is empty and nothing is
				// paused. The row buttons are not touched here; they follow only once broadcasts
				// reach fixlist.
				for (StarSelectBean b : starlist) {
					DownLoadUtils.pauseDownLoadTask(DownloadListActivity.this, b.getGame_url());
				}
			}
		});

		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyubox.download.action");
		// Only this action is received; handleIntent checks it again before reading extras.
		registerReceiver(mReceiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered first so that no broadcast reaches fixlist while the activity is being torn
		// down.
		unregisterReceiver(mReceiver);
		//停止网络连接池
		AsyncHttpRunner.shutdownConnection();
		super.onDestroy();
	};

	/**
	 * Updates only the first row whose game url matches, then redraws the list. Before message 100
	 * has set the adapter, only the item changes; the adapter built later shows it. The 必玩 entry
	 * in the list has no game url.
	 */
	public void fixlist(String url, int state, String speed) {
		// Matching uses url.equals, so url must be non-null; the receiver only passes non-empty
		// urls, and an item with a null game url never matches.
		for (StarSelectBean b : starlist) {
			if (url.equals(b.getGame_url())) {
				b.setState(state);
				b.setSpeed(speed);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return starlist.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(DownloadListActivity.this).inflate(
						R.layout.download_list_item, null);
			}
			// A new holder is built on every call, looking up the six views again even when
			// convertView is reused.
			ViewHolder viewholder = new ViewHolder(convertView);
			viewholder.titleText.setText(starlist.get(position).getTitle());
			// For progress broadcasts this text is the speed and progress joined by "|||", shown
			// as is.
			viewholder.speedText.setText(starlist.get(position).getSpeed());
			// 按钮跟着条目的状态：下载中(1)只留暂停，暂停中(2)只留继续，其余为开始和删除
			int state = starlist.get(position).getState();
			viewholder.startButton.setVisibility(state == 1 || state == 2 ? View.GONE : View.VISIBLE);
			viewholder.pauseButton.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
			viewholder.continueButton.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
			viewholder.deleteButton.setVisibility(state == 1 || state == 2 ? View.GONE : View.VISIBLE);
			// All four buttons get the same kind of listener with the same thumb, url and package;
			// the listener picks the action from the clicked button's id, so the button ids in the
			// row layout must match the cases in onClick.
			viewholder.startButton.setOnClickListener(new DownloadBtnListener(
					starlist.get(position).getThumb(), starlist.get(position)
							.getGame_url(), starlist.get(position)
							.getPackageName(), viewholder));
			viewholder.continueButton.setOnClickListener(new DownloadBtnListener(
					starlist.get(position).getThumb(), starlist.get(position)
							.getGame_url(), starlist.get(position)
							.getPackageName(), viewholder));
			viewholder.pauseButton.setOnClickListener(new DownloadBtnListener(
					starlist.get(position).getThumb(), starlist.get(position)
							.getGame_url(), starlist.get(position)
							.getPackageName(), viewholder));
			viewholder.deleteButton.setOnClickListener(new DownloadBtnListener(
					starlist.get(position).getThumb(), starlist.get(position)
							.getGame_url(), starlist.get(position)
							.getPackageName(), viewholder));
			return convertView;
		}

		/**
		 * 
		 * @ClassName: DownloadBtnListener
		 * @Description: 处理button的点击事件
		 * 
		 */
		private class DownloadBtnListener implements View.OnClickListener {

			private ViewHolder mViewHolder;
			private String icon;
			private String url;
			private String packagename;

			public DownloadBtnListener(String icon, String url,
					String packagename, ViewHolder viewHolder) {
				this.icon = icon;
				this.url = url;
				this.packagename = packagename;
				this.mViewHolder = viewHolder;
			}

			@Override
			public void onClick(View v) {
				// Visibility is switched here at once, but the item's state is left unchanged, so
				// the next redraw resets the buttons from state until a broadcast updates it
				// through fixlist.
				switch (v.getId()) {
				// 暂停下载
				case R.id.btn_pause:
					LogUtil.e("-------------pasuse task----------------");
					mViewHolder.startButton.setVisibility(View.GONE);
					mViewHolder.pauseButton.setVisibility(View.GONE);
					mViewHolder.continueButton.setVisibility(View.VISIBLE);
					mViewHolder.deleteButton.setVisibility(View.GONE);

					 DownLoadUtils.pauseDownLoadTask(DownloadListActivity.this,
					 url);

					break;
				// 开始下载
				case R.id.btn_start:
					LogUtil.e("-------------start task----------------");

					 mViewHolder.startButton.setVisibility(View.GONE);
					 mViewHolder.pauseButton.setVisibility(View.VISIBLE);
					 mViewHolder.continueButton.setVisibility(View.GONE);
					 mViewHolder.deleteButton.setVisibility(View.GONE);
					
					 // Start is the only action that passes icon and package name; the fourth
					 // argument is an empty string here.
					 DownLoadUtils.addDownLoadTask(DownloadListActivity.this, icon,
					 packagename, "", url);

					break;
				// 继续下载
				case R.id.btn_continue:
					LogUtil.e("-------------continue task----------------");

					 mViewHolder.startButton.setVisibility(View.GONE);
					 mViewHolder.pauseButton.setVisibility(View.VISIBLE);
					 mViewHolder.continueButton.setVisibility(View.GONE);
					 mViewHolder.deleteButton.setVisibility(View.GONE);

					 DownLoadUtils.continueDownLoadTask(DownloadListActivity.this,
					 url);

					break;
				// 删除下载
				case R.id.btn_delete:
					LogUtil.e("-------------delete task----------------");

					 // Delete leaves this row's buttons as they are.
					 DownLoadUtils.deleteDownLoadTask(DownloadListActivity.this,
					 url);

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * @ClassName: MyReceiver @Description: 广播的接收
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent == null
					|| !intent.getAction().equals("cn.ixvanor.guangyubox.download.action")) {
				return;
			}

			// A missing type gives -1, which falls to default and is ignored. Types map to row
			// states: 0 and 6 to 1, 1 to 3, 3 to 2, and 9 to 12 to 6.
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			// 进度更新
			case 0:
				String url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url)) {
					// Example: process_speed "120KB/s" and process_progress "45" give the text
					// "120KB/s|||45" with state 1; a missing extra appears as "null" in the text.
					fixlist(
							url,
							1,
							intent.getStringExtra("process_speed")
									+ "|||"
									+ intent.getStringExtra("process_progress"));
				}
				break;
			// 下载完成
			case 1:
				String url1 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url1)) {
					fixlist(url1, 3, "下载完成");
				}
				break;
			// 下载暂停
			case 3:
				String ul = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(ul)) {
					fixlist(ul, 2, "暂停中");
				}
				break;
			// 下载等待
			case 6:
				String u = intent.getStringExtra("url");
				boolean isPaused = intent.getBooleanExtra(
						"is_paused", false);
				if (!TextUtils.isEmpty(u)) {
					// Both branches keep state 1, so the row shows only pause; the text alone
					// differs by is_paused.
					if(isPaused){
						fixlist(u, 1, "等待下载");
					}else{
						fixlist(u, 1, "即将开始下载");
					}
				}
				break;
			// 下载失败
			case 9:
				String url3 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url3)) {
					// Failure and all three install outcomes share state 6, so these rows show
					// start and delete and differ only in their text.
					fixlist(url3, 6, "下载失败");
				}
				break;
			// 安装中
			case 10:
				String ul3 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(ul3)) {
					fixlist(ul3, 6, "安装中");
				}
				break;
			// 安装成功
			case 11:
				String u30 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(u30)) {
					fixlist(u30, 6, "安装完成");
				}
				break;
			// 安装失败
			case 12:
				String u3 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(u3)) {
					fixlist(u3, 6, "安装失败");
				}
				break;
			default:
				break;
			}
		}
	}

	class ViewHolder {

		// item游戏名字
		public TextView titleText;

		// 下载速度
		public TextView speedText;

		// 继续下载
		public Button continueButton;

		// 开始下载
		public Button startButton;

		// 暂停下载
		public Button pauseButton;

		// 删除下载
		public Button deleteButton;

		/**
		 * getView always inflates before building the holder, so convertView is non-null here;
		 * with null every field would stay null.
		 */
		public ViewHolder(View convertView) {
			if (convertView != null) {
				titleText = (TextView) convertView.findViewById(R.id.title);
				speedText = (TextView) convertView.findViewById(R.id.speed);
				pauseButton = (Button) convertView.findViewById(R.id.btn_pause);
				startButton = (Button) convertView.findViewById(R.id.btn_start);
				deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
				continueButton = (Button) convertView
						.findViewById(R.id.btn_continue);
			}

		}

	}

}
