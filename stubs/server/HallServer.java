// Stand-in for the hall server (the game operator's server speaking the FP protocol) and its ranking site.
// A plain local server for development and tests; no game logic beyond a small state.
//   run:   java stubs/server/HallServer.java [port]      (port defaults to the one in src/main/assets/gp_server.ini)
//   tests: import stubs.HallServer; HallServer s = HallServer.start(HallServer.iniPort()); ... s.stop();
// Answers (and requests) are key=value pairs joined by '&', values URL-encoded in Shift_JIS; if_result=0 is success.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HallServer {

	public static final String CHARSET = "Shift_JIS";
	static final String INI = "src/main/assets/gp_server.ini";
	static final int PAGE_SIZE = 10;

	/** One item: the fields the carry (3001) and using (3003) lists carry. */
	public static class Item {
		public int id, type, amount = 1, effectNum, max = 1, used;
		public String name, detail, effectType = "s", morningParam = "0", paramS = "0";
		public long limit;	// using list: end time (ms), 0 = no limit

		/** effect time in seconds (e_t is the unit: s, m, h, d; anything else counts uses: 0) */
		long seconds() {
			int unit = effectType.isEmpty() ? -1 : "smhd".indexOf(effectType.charAt(0));
			return (unit < 0) ? 0 : effectNum * new long[] { 1, 60, 3600, 86400 }[unit];
		}

		Item copy() {
			Item c = new Item();
			c.id = id; c.type = type; c.amount = 1; c.effectNum = effectNum; c.max = max; c.used = used;
			c.name = name; c.detail = detail; c.effectType = effectType; c.morningParam = morningParam; c.paramS = paramS;
			return c;
		}
	}

	private final HttpServer _http;
	private final SimpleDateFormat _dt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);

	// state
	private String newsTitle = "お知らせ";
	private String newsMsg = "ようこそ！\\n本日も営業中です。";
	private final List<String> marquee = new ArrayList<>(List.of("本日は新台入替！ごゆっくりお楽しみください。"));
	private final String[][] ouen = new String[3][];	// name, text, color, size
	private int usrCoin = 1000, plyCoin = 0, gdol = 3000, buyCoin = 500, buyPrice = 1000, buyId = 0;
	private int hallId = 1, hallPos = 101, setting = 3, bringFlg = 0;
	private int plyRot, plyRb, plyBb;
	private boolean onBreak;
	private final List<Item> carry = new ArrayList<>();
	private final List<Item> using = new ArrayList<>();
	private final Set<Integer> failNext = new HashSet<>();
	private final Map<Integer, Map<String, String>> lastPost = new HashMap<>();
	private final List<String[]> ranking = new ArrayList<>();	// name, sex, area, ball
	private int visitor;

	private HallServer(int port) throws IOException {
		_dt.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		// a setting item (type 1000: setting 6) lasting 3 s from use, and a bonus-cut item (type 1100)
		addCarryItem(101, "MAXチケット", 1000, 3);
		addCarryItem(102, "ボーナスカット", 1100, 600);
		_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_http.createContext("/", this::handle);
		_http.start();
	}

	public static HallServer start(int port) {
		try {
			return new HallServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("HallServer: cannot listen on " + port, e);
		}
	}

	public void stop() {
		_http.stop(0);
	}

	public int getPort() {
		return _http.getAddress().getPort();
	}

	/** the port of server_url in src/main/assets/gp_server.ini (run from the project folder) */
	public static int iniPort() {
		Properties ini = new Properties();
		try (InputStream in = new FileInputStream(INI)) {
			ini.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("HallServer: cannot read " + INI, e);
		}
		return URI.create(ini.getProperty("server_url").trim()).getPort();
	}

	public static void main(String[] args) {
		HallServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : iniPort());
		System.out.println("HallServer listening on port " + s.getPort() + " (FP: /fp/<if_id>, ranking: /ranking/register, /ranking/browse)");
	}

	// ---- state the tests adjust ----
	public synchronized Item addCarryItem(int id, String name, int type, int effectSeconds) {
		Item it = new Item();
		it.id = id; it.name = name; it.type = type; it.effectNum = effectSeconds;
		it.detail = name + "（" + effectSeconds + "秒）";
		carry.add(it);
		return it;
	}
	public synchronized void setNews(String title, String msg) { newsTitle = title; newsMsg = msg; }
	public synchronized void setMarquee(String... msgs) { marquee.clear(); Collections.addAll(marquee, msgs); }
	public synchronized void setOuen(int slot, String name, String text, String color, String size) {
		ouen[slot] = new String[] { name, text, color, size };
	}
	public synchronized void setCoins(int coins) { usrCoin = coins; }
	public synchronized int getCoins() { return usrCoin; }
	public synchronized void setGdol(int g) { gdol = g; }
	public synchronized void setSetting(int s) { setting = s; }
	public synchronized void setBringFlg(int f) { bringFlg = f; }
	public synchronized boolean isOnBreak() { return onBreak; }
	/** the next request of this if_id answers if_result failure */
	public synchronized void failNext(int ifId) { failNext.add(ifId); }
	/** the fields of the last request of this if_id (null if none came) */
	public synchronized Map<String, String> lastPost(int ifId) { return lastPost.get(ifId); }
	public synchronized List<Integer> carryItemIds() { return ids(carry); }
	public synchronized List<Integer> usingItemIds() { purgeExpired(); return ids(using); }

	private static List<Integer> ids(List<Item> l) {
		List<Integer> r = new ArrayList<>();
		for (Item it : l) r.add(it.id);
		return r;
	}

	// ---- HTTP ----
	private void handle(HttpExchange ex) throws IOException {
		String answer;
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			Map<String, String> req = parse(body);
			if (ex.getRequestURI().getRawQuery() != null) req.putAll(parse(ex.getRequestURI().getRawQuery()));
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			synchronized (this) {
				if (path.startsWith("/fp/")) answer = fp(req, base);
				else if (path.startsWith("/ranking/")) answer = ranking(path.substring(9), req);
				else answer = new Ans().ok().toString();	// other site pages (counts, results, ...)
			}
		} catch (RuntimeException e) {
			answer = fail(500, e.toString());
		}
		byte[] out = answer.getBytes(CHARSET);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=" + CHARSET);
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String fp(Map<String, String> req, String base) {
		int ifId = num(req.get("if_id"), -1);
		lastPost.put(ifId, req);
		if (failNext.remove(ifId)) return fail(999, "テスト用の失敗");
		String now = _dt.format(new Date());
		Ans a = new Ans().ok();
		switch (ifId) {
		case 1000:	// 認証
			return a.put("gpid", "GP" + req.getOrDefault("machine_id", "0"))
				.put("news_title", newsTitle).put("news_msg", newsMsg)
				.put("sys_url", base + "sys/").put("site_url", base + "site/").put("hall_url", base + "hall/")
				.put("mypage_url", base + "mypage/").put("mission_url", base + "mission/").put("shop_url", base + "shop/")
				.put("server_dt", now).put("beginner_f", 0).put("sound_pack", 0).put("app_spec", 0)
				.put("gacha_url", base + "gacha/").toString();
		case 2000:	// 離席
			return a.put("result_url", base + "site/result/" + req.getOrDefault("gpid", "")).toString();
		case 2001:	// 台情報
			takeHall(req);
			return a.put("hall_id", hallId).put("hall_pos", hallPos).put("setting_n", setting)
				.put("usr_coin", usrCoin).put("usr_ply_coin", plyCoin).put("usr_ply_rot", plyRot)
				.put("dai_day_bb", plyBb).put("dai_day_rb", plyRb).put("dai_day_at", 0).put("dai_day_rot", plyRot)
				.put("dai_bns_rot", 0).put("usr_ply_bns_rot", 0).put("usr_ply_bb", plyBb).put("usr_ply_rb", plyRb)
				.put("usr_ply_at", 0).put("bring_flg", bringFlg).put("morning", 0).put("gdol", gdol)
				.put("app_data", "").put("slump_data", "").put("dai_day_in", 0).put("dai_day_out", 0).toString();
		case 2002:	// レジューム
			takeHall(req);
			return a.put("hall_id", hallId).put("hall_pos", hallPos).put("gdol", gdol).put("usr_direction", 0)
				.put("server_dt", now).put("bring_flg", bringFlg).toString();
		case 2003:	// プレイ中・休憩（GPNetworkFP._regular reads these by position）
			onBreak = "1".equals(req.get("brk")) || "true".equalsIgnoreCase(req.get("brk"));
			plyRot = num(req.get("rp"), plyRot);
			plyRb = num(req.get("rb"), plyRb);
			plyBb = num(req.get("bb"), plyBb);
			a.put("marquee_len", marquee.size());
			for (int i = 0; i < marquee.size(); i++) a.put("marquee_msgs", marquee.get(i)).put("command_id", i);
			a.put("server_dt", now);
			for (int i = 0; i < 3; i++) {
				String[] o = (ouen[i] == null) ? new String[] { "", "", "", "" } : ouen[i];
				a.put("name" + (i + 1), o[0]).put("text" + (i + 1), o[1]).put("color" + (i + 1), o[2]).put("size" + (i + 1), o[3]);
			}
			return a.put("bring_flg", bringFlg).toString();
		case 3000:	// 購入
			if (gdol < buyPrice) return fail(301, "Gドルが足りません");
			gdol -= buyPrice;
			usrCoin += buyCoin;
			plyCoin += buyCoin;
			return a.put("buy_id", ++buyId).put("gdol", gdol).put("buy_coin", buyCoin)
				.put("close_limit", _dt.format(new Date(System.currentTimeMillis() + 3600_000L))).toString();
		case 3001: {	// 所持アイテム
			int pageMax = Math.max(1, (carry.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			int page = Math.min(Math.max(1, num(req.get("page"), 1)), pageMax);
			List<Item> l = carry.subList(Math.min((page - 1) * PAGE_SIZE, carry.size()), Math.min(page * PAGE_SIZE, carry.size()));
			a.put("item_list_len", l.size());
			for (Item it : l) {
				a.put("id", it.id).put("name", it.name).put("detail", it.detail).put("type", it.type).put("n", it.amount)
					.put("e_t", it.effectType).put("e_n", it.effectNum).put("max", it.max).put("used", it.used)
					.put("morning_param", it.morningParam).put("param_s", it.paramS);
			}
			return a.put("page_n", page).put("page_max", pageMax).toString();
		}
		case 3002: {	// アイテム使用
			int id = num(req.get("item_id"), -1);
			Item it = null;
			for (Item c : carry) if (c.id == id) it = c;
			if (it == null) return fail(302, "アイテムがありません");
			it.used++;
			if (--it.amount <= 0) carry.remove(it);
			Item u = it.copy();
			u.limit = (it.seconds() > 0) ? System.currentTimeMillis() + it.seconds() * 1000L : 0;
			using.add(u);
			return a.put("limit_t", limit(u)).toString();
		}
		case 3003:	// 使用中アイテム
			purgeExpired();
			a.put("item_list_len", using.size());
			for (Item it : using) {
				a.put("id", it.id).put("name", it.name).put("detail", it.detail).put("type", it.type).put("n", it.amount)
					.put("e_t", it.effectType).put("e_n", it.effectNum).put("max", it.max)
					.put("morning_param", it.morningParam).put("limit_t", limit(it)).put("param_s", it.paramS);
			}
			return a.toString();
		case 5000:	// 広告
			return a.put("ad_image_url", base + "site/ad.png").toString();
		case 5001:	// リソース
			return a.put("res_url", base + "res/").toString();
		default:
			return fail(900, "不明なI/F " + ifId);
		}
	}

	private void takeHall(Map<String, String> req) {
		int id = num(req.get("hall_id"), 0), pos = num(req.get("hall_pos"), 0);
		if (id > 0) hallId = id;
		if (pos > 0) hallPos = pos;
	}

	private String limit(Item it) {
		return (it.limit == 0) ? "" : _dt.format(new Date(it.limit));
	}

	private void purgeExpired() {
		long now = System.currentTimeMillis();
		using.removeIf(it -> it.limit != 0 && it.limit <= now);
	}

	// ranking site: register (POST name, sex, area, ball) and browse (GET)
	private String ranking(String page, Map<String, String> req) {
		if (page.startsWith("register")) {
			String name = req.get("name");
			if (name == null || name.isEmpty()) return fail(401, "名前がありません");
			ranking.removeIf(r -> r[0].equals(name));
			ranking.add(new String[] { name, req.getOrDefault("sex", ""), req.getOrDefault("area", ""), String.valueOf(num(req.get("ball"), 0)) });
			ranking.sort((x, y) -> Integer.parseInt(y[3]) - Integer.parseInt(x[3]));
			return new Ans().ok().toString();
		}
		if (page.startsWith("browse")) {
			Ans a = new Ans().ok().put("visitor", ++visitor);
			for (String span : new String[] { "monthly", "weekly" }) {
				a.put(span + "_len", ranking.size());
				for (int i = 0; i < ranking.size(); i++) {
					String[] r = ranking.get(i);
					a.put(span + i, (i + 1) + "," + r[0] + "," + r[2] + "," + r[3]);
				}
			}
			return a.toString();
		}
		return fail(404, "不明なページ " + page);
	}

	// ---- format ----
	static String fail(int code, String msg) {
		return new Ans().put("if_result", 1).put("s_code", code).put("err_msg", msg).toString();
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static Map<String, String> parse(String form) {
		Map<String, String> m = new HashMap<>();
		for (String kv : form.trim().split("&")) {
			if (kv.isEmpty()) continue;
			int eq = kv.indexOf('=');
			m.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
		}
		return m;
	}

	// %xx → bytes, then Shift_JIS (also copes with bytes left unescaped)
	static String dec(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '+') out.write(' ');
			else if (b[i] == '%' && i + 2 < b.length) { out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
			else out.write(b[i]);
		}
		return new String(out.toByteArray(), Charset.forName(CHARSET));
	}

	/** An answer: fields in the order they are put. */
	static class Ans {
		private final StringBuilder sb = new StringBuilder();

		Ans ok() {
			return put("if_result", 0).put("s_code", 0);
		}

		Ans put(String key, Object value) {
			try {
				if (sb.length() > 0) sb.append('&');
				sb.append(key).append('=').append(URLEncoder.encode(String.valueOf(value), CHARSET));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}
}
