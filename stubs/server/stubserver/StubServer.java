// 替代服务器：代替应用所连的后台（api/rest/m/img/sj 等主机），由 stubs/data.json 和请求算出每个回答。
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 替代服务器：在 127.0.0.1:80 上替应用所访问的各个主机作答。接口只看路径，
 * 所有回复都由 stubs/data.json 与请求算出；用户、礼包码、反馈在运行期间保存在内存里。
 */
public class StubServer {
	static final String IMG = "http://img.gamebox.example/", M = "http://m.gamebox.example/";
	static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.disableHtmlEscaping().create();
	static Map<String, Object> d;
	static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	static final Map<String, String> claimed = new HashMap<>(); // 礼包码 → uid
	static final Map<String, byte[]> avatars = new ConcurrentHashMap<>(), files = new ConcurrentHashMap<>();
	static final List<Map<String, Object>> feedback = new ArrayList<>();
	static boolean started;

	public static synchronized void start() {
		start("stubs/data.json");
	}

	public static void main(String[] args) {
		start(args.length > 0 ? args[0] : "stubs/data.json");
	}

	static synchronized void start(String file) {
		if (started) return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			try (FileReader r = new FileReader(file, StandardCharsets.UTF_8)) {
				d = gson.fromJson(r, new TypeToken<Map<String, Object>>() {}.getType());
			}
			for (Map<String, Object> u : L("users")) users.put(s(u, "username"), new HashMap<>(u));
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			started = true;
		} catch (BindException e) {
			// 端口已被先前的启动（别的类加载器）占用：沿用那个服务器
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if (path.endsWith(".apk")) {
				send(x, 200, apk(path.substring(path.lastIndexOf('/') + 1)), "application/vnd.android.package-archive");
			} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
				byte[] a = path.startsWith("/avatar/") ? avatars.get(path.substring(8, path.length() - 4)) : null;
				send(x, 200, a != null ? a : png(path), a != null ? "image/jpeg" : "image/png");
			} else {
				Object r = path.startsWith("/app/") || path.startsWith("/mobile/")
						? api(path.substring(path.lastIndexOf('/') + 1), params(x)) : html(path);
				if (r == null) send(x, 404, "{}".getBytes(), "application/json");
				else if (r instanceof String) send(x, 200, ((String) r).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
				else send(x, 200, gson.toJson(r).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, String.valueOf(e).getBytes(), "text/plain");
		} finally {
			x.close();
		}
	}

	/** 发送字节，按 Range 头返回 206 与 Content-Range（断点续传）。 */
	static void send(HttpExchange x, int code, byte[] b, String type) throws IOException {
		int from = 0, to = b.length - 1;
		String r = x.getRequestHeaders().getFirst("Range");
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (code == 200 && r != null && r.startsWith("bytes=")) {
			String[] p = r.substring(6).split(",")[0].trim().split("-", 2);
			if (p[0].isEmpty()) from = Math.max(0, b.length - Integer.parseInt(p[1]));
			else {
				from = Integer.parseInt(p[0]);
				if (!p[1].isEmpty()) to = Math.min(to, Integer.parseInt(p[1]));
			}
			if (from > to) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				x.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		}
		boolean head = x.getRequestMethod().equals("HEAD");
		if (head) x.getResponseHeaders().set("Content-Length", "" + (to - from + 1));
		x.sendResponseHeaders(code, head || to < from ? -1 : to - from + 1);
		if (!head && to >= from) try (OutputStream o = x.getResponseBody()) {
			o.write(b, from, to - from + 1);
		}
	}

	/** 查询串与请求体（url 编码或 multipart）里的参数；文件部分存为 byte[]。 */
	static Map<String, Object> params(HttpExchange x) throws IOException {
		Map<String, Object> p = new HashMap<>();
		form(x.getRequestURI().getRawQuery(), p);
		byte[] body = x.getRequestBody().readAllBytes();
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (ct != null && ct.startsWith("multipart/") && bm.find()) {
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
				if (!m.find() || !part.endsWith("\r\n")) continue;
				byte[] v = part.substring(i + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				p.put(m.group(1), part.substring(0, i).contains("filename=") ? v : new String(v, StandardCharsets.UTF_8));
			}
		} else form(new String(body, StandardCharsets.UTF_8), p);
		return p;
	}

