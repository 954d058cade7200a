/*
 * Turns download broadcasts carrying the "cn.ixvanor.guangyubox.download.action" action into
 * fixlist(url, state, text) calls on whichever fragment or activity was given to the constructor.
 * The "type" extra chooses the state code and status text, and broadcasts with an empty or missing
 * url are dropped. If baseFragment is set it takes precedence, though each constructor sets only
 * one of the two. Progress broadcasts are throttled to at most one per second, using the nowtime
 * and oldtime held in this instance.
 */
package cn.ixvanor.guangyubox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

/**
 * 广播接收器
 */
public class MyReceiver extends BroadcastReceiver {
	BaseActivity baseActivity;
	BaseFragment baseFragment;
	/**
	 * oldtime starts at 0, so the first progress broadcast always passes the one-second check.
	 */
	long nowtime = 0, oldtime = 0;
	public MyReceiver(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}
	
	public MyReceiver(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(context, intent);
	}

	private void handleIntent(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getAction().equals("cn.ixvanor.guangyubox.download.action")) {
			int type = intent.getIntExtra("type", -1);
			// Stamped for every broadcast, but only the progress case reads it.
			nowtime = System.currentTimeMillis();
			// Types not listed below are ignored.
			switch (type) {
			case 6: // 开始下载
				String url = intent.getStringExtra("url");
				boolean isPaused = intent.getBooleanExtra("is_paused", false);
				if (!TextUtils.isEmpty(url)) {
					// Paused and unpaused starts both report state 1 and differ only in the text.
					if(isPaused){
						if(baseFragment != null){
							baseFragment.fixlist(url, 1, "等待下载");
						}else if(baseActivity != null){
							baseActivity.fixlist(url, 1, "等待下载");
						}
					}else{
						if(baseFragment != null){
							baseFragment.fixlist(url, 1, "即将开始下载");
						}else if(baseActivity != null){
							baseActivity.fixlist(url, 1, "即将开始下载");
						}
					}
				}
				break;
			case 0: // 下载进度，每秒最多刷新一次
				String url1 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url1)) {
					// Dropped updates are not queued. For example, with oldtime 1000, a broadcast
					// at 1800 is skipped, while one at 2100 (1100 ms later) passes and sets
					// oldtime to 2100.
					if(nowtime - oldtime > 1000){
						oldtime = nowtime;
						if(baseFragment != null){
							// The text is speed, progress, downloaded size and total size joined
							// by "-". A missing extra appears as "null" in the joined string.
							baseFragment.fixlist(url1, 1
									,intent.getStringExtra("process_speed")+"-"+intent.getStringExtra("process_progress")+"-"+intent.getStringExtra("process_downloadsize")+"-"+intent.getStringExtra("process_totalsize"));
						}else if(baseActivity != null){
							baseActivity.fixlist(url1, 1,
									intent.getStringExtra("process_speed")+"-"+intent.getStringExtra("process_progress")+"-"+intent.getStringExtra("process_downloadsize")+"-"+intent.getStringExtra("process_totalsize"));
						}
					}
				}
				break;
			case 3: // 下载暂停
				String url2 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url2)) {
					if(baseFragment != null){
						baseFragment.fixlist(url2, 2, "暂停中");
					}else if(baseActivity != null){
						baseActivity.fixlist(url2, 2, "暂停中");
					}
				}
				break;
			case 1: // 下载完成
				String url3 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url3)) {
					if(baseFragment != null){
						baseFragment.fixlist(url3, 33, "下载完成");
					}else if(baseActivity != null){
						baseActivity.fixlist(url3, 33, "下载完成");
					}
				}
				break;
			case 9: // 下载失败
				String url4 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url4)) {
					if(baseFragment != null){
						baseFragment.fixlist(url4, 6, "下载失败");
					}else if(baseActivity != null){
						baseActivity.fixlist(url4, 6, "下载失败");
					}
				}
				break;
			case 10: // 安装中
				String url5 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url5)) {
					if(baseFragment != null){
						baseFragment.fixlist(url5, 301, "安装中");
					}else if(baseActivity != null){
						baseActivity.fixlist(url5, 301, "安装中");
					}
				}
				break;
			case 11: // 安装完成
				String url6 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url6)) {
					String pager = intent.getStringExtra("packagename");
					// The install is reported to analytics with the package name before the status
					// callback runs.
					AnalyticsUtil.analyticsInstallfinish(context, pager);
					if(baseFragment != null){
						baseFragment.fixlist(url6, 302, "安装完成");
					}else if(baseActivity != null){
						baseActivity.fixlist(url6, 302, "安装完成");
					}
				}
				break;
			case 12: // 安装失败
				String url7 = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url7)) {
					if(baseFragment != null){
						baseFragment.fixlist(url7, 303, "安装失败");
					}else if(baseActivity != null){
						baseActivity.fixlist(url7, 303, "安装失败");
					}
				}
				break;
			}
		}
	}
}
