/*
 * Shows the download manager page, whose rows are the unfinished list followed by the finished
 * list; both lists are shared with ManageActivity and changed here. Status updates reach fixlist,
 * which sets row state, progress and size, and moves a row to the finished list on state 33. Each
 * button click sets the row's state at once and then calls DownLoadUtils. In edit mode, check
 * boxes collect rows in checked, and the delete button removes their tasks and entries. Every
 * change ends in refresh, which rebuilds rows and redraws.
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

import cn.ixvanor.guangyubox.ManageActivity;
import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载管理：未完成的下载(进度、暂停、继续)在前，已完成的(安装、打开)在后；编辑时勾选删除
 */
@SuppressLint("ValidFragment")
public class MyGameManageFragment extends BaseFragment {
	public boolean isreceiver;
	public BroadcastReceiver receiver = new MyReceiver(this);
	ArrayList<AppInfo> downingList, downList;
	/**
	 * Concatenation of downingList then downList, rebuilt by refresh; the adapter reads only this
	 * list.
	 */
	ArrayList<AppInfo> rows = new ArrayList<AppInfo>();
	/**
	 * Rows ticked in edit mode, matched by AppInfo equality; emptied by hideEditor.
	 */
	ArrayList<AppInfo> checked = new ArrayList<AppInfo>();
	/**
	 * Latest percent text per download URL, taken from the second field of the speed string; a
	 * downloading row without an entry shows 暂停.
	 */
	HashMap<String, String> progress = new HashMap<String, String>();
	boolean editing;
	ListView listView;
	Button delete;
	ManageAdapter adapter;

	/**
	 * The lists are assigned as given, so removals made here also change the caller's lists.
	 */
	public static MyGameManageFragment getInstanceint(int id, ArrayList<AppInfo> downingList,
			ArrayList<AppInfo> downList) {
		MyGameManageFragment f = new MyGameManageFragment();
		f.downingList = downingList;
		f.downList = downList;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AnalyticsUtil.analyticsFragment(getActivity(), "MyGameManageFragment");
		View view = inflater.inflate(R.layout.manage_list, null);
		listView = (ListView) view.findViewById(R.id.list);
		TextView empty = (TextView) view.findViewById(R.id.empty);
		empty.setText("暂无下载任务");
		listView.setEmptyView(empty);
		delete = (Button) view.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除勾选的任务、安装包和记录
				for (AppInfo info : checked) {
					// Deletes each ticked task through DownLoadUtils, then drops the row from
					// whichever list holds it.
					DownLoadUtils.deleteDownLoadTask(getActivity(), info.getGame_url());
					downingList.remove(info);
					downList.remove(info);
				}
				// Assumes the host activity is a ManageActivity.
				ManageActivity activity = (ManageActivity) getActivity();
				activity.changeEdit();
				// With nothing left, the activity's own editor control is hidden as well.
				if (downingList.isEmpty() && downList.isEmpty()) {
					activity.hideEditor();
				}
				// Must run after the loop because it clears checked; it ends with refresh so the
				// deleted rows disappear.
				hideEditor();
			}
		});
		adapter = new ManageAdapter();
		listView.setAdapter(adapter);
		refresh();
		return view;
	}

	// 列表行取自 ManageActivity 的两个下载列表
	void refresh() {
		rows.clear();
		rows.addAll(downingList);
		rows.addAll(downList);
		// refresh may come from fixlist before onCreateView has built the adapter; rows is still
		// rebuilt so the first draw is current.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 切到本页时 ManageActivity 随后重读下载列表
		if (isVisibleToUser && listView != null) {
			// Posting to the list view runs refresh on a later pass of the UI message queue, after
			// the activity reloads the lists; listView is null until onCreateView.
			listView.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	public void showEditor() {
		editing = true;
		// showEditor and hideEditor need the view, since delete is only set in onCreateView.
		delete.setVisibility(View.VISIBLE);
		refresh();
	}

	public void hideEditor() {
		editing = false;
		checked.clear();
		delete.setVisibility(View.GONE);
		refresh();
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		// Scans rows rather than downingList, so removing from downingList below does not disturb
		// the loop.
		for (AppInfo info : rows) {
			if (url.equals(info.getGame_url())) {
				info.setState(state);
				// speed 为 速度-进度-已下载-总大小
				if (speed.indexOf("-") > 0) {
					String[] parts = speed.split("-");
					progress.put(url, parts[1]);
					info.setSize(parts[2] + "/" + parts[3]);
				}
				// remove returns true only when the row was still in downingList, so a repeated 33
				// update does not add it to downList twice; it goes to the front of the finished
				// part.
				if (state == 33 && downingList.remove(info)) {
					downList.add(0, info);
				}
			}
		}
		refresh();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	class ManageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row reports 0.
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
				holder.score = (RatingBar) convertView.findViewById(R.id.score);
				holder.install = (Button) convertView.findViewById(R.id.install);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final AppInfo info = rows.get(position);
			// The rating bar is hidden on every bind.
			holder.score.setVisibility(View.GONE);
			holder.name.setText(info.name);
			holder.size.setText(info.getSize());
			// 已安装的用本机图标
			if (info.getThumb() == null) {
				// Cancelling first keeps a load started for this recycled view's previous row from
				// replacing the local icon.
				imageLoader.cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(info.icon);
			} else {
				imageLoader.displayImage(info.getThumb(), holder.image, iconOptions);
			}
			holder.checkBox.setVisibility(editing ? View.VISIBLE : View.GONE);
			// Restored from checked on every bind, since a recycled view still carries the
			// previous row's box.
			holder.checkBox.setChecked(checked.contains(info));
			// A new listener per bind captures this row's info.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						checked.add(info);
					} else {
						checked.remove(info);
					}
				}
			});
			String percent = progress.get(info.getGame_url());
			// States 1 and 5 show the stored percent, e.g. "45" shows "45%", or 暂停 when no
			// progress has arrived yet.
			switch (info.getState()) {
			case 1:
			case 5:
				holder.install.setText(percent != null ? percent + "%" : "暂停");
				break;
			case 2:
				holder.install.setText("继续");
				break;
			case 6:
				holder.install.setText("重试");
				break;
			case 3:
			case 302:
				holder.install.setText("打开");
				break;
			case 301:
				holder.install.setText("安装中");
				break;
			default:
				holder.install.setText("安装");
			}
			holder.install.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label uses the button's current text, e.g. "下载管理_45%_" followed by the
					// game name.
					AnalyticsUtil.widgetOnClick(getActivity(), "下载管理_" + ((Button) v).getText() + "_" + info.name);
					String url = info.getGame_url();
					// The state changes locally before the DownLoadUtils call so
					// notifyDataSetChanged shows the new label at once; later updates through
					// fixlist overwrite it.
					switch (info.getState()) {
					case 1:
					case 5:
						info.setState(2);
						DownLoadUtils.pauseDownLoadTask(getActivity(), url);
						break;
					case 2:
						info.setState(1);
						DownLoadUtils.continueDownLoadTask(getActivity(), url);
						break;
					case 6:
						info.setState(1);
						DownLoadUtils.addDownLoadTask(getActivity(), info.getThumb(), info.getPackageName(), info.name, url);
						break;
					case 3:
					case 302:
						// Null when the package has no launch activity or is not installed, in
						// which case nothing starts.
						Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(info.getPackageName());
						if (intent != null) {
							startActivity(intent);
						}
						break;
					case 301:
						break;
					default:
						// Installs the downloaded package for this URL.
						DownLoadUtils.install(getActivity(), url);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