	static void form(String s, Map<String, Object> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			String[] a = kv.split("=", 2);
			p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
		}
	}

	// ---- 数据读取的小工具 ----
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> L(Object o) {
		return (List<Map<String, Object>>) (o instanceof String ? d.get(o) : o);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> O(Map<String, Object> m, String k) {
		return (Map<String, Object>) m.get(k);
	}

	static String s(Map<String, ?> m, String k) {
		Object o = m.get(k);
		return o == null ? "" : o.toString();
	}

	static long n(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o instanceof Number ? ((Number) o).longValue() : num(o);
	}

	static long num(Object o) {
		try {
			return Long.parseLong(String.valueOf(o).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static Map<String, Object> byId(String k, long id) {
		for (Map<String, Object> m : L(k)) if (n(m, "id") == id) return m;
		return null;
	}

	/** 一列游戏 id → 游戏。 */
	static List<Map<String, Object>> ids(Object l) {
		return ((List<?>) l).stream().map(o -> byId("games", ((Number) o).longValue())).collect(Collectors.toList());
	}

	static List<Map<String, Object>> where(String k, Predicate<Map<String, Object>> f) {
		return L(k).stream().filter(f).collect(Collectors.toList());
	}

	static <T> List<T> map(List<Map<String, Object>> l, Function<Map<String, Object>, T> f) {
		return l.stream().map(f).collect(Collectors.toList());
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("status", 0);
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> fail(int status, String msg) {
		return obj("status", status, "msg", msg);
	}

	static String img(String name) {
		return IMG + "img/" + name + ".png";
	}

	static String date(long sec, String f) {
		return new SimpleDateFormat(f).format(new Date(sec * 1000));
	}

	/**
	 * 游标分页：按 key 从大到小；没有游标（或为 0）是第一页，op=down 取比游标新的（更大），
	 * 否则（op=up 或只带游标）取比游标旧的（更小）。
	 */
	static List<Map<String, Object>> page(List<Map<String, Object>> l, String key, Map<String, Object> p, String cur, int size) {
		long c = num(p.get(cur));
		boolean down = "down".equals(p.get("op"));
		return l.stream().sorted(Comparator.comparingLong(m -> -n(m, key)))
				.filter(m -> c == 0 || (down ? n(m, key) > c : n(m, key) < c)).limit(size).collect(Collectors.toList());
	}

	/** 页码分页：page 从 0 起，回复里的 page 是下一页的页码。 */
	static Map<String, Object> pageNo(List<Map<String, Object>> l, Map<String, Object> p, int size, Function<Map<String, Object>, Object> f) {
		int pg = (int) num(p.get("page"));
		List<Object> out = l.stream().skip((long) pg * size).limit(size).map(f).collect(Collectors.toList());
		return ok("page", pg + 1, "list", out);
	}

	// ---- 各类条目的 JSON ----
	static String catName(long id) {
		for (String t : new String[] { "dj", "wy" })
			for (Map<String, Object> c : L(O(d, "categories").get(t))) if (n(c, "id") == id) return s(c, "name");
		return "";
	}

	static String apkUrl(Map<String, Object> g) {
		return IMG + "apk/" + s(g, "packageName") + "_" + n(g, "versioncode") + ".apk";
	}

	/** 一个游戏在各种列表里的统一样子（键与各 bean 的字段同名，多余的键客户端忽略）。 */
	static Map<String, Object> game(Map<String, Object> g) {
		Map<String, Object> m = new LinkedHashMap<>(g);
		long id = n(g, "id");
		m.remove("tags");
		m.put("game_id", id);
		m.put("type", 0);
		m.put("thumb", img("game" + id));
		m.put("image", img("gamepic" + id + "_360x180"));
		m.put("ftitle", g.get("description"));
		m.put("category", catName(n(g, "cat")));
		m.put("share_url", M + "game/" + id + ".html");
		m.put("game_url", apkUrl(g));
		m.put("size", size(apk(s(g, "packageName") + "_" + n(g, "versioncode") + ".apk").length));
		return m;
	}

	static Map<String, Object> h5(Map<String, Object> h) {
		Map<String, Object> m = new LinkedHashMap<>(h);
		m.put("image", img("h5_" + n(h, "id")));
		m.put("game_url", M + "h5/" + n(h, "id") + ".html");
		return m;
	}

	static Map<String, Object> vb(Map<String, Object> v) {
		long id = n(v, "id");
		return obj("id", id, "title", v.get("title"), "url", M + "video/" + id + ".html", "image", img("video" + id + "_160x90"),
				"time", n(v, "time") * 1000, "recommand_time", date(n(v, "time"), "yyyy-MM-dd"), "recommand_status", n(v, "rec"));
	}

	static Map<String, Object> idTitle(Map<String, Object> m) {
		return obj("id", n(m, "id"), "title", m.get("title"));
	}

	static Map<String, Object> user(Map<String, Object> u) {
		return obj("uid", u.get("uid"), "nick", u.get("nick"), "gender", n(u, "gender"), "email", s(u, "email"),
				"signature", s(u, "signature"), "avatar", IMG + "avatar/" + u.get("uid") + ".jpg", "state", 0);
	}

	static Map<String, Object> userByUid(Object uid) {
		for (Map<String, Object> u : users.values()) if (s(u, "uid").equals(uid)) return u;
		return null;
	}

	static boolean tagged(Map<String, Object> g, String name) {
		return ((List<?>) g.get("tags")).contains(name) || catName(n(g, "cat")).equals(name);
	}

	static int remain(Map<String, Object> gift) {
		return (int) ((List<?>) gift.get("codes")).stream().filter(c -> !claimed.containsKey(c)).count();
	}

	/** 由 array 参数（[{packagename, version}…]）找出目录里的游戏；update 为真时只要版本更新的。 */
	static Map<String, Object> installed(Map<String, Object> p, boolean update) {
		List<Map<String, Object>> in = gson.fromJson(s(p, "array").isEmpty() ? "[]" : s(p, "array"),
				new TypeToken<List<Map<String, Object>>>() {}.getType());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : in)
			for (Map<String, Object> g : L("games"))
				if (s(g, "packageName").equals(s(a, "packagename")) && (!update || n(g, "versioncode") > num(a.get("version"))))
					out.add(game(g));
		return ok("list", out);
	}

	/** 接口：名字是路径的最后一段。 */
	static synchronized Object api(String name, Map<String, Object> p) {
		long id = num(p.get("id"));
		Map<String, Object> m;
		switch (name) {
		case "IndexRecommand": {
			Map<String, Object> r = ok("list", map(page(L("games"), "id", p, "id", 10), StubServer::game));
			if (!p.containsKey("op")) {
				Map<String, Object> play = page(L("plays"), "create_time", p, "", 1).get(0);
				r.put("play", obj("id", n(play, "id"), "thumb", img("play" + n(play, "id") + "_360x120"), "total", ((List<?>) play.get("games")).size()));
				r.put("pic", map(L("pic"), b -> {
					Map<String, Object> o = new LinkedHashMap<>(b);
					o.put("thumb", img("banner" + s(b, "type") + "_" + s(b, "id") + "_480x200"));
					return o;
				}));
				r.put("recommand", map(L("recommand"), b -> {
					Map<String, Object> t = byId(n(b, "type") == 1 ? "games" : "h5", n(b, "id"));
					return obj("type", n(b, "type"), "title", t.get("title"), "image", n(b, "type") == 1 ? img("game" + n(t, "id")) : img("h5_" + n(t, "id")),
							"url", n(b, "type") == 1 ? "" + n(t, "id") : h5(t).get("game_url"));
				}));
			}
			return r;
		}
		case "Find": {
			Map<String, Object> r = ok("list", map(page(L("discover"), "id", p, "id", 6), a -> obj("id", n(a, "id"), "title", a.get("title"),
					"summary", a.get("summary"), "image", img("find" + n(a, "id") + "_360x180"), "thumb", img("find" + n(a, "id")))));
			if (!p.containsKey("op")) for (int i = 0; i < 2; i++) {
				Map<String, Object> f = new LinkedHashMap<>(L("found").get(i));
				f.put("image", img("found" + (i + 1) + "_240x120"));
				r.put("r" + (i + 1), f);
			}
			return r;
		}
		case "index": {
			Map<String, Object> r = ok("lunbo", map(where("videos", v -> n(v, "rec") == 2), StubServer::vb),
					"data", map(page(where("videos", v -> n(v, "rec") == 1), "id", p, "", 4), StubServer::vb));
			String[] sec = { "new_game", "video_raiders", "video_play", "video_Original" };
			for (int t = 1; t <= 4; t++) {
				final int ty = t;
				r.put(sec[t - 1], map(page(where("videos", v -> n(v, "type") == ty), "id", p, "", 4), StubServer::vb));
			}
			return r;
		}
		case "Videolist":
			return ok("data", map(page(where("videos", v -> n(v, "type") == num(p.get("type"))), "id", p, "id", 20), StubServer::vb));
		case "video_more": {
			// 不带游标：op=up 给第一页（20 条）之后的一页
			List<Map<String, Object>> l = page(where("videos", v -> n(v, "game") == num(p.get("game_id"))), "id", p, "id", 1000);
			return ok("data", map(l.stream().skip("up".equals(p.get("op")) ? 20 : 0).limit(20).collect(Collectors.toList()), StubServer::vb));
		}
		case "iosrank":
			return ok("list", map(ids(d.get("iosrank")), StubServer::game));
		case "Rank":
			return ok("list", map(page(L("games"), "click", p, "", 20), StubServer::game));
		case "Search": {
			String kw = s(p, "keywords").toLowerCase();
			return ok("list", obj("game", obj("list", map(where("games", g -> s(g, "title").toLowerCase().contains(kw) || tagged(g, s(p, "keywords"))), StubServer::game))));
		}
		case "SearchRecommand": {
			Map<String, Object> b = new LinkedHashMap<>(O(d, "searchimage"));
			b.put("image", img("search_" + s(b, "id") + "_480x160"));
			return obj("list", d.get("keywords"), "imagerecommand", b);
		}
		case "NewGame": {
			int[][] days = { { 0, 0 }, { 1, 1 }, { 2, 7 }, { 8, 14 } };
			String[] keys = { "today", "yesterday", "week", "week_pre" };
			m = new LinkedHashMap<>();
			for (int i = 0; i < 4; i++) {
				final int[] dd = days[i];
				m.put(keys[i], map(where("games", g -> n(g, "day") >= dd[0] && n(g, "day") <= dd[1]), StubServer::game));
			}
			return m;
		}
		case "Play":
			p.put("create_time", num(p.get("create_time")) / 1000); // 客户端的时间以毫秒计
			return ok("list", map(page(L("plays"), "create_time", p, "create_time", 3), a -> obj("id", n(a, "id"), "thumb", img("play" + n(a, "id") + "_360x120"),
					"description", a.get("description"), "total", ((List<?>) a.get("games")).size(), "create_time", n(a, "create_time") * 1000)));
		case "PlayList": {
			if ((m = byId("plays", id)) == null) return null;
			List<Map<String, Object>> gs = ids(m.get("games"));
			return obj("info", obj("title", m.get("title"), "description", m.get("description"), "thumb", img("play" + id + "_360x120"),
					"total", gs.size(), "create_time", date(n(m, "create_time"), "yyyy-MM-dd HH:mm:ss")), "list", map(gs, StubServer::game));
		}
		case "Category": {
			Map<String, Object> r = obj("feature", ((List<?>) d.get("features")).stream().map(f -> where("games", g -> tagged(g, f.toString())).size()).collect(Collectors.toList()));
			for (String t : new String[] { "dj", "wy" })
				r.put(t, map(L(O(d, "categories").get(t)), c -> obj("id", n(c, "id"), "pos_id", n(c, "pos_id"), "thumb", img("cat" + n(c, "id")),
						"total", where("games", g -> n(g, "cat") == n(c, "id")).size())));
			r.put("tag", d.get("tags"));
			return r;
		}
		case "CategoryHot":
		case "TagHot":
		case "CategoryNew":
		case "TagNew": {
			List<Map<String, Object>> gs = where("games", g -> name.startsWith("Tag") ? tagged(g, s(p, "name")) : n(g, "cat") == num(p.get("catid")));
			return ok("list", map(name.endsWith("Hot") ? page(gs, "click", p, "click", 8) : page(gs, "id", p, "id", 8), StubServer::game));
		}
		case "FindDetail": {
			if ((m = byId("discover", id)) == null) return null;
			Map<String, Object> g = game(byId("games", n(m, "game")));
			return obj("detail", obj("id", id, "title", m.get("title"), "thumb", g.get("thumb"), "attach", img("find" + id + "_360x180"),
					"content", "<p>" + m.get("summary") + "。</p><p>" + g.get("title") + "：" + g.get("description") + "</p>", "share_url", M + "find/" + id + ".html",
					"update_time", n(m, "time") * 1000, "packageName", g.get("packageName"), "game_url", g.get("game_url")),
					"related", map(page(where("discover", a -> n(a, "id") != id), "id", p, "", 3), a -> obj("id", n(a, "id"), "title", a.get("title"), "image", img("find" + n(a, "id")))));
		}
		case "GameDetail": {
			if ((m = byId("games", id)) == null) return null;
			Map<String, Object> g = game(m), cat = m;
			g.put("content", "<p>" + g.get("description") + "</p><p>分类：" + g.get("category") + "，版本：" + g.get("version") + "</p>");
			List<Map<String, Object>> rel = where("games", o -> n(o, "id") != id);
			rel.sort(Comparator.comparing(o -> n(o, "cat") == n(cat, "cat") ? 0 : 1));
			List<Map<String, Object>> vs = where("videos", v -> n(v, "game") == id);
			return obj("rs", g, "rs_src", Arrays.asList(img("shot" + id + "_1_240x400"), img("shot" + id + "_2_240x400"), img("shot" + id + "_3_240x400")),
					"rs_related", map(rel.subList(0, 4), o -> obj("id", n(o, "id"), "title", o.get("title"), "thumb", img("game" + n(o, "id")))),
					"rs_evaluation", map(where("discover", a -> n(a, "game") == id), StubServer::idTitle),
					"rs_gl", map(where("strategies", a -> n(a, "game") == id), StubServer::idTitle), "video_total", vs.size(),
					"video_data", map(page(vs, "id", p, "", 4), StubServer::vb));
		}
		case "Gl":
			return ok("list", map(where("strategies", a -> n(a, "game") == id), a -> obj("id", n(a, "id"), "title", a.get("title"),
					"image", img("gl" + n(a, "id")), "update_time", n(a, "time") * 1000)));
		case "GlDetail": {
			if ((m = byId("strategies", id)) == null) return null;
			Map<String, Object> g = byId("games", n(m, "game")), a = m;
			return obj("list", obj("id", id, "title", m.get("title"), "author", m.get("author"), "image", img("gl" + id),
					"content", "<p>" + g.get("title") + " · " + m.get("title") + "</p><p>" + g.get("description") + "</p>", "share_url", M + "gl/" + id + ".html",
					"update_time", n(m, "time") * 1000), "related_gl", map(where("strategies", o -> n(o, "game") == n(a, "game") && n(o, "id") != id), StubServer::idTitle));
		}
		case "getcoupon":
			return pageNo(page(where("gifts", g -> num(p.get("el")) == 0 || n(g, "el") == num(p.get("el"))), "id", p, "", 1000), p, 20,
					g -> obj("id", n(g, "id"), "title", g.get("title"), "image", img("gift" + n(g, "id")), "code_remain", remain(g), "to", g.get("to")));
		case "couponinfo": {
			if ((m = byId("gifts", id)) == null) return null;
			List<?> codes = (List<?>) m.get("codes");
			return ok("gameinfo", game(byId("games", n(m, "game"))), "list", obj("title", m.get("title"), "image", img("gift" + id), "to", m.get("to"),
					"desc", m.get("desc"), "method", m.get("method"), "server", m.get("server"), "code_remain", remain(m), "code_total", codes.size()),
					"related", map(where("gifts", o -> n(o, "id") != id), StubServer::idTitle));
		}
		case "couponapply": {
			String uid = s(p, "uid");
			if ((m = byId("gifts", id)) == null || userByUid(uid) == null) return fail(1, "礼包或用户不存在");
			if (!md5(uid + "SALT_PLACEHOLDER").equalsIgnoreCase(s(p, "token"))) return fail(2, "校验失败");
			if (((List<?>) m.get("codes")).stream().anyMatch(c -> uid.equals(claimed.get(c)))) return fail(3, "已领取过该礼包");
			for (Object c : (List<?>) m.get("codes")) if (!claimed.containsKey(c)) {
				claimed.put(c.toString(), uid);
				return ok("method", m.get("method"), "code", c);
			}
			return fail(4, "礼包已领完");
		}
		case "UserCoupon": {
			Map<String, Object> r = ok("e", new ArrayList<>(), "l", new ArrayList<>());
			for (Map<String, Object> g : L("gifts"))
				for (Object c : (List<?>) g.get("codes"))
					if (s(p, "uid").equals(claimed.get(c)))
						((List<Object>) r.get(n(g, "el") == 1 ? "e" : "l")).add(obj("coupon_id", n(g, "id"), "title", g.get("title"), "code", c, "to", g.get("to")));
			return r;
		}
		case "h5type": {
			long t = num(p.get("t"));
			List<Map<String, Object>> l = t == 1 ? where("h5", h -> n(h, "rec") == 1) : t == 4 ? where("h5", h -> n(h, "test") == 1) : L("h5");
			return pageNo(page(l, t == 3 ? "click" : "id", p, "", 1000), p, 6, StubServer::h5);
		}
		case "FeedBack":
			feedback.add(obj("title", s(p, "feedbackTitle"), "content", s(p, "feedbackContent"), "time", System.currentTimeMillis()));
			System.out.println("反馈: " + feedback.get(feedback.size() - 1));
			return ok();
		case "GetVersion": {
			Map<String, Object> b = O(d, "box");
			return ok("versioncode", n(b, "versioncode"), "version", b.get("version"), "down", apkUrl(b));
		}
		case "UpdateStatus":
			return installed(p, true);
		case "CheckExist":
			return installed(p, false);
		case "login": {
			Map<String, Object> u = users.get(s(p, "username"));
			if (u == null) return fail(1, "用户不存在");
			if (!s(u, "password").equals(s(p, "password"))) return fail(2, "密码错误");
			return ok("data", user(u));
		}
		case "register": {
			if (users.containsKey(s(p, "username"))) return fail(1, "用户名已被注册");
			Map<String, Object> u = obj("uid", "" + (10001 + users.size()), "username", s(p, "username"), "password", s(p, "password"),
					"nick", s(p, "username"), "gender", num(p.get("gender")));
			users.put(s(p, "username"), u);
			if (p.get("avatar") instanceof byte[]) avatars.put(s(u, "uid"), (byte[]) p.get("avatar"));
			return ok("data", user(u));
		}
		case "SetAvatar": {
			Map<String, Object> u = userByUid(s(p, "uid"));
			if (u == null || !(p.get("avatar") instanceof byte[])) return fail(1, "上传失败");
			avatars.put(s(u, "uid"), (byte[]) p.get("avatar"));
			return ok("data", user(u).get("avatar"));
		}
		case "SetUserInfo": {
			Map<String, Object> u = userByUid(s(p, "uid"));
			if (u == null) return fail(1, "用户不存在");
			for (String k : new String[] { "nick", "signature", "email", "gender" })
				if (p.containsKey(k)) u.put(k, k.equals("gender") ? num(p.get(k)) : p.get(k));
			return ok("data", user(u));
		}
		}
		return null;
	}

	/** m.gamebox.example 的网页：H5 游戏、视频、分享页。 */
	static String html(String path) {
		Matcher x = Pattern.compile("^/(h5|video|game|find|gl)/(\\d+)").matcher(path);
		String[] keys = { "h5", "videos", "games", "discover", "strategies" };
		Map<String, Object> m = null;
		if (x.find()) m = byId(keys[Arrays.asList("h5", "video", "game", "find", "gl").indexOf(x.group(1))], Long.parseLong(x.group(2)));
		else if (path.equals("/app.html")) m = O(d, "box");
		String body;
		if (path.equals("/h5")) body = L("h5").stream().map(h -> "<p><a href=\"" + h5(h).get("game_url") + "\">" + h.get("title") + "</a></p>").collect(Collectors.joining());
		else if (m != null) body = "<h3>" + m.get("title") + "</h3><p>" + s(m, m.containsKey("ftitle") ? "ftitle" : m.containsKey("description") ? "description" : "summary") + "</p>";
		else return null;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>游戏盒</title></head><body>" + body + "</body></html>";
	}

	/** 纯色 PNG 占位图：文件名里的 _宽x高 定尺寸（默认 96x96），颜色由路径算出。 */
	static byte[] png(String path) throws IOException {
		Matcher m = Pattern.compile("_(\\d+)x(\\d+)\\.").matcher(path);
		int w = 96, h = 96, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		}
		byte[] raw = new byte[(1 + 3 * w) * h];
		for (int i = 0; i < raw.length; i++) {
			int c = i % (1 + 3 * w);
			raw[i] = c == 0 ? 0 : (byte) (rgb >> (8 * (2 - (c - 1) % 3)));
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
		try (DeflaterOutputStream dz = new DeflaterOutputStream(z)) {
			dz.write(raw);
		}
		o.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		CRC32 c = new CRC32();
		c.update(type.getBytes());
		c.update(data);
		o.write(ByteBuffer.allocate(4).putInt(data.length).array());
		o.write(type.getBytes());
		o.write(data);
		o.write(ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
	}

	/** 按文件名（包名_版本号.apk）造的小 zip，内容固定，几十 KB。 */
	static byte[] apk(String name) {
		return files.computeIfAbsent(name, k -> {
			try {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				try (ZipOutputStream z = new ZipOutputStream(o)) {
					byte[] fill = new byte[20000 + Math.floorMod(k.hashCode(), 40000)];
					new Random(k.hashCode()).nextBytes(fill);
					// Only these two entries are written, with no AndroidManifest.xml or compiled
					// code, so unlike a real APK the file downloads but the system installer
					// cannot install it.
					for (String n : new String[] { "META-INF/package.txt", "assets/data.bin" }) {
						ZipEntry e = new ZipEntry(n);
						e.setTimeLocal(java.time.LocalDateTime.of(2014, 5, 13, 0, 0));
						z.putNextEntry(e);
						z.write(n.startsWith("META") ? k.getBytes(StandardCharsets.UTF_8) : fill);
					}
				}
				return o.toByteArray();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** 显示用大小，例如 "38.5K"、"1.2M"。 */
	static String size(long b) {
		return b < 1 << 20 ? String.format("%.1fK", b / 1024.0) : String.format("%.1fM", b / 1048576.0);
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
