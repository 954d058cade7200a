/*
 * Receives the package manager's size callback for one AppInfo record. It writes the formatted
 * code size into the record and sets its type to 0. It then stores a copy in the application's
 * all-app table, keyed by package name. When tag is 1 it also appends a copy to the shared push
 * queue, which connected clients later send out.
 */
package cn.ixvanor.guangyubox.service;

import android.app.Application;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.util.Util;

/**
 * 
 * 
 * 获取软件包大小
 * 
 */
public class PkgSizeObserver extends IPackageStatsObserver.Stub {
	int tag;
	AppInfo aInfo;
	Application context;

	/*
	 * 设置存储信息的对象
	 * 
	 * @param appInfo
	 * 
	 * @param tag
	 */
	public PkgSizeObserver(Application context, AppInfo appInfo, int tag) {
		aInfo = appInfo;
		this.context = context;
		this.tag = tag;
	}

	/*
	 * 通过接口回调来存储数据
	 */
	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
			throws RemoteException {
		// Only codeSize is used; data and cache sizes in PackageStats are ignored.
		aInfo.appsize = Util.formateFileSize(context, pStats.codeSize);
		aInfo.setType(0);
		((BoxApplication) context).addALLList(aInfo.getPackageName(),
				AppInfo.getInstance(aInfo));
		// Tag 1 marks an app that connected clients should hear about at once through the push
		// queue, not only by pulling the full list.
		if (tag == 1) {
			BoxApplication.addPush(AppInfo.getInstance(aInfo));
		}

	}
}
