/*
 * Drives the app's play-data path under Robolectric against a local hall server. Each test starts
 * the activity and closes the news dialog. It then feeds engine events through JniBridge the way
 * the native engine would: bet, reel start and stops, medal pay, and bonus start and end. It
 * checks the counts GPController keeps, its bonus history and slump lists, the info screen's row
 * table read by reflection, and pixel changes in the data panel and the info screen's frame
 * buffer. setUp clears GPPlayStorage so no test inherits another's play data.
 */
package net.galrinia.gp.sy014001;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.List;

import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.GPBonusHistory;
import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.GPSlumpData;
import net.galrinia.gp.androidsdk.graphic.GPFrameBuffer;
import net.galrinia.gp.androidsdk.material.GPDatapanelView;
import net.galrinia.gp.androidsdk.material.GPInfoView;
import net.galrinia.gp.androidsdk.material.GPInfoViewSub;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.EngineProbe;
import stubs.HallServer;
import util.JniBridge;

/** Play data: engine events through JniBridge into the controller, the data panel and the info screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class PlayDataTest {
	/** info screen frame buffer: first bonus history row, slump chart */
	private static final Rect HISTORY_ROW = new Rect(0, 681, 750, 721);
	private static final Rect SLUMP = new Rect(77, 1313, 671, 1457);

	private HallServer server;
	/**
	 * This stays null in appDataRoundTrip, which never calls start(), hence the null check in
	 * tearDown. After a restart it holds the latest activity.
	 */
	private ActivityController<sy014001> ac;

	@Before
	public void setUp() {
		// The first start() of a test must see no saved game, which startDataComesFromTheSavedGame
		// relies on.
		GPPlayStorage.getIns().clear();
		server = HallServer.start(HallServer.iniPort());
	}

	@After
	public void tearDown() {
		if (ac != null) ac.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Waits for dialog 3 (the news) and taps its button, then runs 200 ms so the simulator scene
	 * is ready for keys and engine events.
	 */
	private sy014001 start() throws Exception {
		Host.placeExpansionFiles();
		ac = Robolectric.buildActivity(sy014001.class).setup();
		sy014001 act = ac.get();
		// These keys are cleared after setup so later assertions see only what this run hands the
		// engine, not values left from an earlier start.
		for (String k : new String[] { "appdata", "takeover", "buymedal" }) EngineProbe.set(k, null);
		Host.runUntil(act, () -> GPMyDialog.isShowDialog(3));
		Host.tapDialogButton();
		Host.run(act, 200);
		return act;
	}

	/** one game as the engine reports it: bet, reel start, three stops, then the pay (0: none) */
	private static void game(int pay) {
		// The bet is 3 medals per game, so n games take 3n in: 10 plain games plus 2 paid ones
		// give the 36 asserted later.
		assertTrue(JniBridge.onMachineBet(3));
		JniBridge.onMachineReelStart(false, "game");
		for (int r = 0; r < 3; r++) JniBridge.onMachineReelStop(r, false, "game");
		// A pay of 0 is not sent because onMachineMedalPlus(0) answers false (see countingRules),
		// and assertTrue would fail on it.
		if (pay > 0) assertTrue(JniBridge.onMachineMedalPlus(pay, "game"));
	}

	private static void key(sy014001 act, int code) throws Exception {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.run(act, 200);
	}

	/** the view of class c (or the button labelled text) in the tree under v */
	private static View find(View v, Class<?> c, String text) {
		// When text is non-null, c must be Button or a subclass, since the match is cast to
		// Button. The search is depth-first in child order and returns the first match.
		if (c.isInstance(v) && (text == null || text.contentEquals(((Button)v).getText()))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				View f = find(((ViewGroup)v).getChildAt(i), c, text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** menu key, then the menu's 情報 button; answers the info screen's frame buffer */
	private static Bitmap openInfo(sy014001 act) throws Exception {
		key(act, KeyEvent.KEYCODE_MENU);
		// If no 情報 button is found, find returns null and performClick throws, failing the test
		// here.
		find(act.getWindow().getDecorView(), Button.class, "情報").performClick();
		Host.run(act, 200);
		assertNotNull(GPInfoView.getInstance());
		View sub = find(act.getWindow().getDecorView(), GPInfoViewSub.class, null);
		// The copy keeps the snapshot fixed even if the screen later redraws into the same frame
		// buffer. _frameBuffer is private, so it is read by reflection.
		return ((GPFrameBuffer)field(GPInfoViewSub.class, sub, "_frameBuffer")).bitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	private static Object field(Class<?> c, Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared by c itself. o is null for the static fields
		// read in infoRows.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** the rows GPInfoViewSub holds: {value, hyphen (1 = 1/x)} */
	private static int[][] infoRows() throws Exception {
		// listValData and max are static. Column 2 is the shown value and column 5 the hyphen
		// flag; only the first max rows are kept, 10 in the asserted tables.
		int[][] data = (int[][])field(GPInfoViewSub.class, null, "listValData");
		int[][] rows = new int[(Integer)field(GPInfoViewSub.class, null, "max")][];
		for (int i = 0; i < rows.length; i++) rows[i] = new int[] { data[i][2], data[i][5] };
		return rows;
	}

	private static Bitmap draw(View v) {
		// Draws at the laid-out size, so the view must already have a nonzero width and height, or
		// createBitmap throws.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static boolean same(Bitmap a, Bitmap b, Rect r) {
		// Copies only the pixels inside r, with a stride of r.width(). r must lie within both
		// bitmaps, or getPixels throws.
		int[] pa = new int[r.width() * r.height()], pb = new int[pa.length];
		a.getPixels(pa, 0, r.width(), r.left, r.top, r.width(), r.height());
		b.getPixels(pb, 0, r.width(), r.left, r.top, r.width(), r.height());
		return java.util.Arrays.equals(pa, pb);
	}

	@Test
	public void playShowsInDataPanelAndInfoScreen() throws Exception {
		// 30 medals cover exactly 10 games at 3 each, so the 11th bet is refused.
		server.setCoins(30);
		sy014001 act = start();
		GPController c = act.getController();
		GPDatapanelView panel = ((GPSimulatorSceneBase)act.getSimulatorScene()).getDataPanel();
		Bitmap info0 = openInfo(act);
		// BACK and then the 閉じる button return to the plain scene before the panel baseline is
		// drawn.
		key(act, KeyEvent.KEYCODE_BACK);
		find(act.getWindow().getDecorView(), Button.class, "閉じる").performClick();
		Bitmap panel0 = draw(panel);

		for (int g = 0; g < 10; g++) game(0);
		// Bonus code 1 counts as BIG (getDaiTotalBigNum is 1 below) and goes with history image 0.
		JniBridge.onMachineBonusStart(1, "", 0);
		// no medals left: refused, the buy dialog asks; buying hands the engine the go-ahead
		assertFalse(JniBridge.onMachineBet(3));
		Host.run(act, 100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil(act, () -> "false".equals(EngineProbe.get("buymedal")));
		assertEquals(500, c.getTotalMedal());
		game(15);
		game(15);
		JniBridge.onMachineBonusEnd(1, "");
		Host.run(act, 100);

		assertEquals(10, c.getDaiTotalRot());
		assertEquals(1, c.getDaiTotalBigNum());
		assertEquals(36, c.getInNum());
		assertEquals(30, c.getOutNum());
		// Out is 2 × 15 = 30; the balance is 500 − 3 + 15 − 3 + 15 = 524. The two bonus games are
		// not rotations, so the count stays at 10.
		assertEquals(524, c.getTotalMedal());
		assertFalse(panel0.sameAs(draw(panel)));

		Bitmap info = openInfo(act);
		// rotations, 1/x (BIG+REG), BIG, 1/x, REG, 1/x (0: ---), EX, 1/x, in, out
		int[][] want = { {10, 0}, {10, 1}, {1, 0}, {10, 1}, {0, 0}, {0, 1}, {0, 0}, {0, 1}, {36, 0}, {30, 0} };
		// BIG+REG and BIG each give 10 / 1 = 10. REG and EX have a count of 0, so their 1/x rows
		// hold 0 with the hyphen flag set.
		assertArrayEquals(want, infoRows());
		List<GPBonusHistory> h = c.getBonusHistoryListForView();
		assertEquals(1, h.size());
		assertEquals(10, h.get(0).rot);
		assertEquals(30, h.get(0).pay);
		assertEquals(0, h.get(0).bonusImageNum);
		// The history row and the slump chart must both differ from the snapshot taken before
		// play.
		assertFalse(same(info0, info, HISTORY_ROW));
		assertFalse(c.getSlumpDataListForView().isEmpty());
		assertFalse(same(info0, info, SLUMP));
	}

	@Test
	public void touchingTheModeImageSwitchesThePanel() throws Exception {
		sy014001 act = start();
		GPSimulatorSceneBase scene = (GPSimulatorSceneBase)act.getSimulatorScene();
		GPDatapanelView panel = scene.getDataPanel();
		Bitmap total = draw(panel);
		// Four taps at (640, 20) step drawType through 1, 2, 3 and 0, with the data and control
		// panels in step. Only after the fourth tap does the panel draw as it did at first.
		for (int i = 1; i <= 4; i++) {
			long t = SystemClock.uptimeMillis();
			panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 640, 20, 0));
			panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 640, 20, 0));
			Host.run(act, 100);
			assertEquals(i % 4, panel.drawType);
			assertEquals(i % 4, scene.getCtlPanel().drawType);
			assertEquals(i % 4 == 0, total.sameAs(draw(panel)));
		}
		// elsewhere the touch goes through to the game
		long t = SystemClock.uptimeMillis();
		// False means the panel did not consume the touch.
		assertFalse(panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0)));
	}

	@Test
	public void startDataComesFromTheSavedGameElseTheEnginesInitialData() throws Exception {
		start();
		// Without a saved game, takeover is false and appdata is the engine's initial data.
		JniBridge.onSimulatorReadied();
		assertEquals("H4sIAAAAAAAA_wMAAAAAAAAAAAA=", EngineProbe.get("appdata"));
		assertEquals("false", EngineProbe.get("takeover"));
		game(0);
		// A reel stop carrying a data string makes that string the saved game, which the second
		// start hands back unchanged with takeover true.
		JniBridge.onMachineReelStop(2, false, "SAVED");
		ac.pause().stop().destroy();

		start();
		JniBridge.onSimulatorReadied();
		assertEquals("SAVED", EngineProbe.get("appdata"));
		assertEquals("true", EngineProbe.get("takeover"));
	}

	@Test
	public void countingRules() throws Exception {
		sy014001 act = start();
		GPController c = act.getController();
		// ignored: an unknown bonus code, an end without a bonus, a second start, a pay of 0
		JniBridge.onMachineBonusStart(0, "", 0);
		JniBridge.onMachineBonusEnd(2, "");
		assertFalse(JniBridge.onMachineMedalPlus(0, "x"));
		for (int g = 0; g < 7; g++) game(0);
		// Starts a code-2 bonus (REG); the code-1 start right after it is the ignored second
		// start.
		JniBridge.onMachineBonusStart(2, "", 0);
		JniBridge.onMachineBonusStart(1, "", 0);
		game(10);					// a bonus game is not a rotation
		JniBridge.onMachineBonusEnd(2, "");
		for (int g = 0; g < 3; g++) game(0);
		JniBridge.onMachineBonusStart(3, "", 0);
		game(20);
		JniBridge.onMachineBonusEnd(3, "");
		// 7 + 3 = 10 rotations. Code 2 counts as REG and code 3 as EX.
		assertEquals(10, c.getDaiTotalRot());
		assertEquals(10, c.getUserTotalRot());
		assertEquals(0, c.getDaiTotalBigNum());
		assertEquals(1, c.getDaiTotalRegNum());
		assertEquals(1, c.getDaiTotalExNum());
		// Out is 10 + 20 = 30 and in is 12 bets × 3 = 36, so pay is −6.
		assertEquals(30 - 36, c.getPay());

		// history: newest first, rotations since the previous bonus, the bonus's pay, its image
		List<GPBonusHistory> h = c.getBonusHistoryListForView();
		assertEquals(2, h.size());
		// The EX comes first: 3 rotations, 20 paid, image 2. Then the REG: 7 rotations, 10 paid,
		// image 1.
		assertArrayEquals(new int[] { 3, 20, 2, 7, 10, 1 },
				new int[] { h.get(0).rot, h.get(0).pay, h.get(0).bonusImageNum, h.get(1).rot, h.get(1).pay, h.get(1).bonusImageNum });
		// slump: each bonus end and each 10th rotation, (rotation, pay)
		List<GPSlumpData> s = c.getSlumpDataListForView();
		assertEquals(3, s.size());
		// REG end at rotation 7: 10 − 8 × 3 = −14. The 10th rotation: 10 − 11 × 3 = −23. EX end,
		// also at rotation 10: 30 − 36 = −6.
		assertArrayEquals(new int[] { 7, 10 - 24, 10, 10 - 33, 10, 30 - 36 },
				new int[] { s.get(0).rot, s.get(0).pay, s.get(1).rot, s.get(1).pay, s.get(2).rot, s.get(2).pay });

		// averages: rotations / count (integer), 0 when the count is 0
		GPSimulatorSceneBase scene = (GPSimulatorSceneBase)act.getSimulatorScene();
		// The info popup is opened directly, without the menu, and onInfoView fills the static
		// rows that infoRows reads.
		scene.openPopup(new GPInfoView(scene));
		scene.onInfoView();
		// BIG is 0, so its 1/x is 0. REG and EX are 1 each, so their 1/x is 10 / 1 = 10.
		int[][] want = { {10, 0}, {10, 1}, {0, 0}, {0, 1}, {1, 0}, {10, 1}, {1, 0}, {10, 1}, {36, 0}, {30, 0} };
		assertArrayEquals(want, infoRows());
		Host.run(act, 100);
	}

	@Test
	public void engineQueries() throws Exception {
		start();
		assertEquals(3, JniBridge.getSetting());		// the machine's setting from the case info
		for (int i = 0; i < 3; i++) assertTrue(JniBridge.getRandNext(i) >= 0);
		assertEquals(0, JniBridge.getRandNext(3));
		JniBridge.onMachineNetLock("LOCK");
		assertTrue(JniBridge.isNetLook());				// until the hall server answers
		Host.runUntil(ac.get(), () -> !JniBridge.isNetLook());
		assertFalse(JniBridge.isNetLook());
	}

	@Test
	public void appDataRoundTrip() {
		byte[] data = new byte[600];
		// 37 is odd, so the first 256 indices already produce every byte value once.
		for (int i = 0; i < data.length; i++) data[i] = (byte)(i * 37);
		String s = JniBridge.encodeAppData(data);
		assertFalse(s.matches(".*[+/\\s].*"));
		assertArrayEquals(data, JniBridge.decodeAppData(s));
		assertArrayEquals(new byte[0], JniBridge.decodeAppData(JniBridge.encodeAppData(new byte[0])));
		// Input that isn't encoded gzip data decodes to a single zero byte instead of throwing.
		assertArrayEquals(new byte[] { 0 }, JniBridge.decodeAppData("not gzip"));
	}
}
