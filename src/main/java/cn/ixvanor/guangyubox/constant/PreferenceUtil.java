/*
 * Works out a display state for app or game records and stores simple user settings. The verify
 * methods compare download records from the database, the update list and the Bean objects shown
 * in the UI against the package table returned by BoxApplication.getAllApp(). For downloads and
 * beans they also check the download task queues, and write an integer state onto each object. The
 * setting methods each read or write one value in their own SharedPreferences file, so every
 * getter needs the matching key pair its setter used.
 */
package cn.ixvanor.guangyubox.constant;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.bean.Bean;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.download.StorageUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class PreferenceUtil {

	/**
	 * Most settings use a pair of constants: the ...KEY string names the SharedPreferences file
	 * and the ...VALUE string names the entry inside it.
	 */
	public static final String ISWIFIIMAGEVALUE = "wifiimagevalue";

	public static final String ISWIFIIMAGEKEY = "wifiimaagekey";

	public static final String ISWIFIDOWNVALUE = "wifidownloadvalue";

	public static final String ISWIFIDOWNKEY = "wifidownloadkey";

	/**
	 * ISADDSHORTCUT is used both as the file name and as the entry name.
	 */
	public static final String ISADDSHORTCUT = "isaddshortcut";

	public static final String ISAUTOINSTALLKEY = "isAutoInstallkey";

	public static final String ISAUTOINSTALLVALUE = "isAutoInstallvalue";

	public static final String ISROOTINSTALLVALUE = "isRootInstallvalue";

	public static final String ISROOTINSTALLKEY = "isRootInstallkey";

	public static final String ISDELEAPKVALUE = "isDeleapkvalue";

	public static final String ISDELEAPKKEY = "isDeleapkkey";
	/**
	 * The two user constants also each serve as both file name and entry name.
	 */
	public static final String LASTUSER_NAME = "lastuser";
	public static final String LASTUSER_PASEE = "lastpass";
  
	/**
	 * Returns null if either argument is null. Otherwise it returns only the records whose package
	 * is a key in the getAllApp table, as that table's AppInfo objects filled in from the record.
	 */
	public static ArrayList<AppInfo> verifyData(Activity activity,
			ArrayList<DownLoadSaveInfo> dbappList) {

		if (dbappList != null && activity != null) {
			ArrayList<AppInfo> list = new ArrayList<AppInfo>();

			Hashtable<String, AppInfo> temphash = BoxApplication.getAllApp();

			for (DownLoadSaveInfo dl : dbappList) {
				// Records whose package is not in the table are left out here; verifyDatas adds
				// them back.
				if (temphash.containsKey(dl.getPackagename())) {
					temphash.get(dl.getPackagename()).setSize(
							StorageUtils.size(dl.getTotalsize()));
					temphash.get(dl.getPackagename()).setGame_url(dl.getUrl());
					temphash.get(dl.getPackagename()).setId(dl.getId());
					temphash.get(dl.getPackagename()).setPackageName(
							dl.getPackagename());
					list.add(temphash.get(dl.getPackagename()));
				}
			}

			// Second pass over the matched list: the icon comes from the installed package, and
			// the state is set to 3 only when PackageManager finds that package.
			PackageManager pm = activity.getPackageManager();
			for (int i = 0; i < list.size(); i++) {
				AppInfo info = list.get(i);
				// If the package is not found, the exception is printed and the item stays in the
				// list with its previous icon and state.
				try {
					PackageInfo packageInfo = pm.getPackageInfo(
							info.getPackageName(), 0);
					list.get(i).setIcon(
							packageInfo.applicationInfo.loadIcon(pm));
					list.get(i).setState(3);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Keeps only the update items whose package name is a key in the getAllApp table, in input
	 * order. Returns null for a null list and an empty list when the table is null.
	 */
	public static ArrayList<UpdateBean.UpdateItemBean> verifyGameData(Activity activity,
			ArrayList<UpdateBean.UpdateItemBean> dbappList) {
		if (dbappList != null) {
			ArrayList<UpdateBean.UpdateItemBean> list = new ArrayList<>();

			BoxApplication application = (BoxApplication) activity
					.getApplication();
			Hashtable<String, AppInfo> temphash = BoxApplication.getAllApp();
			if (temphash != null)
				for (UpdateBean.UpdateItemBean dl : dbappList) {
					if (temphash.containsKey(dl.getPackageName())) {

						list.add(dl);
					}
				}
			return list;
		}
		return null;
	}

	/**
	 * Combines matched and unmatched records. Packages found by verifyData come first with their
	 * fields from that pass. Every other record becomes a new AppInfo with state 33, so each input
	 * record yields one output item.
	 */
	public static ArrayList<AppInfo> verifyDatas(Activity activity,
			ArrayList<DownLoadSaveInfo> dbappList) {
		if (dbappList != null) {
			ArrayList<AppInfo> list;

			ArrayList<AppInfo> appInfos = verifyData(activity, dbappList);
			ArrayList<DownLoadSaveInfo> dbaptemp = new ArrayList<>();
			// The clone is shallow: it copies the list so removals below don't touch dbappList,
			// but it shares the same record objects.
			dbaptemp = (ArrayList<DownLoadSaveInfo>) dbappList.clone();
			// For example, with records for packages a, b and c where only b is in the table, the
			// result is [b, a, c], with a and c at state 33.
			if (appInfos.size() > 0) {
				list = appInfos;
				for (int i = 0; i < dbappList.size(); i++) {
					DownLoadSaveInfo temp = dbappList.get(i);
					for (int j = 0; j < appInfos.size(); j++) {
						if (temp.getPackagename().equals(
								appInfos.get(j).getPackageName())) {
							// Removal relies on DownLoadSaveInfo equality, and a record is removed
							// at most once even if several AppInfo items share its package.
							if (dbaptemp.contains(temp)) {
								dbaptemp.remove(temp);
							}
						}
					}
				}
				for (int i = 0; i < dbaptemp.size(); i++) {
					AppInfo info = new AppInfo();
					DownLoadSaveInfo temp = dbaptemp.get(i);
					info.setId(temp.getId());
					info.setPackageName(temp.getPackagename());
					info.setState(33);
					info.setGame_url(temp.getUrl());
					info.setThumb(temp.getIcon());
					info.setSize(StorageUtils.size(temp.getTotalsize()));
					info.setName(temp.getAppname());
					list.add(info);
				}
				return list;
			} else {
				// No record matched, so every record is converted with state 33.
				list = new ArrayList<>();
				for (int i = 0; i < dbappList.size(); i++) {
					DownLoadSaveInfo temp = dbappList.get(i);
					AppInfo info = new AppInfo();
					info.setId(temp.getId());
					info.setPackageName(temp.getPackagename());
					info.setState(33);
					info.setGame_url(temp.getUrl());
					info.setThumb(temp.getIcon());
					info.setName(temp.getAppname());
					info.setSize(StorageUtils.size(temp.getTotalsize()));
					list.add(info);
				}
			}
			return list;

		}
		return null;
	}

	/**
	 * Every non-null element must be a Bean, or the cast throws ClassCastException. If activity is
	 * null, the list is returned unchanged.
	 */
	public static <E> ArrayList<E> verifyStates(ArrayList<E> array,
			Activity activity) {
		DBHelper dbHelper = null;
		boolean initial = dbHelper != null;
		if (activity != null) {
			if (!initial)
				dbHelper = new DBHelper(activity);
			// The package table and both download lists are loaded once and reused for every
			// element, instead of once per bean as in the three-argument verifyState.
			Hashtable<String, AppInfo> hashtable = BoxApplication.getAllApp();
			ArrayList<DownLoadSaveInfo> dsfinish = (ArrayList<DownLoadSaveInfo>) DownLoadDao
					.getFinishList(dbHelper);
			ArrayList<DownLoadSaveInfo> dsdown = (ArrayList<DownLoadSaveInfo>) DownLoadDao
					.getRecordList(dbHelper);
			for (int index = 0; index < array.size(); index++) {
				Bean aInfo = (Bean) array.get(index);
				if (aInfo != null) {
					((Bean) array.get(index))
							.setState(verifyState(aInfo, activity, dbHelper,
									hashtable, dsfinish, dsdown).getState());
				}
			}
		}

		return array;
	}
    
	/**
	 * Later checks overwrite earlier ones, so the last matching test decides the state. An
	 * installed package (3) skips every download check. Beans with a null package name, or a null
	 * activity or application, are returned untouched.
	 */
	public static Bean verifyState(Bean bean, Activity activity,
			DBHelper dbHelper, Hashtable<String, AppInfo> hashtable,
			ArrayList<DownLoadSaveInfo> dsfinish,
			ArrayList<DownLoadSaveInfo> dsdown) {
		if (bean.getPackageName() != null && activity != null
				&& activity.getApplication() != null) {
			// The state is reset to 0 first, so a bean matching nothing ends at 0 whatever state
			// it had before.
			bean.setState(0);

			if (hashtable.containsKey(bean.getPackageName())) {
				bean.setState(3);
			} else {
				// The whole list is scanned without breaking, so duplicate records give the same
				// result.
				for (int j = 0; j < dsfinish.size(); j++) {
					DownLoadSaveInfo dlsi = dsfinish.get(j);
					if (bean.getPackageName().equals(dlsi.getPackagename())) {
						bean.setState(33);
					}
				}
				// Being in the record list (1) outranks being in the finished list (33).
				for (int j = 0; j < dsdown.size(); j++) {
					DownLoadSaveInfo dlsi = dsdown.get(j);
					if (bean.getPackageName().equals(dlsi.getPackagename())) {
						bean.setState(1);
					}

				}

				// The queue checks only run for a non-empty URL. For a URL that is both queued and
				// paused, the result is 2; if it is also downloading, the result is 1.
				if (bean.getGame_url()!=null && !bean.getGame_url().equals("")) {
					if (DownLoadUtils.isInTaskQueue(bean.getGame_url())) {
						bean.setState(5);
					}
					if (DownLoadUtils.isInPauseTak(bean.getGame_url())) {
						bean.setState(2);
					}
					if (DownLoadUtils.isIndownloadingTask(bean.getGame_url())) {
						bean.setState(1);
					}
				}
			}
		}
		return bean;
	}

	/**
	 * Convenience form that queries the package table and both download lists itself. Under the
	 * same null guard as the main overload, the bean is returned unchanged.
	 */
	public static Bean verifyState(Bean bean, Activity activity,
			DBHelper dbHelper) {
		if (bean.getPackageName() != null && activity != null
				&& activity.getApplication() != null) {
			Hashtable<String, AppInfo> hashtable = BoxApplication.getAllApp();
			ArrayList<DownLoadSaveInfo> dsfinish = (ArrayList<DownLoadSaveInfo>) DownLoadDao
					.getFinishList(dbHelper);
			ArrayList<DownLoadSaveInfo> dsdown = (ArrayList<DownLoadSaveInfo>) DownLoadDao
					.getRecordList(dbHelper);
			bean = verifyState(bean, activity, dbHelper, hashtable, dsfinish,
					dsdown);
		}

		return bean;
	}

	/**
	 * commit() writes synchronously before returning, so a following getWifiimage sees the new
	 * value.
	 */
	public static void setWifiimage(Context context, boolean isset) {
		SharedPreferences shard = context.getSharedPreferences(ISWIFIIMAGEKEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(ISWIFIIMAGEVALUE, isset);
		edit.commit();
	}

	public static boolean getWifiimage(Context context) {
		SharedPreferences shard = context.getSharedPreferences(ISWIFIIMAGEKEY,
				Context.MODE_PRIVATE);
		// Defaults when nothing has been saved: wifi image true. The other getters default to
		// false for wifi download and shortcut, and to true for auto install, delete and root
		// install.
		boolean value = shard.getBoolean(ISWIFIIMAGEVALUE, true);
		return value;
	}

	public static void setWifidownload(Context context, boolean isset) {
		SharedPreferences shard = context.getSharedPreferences(ISWIFIDOWNKEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(ISWIFIDOWNVALUE, isset);
		edit.commit();
	}

	public static boolean getWifidownload(Context context) {
		SharedPreferences shard = context.getSharedPreferences(ISWIFIDOWNKEY,
				Context.MODE_PRIVATE);
		boolean value = shard.getBoolean(ISWIFIDOWNVALUE, false);
		return value;
	}

	public static void setIsaddshortCut(Context context, boolean isset) {
		SharedPreferences shard = context.getSharedPreferences(ISADDSHORTCUT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(ISADDSHORTCUT, isset);
		edit.commit();
	}

	public static boolean getIsaddshortCut(Context context) {
		SharedPreferences shard = context.getSharedPreferences(ISADDSHORTCUT,
				Context.MODE_PRIVATE);
		boolean value = shard.getBoolean(ISADDSHORTCUT, false);
		return value;
	}

	public static void setAutoinstall(Context context, boolean isset) {
		SharedPreferences shard = context.getSharedPreferences(
				ISAUTOINSTALLKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(ISAUTOINSTALLVALUE, isset);
		edit.commit();
	}

	public static boolean getAutoinstall(Context context) {
		SharedPreferences shard = context.getSharedPreferences(
				ISAUTOINSTALLKEY, Context.MODE_PRIVATE);
		boolean value = shard.getBoolean(ISAUTOINSTALLVALUE, true);
		return value;
	}

	public static void setDelete(Context context, boolean isset) {
		SharedPreferences shard = context.getSharedPreferences(ISDELEAPKKEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(ISDELEAPKVALUE, isset);
		edit.commit();
	}

	public static boolean getDelete(Context context) {
		SharedPreferences shard = context.getSharedPreferences(ISDELEAPKKEY,
				Context.MODE_PRIVATE);
		boolean value = shard.getBoolean(ISDELEAPKVALUE, true);
		return value;
	}

	public static void setRootinstall(Context context, boolean isset) {
		SharedPreferences shard = context.getSharedPreferences(
				ISROOTINSTALLKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putBoolean(ISROOTINSTALLVALUE, isset);
		edit.commit();
	}

	public static boolean getRootinstall(Context context) {
		SharedPreferences shard = context.getSharedPreferences(
				ISROOTINSTALLKEY, Context.MODE_PRIVATE);
		boolean value = shard.getBoolean(ISROOTINSTALLVALUE, true);
		return value;
	}

	/**
	 * Name and password go to two separate preference files, each committed on its own.
	 */
	public static void setRememberUser(Context context, String username,
			String password) {
		SharedPreferences shard = context.getSharedPreferences(LASTUSER_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shard.edit();
		edit.putString(LASTUSER_NAME, username);
		edit.commit();
		SharedPreferences shard1 = context.getSharedPreferences(LASTUSER_PASEE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit1 = shard1.edit();
		edit1.putString(LASTUSER_PASEE, password);
		edit1.commit();

	}

	public static String getRememberName(Context context) {
		SharedPreferences shard = context.getSharedPreferences(LASTUSER_NAME,
				Context.MODE_PRIVATE);
		// Both remembered values default to an empty string when nothing was saved, never null
		// from a missing entry.
		String name = shard.getString(LASTUSER_NAME, "");
		return name;
	}

	public static String getRememberPass(Context context) {
		SharedPreferences shard = context.getSharedPreferences(LASTUSER_PASEE,
				Context.MODE_PRIVATE);

		String pass = shard.getString(LASTUSER_PASEE, "");

		return pass;
	}

}
