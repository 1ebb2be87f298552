/*
 * Tests GPNetworkFP against a loopback HttpServer that records each request line and body and
 * replies with a set Shift_JIS text and status. send() issues a request, then idles the
 * Robolectric main looper until the listener has run, and checks that it ran on the main thread.
 * The tests cover reading answers by key and by position, the request bodies built from
 * GPSysStorage and GPPlayStorage, what a playing answer stores, and how bad answers and
 * transmission failures reach the listener as failures.
 */
package net.galrinia.gp.androidsdk.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpServer;

import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPSysStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FP answer rules and error paths of GPNetworkFP, against a server that answers a set text. */
@RunWith(RobolectricTestRunner.class)
public class GPNetworkTest {

	private static final Charset SJIS = Charset.forName("Shift_JIS");
	private final GPPlayStorage ps = GPPlayStorage.getIns();
	private final GPNetworkFP fp = new GPNetworkFP(null);
	private HttpServer http;
	private volatile String answer;
	private volatile int status = HttpURLConnection.HTTP_OK;
	/**
	 * Written on the server thread and read on the test thread, hence volatile, as are the fields
	 * below.
	 */
	private volatile String got;		// the last request line and body
	private volatile GPNetworkRequest done;
	private volatile boolean onMain;
	/**
	 * Records whether it ran on the main looper and which request finished.
	 */
	private final GPNetworkListenerIF lis = r -> {
		onMain = Looper.myLooper() == Looper.getMainLooper();
		done = r;
		return true;
	};

