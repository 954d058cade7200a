/*
 * Drives DataSourceUtil calls against the stub server through one-shot listeners and blocks on
 * their results with waitFor. Each helper builds a Result subclass that overrides only the
 * callback it expects, so any other callback goes unrecorded and get() times out. Offline cases
 * clear the active network info so that data comes from the database cache.
 */
package cn.ixvanor.guangyubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import cn.ixvanor.guangyubox.bean.FoundBean;
import cn.ixvanor.guangyubox.bean.GameDetailBean;
import cn.ixvanor.guangyubox.bean.GiftCodeBean;
import cn.ixvanor.guangyubox.bean.NewStarSelectBean;
import cn.ixvanor.guangyubox.bean.SearchBean;
import cn.ixvanor.guangyubox.bean.SelfUpdataInfo;
import cn.ixvanor.guangyubox.bean.StarSelectBean;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DataSourceCacheDao;
import cn.ixvanor.guangyubox.db.FavoriteDao;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.MD5;

/** 数据层：按各页面的调用方式经 DataSourceUtil 访问替代服务器。 */
public class DataSourceTest extends AppTestBase {

	/** 记下监听器收到的第一个结果（可能为 null）和回调所在线程，get() 等到结果到达。 */
	static class Result extends DataSourceListener {
		/**
		 * Optional lets a null result still mark arrival: got stays null only until the first
		 * callback.
		 */
		final AtomicReference<Optional<Object>> got = new AtomicReference<>();
		/**
		 * Thread that delivered the result, joined when a test must wait for work it does after
		 * the callback.
		 */
		Thread worker;

		void set(Object o) {
			worker = Thread.currentThread();
			// compareAndSet keeps only the first result, so one Result serves one request.
			got.compareAndSet(null, Optional.ofNullable(o));
		}

		@Override
		public void onException(Exception e) {
			set(e);
		}

		Object get() {
			waitFor(() -> got.get() != null);
			return got.get().orElse(null);
		}
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	static NewStarSelectBean starlist(String op, String id) {
		Result r = new Result() {
			@Override
			public void onNewStarSelectBean(NewStarSelectBean b) {
				set(b);
			}
		};
		DataSourceUtil.getstarlist(ctx(), op, id, r);
		return (NewStarSelectBean) r.get();
	}

	/**
	 * Returns without waiting so a caller can start another load before blocking on this one.
	 */
	static Result found() {
		Result r = new Result() {
			@Override
			public void onFoundBean(FoundBean b) {
				set(b);
			}
		};
		DataSourceUtil.getdiscoverlist(ctx(), "", "", r);
		return r;
	}

	static User login(String name, String pass) {
		Result r = new Result() {
			@Override
			public void onload(User user) {
				set(user);
			}

			// A failed login records null, which login then returns.
			@Override
			public void onLoginFail(int code, String msg) {
				set(null);
			}
		};
		DataSourceUtil.login(r, name, pass);
		return (User) r.get();
	}

	static User register(String name) throws Exception {
		Result r = new Result() {
			@Override
			public void onRegister(User user) {
				set(user);
			}
		};
		// The password is always pw plus the name, so callers can log in with it afterwards.
		DataSourceUtil.register(r, name, "pw" + name, "1", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		return (User) r.get();
	}

	@Test
	public void starListAndNextPage() {
		List<StarSelectBean> first = starlist("", "").getList();
		// Ten games plus one entry at index 3 with game_id 0, the same 11 rows the home list
		// shows.
		assertEquals(11, first.size());
		assertEquals(0, first.get(3).getGame_id());
		int last = first.get(first.size() - 1).getGame_id();
		// up with the last id asks for the following page: ten entries, all with smaller ids and
		// no play block.
		NewStarSelectBean next = starlist("up", last + "");
		assertNull(next.getPlay());
		assertEquals(10, next.getList().size());
		for (StarSelectBean b : next.getList()) {
			assertTrue(b.getGame_id() < last);
		}
	}

	/** 离线时缓存的首页只有两个游戏（另有专题）：列表照常交给页面。 */
	@Test
	public void starListShorterThanThree() {
		// The cache is seeded under key 102 and the network cleared, so the page is served from
		// this two-game entry.
		DataSourceCacheDao.addCache(DBHelper.getInstance(ctx()), 102,
				"{\"status\":0,\"list\":[{\"game_id\":2},{\"game_id\":1}],\"play\":{\"id\":1,\"total\":3}}");
		shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(2, starlist("", "").getList().size());
	}

	/** 断网时加载更多视频、全部礼包的请求失败交给监听。 */
	@Test
	public void failuresReachListener() {
		// The finally block restores a working client so later tests can reach the server.
		breakClient();
		try {
			// A plain Result records only onException, so a success would time out here.
			Result video = new Result();
			DataSourceUtil.getVideoList(ctx(), "up", 5, 1, video);
			assertTrue(video.get() instanceof Exception);
			Result gift = new Result();
			DataSourceUtil.getGiftList(ctx(), 0, 0, gift);
			assertTrue(gift.get() instanceof Exception);
		} finally {
			AsyncHttpRunner.resumeConnection();
		}
	}

	/** 第 1 版的库升级到当前版本后，收藏表可用。 */
	@Test
	public void upgradeFromFirstVersionHasFavorites() {
		// A version-1 file holding only download and search tables; the test relies on DBHelper
		// opening this same file name, reopened fresh thanks to freshDb.
		SQLiteDatabase old = ctx().openOrCreateDatabase("guangyubox.db", Context.MODE_PRIVATE, null);
		old.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT,icon varchar,appname varchar,url varchar, packagename varchar,state integer, totalsize long)");
		old.execSQL("create table search_info(_id integer PRIMARY KEY AUTOINCREMENT,keywords varchar)");
		old.setVersion(1);
		old.close();
		DBHelper db = DBHelper.getInstance(ctx());
		// Writing and then reading a favorite proves the upgrade created its table.
		FavoriteDao.addGameDetail(5, new GameDetailBean(), db);
		assertEquals(1, FavoriteDao.getfavoritegameList(db).size());
	}

