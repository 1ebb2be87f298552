/*
 * Base for server access: request queues each call on one daemon worker thread, where the
 * subclass's executeRequest builds on transmit, exeReqUriGet and the key-value parsers. The
 * outcome is stored in the request, and its listener is then called on the main thread. Bodies
 * pass through subclass filters, filterAtSend before posting and filterAtRecv before parsing, and
 * success means the reply's if_result equals "0".
 */
package net.galrinia.gp.androidsdk.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.GPSequence;
import net.galrinia.gp.androidsdk.storage.GPSysStorage;
import net.galrinia.gp.androidsdk.util.GPDateUtil;
import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * サーバ通信の基底クラス
 * 送受信はどちらも key=value を & でつないだ形（値は Shift_JIS で URL エンコード）。
 * if_result が "0" なら成功。
 */
public abstract class GPNetwork {

	public enum ReqType {
		CERTIFICATE,
		PLAYING,
		BREAK,
		GET_CARRY_ITEM_LIST,
		USE_ITEM,
		GET_USING_ITEM_LIST,
		RESUME,
		GET_CASE_INFO,
		BUY,
		GET_ADV_DATA,
		SHUTDOWN,
		GET_RESOURCE,
		URI_GET,
	}

	/**
	 * Used both to percent-encode values and as the declared charset of posted bodies.
	 */
	static final String CHARSET = "Shift_JIS";
	/**
	 * Applies to both connecting and reading, per connection.
	 */
	private static final int TIMEOUT_MS = 15000;

	protected GPController _controller;
	/** サーバ日時の書式（server_dt, limit_t, close_limit） */
	protected SimpleDateFormat _dtFormatter;

