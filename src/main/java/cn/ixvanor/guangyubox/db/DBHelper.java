/*
 * Opens the app's SQLite file at schema version 3 and creates its four tables: download records,
 * search keywords, favorites and a page cache. getInstance hands out one shared helper. Both
 * database getters lock on this class, so opening a database, and any onCreate or onUpgrade that
 * comes with it, runs for one caller at a time. The DAO classes in this package take a helper, run
 * their statements and close the database they opened.
 */
package cn.ixvanor.guangyubox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Volatile so that a thread which sees a non-null value in getInstance's unlocked check also
	 * sees a fully constructed helper.
	 */
	private static volatile DBHelper dbHelper;
	/**
	 * Must match the table name in onCreate; DataSourceCacheDao queries through this constant but
	 * writes with the literal name in its insert SQL.
	 */
	public static final String ALL_PAGE_CACHE = "pagecache";
	/**
	 * Keys for the type column of pagecache. addCache deletes every row of a type before
	 * inserting, so two callers sharing a value would overwrite each other's cache.
	 */
	public static final int CACHE_TYPE_MYGAME = 100;
	public static final int CACHE_TYPE_GAMEUPDATE = 101;
	public static final int CACHE_TYPE_STARSELECT = 102;
	public static final int CACHE_TYPE_DISCOVERLIST = 103;// 发现
	public static final int CACHE_TYPE_RANK = 104;// 排行
	public static final int CACHE_TYPE_SHUFFLE = 105;
	public static final int CACHE_TYPE_SEARCH = 106;// 搜索
	public static final int CACHE_TYPE_NEWGAME = 107;// 最新
	public static final int CACHE_TYPE_MUSTPLAYLIST = 108;
	public static final int CACHE_TYPE_MUSTPLAYDETAIL = 109;

	public static final int CACHE_TYPE_DISCOVERDETAIL = 110;
	public static final int CACHE_TYPE_CATEGORYLIST = 111;
	public static final int CACHE_TYPE_GAMEDETAIL = 112;
	public static final int CACHE_TYPE_GIFTLIST = 113;
	public static final int CACHE_TYPE_GIFTINFOBEAN = 114;
	public static final int CACHE_TYPE_IODRANK = 115;
	public static final int CACHE_TYPE_VIDEO = 116;
	public static final int CACHE_TYPE_VIDEOLIST = 117;
	public static final int CACHE_TYPE_MOREVIDEOLIST = 118;

	public DBHelper(Context context) {
		// onUpgrade compares against this version; raising it without a matching step there leaves
		// installed databases on the old schema.
		super(context, "guangyubox.db", null, 3);
	}

	public static DBHelper getInstance(Context context) {

		// The unlocked test skips locking once the helper exists, and the locked test stops two
		// first callers from both constructing one. Only the first caller's context is kept; later
		// contexts are ignored.
		if (dbHelper == null) {
			synchronized (DBHelper.class) {
				if (dbHelper == null) {
					dbHelper = new DBHelper(context);
				}
			}
		}
		return dbHelper;
	}

	/**
	 * Screens and threads open the same file through helpers of their own. Opening one at a time
	 * keeps two of them from both running onCreate on a new database.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (DBHelper.class) {
			return super.getWritableDatabase();
		}
	}

	/**
	 * Locks on the same class as getWritableDatabase, so a read open cannot overlap a write open.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (DBHelper.class) {
			return super.getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// 下载目标信息
		db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT,icon varchar,appname varchar,url varchar,"
				+ " packagename varchar," + "state integer, totalsize long)");

		db.execSQL("create table search_info(_id integer PRIMARY KEY AUTOINCREMENT,keywords varchar)");

		db.execSQL("create table favorite(_id integer PRIMARY KEY AUTOINCREMENT,type integer,pid integer,content text)");

		// pagecache has no key or unique constraint; DataSourceCacheDao keeps one row per key by
		// deleting before each insert.
		db.execSQL("create table pagecache(type integer,pid integer,content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Runs every step between oldVersion and newVersion, so version 1 going to 3 gets both
		// favorite and pagecache.
		if (newVersion == 1) {
			db.execSQL("DROP TABLE IF EXISTS download_info");
			db.execSQL("DROP TABLE IF EXISTS search_info");
			onCreate(db);
		}
		// Only databases that started below version 2 reach this; a fresh install already got the
		// table from onCreate.
		if (oldVersion < 2 && newVersion >= 2) {
			db.execSQL("create table favorite(_id integer PRIMARY KEY AUTOINCREMENT,type integer,pid integer,content text)");
		}
		if (oldVersion < 3 && newVersion >= 3) {
			db.execSQL("create table pagecache(type integer,pid integer,content text)");
		}

	}


}
