/*
 * Keeps download records keyed by URL in download_info and past search keywords in search_info.
 * The add methods skip any URL or keyword that is already stored, the update methods set the state
 * column by URL, and the readers split records into state 3 and all other states. Each method
 * opens the database from the given helper, prints and swallows any exception, and closes the
 * database. The list readers return null instead of a list when an exception occurs.
 */
package cn.ixvanor.guangyubox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.KeysBean;
import cn.ixvanor.guangyubox.download.DownloadTask;
import cn.ixvanor.guangyubox.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDao {


	/**
	 * Looks up the URL first, so repeated calls for one URL add only one row; an existing row is
	 * left untouched, state included.
	 */
	public static void addDownLoadRecord(DownLoadSaveInfo info,
			DBHelper dbHelper) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("download_info", null, "url = ?",
					new String[] { info.getUrl() }, null, null, null);
			// moveToNext is false on an empty result, which is the case where the URL is not yet
			// stored.
			if (!c.moveToNext()) {
				LogUtil.e("will add record url is:" + info.getUrl());
				db.execSQL(
						"insert into download_info(icon,url,packagename,appname,state,totalsize) values(?,?,?,?,?,?)",
						new Object[] { info.getIcon(), info.getUrl(),
								info.getPackagename(), info.getAppname(),
								info.getState(), info.getTotalsize() });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}

		}

	}


	/**
	 * Same check-then-insert as for downloads, so each keyword is stored once; the lookup is an
	 * exact match, and SQLite's default comparison is case-sensitive.
	 */
	public static void addSearchRecord(String keywords,
			DBHelper dbHelper) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.query("search_info", null, "keywords = ?",
					new String[] { keywords }, null, null, null);
			if (!c.moveToNext()) {
				LogUtil.e("will add record keywords is:" + keywords);
				db.execSQL("insert into search_info(keywords) values(?)",
						new Object[] { keywords });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}

		}

	}

	/**
	 * Returns the rows whose state is 3, in no fixed order. An empty table gives an empty list,
	 * and a failure gives null.
	 */
	public static List<DownLoadSaveInfo> getFinishList(
			DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("download_info", null, "state == ?",
					new String[] { "3" }, null, null, null);
			List<DownLoadSaveInfo> list = new ArrayList<DownLoadSaveInfo>();
			while (cursor.moveToNext()) {
				DownLoadSaveInfo infobean = new DownLoadSaveInfo();
				infobean.setId((cursor.getInt(cursor.getColumnIndex("_id"))));
				infobean.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				infobean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				infobean.setPackagename(cursor.getString(cursor
						.getColumnIndex("packagename")));
				infobean.setAppname(cursor.getString(cursor
						.getColumnIndex("appname")));
				infobean.setState((cursor.getInt(cursor.getColumnIndex("state"))));
				infobean.setTotalsize((cursor.getLong(cursor
						.getColumnIndex("totalsize"))));
				list.add(infobean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Every row whose state is not 3, the complement of getFinishList. A row with a NULL state
	 * matches neither query, because NULL != '3' is not true in SQL.
	 */
	public static List<DownLoadSaveInfo> getRecordList(
			DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("download_info", null, "state != ?",
					new String[] { "3" }, null, null, null);
			List<DownLoadSaveInfo> list = new ArrayList<DownLoadSaveInfo>();
			while (cursor.moveToNext()) {
				DownLoadSaveInfo infobean = new DownLoadSaveInfo();
				infobean.setId((cursor.getInt(cursor.getColumnIndex("_id"))));
				infobean.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
				infobean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				infobean.setPackagename(cursor.getString(cursor
						.getColumnIndex("packagename")));
				infobean.setAppname(cursor.getString(cursor
						.getColumnIndex("appname")));
				infobean.setState((cursor.getInt(cursor.getColumnIndex("state"))));
				infobean.setTotalsize((cursor.getLong(cursor
						.getColumnIndex("totalsize"))));
				list.add(infobean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * _id only grows under AUTOINCREMENT, so ordering by descending _id puts the newest keyword
	 * first. The != '' filter drops empty keywords, and NULL ones too.
	 */
	public static List<KeysBean> getSearchList(
			DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("search_info", null, "keywords != ?",
					new String[] { "" }, null, null, "_id desc");
			List<KeysBean> list = new ArrayList<KeysBean>();
			while (cursor.moveToNext()) {
				KeysBean infobean = new KeysBean();
				infobean.setId((cursor.getInt(cursor.getColumnIndex("_id"))));
				infobean.setKeywords(cursor.getString(cursor
						.getColumnIndex("keywords")));
				list.add(infobean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Inserts a full row from the task with the given state if the URL is unknown. Otherwise it
	 * changes only state, so the icon, name and size stay as first stored.
	 */
	public static void updateDownLoadRecord(DownloadTask task,
			int state, DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {

			Cursor cursor = db.query("download_info", null, "url = ?",
					new String[] { task.getUrl() }, null, null, null);
			if (!cursor.moveToNext()) {
				db.execSQL(
						"insert into download_info(icon,url,packagename,appname,state,totalsize) values(?,?,?,?,?,?)",
						new Object[] { task.getIcon(), task.getUrl(),
								task.getPackageName(), task.getAppname(), state,
								task.getTotalSize() });
			} else {
				db.execSQL(
						"update download_info set state=? where url=?",
						new Object[] { state, task.getUrl() });
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Sets the state of an existing URL back to 0; a URL with no row is left alone.
	 */
	public static void updateDownLoadRecord(String url,
			DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {

			Cursor cursor = db.query("download_info", null, "url = ?",
					new String[] { url }, null, null, null);
			if (cursor.moveToNext()) {
				db.execSQL("update download_info set state=? where url=?",
						new Object[] { 0, url });
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Removes every row with this URL, whatever its state.
	 */
	public static void deleteDownLoadRecord(String url,
			DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from download_info where url=?",
					new Object[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Removes all rows with exactly this keyword.
	 */
	public static void deleteSearchRecord(String keywords,
			DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from search_info where keywords=?",
					new Object[] { keywords });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Deletes by row id, the _id that getFinishList and getRecordList put on each record, rather
	 * than by URL.
	 */
	public static void deleteDownLoad(int id,
			DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from download_info where _id=" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
