/*
 * Stores and reads one text blob per cache key in pagecache, where the key is either a type alone
 * or a type plus pid. Each write deletes the matching rows and then inserts one, and each read
 * returns the first matching row's content or null. All four methods are synchronized on this
 * class, so a read here never falls between another thread's delete and insert.
 */
package cn.ixvanor.guangyubox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataSourceCacheDao {


	/**
	 * Returns null when no row has this type or when the query throws; the exception is only
	 * printed. It matches on type alone, so rows written with a pid qualify too, and with no ORDER
	 * BY, which row comes first is not fixed.
	 */
	public static synchronized String getCache(
			DBHelper dbHelper, int type) {
		String content = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(DBHelper.ALL_PAGE_CACHE, null, "type == ?",
					new String[] { type + "" }, null, null, null);
			if (cursor.moveToNext()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}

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
		return content;
	}

	/**
	 * The delete removes every row of this type, including rows written with a pid, before the
	 * insert adds one row with pid NULL.
	 */
	public static synchronized void addCache(
			DBHelper dbHelper, int type, String content) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete(DBHelper.ALL_PAGE_CACHE, "type == ?",
					new String[] { type + "" });
			db.execSQL(
					"insert into pagecache(type,content) values(?,?)",
					new Object[] { type, content });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}


	/**
	 * The argument order is pid then type, the reverse of the four-argument addCache: getCache(h,
	 * 7, 112) reads the row that addCache(h, 112, 7, json) wrote.
	 */
	public static synchronized String getCache(
			DBHelper dbHelper, int pid, int type) {
		String content = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(DBHelper.ALL_PAGE_CACHE, null, "type == ? and pid == ?",
					new String[] { type + "" ,pid+""}, null, null, null);
			if (cursor.moveToNext()) {
				content = cursor.getString(cursor.getColumnIndex("content"));
			}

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
		return content;
	}



	/**
	 * Replaces only the row for this exact type and pid, so other pids of the same type stay
	 * cached.
	 */
	public static synchronized void addCache(
			DBHelper dbHelper, int type,int  pid, String content) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete(DBHelper.ALL_PAGE_CACHE, "type == ? and pid == ?",
					new String[] { type + "","" +pid });
			db.execSQL(
					"insert into pagecache(type,pid,content) values(?,?,?)",
					new Object[] { type, pid,content });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}


}
