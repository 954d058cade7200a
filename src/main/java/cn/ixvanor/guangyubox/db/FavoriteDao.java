/*
 * Saves favorited details as Gson JSON in the favorite table and reads them back into bean lists.
 * The type column selects the bean class: 1 for GameDetailBean, 2 for DiscoverDetailBean and 3 for
 * StrategyDetailBean. Each add method writes one kind, with the caller's id in pid.
 * getfavoriteAllList reads all three kinds in one pass and stores them on the BoxApplication of
 * the given activity, while the per-type getters each return a single list.
 */
package cn.ixvanor.guangyubox.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.bean.DiscoverDetailBean;
import cn.ixvanor.guangyubox.bean.GameDetailBean;
import cn.ixvanor.guangyubox.bean.StrategyDetailBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao {

	/**
	 * Shared by every method to turn beans into the JSON held in the content column and back
	 * again.
	 */
	static Gson gson = new Gson();

	/**
	 * Returns nothing; its results go to the application object. The query excludes type 0, and
	 * the if chain reads but drops any type other than 1, 2 or 3.
	 */
	public static void getfavoriteAllList(DBHelper dbHelper, Activity activity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("favorite", null, "type != ?",
					new String[] { "0" }, null, null, null);
			List<GameDetailBean> gamebeans = new ArrayList<GameDetailBean>();
			List<StrategyDetailBean> strategybeans = new ArrayList<StrategyDetailBean>();
			List<DiscoverDetailBean> discoverbeans = new ArrayList<DiscoverDetailBean>();
			while (cursor.moveToNext()) {
				// Read as text, so the comparisons below are against "1", "2" and "3"; getString
				// on an integer column gives its decimal text.
				String type = cursor.getString(cursor.getColumnIndex("type"));
				if (type.equals("1")) {
					GameDetailBean infobean = gson.fromJson(
							cursor.getString(cursor.getColumnIndex("content")),
							GameDetailBean.class);
					gamebeans.add(infobean);
				} else if (type.equals("2")) {
					DiscoverDetailBean infobean = gson.fromJson(
							cursor.getString(cursor.getColumnIndex("content")),
							DiscoverDetailBean.class);
					discoverbeans.add(infobean);
				} else if (type.equals("3")) {
					StrategyDetailBean infobean = gson.fromJson(
							cursor.getString(cursor.getColumnIndex("content")),
							StrategyDetailBean.class);
					strategybeans.add(infobean);
				}

			}
			// An empty kind is stored as null, not as an empty list, so readers of the
			// application's lists must test for null. With one game and no strategies, the game
			// list has one item and the strategy list is null.
			if (gamebeans.size() == 0) {
				gamebeans = null;
			}
			if (strategybeans.size() == 0) {
				strategybeans = null;
			}
			if (discoverbeans.size() == 0) {
				discoverbeans = null;
			}

			((BoxApplication) activity.getApplication()).setFavgameList(gamebeans);
			((BoxApplication) activity.getApplication()).setFavstrategyList(strategybeans);
			((BoxApplication) activity.getApplication()).setFavreviewList(discoverbeans);
		} catch (Exception e) {
			// A row that fails to parse throws before the setters run, so the application keeps
			// its previous lists.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Only type 1 rows. An empty result gives an empty list and a failure gives null, unlike
	 * getfavoriteAllList, which turns an empty kind into null.
	 */
	public static List<GameDetailBean> getfavoritegameList(DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("favorite", null, "type == ?",
					new String[] { "1" }, null, null, null);
			List<GameDetailBean> list = new ArrayList<GameDetailBean>();
			while (cursor.moveToNext()) {
				GameDetailBean infobean = gson.fromJson(
						cursor.getString(cursor.getColumnIndex("content")),
						GameDetailBean.class);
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
	 * Reads type 3 rows, the kind addGlDetail writes.
	 */
	public static List<StrategyDetailBean> getfavoritestrategyList(DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("favorite", null, "type == ?",
					new String[] { "3" }, null, null, null);
			List<StrategyDetailBean> list = new ArrayList<StrategyDetailBean>();
			while (cursor.moveToNext()) {
				StrategyDetailBean infobean = gson.fromJson(
						cursor.getString(cursor.getColumnIndex("content")),
						StrategyDetailBean.class);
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
	 * Reads type 2 rows as DiscoverDetailBean, the kind addPCDetail writes.
	 */
	public static List<DiscoverDetailBean> getfavoritereviewList(DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("favorite", null, "type == ?",
					new String[] { "2" }, null, null, null);
			List<DiscoverDetailBean> list = new ArrayList<DiscoverDetailBean>();
			while (cursor.moveToNext()) {
				DiscoverDetailBean infobean = gson.fromJson(
						cursor.getString(cursor.getColumnIndex("content")),
						DiscoverDetailBean.class);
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
	 * Inserts without looking for an existing pid, so adding the same game twice gives two rows
	 * and two entries in getfavoritegameList.
	 */
	public static void addGameDetail(int id, GameDetailBean detail,
			DBHelper dbHelper) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			db.execSQL("insert into favorite(type,pid,content) values(?,?,?)",
					new Object[] { 1, id, gson.toJson(detail) });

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
	 * Stored under type 2, which getfavoritereviewList reads back.
	 */
	public static void addPCDetail(int id, DiscoverDetailBean detail,
			DBHelper dbHelper) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			db.execSQL("insert into favorite(type,pid,content) values(?,?,?)",
					new Object[] { 2, id, gson.toJson(detail) });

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
	 * Stored under type 3, which getfavoritestrategyList reads back.
	 */
	public static void addGlDetail(int id, StrategyDetailBean detail,
			DBHelper dbHelper) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			db.execSQL("insert into favorite(type,pid,content) values(?,?,?)",
					new Object[] { 3, id, gson.toJson(detail) });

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
	 * Deletes by pid alone across all three types, so a game and a strategy saved under the same
	 * id are both removed.
	 */
	public static void deletefavoriteRecord(int pid, DBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from favorite where pid=" + pid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

}