	@Test
	public void gameDetail() {
		StarSelectBean game = starlist("", "").getList().get(0);
		Result r = new Result() {
			@Override
			public void onGameDetail(GameDetailBean b) {
				set(b);
			}
		};
		DataSourceUtil.getGameDetail(ctx(), game.getGame_id(), r);
		GameDetailBean detail = (GameDetailBean) r.get();
		// The detail for the first listed game must carry the same title and four related games.
		assertEquals(game.getTitle(), detail.getRs().getTitle());
		assertEquals(4, detail.getRs_related().size());
	}

	@Test
	public void searchHitAndMiss() {
		String[] words = { "三国卡牌传", "没有这个游戏" };
		int[] counts = { 1, 0 };
		for (int i = 0; i < 2; i++) {
			// A fresh Result per word, since each keeps only its first value.
			Result r = new Result() {
				@Override
				public void onSearchResult(SearchBean b) {
					set(b);
				}
			};
			DataSourceUtil.getSearchlist(words[i], 0, r);
			List<SearchBean.GameBean> list = ((SearchBean) r.get()).getList();
			assertEquals(counts[i], list.size());
			if (counts[i] > 0) {
				assertEquals(words[i], list.get(0).getTitle());
			}
		}
	}

	@Test
	public void loginGoodAndWrongPassword() {
		assertEquals("10001", login("demo", "123456").getUid());
		// A wrong password ends in onLoginFail, so login returns null.
		assertNull(login("demo", "654321"));
	}

	@Test
	public void registerThenLogin() throws Exception {
		// nanoTime gives a name that no earlier test has registered.
		String name = "reg" + System.nanoTime();
		User user = register(name);
		assertEquals(name, user.getNick());
		User again = login(name, "pw" + name);
		assertEquals(user.getUid(), again.getUid());
		assertEquals(0, again.getState());
	}

	@Test
	public void giftCodeOnlyOncePerUser() throws Exception {
		String uid = register("gift" + System.nanoTime()).getUid();
		Object[] got = new Object[2];
		for (int i = 0; i < 2; i++) {
			Result r = new Result() {
				@Override
				public void onGiftCodeBean(GiftCodeBean b) {
					set(b);
				}
			};
			// Both requests claim gift 1 for the same user with the same hashed arguments.
			DataSourceUtil.getConversionCode(uid, 1, MD5.md5Hash(uid + "SALT_PLACEHOLDER"), MD5.md5Hash("imei"), r);
			got[i] = r.get();
		}
		assertNotNull(((GiftCodeBean) got[0]).getCode());
		// The second claim delivers a null bean, which set stores as null.
		assertNull(got[1]);
	}

	@Test
	public void updateChecks() {
		Result r = new Result() {
			@Override
			public void onSelfCheck(SelfUpdataInfo info) {
				set(info);
			}
		};
		DataSourceUtil.checkUpdate(r);
		SelfUpdataInfo info = (SelfUpdataInfo) r.get();
		assertTrue(info.getVersioncode() > 1);
		assertTrue(info.getDown().endsWith(".apk"));
		// 已装游戏的更新：旧版本的在列，最新版本的不在
		List<StarSelectBean> games = starlist("", "").getList();
		String old = games.get(0).getPackageName(), cur = games.get(1).getPackageName();
		// Synchronous call returning the raw body: the package reported at version 0 needs an
		// update, the one at 999 does not.
		String body = DataSourceUtil.updateOperation(ctx(), "http://api.appbox.example/app/UpdateStatus",
				"array=[{\"packagename\":\"" + old + "\",\"version\":\"0\"},{\"packagename\":\"" + cur + "\",\"version\":\"999\"}]");
		assertTrue(body.contains(old));
		assertTrue(!body.contains(cur));
	}

	/** 精品与发现同时加载（如首屏），断网后两页都从缓存重放。 */
	@Test
	public void offlineReplaysCache() throws Exception {
		Result star = new Result() {
			@Override
			public void onNewStarSelectBean(NewStarSelectBean b) {
				set(b);
			}
		};
		// Both loads are started before either result is awaited.
		DataSourceUtil.getstarlist(ctx(), "", "", star);
		Result find = found();
		String title = ((NewStarSelectBean) star.get()).getList().get(0).getTitle();
		String article = ((FoundBean) find.get()).getList().get(0).getTitle();
		// 回调之后工作线程才写缓存，等它们结束
		star.worker.join();
		find.worker.join();
		// Clearing the network makes the next loads read the cache the workers wrote.
		shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(title, starlist("", "").getList().get(0).getTitle());
		assertEquals(article, ((FoundBean) found().get()).getList().get(0).getTitle());
	}
}