	// 通信は1本のワーカースレッドで順に行う（発行順に応答が揃う）
	private final ExecutorService _worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GPNetwork");
		t.setDaemon(true);
		return t;
	});
	private Handler _uiHandler;		// 結果を渡す UI スレッド

	public GPNetwork(GPController controller) {
		_controller = controller;
		// Server date strings are parsed as Japan time regardless of the device time zone.
		_dtFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
		_dtFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
	}

	/**
	 * リクエストを非同期で発行する。結果はリスナーに UI スレッドで渡す（例外は投げない）。
	 */
	public void request(final GPNetworkRequest req) {
		_worker.execute(() -> {
			boolean ok;
			try {
				// A GPNetworkRequestNop short-circuits here and counts as success without any I/O.
				ok = (req instanceof GPNetworkRequestNop) || executeRequest(req);
			} catch (RuntimeException e) {
				// 応答の項目不足・数値でない値など
				LogUtil.e(getClass().getSimpleName(), "通信処理エラー " + req.getIfId(), e);
				ok = false;
			}
			// The result is set before the listener is posted, so the listener sees the final
			// success flag.
			req.setSuccess(ok);
			final GPNetworkListenerIF lis = req.getListener();
			if (lis != null) {
				// The main-thread handler is created lazily once; the lock keeps two tasks from
				// both creating it.
				synchronized (this) {
					if (_uiHandler == null) _uiHandler = new Handler(Looper.getMainLooper());
				}
				_uiHandler.post(() -> lis.onResponse(req));
			}
		});
	}

	abstract boolean executeRequest(GPNetworkRequest req);
	abstract byte[] filterAtSend(String reqData);
	abstract String filterAtRecv(byte[] respData);
	abstract GPNetwork.ReqType getReqType(GPNetworkRequest req);

	/**
	 * POST して応答の生データを返す。失敗は null。
	 */
	byte[] transmit(String url, String postData) {
		// A null body is sent as empty, and if the subclass filter returns null the request fails
		// before any connection is opened.
		byte[] body = filterAtSend(postData == null ? "" : postData);
		if (body == null) return null;
		HttpURLConnection con = null;
		try {
			con = open(url);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Fixed-length streaming sends exactly the body length instead of buffering or
			// chunking.
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			return readResponse(con);
		} catch (IOException e) {
			LogUtil.e(getClass().getSimpleName(), "通信エラー " + url, e);
			return null;
		} finally {
			// Disconnecting in finally releases the connection on success, on an HTTP error and on
			// an I/O failure alike.
			if (con != null) con.disconnect();
		}
	}

	/**
	 * 100000: URL を GET して受信データを保持する
	 */
	boolean exeReqUriGet(GPNetworkRequest req) {
		HttpURLConnection con = null;
		try {
			con = open(req.getUrl());
			con.setRequestMethod("GET");
			byte[] data = readResponse(con);
			// The data is stored even when null, so a failed GET clears any earlier response.
			req.setResponseData(data);
			return data != null;
		} catch (IOException e) {
			LogUtil.e(getClass().getSimpleName(), "通信エラー " + req.getUrl(), e);
			return false;
		} finally {
			if (con != null) con.disconnect();
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		// The User-Agent header is set only when one has been stored.
		if (GPSysStorage.userAgent != null) con.setRequestProperty("User-Agent", GPSysStorage.userAgent);
		return con;
	}

	private byte[] readResponse(HttpURLConnection con) throws IOException {
		int code = con.getResponseCode();
		// Any status except 200 gives null, which callers treat as failure.
		if (code != HttpURLConnection.HTTP_OK) {
			LogUtil.e(getClass().getSimpleName(), "HTTP " + code);
			return null;
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads in 4 KiB chunks until the end of the stream.
		for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}

	/**
	 * if_result が "0" なら成功
	 */
	boolean isIfResultOk(byte[] respData) {
		if (respData == null) return false;
		return "0".equals(getKVmapFromSrvRespdata(respData).get("if_result"));
	}

	HashMap<String, String> getKVmapFromSrvRespdata(byte[] respData) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String kv : getKVlistFromSrvRespdata(respData)) {
			int eq = kv.indexOf('=');
			// A missing '=' cannot occur here because getKVlistFromSrvRespdata always adds one; a
			// repeated key keeps its last value.
			map.put(kv.substring(0, eq), kv.substring(eq + 1));
		}
		return map;
	}

	/**
	 * 応答を並び順のまま "key=値"（値はデコード済み）のリストにする
	 */
	ArrayList<String> getKVlistFromSrvRespdata(byte[] respData) {
		ArrayList<String> list = new ArrayList<String>();
		// Null input or a null filter result gives an empty list, so lookups then find nothing.
		String text = (respData == null) ? null : filterAtRecv(respData);
		if (text == null) return list;
		for (String kv : text.trim().split("&")) {
			if (kv.length() == 0) continue;
			int eq = kv.indexOf('=');
			// An entry without '=' becomes a key with an empty value, so "abc" becomes "abc=".
			if (eq < 0) list.add(decode(kv) + "=");
			else list.add(decode(kv.substring(0, eq)) + "=" + decode(kv.substring(eq + 1)));
		}
		return list;
	}

	/**
	 * pos 番目の値（キーは確認用）。範囲外は null。
	 */
	String getValueFromKVlist(String key, ArrayList<String> keyList, int pos) {
		// Lookup is by position, not by key: for the list [if_result=0, n=3], pos 1 with key "n"
		// gives "3".
		if (pos < 0 || pos >= keyList.size()) return null;
		String kv = keyList.get(pos);
		int eq = kv.indexOf('=');
		// A key mismatch is only logged; the value at pos is still returned.
		if (!kv.substring(0, eq).equals(key)) {
			LogUtil.d(getClass().getSimpleName(), "位置 " + pos + " のキーが " + key + " ではない: " + kv.substring(0, eq));
		}
		return kv.substring(eq + 1);
	}

	/**
	 * サーバ時刻 - 端末時刻 (ms)。読めない時は 0。
	 */
	long calcCorrectTime(String serverDt) {
		try {
			Date d = GPDateUtil.getDate(serverDt, _dtFormatter);
			// Positive when the server clock is ahead: server 12:00:05 against device 12:00:00
			// gives 5000.
			return (d == null) ? 0 : d.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			LogUtil.e(getClass().getSimpleName(), "server_dt 不正 " + serverDt, e);
			return 0;
		}
	}

	static String encode(String s) {
		try {
			// Null encodes as an empty string.
			return URLEncoder.encode(s == null ? "" : s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// The Shift_JIS charset is required, so its absence is raised as an unchecked error.
			throw new IllegalStateException(e);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, CHARSET);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// Text that is not valid percent-encoding is returned unchanged rather than failing
			// the parse.
			return s;
		}
	}

	/**
	 * Each subclass supplies these factories, so callers build requests without naming concrete
	 * request classes.
	 */
	public abstract GPNetworkRequest creCertReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetCaseInfoReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetAdvDataReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creShutdownReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest crePlayingReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetUsingItemListReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetCarryItemListReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creUseItemReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creUseItemFixReq(GPNetworkListenerIF lis, String[] args, GPSequence seq);
	public abstract GPNetworkRequest creUseItemEndReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creBuyReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creBuyFixReq(GPNetworkListenerIF lis, String[] args, GPSequence seq);
	public abstract GPNetworkRequest creResumeReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetResourceReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetAvatarReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetCDNResourceReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetItemIconResourceReq(GPNetworkListenerIF lis, String[] args);
	public abstract GPNetworkRequest creGetMyrecoReq(GPNetworkListenerIF lis, String[] args);
}