	@Before
	public void setUp() throws Exception {
		ps.clear();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			got = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] out = answer.getBytes(SJIS);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		http.start();
		// Requests go to serverUrl plus the interface id, e.g. /fp/3002.
		GPSysStorage.serverUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/fp/";
		GPSysStorage.appCode = "sy014001";
		GPSysStorage.machineId = "M1";
	}

	@After
	public void tearDown() {
		http.stop(0);
		ps.clear();
	}

	/** Sends req, the server answering answer, and returns it once its listener ran. */
	private GPNetworkRequest send(GPNetworkRequest req, String answer) throws InterruptedException {
		this.answer = answer;
		done = null;
		got = null;
		fp.request(req);
		// Polls up to 500 times at 10 ms (about 5 s), idling the main looper each time so a posted
		// listener call can run.
		for (int i = 0; i < 500 && done == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("listener called on the main thread", done == req && onMain);
		return req;
	}

	private static byte[] sjis(String s) {
		return s.getBytes(SJIS);
	}

	@Test
	public void answersAreReadByKeyAndByPosition() throws Exception {
		// values are URL-encoded Shift_JIS; a key without '=' has an empty value; only the first '=' splits
		ArrayList<String> kv = fp.getKVlistFromSrvRespdata(sjis("if_result=0&s_code=0&msg=%82%A0+b&flag&a=b%3Dc\n"));
		assertEquals(Arrays.asList("if_result=0", "s_code=0", "msg=あ b", "flag=", "a=b=c"), kv);
		assertEquals("b=c", fp.getKVmapFromSrvRespdata(sjis("a=b%3Dc")).get("a"));
		assertEquals("あ b", fp.getValueFromKVlist("msg", kv, 2));
		// Position 2 wins even though the key differs.
		assertEquals("あ b", fp.getValueFromKVlist("other", kv, 2));	// the position decides
		// Position 5 is past the end of the five entries, giving null.
		assertNull(fp.getValueFromKVlist("end", kv, 5));
		assertTrue(fp.isIfResultOk(sjis("s_code=0&if_result=0")));
		assertFalse(fp.isIfResultOk(sjis("if_result=1&s_code=0")));
		// An answer without if_result is not OK.
		assertFalse(fp.isIfResultOk(sjis("s_code=0")));
		assertFalse(fp.isIfResultOk(null));

		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		// A server time one hour ahead, written in Tokyo time, gives a correction of about
		// 3,600,000 ms; 5 s of slack covers the round trip.
		long diff = fp.calcCorrectTime(f.format(new Date(System.currentTimeMillis() + 3600_000L)));
		assertTrue(String.valueOf(diff), Math.abs(diff - 3600_000L) < 5000);
		// A date not in the yyyy/MM/dd HH:mm:ss pattern, or an empty one, yields 0.
		assertEquals(0, fp.calcCorrectTime("2024-01-01"));
		assertEquals(0, fp.calcCorrectTime(""));
	}

	@Test
	public void requestsPostTheIdentityAndArgumentsInShiftJis() throws Exception {
		ps.setStr(GPPlayS.GPID, "GPあ");
		ps.setInt(GPPlayI.HALL_ID, 7);
		send(fp.creUseItemReq(lis, new String[] { "101" }), "if_result=0&s_code=0&limit_t=");
		// gpid is percent-encoded in Shift_JIS; hall_pos is 0 after clear.
		assertEquals("POST /fp/3002 if_id=3002&app_code=sy014001&machine_id=M1&gpid=GP%82%A0&hall_id=7&hall_pos=0&item_id=101", got);
		assertEquals(GPNetwork.ReqType.USE_ITEM, done.getReqType());

		send(fp.crePlayingReq(lis, new String[] { "1", "10", "2", "3" }), "if_result=1");
		// The four arguments map in order to brk, rp, rb and bb.
		assertTrue(got.endsWith("&brk=1&rp=10&rb=2&bb=3"));
		assertEquals(GPNetwork.ReqType.BREAK, done.getReqType());

		// steps FP does not transmit succeed without a request
		assertTrue(send(fp.creUseItemEndReq(lis, new String[] { "101" }), "").isSuccess());
		// got staying null shows no HTTP request was made.
		assertNull(got);

		// 100000: a plain GET keeping the raw answer
		GPNetworkRequest get = new GPNetworkRequest(lis, null);
		get._ifId = 100000;
		get._url = GPSysStorage.serverUrl + "page?x=1";
		assertArrayEquals(sjis("画像"), send(get, "画像").getResponseData());
		assertTrue(get.isSuccess());
		// A GET has no body, hence the trailing space.
		assertEquals("GET /fp/page?x=1 ", got);
	}

	@Test
	public void playingAnswerIsReadByPosition() throws Exception {
		String answer = "if_result=0&s_code=0&marquee_len=2&marquee_msgs=%88%EA&command_id=0&marquee_msgs=two&command_id=1"
			+ "&server_dt=2030/01/01 00:00:00"
			+ "&name1=A&text1=a&color1=red&size1=1&name2=&text2=b&color2=&size2=&name3=C&text3=c&color3=&size3="
			+ "&bring_flg=1";
		assertTrue(send(fp.crePlayingReq(lis, new String[] { "0", "1", "0", "0" }), answer).isSuccess());
		// Two messages, as marquee_len says.
		assertEquals(2, ps.getMarqueeMsg().length);
		assertEquals("2030/01/01 00:00:00", ps.getStr(GPPlayS.SERVER_DT));
		assertEquals(1, ps.getOuenMessage().length);		// an empty name ends the cheer list
		assertEquals("A", ps.getOuenMessage()[0].getName());
		assertEquals(1, ps.getInt(GPPlayI.BRING_FLG));
		// A server time in 2030 is ahead of now, so the stored correction is positive.
		assertTrue(ps.getCorrectionTime() > 0);
	}

	@Test
	public void badAnswersAndLostConnectionsReachTheListenerAsFailures() throws Exception {
		String caseInfo = "if_result=0&s_code=0&hall_id=3&hall_pos=4&setting_n=%s&usr_coin=100";
		// missing key: the answer stops after usr_coin
		assertFalse(send(fp.creGetCaseInfoReq(lis, null), String.format(caseInfo, "5")).isSuccess());
		// bad number
		assertFalse(send(fp.creGetCaseInfoReq(lis, null), String.format(caseInfo, "x")).isSuccess());
		// a playing answer cut short
		assertFalse(send(fp.crePlayingReq(lis, new String[] { "0", "0", "0", "0" }), "if_result=0&s_code=0&marquee_len=0").isSuccess());
		// carry list with a bad number keeps the list it had
		ps.setCarryItemList(new ArrayList<>());
		assertFalse(send(fp.creGetCarryItemListReq(lis, null), "if_result=0&s_code=0&item_list_len=1&id=x").isSuccess());
		// The list set before the failed request is still the stored one.
		assertTrue(ps.getCarryItemList().isEmpty());

		// if_result failure: nothing stored, the answer kept for the caller
		ps.setInt(GPPlayI.USR_COIN, 10);
		String refused = "if_result=1&s_code=301&err_msg=%83%47%83%89%81%5B";
		GPNetworkRequest buy = send(fp.creBuyReq(lis, null), refused + "&buy_id=1&gdol=0&buy_coin=50&close_limit=");
		assertFalse(buy.isSuccess());
		// With if_result 1 the buy_coin in the answer is not applied, so the coins stay at 10.
		assertEquals(10, ps.getInt(GPPlayI.USR_COIN));
		assertEquals("エラー", fp.getKVmapFromSrvRespdata(buy.getResponseData()).get("err_msg"));

		// transmission failures: an HTTP error, then no server at all
		status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		// A 500 status fails even with an answer that would parse.
		assertFalse(send(fp.creGetAdvDataReq(lis, null), "if_result=0&s_code=0&ad_image_url=x").isSuccess());
		http.stop(0);
		assertFalse(send(fp.creShutdownReq(lis, null), "").isSuccess());
		// Neither failed request stored its URL.
		assertEquals("", ps.getStr(GPPlayS.AD_IMAGE_URL) + ps.getStr(GPPlayS.RESULT_URL));
	}
}
