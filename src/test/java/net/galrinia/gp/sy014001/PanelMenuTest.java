/*
 * Taps the control panel, bonus-cut panel and menu popup, and presses keys, as a player would, on
 * a real activity under Robolectric against a fresh HallServer. It checks the effects in the
 * EngineProbe table, GPSettingStorage, the server's recorded posts and the intent handed to the
 * hall. setUp loads the engine library first so EngineProbe presets written before any activity
 * exists are in place when it starts. start() builds the activity, closes the news dialog and
 * waits for the item thread before a test taps anything. Touches go to
 * GPControlPanel.dispatchTouchEvent at panel units scaled by getSclaeVal. Visual checks draw the
 * panel into a bitmap and compare its pixels with the images in GPResStorage.
 */
package net.galrinia.gp.sy014001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.GPMarqueeMessage;
import net.galrinia.gp.androidsdk.material.GPControlPanel;
import net.galrinia.gp.androidsdk.material.GPInfoView;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;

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
import synorel.sys.SysMng;

/** The control panel, bonus-cut panel, ticker, menu popup, settings and rest/quit, tapped as a user taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class PanelMenuTest {
	private HallServer server;
	/**
	 * Controllers from start(); bonusCutHighspeedIsDrawnSelectedAndSurvivesRestart builds two and
	 * destroys the first itself.
	 */
	private final List<ActivityController<sy014001>> built = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		GPPlayStorage.getIns().clear();
		// GPMarqueeMessage keeps static state, including the drawFlag the ticker test reads, so it
		// is reset before each test.
		GPMarqueeMessage.resetStaticVar();
		SysMng.LoadLibrary();	// the engine stand-in, as the app loads it, so presets can go first
		// By default the engine reports no play and still reels;
		// bonusCutHighspeedIsDrawnSelectedAndSurvivesRestart sets reelmove to true before start().
		EngineProbe.set("playing", "false");
		EngineProbe.set("reelmove", "false");
		// Null so a test can tell that the app has written a value.
		EngineProbe.set("autoplay", null);
		EngineProbe.set("sound", null);
		EngineProbe.set("mute", null);
		server = HallServer.start(HallServer.iniPort());
		Host.placeExpansionFiles();
	}

	@After
	public void tearDown() {
		for (ActivityController<sy014001> c : built) {
			// The first activity of the restart test is already destroyed, so it is not taken down
			// a second time.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		// Null when setUp failed before the server started.
		if (server != null) server.stop();
	}

	/** Starts the app and closes the news, as the player does first. */
	private sy014001 start() throws Exception {
		ActivityController<sy014001> c = Robolectric.buildActivity(sy014001.class).setup();
		built.add(c);
		sy014001 act = c.get();
		Host.runUntil(act, () -> GPMyDialog.isShowDialog(3));
		Host.tapDialogButton();
		// ready for play once the item thread runs (after the using-item answer)
		Host.runUntil(act, () -> act.getController().getItemThread() != null && act.getController().getItemThread().isAlive());
		// A further 200 ms so the panel has drawn and settled before the first tap.
		Host.run(act, 200);
		return act;
	}

	private static GPSimulatorSceneBase scene(sy014001 act) {
		return (GPSimulatorSceneBase)act.getScene();
	}

	/** A finger down and up on the panel at panel position (x, y) (750-wide panel units). */
	private static void tapPanel(sy014001 act, int x, int y) throws Exception {
		GPControlPanel panel = scene(act).getCtlPanel();
		// getSclaeVal turns 750-wide panel units into pixels of the panel view.
		float px = panel.getSclaeVal(x), py = panel.getSclaeVal(y);
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		// An up 50 ms after a down at the same point makes a tap.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
		Host.run(act, 100);
	}

	/** Taps the middle of a control-panel button whose place is pos (buttons are 110 x 100). */
	private static void tapButton(sy014001 act, int[] pos) throws Exception {
		// The centre of a 110 x 100 button: (pos[0] + 55, pos[1] + 50).
		tapPanel(act, pos[0] + 55, pos[1] + 50);
	}

	private static void key(sy014001 act, int code) throws Exception {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Host.run(act, 100);
	}

	/** Views of class type under v, in tree order. */
	private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
		// Only views actually shown are kept, so text() returns null for a label that exists but
		// is hidden.
		if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) find(((ViewGroup)v).getChildAt(i), type, out);
		}
		return out;
	}

	private static TextView text(sy014001 act, String label) {
		for (TextView t : find(act.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
			// An exact match of the whole text, not a prefix.
			if (label.contentEquals(t.getText())) return t;
		}
		return null;
	}

	/** The panel as it is drawn on the screen. */
	private static Bitmap drawPanel(sy014001 act) {
		GPControlPanel panel = scene(act).getCtlPanel();
		Bitmap bmp = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(bmp));
		return bmp;
	}

	@Test
	public void menuOpensInfoAndBackReturnsToMenu() throws Exception {
		sy014001 act = start();
		tapButton(act, GPResStorage.ctlpnlp_menu);
		assertNotNull("MENU shows the menu", text(act, "情報"));
		// Opening the menu pauses the engine's scene.
		assertEquals("the engine stops while the menu is open", "true", EngineProbe.get("scene_paused"));

		text(act, "情報").performClick();
		Host.run(act, 100);
		assertNotNull("the info screen is shown", GPInfoView.getInstance());
		assertNull(text(act, "設定"));

		key(act, KeyEvent.KEYCODE_BACK);
		assertNull("BACK closes the info screen", GPInfoView.getInstance());
		assertNotNull("and returns to the menu", text(act, "設定"));
		assertEquals("play stays stopped on the way back", "true", EngineProbe.get("scene_paused"));

		text(act, "閉じる").performClick();
		Host.run(act, 100);
		assertFalse(scene(act).isOpenPopup());
		assertEquals("closing the menu resumes play", "false", EngineProbe.get("scene_paused"));
	}

	@Test
	public void autoSwitchesTheEngineAutoplayOnAndOff() throws Exception {
		sy014001 act = start();
		tapButton(act, GPResStorage.ctlpnlp_auto);
		// Waits for a value that is set and is not "off".
		Host.runUntil(act, () -> EngineProbe.get("autoplay") != null && !"off".equals(EngineProbe.get("autoplay")));
		String on = EngineProbe.get("autoplay");
		assertNotNull("AUTO switches autoplay on", on);
		// Any value except "off" or "0" counts as on.
		assertFalse(on, "off".equals(on) || "0".equals(on));

		tapButton(act, GPResStorage.ctlpnlp_auto);
		// Waits for any change from the on value, then requires it to read as off.
		Host.runUntil(act, () -> !on.equals(EngineProbe.get("autoplay")));
		String off = EngineProbe.get("autoplay");
		assertTrue("AUTO again switches it off: " + off, "off".equals(off) || "0".equals(off));
	}

	@Test
	public void bonusCutHighspeedIsDrawnSelectedAndSurvivesRestart() throws Exception {
		EngineProbe.set("reelmove", "true");
		sy014001 act = start();
		// HIGHSPEED: a 150 x 64 button at (286, 88) of the bonus-cut panel
		int x = GPResStorage.bnscutpnlp_bg[0] + 286, y = GPResStorage.bnscutpnlp_bg[1] + 88;
		// a bonus-cut item begins: the item thread shows the panel
		scene(act).dispBonusCutView(true);
		scene(act).onPanelRefresh();
		// The button's centre: 75 and 32 are half of 150 and 64.
		tapPanel(act, x + 75, y + 32);
		assertEquals(GPSettingStorage.BonusCutType.HIGHSPEED, GPSettingStorage.bonuscuttype);
		assertHighspeedSelected(act, x, y);

		built.get(0).pause().stop().destroy();
		// With the static field reset, the restarted app can only show HIGHSPEED by reading it
		// back from saved settings.
		GPSettingStorage.bonuscuttype = GPSettingStorage.BonusCutType.OFF;	// a new process
		act = start();
		scene(act).dispBonusCutView(true);
		scene(act).onPanelRefresh();
		assertHighspeedSelected(act, x, y);
	}

	private static void assertHighspeedSelected(sy014001 act, int x, int y) {
		Bitmap shown = drawPanel(act);
		GPControlPanel panel = scene(act).getCtlPanel();
		// Samples point (15, 12) inside the button and compares it with the same point of the
		// selected image.
		int px = shown.getPixel(panel.getSclaeVal(x + 15), panel.getSclaeVal(y + 12));
		assertEquals("HIGHSPEED drawn with its selected image",
				GPResStorage.bitmaps[GPResStorage.bnscutpanel_high].getPixel(15, 12), px);
	}

	@Test
	public void endQuitSendsShutdownAndHandsTheHallAnIntent() throws Exception {
		sy014001 act = start();
		tapButton(act, GPResStorage.ctlpnlp_end);
		assertTrue("END shows dialog 4", GPMyDialog.isShowDialog(4));

		List<Button> buttons = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, new ArrayList<>());
		buttons.get(1).performClick();	// 終了する
		Host.runUntil(act, act::isFinishing);
		// 2000 is the shutdown post.
		assertNotNull("quit sends shutdown", server.lastPost(2000));
		Intent hall = shadowOf(act).getNextStartedActivity();
		assertNotNull("the hall gets an intent", hall);
		assertEquals("gphall://end_appli", hall.getDataString());
		assertTrue("with the result page of the shutdown answer", hall.getStringExtra("result_url").contains("/site/result/"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void shopLeavesOnARestWithTheShopCode() throws Exception {
		sy014001 act = start();
		tapButton(act, GPResStorage.ctlpnlp_shop);
		Host.runUntil(act, act::isFinishing);
		assertTrue("the hall is told of the rest", server.isOnBreak());
		Intent hall = shadowOf(act).getNextStartedActivity();
		assertEquals("gphall://rest", hall.getDataString());
		// The rest intent carries code 25 for the shop.
		assertEquals(25, hall.getIntExtra("code", 0));
	}

	@Test
	public void settingsChangeReachesEngineAndIsSaved() throws Exception {
		sy014001 act = start();
		boolean sound = GPSettingStorage.sound;
		tapButton(act, GPResStorage.ctlpnlp_menu);
		text(act, "設定").performClick();
		Host.run(act, 100);
		text(act, "サウンド").performClick();
		// The engine gets the new sound flag, and mute gets the old one, the inverse of the new
		// flag.
		assertEquals("the engine hears the change", String.valueOf(!sound), EngineProbe.get("sound"));
		assertEquals("and the sound is muted or not", String.valueOf(sound), EngineProbe.get("mute"));

		// The static field is put back to the old value and then reloaded, so the new value can
		// only come from what was saved.
		GPSettingStorage.sound = sound;
		GPSettingStorage.load(act);
		assertEquals("the change is saved", !sound, GPSettingStorage.sound);

		key(act, KeyEvent.KEYCODE_BACK);
		assertNotNull("BACK returns to the menu", text(act, "情報"));
	}

	@Test
	public void tickerScrollsAcrossAndEnds() throws Exception {
		server.setMarquee("テロップのテスト");
		sy014001 act = start();
		// A pixel of the ticker band's place before any ticker, for the final comparison.
		int plain = drawPanel(act).getPixel(10, 200);
		// the playing answer (every 60 s) brings the ticker in from the right
		Host.run(act, 60_000);
		// Below 700 means the text has entered the band from the right.
		Host.runUntil(act, () -> GPMarqueeMessage.drawFlag && tickerLeft(act) < 700);
		int first = tickerLeft(act);
		Host.run(act, 500);
		int later = tickerLeft(act);
		// More than 20 px to the left in 500 ms.
		assertTrue("the ticker moves left: " + first + " -> " + later, later < first - 20);

		Host.runUntil(act, () -> !GPMarqueeMessage.drawFlag);
		Host.run(act, 100);
		assertFalse("the ticker ends", GPMarqueeMessage.drawFlag);
		// Once the ticker ends, the band's pixel is back to its plain colour.
		assertEquals("and its band is gone", plain, drawPanel(act).getPixel(10, 200));
	}

	/** Leftmost column of the ticker band (y 188..212) with white text, or the band's right end. */
	private static int tickerLeft(sy014001 act) {
		Bitmap shown = drawPanel(act);
		GPControlPanel panel = scene(act).getCtlPanel();
		for (int x = 0; x < shown.getWidth(); x++) {
			// Rows 190 to 210, scaled, lie inside the 188 to 212 band.
			for (int y = panel.getSclaeVal(190); y < panel.getSclaeVal(210); y++) {
				int c = shown.getPixel(x, y);
				// Blue, green and red are each above 200, so the pixel is close to white.
				if ((c & 0xff) > 200 && ((c >> 8) & 0xff) > 200 && ((c >> 16) & 0xff) > 200) return x;
			}
		}
		// No white text found: the band's right end, the bitmap width.
		return shown.getWidth();
	}
}
