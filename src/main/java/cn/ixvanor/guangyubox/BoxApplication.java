/*
 * Holds process-wide state for the app: installed non-system apps, a push list, the current user
 * and login flag, favorite games, strategies and reviews, update and my-game lists, and deleted
 * package names. onCreate runs once per process: it sets up Universal Image Loader, scans
 * installed packages into AppInfo objects, and requests each package's size through reflection.
 * The size result comes back later through a PkgSizeObserver. It then sets flag and starts
 * DownloadService. Other components reach this state through static accessors or by casting
 * getApplication().
 */
package cn.ixvanor.guangyubox;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.bean.DiscoverDetailBean;
import cn.ixvanor.guangyubox.bean.GameDetailBean;
import cn.ixvanor.guangyubox.bean.StrategyDetailBean;
import cn.ixvanor.guangyubox.bean.UpdateBean.UpdateItemBean;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.download.DownloadService;
import cn.ixvanor.guangyubox.service.PkgSizeObserver;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BoxApplication extends Application {
	/**
	 * Static and volatile so every component sees the same table. onCreate replaces it each time
	 * the process starts.
	 */
	public static volatile Hashtable<String, AppInfo> allApp;
	public List<String> array;
	/**
	 * Set true only after onCreate has issued a size query for every non-system package.
	 */
	public static boolean flag = false;
	Toast toast;

	/**
	 * 推送列表
	 */
	private static volatile ArrayList<AppInfo> push = new ArrayList<AppInfo>();
	private List<UpdateItemBean> list;
	private List<UpdateItemBean> gamelist;
	/**
	 * Serializes writes made through addALLList and delALLList. It is per instance, so the static
	 * setAllApp does not take it.
	 */
	private Object allAppLock = new Object();
	private User mUser;
	private boolean load = false;

	List<GameDetailBean> favYXList;
	List<DiscoverDetailBean> favPCList;
	List<StrategyDetailBean> favGLList;
	public MainActivity mainActivity;

	public static Hashtable<String, AppInfo> getAllApp() {
		return allApp;
	}

	public static void setAllApp(Hashtable<String, AppInfo> allApp) {
		BoxApplication.allApp = allApp;
	}

	public static ArrayList<AppInfo> getPush() {
		return push;
	}

	public static void setPush(ArrayList<AppInfo> push) {
		BoxApplication.push = push;
	}

	public static void addPush(AppInfo push) {
		BoxApplication.push.add(push);
	}

	public static void delPush() {
		BoxApplication.push.clear();
	}

	public void addALLList(String key, AppInfo value) {
		synchronized (allAppLock) {
			allApp.put(key, value);
		}
	}

	public void delALLList(String key) {
		synchronized (allAppLock) {
			allApp.remove(key);
		}
	}

	public User getmUser() {
		if (mUser == null)
			mUser = new User();
		return mUser;
	}

	/**
	 * Returns "" while load is false. Once load is true it reads mUser directly, so a user must
	 * already be set through setmUser or created by getmUser.
	 */
	public String getUid() {

		return load ? mUser.getUid() : "";
	}

	public void setmUser(User mUser) {
		this.mUser = mUser;

	}

	public boolean isload() {
		return load;
	}

	public void setload(boolean isload) {
		this.load = isload;
	}

	public List<GameDetailBean> getFavgameList() {
		return favYXList;
	}

	/**
	 * Creates the list on the first add, so favorites work even when setFavgameList was never
	 * called.
	 */
	public void addFavgameList(GameDetailBean gamebean) {
		if (favYXList != null)
			favYXList.add(gamebean);
		else {
			favYXList = new ArrayList<GameDetailBean>();
			favYXList.add(gamebean);
		}

	}

	/**
	 * Matches on getRs().getId() and removes only the first match. Does nothing when the list is
	 * null or no item matches.
	 */
	public void deleteFavgameList(int id) {
		if (favYXList != null) {
			for (int i = 0; i < favYXList.size(); i++) {
				GameDetailBean tempBean = favYXList.get(i);
				if (tempBean.getRs().getId() == id) {
					favYXList.remove(tempBean);
					return;
				}
			}
		}
	}

	public void setFavgameList(List<GameDetailBean> favgameList) {
		this.favYXList = favgameList;
	}

	public List<StrategyDetailBean> getFavstrategyList() {
		return favGLList;
	}

	public void setFavstrategyList(List<StrategyDetailBean> favstrategyList) {
		this.favGLList = favstrategyList;
	}

	public void addFavstrategyList(StrategyDetailBean detailBean) {
		if (favGLList != null)
			favGLList.add(detailBean);
		else {
			favGLList = new ArrayList<StrategyDetailBean>();
			favGLList.add(detailBean);
		}
	}

	/**
	 * Same removal rule as deleteFavgameList, but matches on getList().getId().
	 */
	public void deleteFavstrategyList(int id) {
		if (favGLList != null) {
			for (int i = 0; i < favGLList.size(); i++) {
				StrategyDetailBean tempBean = favGLList.get(i);
				if (tempBean.getList().getId() == id) {
					favGLList.remove(tempBean);
					return;
				}
			}
		}
	}

	public List<DiscoverDetailBean> getFavreviewList() {
		return favPCList;
	}

	public void setFavreviewList(List<DiscoverDetailBean> favreviewList) {
		this.favPCList = favreviewList;
	}

	public void addFavreviewList(DiscoverDetailBean ddb) {
		if (favPCList != null)
			favPCList.add(ddb);
		else {
			favPCList = new ArrayList<DiscoverDetailBean>();
			favPCList.add(ddb);
		}
	}

	/**
	 * Same removal rule, matching on getDetail().getId().
	 */
	public void deleteFavreviewList(int id) {
		if (favPCList != null) {
			for (int i = 0; i < favPCList.size(); i++) {
				DiscoverDetailBean tempBean = favPCList.get(i);
				if (tempBean.getDetail().getId() == id) {
					favPCList.remove(tempBean);
					return;
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every display call that passes no options of its own caches images both in memory and on
		// disc.
		final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		// LIFO order loads the most recently requested images first. Disc cache files are named by
		// hash code, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LRULimitedMemoryCache(50)).writeDebugLogs()
				.build();
		// Must run before any screen asks ImageLoader to display an image.
		ImageLoader.getInstance().init(config);
		allApp = new Hashtable<String, AppInfo>();
		array = new ArrayList<String>();
		PackageManager pm = getPackageManager();
		// 获取所有已安装程序的包信息

		List<PackageInfo> packages = pm.getInstalledPackages(0);
		// 循环遍历包信息对象
		int k = 0;
		// Keeps a package only when its FLAG_SYSTEM bit is clear, and loads its label, version and
		// icon right away.
		for (PackageInfo packageInfo : packages) {

			// 判断非系统程序
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppInfo tmpInfo = new AppInfo();

				tmpInfo.setName(packageInfo.applicationInfo.loadLabel(pm)
						.toString());
				tmpInfo.setPackageName(packageInfo.packageName);
				tmpInfo.setVersionname(packageInfo.versionName);
				tmpInfo.setVersion(packageInfo.versionCode + "");
				tmpInfo.setIcon(packageInfo.applicationInfo
						.loadIcon(getPackageManager()));
				k++;
				// 应用大小

				try {
					// The size query only starts an asynchronous request. A failure for one
					// package is logged and the loop moves on to the next.
					queryPacakgeSize(tmpInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		flag = true;

		// showToast does nothing while toast is null, so toasts work only after this assignment.
		toast = new Toast(this);
		// 启动下载服务：下载命令、更新检查、安装监听
		startService(new Intent(this, DownloadService.class));
	}

	public void addDeletePackage(String pack) {
		array.add(pack);
	}

	public List<String> getDeletePackage() {
		return array;
	}

	/**
	 * Drops entries whose package name contains this app's package fragment, so the app never
	 * lists itself. The list passed in is changed in place and stored as is.
	 */
	public void setUpdateDataSource(List<UpdateItemBean> list) {
		for (int i = 0; i < list.size(); i++) {// 移除本应用自身
			UpdateItemBean bean = list.get(i);
			if (bean.getPackageName() != null
					&& bean.getPackageName().contains("ixvanor.guangyubox")) {
				list.remove(bean);
			}
		}
		this.list = list;
	}

	/**
	 * Same self-removal as setUpdateDataSource, but a null list is accepted and stored.
	 */
	public void setMygameDataSource(List<UpdateItemBean> gamelist) {
		if (gamelist != null) {
			for (int i = 0; i < gamelist.size(); i++) {// 移除本应用自身
				UpdateItemBean bean = gamelist.get(i);
				if (bean.getPackageName() != null
						&& bean.getPackageName().contains(
								"ixvanor.guangyubox")) {
					gamelist.remove(bean);
				}
			}
		}
		this.gamelist = gamelist;
	}

	public List<UpdateItemBean> getMygameDataSource() {
		return gamelist;
	}

	public List<UpdateItemBean> getUpdateDataSource() {
		return list;
	}

	/**
	 * Returns -1 when allApp has no entry for this app's package. Otherwise it parses the stored
	 * versionCode string, so "42" becomes 42.
	 */
	public int getVersionde() {
		int version = -1;

		if (allApp.containsKey(this.getPackageName())) {
			version = Integer.parseInt(allApp.get(this.getPackageName())
					.getVersion());
		}

		return version;
	}

	/**
	 * Returns "" when allApp has no entry for this app's package.
	 */
	public String getVersionName() {
		String version = "";
		if (allApp.containsKey(this.getPackageName())) {
			version = allApp.get(this.getPackageName()).getVersionname();
		}
		return version;
	}

	/**
	 * Falls back to the ro.serialno system property when the device ID is null, empty, or made
	 * only of zeros. For example, "000000" with its zeros removed is "", which triggers the
	 * fallback.
	 */
	public String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		String backId = "";
		if (deviceId != null)
			backId = new String(deviceId).replace("0", "");
		// 设备号为空或全为0时改用序列号
		if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(backId)) {
			// The property is read by reflection with "unknown" as its default. Any reflection
			// failure leaves deviceId null, which turns into "" below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				deviceId = null;
				try {
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class, String.class);
					deviceId = (String) (get.invoke(c, "ro.serialno",
							"unknown"));
				} catch (Exception ignored) {
				}

			}
		}
		// The result is never null; callers get "" when no ID could be found.
		deviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
		return deviceId;
	}

	/**
	 * Cancels the previous toast so a new message replaces it instead of queueing behind it.
	 */
	public void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Calls PackageManager.getPackageSizeInfo by reflection. The size is delivered to the
	 * PkgSizeObserver callback, not returned here. A null appInfo or package name is skipped
	 * silently, and reflection errors are logged and then rethrown.
	 */
	public void queryPacakgeSize(AppInfo appInfo) throws Exception {

		if ((appInfo != null) && (appInfo.getPackageName() != null)) {
			PackageManager pm = getPackageManager();
			try {
				Method getPackageSizeInfo = pm
						.getClass()
						.getMethod(
								"getPackageSizeInfo",
								new Class[] { String.class,
										IPackageStatsObserver.class });
				getPackageSizeInfo.invoke(pm, new Object[] {
						appInfo.getPackageName(),
						new PkgSizeObserver(this, appInfo, 0) });
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

}
