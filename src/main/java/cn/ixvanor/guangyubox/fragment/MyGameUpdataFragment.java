/*
 * Shows the game update page. Each UpdateItemBean row has a button whose label and action depend
 * on its state: start, pause or resume a download, install the package, or open the game.
 * setArrayList seeds each row's state from DownLoadUtils' queues, so downloads started earlier
 * show correctly. fixlist then applies later updates of state, speed, percent and sizes. Clicks
 * set the state locally first and then call DownLoadUtils, and every change ends in
 * notifyDataSetChanged.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.UpdateBean.UpdateItemBean;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import java.util.ArrayList;

/**
 * 游戏更新：有新版本的已装游戏，点更新下载新安装包
 */
@SuppressLint("ValidFragment")
public class MyGameUpdataFragment extends BaseFragment {
	public boolean isreceiver;
	public BroadcastReceiver receiver = new MyReceiver(this);
	/**
	 * May be null; getCount treats that as empty and fixlist skips it.
	 */
	ArrayList<UpdateItemBean> list;
	UpdataAdapter adapter;

	public static MyGameUpdataFragment getInstanceint(int id, ArrayList<UpdateItemBean> list) {
		MyGameUpdataFragment f = new MyGameUpdataFragment();
		f.setArrayList(list);
		return f;
	}

	// 更新列表，并取回正在进行的下载状态
	public void setArrayList(ArrayList<UpdateItemBean> list) {
		this.list = list;
		if (list != null) {
			for (UpdateItemBean bean : list) {
				// Paused is checked first, so a URL that is both paused and queued shows 继续; a URL
				// in none of the queues keeps its incoming state.
				if (DownLoadUtils.isInPauseTak(bean.getGame_url())) {
					bean.setState(2);
				} else if (DownLoadUtils.isInTaskQueue(bean.getGame_url())
						|| DownLoadUtils.isIndownloadingTask(bean.getGame_url())) {
					bean.setState(1);
				}
			}
		}
		// Called from the factory before any view exists, while adapter is still null.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AnalyticsUtil.analyticsFragment(getActivity(), "MyGameUpdataFragment");
		View view = inflater.inflate(R.layout.manage_list, null);
		ListView listView = (ListView) view.findViewById(R.id.list);
		TextView empty = (TextView) view.findViewById(R.id.empty);
		empty.setText("暂无可更新的游戏");
		listView.setEmptyView(empty);
		adapter = new UpdataAdapter();
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		if (list != null) {
			for (UpdateItemBean bean : list) {
				if (url.equals(bean.getGame_url())) {
					bean.setState(state);
					// speed 为 速度-进度-已下载-总大小
					if (speed.indexOf("-") > 0) {
						// Same four dash-separated fields as on the manage page, stored on the
						// bean: "120K-45-10.2M-22.6M" sets speed 120K, schedule 45, downsize 10.2M
						// and size 22.6M.
						String[] parts = speed.split("-");
						bean.setSpeed(parts[0]);
						bean.setSchedule(parts[1]);
						bean.setDownsize(parts[2]);
						bean.setSize(parts[3]);
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	class UpdataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.manage_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.install = (Button) convertView.findViewById(R.id.install);
				// The holder keeps no reference to these two views, so they are hidden once at
				// inflation and stay hidden when the view is reused.
				convertView.findViewById(R.id.score).setVisibility(View.GONE);
				convertView.findViewById(R.id.check).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UpdateItemBean bean = list.get(position);
			holder.name.setText(bean.getTitle());
			holder.size.setText(bean.getSize());
			imageLoader.displayImage(bean.getThumb(), holder.image, iconOptions);
			// State 1 with schedule "45" shows "45%"; with schedule null, as right after a fresh
			// start below, it shows 暂停 until progress arrives.
			switch (bean.getState()) {
			case 1:
				holder.install.setText(bean.getSchedule() != null ? bean.getSchedule() + "%" : "暂停");
				break;
			case 2:
				holder.install.setText("继续");
				break;
			case 33:
			case 303:
				holder.install.setText("安装");
				break;
			case 301:
				holder.install.setText("安装中");
				break;
			case 302:
				holder.install.setText("打开");
				break;
			default:
				holder.install.setText("更新");
			}
			holder.install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsUtil.widgetOnClick(getActivity(), "游戏更新_" + ((Button) v).getText() + "_" + bean.getTitle());
					String url = bean.getGame_url();
					// The state is set locally before DownLoadUtils is called so the redraw shows
					// the new label immediately; fixlist later overwrites it.
					switch (bean.getState()) {
					case 1:
						bean.setState(2);
						DownLoadUtils.pauseDownLoadTask(getActivity(), url);
						break;
					case 2:
						bean.setState(1);
						DownLoadUtils.continueDownLoadTask(getActivity(), url);
						break;
					case 33:
					case 303:
						DownLoadUtils.install(getActivity(), url);
						break;
					case 301:
						break;
					case 302:
						Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(bean.getPackageName());
						if (intent != null) {
							startActivity(intent);
						}
						break;
					default:
						// Any state not listed, such as a row never downloaded, starts a new
						// download of the update package.
						bean.setState(1);
						// Clearing schedule drops an old percent so the label starts at 暂停.
						bean.setSchedule(null);
						DownLoadUtils.addDownLoadTask(getActivity(), bean.getThumb(), bean.getPackageName(), bean.getTitle(), url);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
