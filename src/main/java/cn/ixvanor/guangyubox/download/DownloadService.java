/*
 * A started, unbound service that owns the DownloadManager and runs the commands that arrive as
 * intents carrying a numeric "type" extra. It also keeps the application's map of installed apps
 * up to date. A package receiver marks finished downloads as installed, builds an AppInfo for each
 * new package and queries its size, and drops removed packages from the map. A background thread
 * sends the package and version pairs from that same map to the update endpoint every ten minutes.
 * It stores the parsed result on the application and caches the raw response. onCreate must build
 * the manager before any intent or broadcast reaches it.
 */
package cn.ixvanor.guangyubox.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DataSourceCacheDao;
import cn.ixvanor.guangyubox.http.RequestParams;
import cn.ixvanor.guangyubox.service.PkgSizeObserver;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 下载服务类，接收下载各种命令 版本更新线程，接收版本更新事件 卸载、安装、变化程序广播，统计及维护AllApp信息
 * 
 */
public class DownloadService extends Service {
	/**
	 * Registered in onCreate for package added and removed broadcasts.
	 */
	InstalledReceiver installedReceiver;

	/**
	 * Created and started in onCreate; both onStart and the receiver call into it, so they depend
	 * on onCreate having run.
	 */
	private DownloadManager mDownloadManager;
	private UpdateCheckThread updateCheckThread;

	/**
	 * Shared by the update thread both to serialize the request list and to parse the response.
	 */
	Gson gson = new Gson();

	@Override
	public IBinder onBind(Intent intent) {
		// With no binder, clients can only reach the service through startService intents, which
		// onStart handles.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadManager = new DownloadManager(this);
		mDownloadManager.startManage();
		updateCheckThread = new UpdateCheckThread();
		updateCheckThread.start();
		installedReceiver = new InstalledReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, so without this scheme the filter would
		// not match them.
		filter.addDataScheme("package");
		registerReceiver(installedReceiver, filter);
		LogUtil.e("-----service start---------");
	}

