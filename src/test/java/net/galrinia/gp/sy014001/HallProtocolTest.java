package net.galrinia.gp.sy014001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.controller.GPItem;
import net.galrinia.gp.androidsdk.material.GPOuenPanel;
import net.galrinia.gp.androidsdk.network.GPNetworkRequest;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.EngineProbe;
import stubs.HallServer;
import util.JniBridge;

/** Each FP request kind, sent by the app's own controller to the hall server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class HallProtocolTest {

	private HallServer server;
	/**
	 * Every controller start() created, including the second one
	 * restSendsBreakAndTheNextStartResumes builds, so tearDown can take each down.
	 */
	private final List<ActivityController<sy014001>> built = new ArrayList<>();
	/**
	 * The same singleton the app writes to, so values it stores from server answers show up here
	 * without being passed back.
	 */
	private final GPPlayStorage ps = GPPlayStorage.getIns();

	@Before
	public void setUp() throws Exception {
		// Cleared before anything runs so a coin count, GPID or list left by an earlier test
		// cannot stand in for an answer this test expects.
		ps.clear();
		server = HallServer.start(HallServer.iniPort());
		// Placed before start() builds the activity, which happens at once in each test.
		Host.placeExpansionFiles();
	}

	@After
	public void tearDown() {
		// Activities go down first, then the server, so the server is still up while each activity
		// stops.
		for (ActivityController<sy014001> c : built) c.pause().stop().destroy();
		server.stop();
		ps.clear();
	}

	/** Starts the app and waits for the news dialog (3) the load end opens. */
	private sy014001 start() throws Exception {
		ActivityController<sy014001> c = Robolectric.buildActivity(sy014001.class).setup();
		built.add(c);
		sy014001 act = c.get();
		// Cleared after setup() has loaded the engine but before the wait, so a later non-null
		// value was written during this run.
		EngineProbe.set("buymedal", null);	// the engine's table outlives a test
		EngineProbe.set("setting", null);
		// Dialog 3 opening marks the end of loading, after which the tests read the stored play
		// data.
		waitFor(act, () -> GPMyDialog.isShowDialog(3));
		return act;
	}

	private static void waitFor(sy014001 act, BooleanSupplier done) throws Exception {
		// runUntil returns quietly when it gives up, so the assert turns a timeout into a failure
		// instead of letting the test go on.
		Host.runUntil(act, done);
		assertTrue(done.getAsBoolean());
	}

	private static List<View> views(View v, Class<?> type, List<View> out) {
		// Collects depth-first, a parent before its children, so the index given to dialogView
		// counts matches in that order.
		if (type.isInstance(v)) out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) views(((ViewGroup)v).getChildAt(i), type, out);
		}
		return out;
	}

	private static View dialogView(Class<?> type, int index) {
		// Looks only at the latest dialog; an index past the number of matches throws.
		return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type, new ArrayList<>()).get(index);
	}

	/** BACK opens the rest/quit dialog (4); taps its button: 0 rest, 1 quit. */
	private static void restOrQuit(sy014001 act, int button) throws Exception {
		Host.tapDialogButton();		// closes the news
		// Each 100 ms run lets the main looper handle the dismissal and then the key pair before
		// the next step checks anything.
		Host.run(act, 100);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.run(act, 100);
		assertTrue(GPMyDialog.isShowDialog(4));
		dialogView(Button.class, button).performClick();
	}

	/** A bet finding too few medals asks to buy; taps "buy" and waits for the engine's answer. */
	private static AlertDialog betAndBuy(sy014001 act) throws Exception {
		// False means too few medals; the tests using this set the server's coins to 1 or 0 first,
		// and the refusal opens the buy dialog.
		assertFalse(JniBridge.onMachineBet(3));
		Host.run(act, 100);
		AlertDialog buy = (AlertDialog)ShadowDialog.getLatestDialog();
		buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// buymedal was cleared in start(), so any value here is the engine's answer to this
		// purchase; the buy dialog is returned so a caller can tell a later dialog apart from it.
		waitFor(act, () -> EngineProbe.get("buymedal") != null);
		return buy;
	}

	@Test
	public void startFillsPlayDataAndFetchesUsingListAdvAndResource() throws Exception {
		// The body holds a backslash and n as two characters; the assert below expects a real line
		// break, so the app turns the sequence into one.
		server.setNews("お知らせ", "本日は\\n設定５あり");
		server.setSetting(5);
		server.setCoins(777);
		sy014001 act = start();
		assertEquals("本日は\n設定５あり", ((TextView)dialogView(TextView.class, 0)).getText().toString().trim());
		assertEquals(5, JniBridge.getSetting());
		assertEquals(777, ps.getInt(GPPlayI.USR_COIN));
		// The stored GPID is "GP" followed by the machine_id the app sent in post 1000, and post
		// 2001 carries that same GPID.
		assertEquals("GP" + server.lastPost(1000).get("machine_id"), ps.getStr(GPPlayS.GPID));
		assertEquals(ps.getStr(GPPlayS.GPID), server.lastPost(2001).get("gpid"));
		// The resource URL arrives after the news dialog, hence the extra wait.
		waitFor(act, () -> ps.getStr(GPPlayS.RES_URL).length() > 0);
		assertTrue(ps.getStr(GPPlayS.AD_IMAGE_URL).endsWith("/site/ad.png"));
		assertTrue(ps.getUsingItemList().isEmpty());
		assertNull(server.lastPost(2002));	// no rest before: no resume
	}

	@Test
	public void playingIsSentAtASteadyIntervalAndItsAnswerStored() throws Exception {
		server.setMarquee("一つ目", "二つ目");
		server.setOuen(0, "店長", "がんばれ", "red", "1");
		sy014001 act = start();
		// Two reel starts, but no playing post yet: it is only sent once 60 s of looper time pass.
		JniBridge.onMachineReelStart(false, "");
		JniBridge.onMachineReelStart(false, "");
		assertNull(server.lastPost(2003));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(act, () -> ps.getOuenMessage() != null);	// set after the marquee
		Map<String, String> post = server.lastPost(2003);
		// rp is 2 from the two reel starts above; brk 0 as no rest was taken.
		assertEquals("0", post.get("brk"));
		assertEquals("2", post.get("rp"));
		assertEquals(2, ps.getMarqueeMsg().length);
		assertEquals(1, ps.getOuenMessage().length);
		assertEquals(Arrays.asList("店長", "がんばれ"), cheerDrawn());

		server.setOuen(0, "", "", "", "");
		// A third reel start makes the next post's rp 3, so the count carries over after the first
		// post rather than starting again.
		JniBridge.onMachineReelStart(false, "");	// and again a minute later, with no cheer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(act, () -> "3".equals(server.lastPost(2003).get("rp")));
		waitFor(act, () -> ps.getOuenMessage().length == 0);
		assertTrue(cheerDrawn().isEmpty());
	}

	/** The texts the cheer panel draws. */
	private static List<String> cheerDrawn() {
		List<String> drawn = new ArrayList<>();
		// A Canvas that records each drawText string instead of drawing; other draw calls are
		// ignored.
		GPOuenPanel.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) { drawn.add(text); }
		}, new Paint());
		return drawn;
	}

	@Test
	public void restSendsBreakAndTheNextStartResumes() throws Exception {
		sy014001 act = start();
		restOrQuit(act, 0);
		waitFor(act, () -> act.isFinishing());
		assertTrue(server.isOnBreak());
		assertEquals("gphall://rest", shadowOf(act).getNextStartedActivity().getDataString());
		// The rest itself sends no resume post; that comes only at the next start.
		assertNull(server.lastPost(2002));

		// Storage is cleared but the server still holds the break, so the resume at the next start
		// does not depend on stored play data.
		ps.clear();
		start();
		assertNotNull(server.lastPost(2002));
		assertEquals("0", ps.getStr(GPPlayS.USR_DIRECTION));
		// Longer than 2 means more than the "GP" prefix reached the server.
		assertTrue(server.lastPost(2002).get("gpid").length() > 2);
	}

	@Test
	public void quitSendsShutdownAndHandsTheResultUrlToTheHall() throws Exception {
		sy014001 act = start();
		restOrQuit(act, 1);
		waitFor(act, () -> act.isFinishing());
		String url = ps.getStr(GPPlayS.RESULT_URL);
		assertTrue(url, url.endsWith("/site/result/" + ps.getStr(GPPlayS.GPID)));
		Intent hall = shadowOf(act).getNextStartedActivity();
		assertEquals("gphall://end_appli", hall.getDataString());
		assertEquals(url, hall.getStringExtra("result_url"));
	}

	@Test
	public void buyRaisesTheCoinsByTheBoughtAmount() throws Exception {
		server.setCoins(1);
		sy014001 act = start();
		betAndBuy(act);
		assertEquals("false", EngineProbe.get("buymedal"));
		// 1 coin plus the bought 500 gives 501, both here and on the server, after which a bet of
		// 3 goes through.
		assertEquals(501, ps.getInt(GPPlayI.USR_COIN));
		assertEquals(501, server.getCoins());
		assertTrue(JniBridge.onMachineBet(3));
	}

	@Test
	public void usingAnItemFromTheCarryListMovesItToTheUsingList() throws Exception {
		sy014001 act = start();
		GPNetworkRequest[] got = new GPNetworkRequest[1];
		// The listener stores the answer in a one-element array, since a lambda cannot assign a
		// local; returning true is what the listener type asks for.
		act.getController().requestTransCarryItemList(r -> { got[0] = r; return true; });
		waitFor(act, () -> got[0] != null);
		assertTrue(got[0].isSuccess());
		List<GPItem> carry = ps.getCarryItemList();
		assertEquals("MAXチケット", carry.get(0).getName());
		assertEquals(2, carry.size());
		// Two carry items fit on one page.
		assertEquals(1, ps.getInt(GPPlayI.ITEM_PAGE_MAX));

		got[0] = null;
		act.getController().requestTransUseItem(carry.get(0), r -> { got[0] = r; return true; });
		waitFor(act, () -> got[0] != null);
		assertTrue(got[0].isSuccess());
		// After item 101 is used the server's carry list holds only 102.
		assertEquals(Arrays.asList(102), server.carryItemIds());
		assertEquals(101, ps.getUsingItemList().get(0).getItemId());
		assertNotNull(ps.getUsingItemList().get(0).getLimitTime());
		waitFor(act, () -> "6".equals(EngineProbe.get("setting")));
	}

	@Test
	public void refusedRequestsFailToTheirListenerAndPlayGoesOn() throws Exception {
		// Only the first 1000 post is refused: the GPID stays empty, yet post 2001 is still sent.
		server.failNext(1000);
		server.setCoins(0);
		sy014001 act = start();		// the case info still loads and the news still opens
		assertEquals("", ps.getStr(GPPlayS.GPID));
		assertNotNull(server.lastPost(2001));

		// The next 3000 post, the purchase, is refused.
		server.failNext(3000);
		AlertDialog refused = betAndBuy(act);
		assertEquals("true", EngineProbe.get("buymedal"));	// cancelled
		assertEquals(0, ps.getInt(GPPlayI.USR_COIN));
		assertFalse(JniBridge.onMachineBet(3));			// asks to buy again
		Host.run(act, 100);
		// A new buy dialog, not the refused one, is showing.
		assertTrue(ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog().isShowing());
	}
}