	@Override
	public void onDestroy() {
		// The interrupt wakes the thread from its sleep, and run() then returns.
		updateCheckThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The system can pass a null intent when it restarts the service.
		if (intent == null) {
			return;
		}
		if ("cn.ixvanor.guangyubox.downloadservice.action".equals(
				intent.getAction())) {
			// A missing extra gives -1, which matches no case, so the intent does nothing.
			int type = intent.getIntExtra("type", -1);
			String url = null;
			switch (type) {
			case 2: // start
				// If the manager is already running, it is not restarted; instead every task's add
				// event is broadcast again so listeners can rebuild their lists.
				if (!mDownloadManager.isRunning()) {
					mDownloadManager.startManage();
				} else {
					mDownloadManager.reBroadcastAddAllTask();
				}
				break;
			case 3: // pause
				url = intent.getStringExtra("url");
				LogUtil.e("-----service pause task uri is:" + url);
				if (!TextUtils.isEmpty(url)) {
					mDownloadManager.pauseTask(url);
				}
				break;
			case 4: // delete
				url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url)) {
					mDownloadManager.deleteTask(url);
				}
				break;
			case 5: // continue
				url = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(url)) {
					mDownloadManager.continueTask(url);
				}
				break;
			case 6: // add
				url = intent.getStringExtra("url");
				String packagename = intent.getStringExtra("packagename");
				String icon = intent.getStringExtra("icon");
				String appname = intent.getStringExtra("appname");
				// An empty url or a url that already has a task is ignored, so repeated add
				// intents do not create duplicates; the other extras may be null and are passed on
				// as they are.
				if (!TextUtils.isEmpty(url) && !mDownloadManager.hasTask(url)) {
					LogUtil.e("-----service add task uri is:" + url
							+ "----------packagename is:" + packagename);
					mDownloadManager.addTask(icon, packagename, appname, url);
				}
				break;
			case 7: // shut down
				mDownloadManager.close();
				break;
			}
		}
		
	}

	/*
	 * 监听安装包和卸载包事件，统计用应用程序数据
	 */
	class InstalledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The data string has the form "package:com.example.app", and the text after the first
			// colon, "com.example.app", is the package name.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString();
				String temp = (packageName.substring(packageName.indexOf(":") + 1));
				// This runs before the package lookup, so the download is marked installed even if
				// the lookup below fails.
				mDownloadManager.installed(temp);

				AppInfo tmpInfo = new AppInfo();
				PackageManager pm = context.getPackageManager();
				try {
					PackageInfo packageInfo = pm.getPackageInfo(temp, 0);
					tmpInfo.setName(packageInfo.applicationInfo.loadLabel(pm)
							.toString());
					tmpInfo.setPackageName(packageInfo.packageName);
					tmpInfo.setVersionname(packageInfo.versionName);
					tmpInfo.setVersion(packageInfo.versionCode + "");
					tmpInfo.setIcon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
					((BoxApplication) getApplication()).addDeletePackage(temp);
					try {
						// Failures from the size query are caught here so the receiver still
						// returns normally; the results come back asynchronously to
						// PkgSizeObserver with type 1.
						queryPacakgeSize(tmpInfo, 1, (BoxApplication) getApplication());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getDataString();
				String temp = (packageName
						.substring(packageName.indexOf(":") + 1));
				// Once the package leaves the shared map, the next update check no longer reports
				// it.
				BoxApplication.getAllApp().remove(temp);
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
				String packageName = intent.getDataString();
				String temp = (packageName.substring(packageName.indexOf(":") + 1));
				PackageManager pm = context.getPackageManager();
				try {
					PackageInfo packageInfo = pm.getPackageInfo(temp, 0);
					LogUtil.e("update is  success");
					// Reports the update to analytics under the app's label; if the package cannot
					// be found, only the stack trace is printed.
					AnalyticsUtil.analyticsUpdated(context, packageInfo.applicationInfo.loadLabel(pm).toString());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * getPackageSizeInfo is not part of the public SDK, so it is looked up by reflection, and the
	 * sizes arrive later on a PkgSizeObserver built with appinfo and type. A null appinfo or
	 * package name returns quietly, while reflection errors are printed and then rethrown.
	 */
	public void queryPacakgeSize(AppInfo appinfo, int type, BoxApplication context) throws Exception {
		if (appinfo == null || appinfo.getPackageName() == null) {
			return;
		}
		PackageManager pm = getPackageManager();
		try { // 传入要查询的应用程序包名和信息回调对象
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, appinfo.getPackageName(),
					new PkgSizeObserver(context, appinfo, type));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/*
	 * 应用程序版本更新检查线程，提交本地版本信息，获得应用程序更新数据源
	 */
	class UpdateCheckThread extends Thread {
		private byte[] bytes;

		public UpdateCheckThread() {
			
		}

		/**
		 * Builds one UpdateInfo per entry in the app map and puts the Gson JSON of that list under
		 * the "array" key. For example, one entry "a.b" with version "12" gives
		 * [{"packagename":"a.b","version":"12"}]. It returns "" when the application or the map is
		 * null.
		 */
		private String getParams() {
			RequestParams requestparams = new RequestParams();
			if (getApplication() == null) {
				return "";
			}
			if (BoxApplication.getAllApp() == null) {
				return "";
			}
			Set<String> keys = BoxApplication.getAllApp().keySet();
			UpdateInfo updateinfo;
			List<UpdateInfo> ls = new ArrayList<UpdateInfo>();
			for (String key : keys) {
				String version = BoxApplication.getAllApp().get(key)
						.getVersion();
				updateinfo = new UpdateInfo(key, version);
				ls.add(updateinfo);
			}
			requestparams.put("array", gson.toJson(ls));
			return requestparams.toString();
		}

		/**
		 * A null or empty response is only logged. Otherwise the response is parsed into an
		 * UpdateBean, its list becomes the application's update source, and the raw text is cached
		 * as the game update entry. Malformed JSON is printed and leaves the earlier data in
		 * place.
		 */
		void updateoperation() {
			String response = DataSourceUtil.updateOperation(
					getApplicationContext(), "http://api.appbox.example/app/UpdateStatus",
					getParams());
			if (response == null || response.equals("")) {
				LogUtil.e("--------update response data is null");
			} else {
				LogUtil.e("--------update response data is:" + response);
				try {
					UpdateBean bean = gson.fromJson(response, UpdateBean.class);
					((BoxApplication) getApplication()).setUpdateDataSource(bean.getList());
					DataSourceCacheDao.addCache(new DBHelper(getApplicationContext()), DBHelper.CACHE_TYPE_GAMEUPDATE, response);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// 每十分钟检查一次，服务销毁时中断结束
			while (!isInterrupted()) {
				// Catching every exception here keeps one failed check from ending the loop.
				try {
					updateoperation();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(600000);
				} catch (InterruptedException e) {
					// Thread.sleep clears the interrupt flag when it throws, so the loop condition
					// would not see it; returning here is what ends the thread.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Element of the request payload; Gson turns these two field names into the JSON keys.
		 */
		class UpdateInfo {
			private String packagename;
			private String version;

			public UpdateInfo(String packagename, String version) {
				this.packagename = packagename;
				this.version = version;
			}

			public String getPackagename() {
				return packagename;
			}

			public void setPackagename(String packagename) {
				this.packagename = packagename;
			}

			public String getVersion() {
				return version;
			}

			public void setVersion(String version) {
				this.version = version;
			}
		}
	}
}
