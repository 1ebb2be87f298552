/*
 * Checks start-up and lifecycle under Robolectric against a local hall server that serves one news
 * item. It covers the simulator scene's view order, the news dialog holding keys back, the frame
 * loop counted by the engine's sys_calc calls, suspend, pause, resume and quit, dialogs that keep
 * play stopped, and the save-data error on corrupt storage. Every test begins after start() has
 * built the activity and waited for dialog 3, the news. end() stops the server and clears play
 * storage and the playing probe so the next test begins fresh.
 */
package net.galrinia.gp.sy014001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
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
import util.JniBridge;

/** The start: engine, download scene, simulator scene, news, keys, frame loop and quit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class StartTest {
	private HallServer server;
	private ActivityController<sy014001> controller;
	private sy014001 act;

	@Before
	public void start() throws Exception {
		server = HallServer.start(HallServer.iniPort());
		server.setNews("news", "Open today");
		Host.placeExpansionFiles();
		controller = Robolectric.buildActivity(sy014001.class).setup();
		act = controller.get();
		Host.runUntil(act, () -> GPMyDialog.isShowDialog(3));
	}

	@After
	public void end() {
		// Skipped when act is already destroyed, so destroy isn't run on it twice.
		if (!act.isDestroyed()) controller.pause().stop().destroy();
		server.stop();
		GPPlayStorage.getIns().clear();
		// playing left at "false" would keep later BACK presses reaching the engine, so it is
		// reset to null.
		EngineProbe.set("playing", null);
	}

	@Test
	public void startShowsTheSimulatorSceneAndTheNewsThenBackOpensRestQuit() throws Exception {
		GPSimulatorSceneBase scene = (GPSimulatorSceneBase)act.getScene();
		assertSame(scene, act.getSimulatorScene());
		ViewGroup base = (ViewGroup)scene.getView(act);
		assertSame(act.m_GpView, base.getChildAt(0));
		assertSame(scene.getDataPanel(), base.getChildAt(1));
		assertSame(scene.getCtlPanel(), base.getChildAt(2));
		assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open today"));

		// keys are held while the news shows
		back();
		// While the news shows, BACK opens no dialog 4; once the news is closed, the same key
		// does.
		assertFalse(GPMyDialog.isShowDialog(4));
		Host.tapDialogButton();
		Host.run(act, 100);
		assertFalse(GPMyDialog.isShowDialog(3));
		back();
		assertTrue(GPMyDialog.isShowDialog(4));
	}

	@Test
	public void frameLoopFollowsSuspendPauseAndQuit() throws Exception {
		Host.tapDialogButton();
		int before = calls();
		Host.run(act, 330);
		// 330 ms fits about ten 33 ms frames; requiring 9 leaves room for a frame lost at the
		// boundary.
		assertTrue(calls() >= before + 9);

		act.mainSuspend();
		before = calls();
		Host.run(act, 330);
		assertEquals(before, calls());
		act.mainResume();
		Host.run(act, 330);
		assertNotEquals(before, calls());

		controller.pause();
		assertEquals("true", EngineProbe.get("scene_paused"));
		assertEquals(View.INVISIBLE, act.m_GpView.getVisibility());
		controller.resume();
		assertEquals("false", EngineProbe.get("scene_paused"));

		// AppQuit comes from the engine side; one 33 ms step is enough for the activity to begin
		// finishing.
		JniBridge.AppQuit();
		Host.run(act, 33);
		assertTrue(act.isFinishing());
	}

	@Test
	public void dialogsHoldBackAndPlayStaysStoppedAcrossAPauseUntilTheyClose() throws Exception {
		Host.tapDialogButton();
		Host.run(act, 100);
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Host.run(act, 100);
		assertTrue(((GPSimulatorSceneBase)act.getScene()).isOpenPopup());
		// While the menu popup is open, a pause and resume must not restart the frame loop.
		assertPlayStoppedAcrossAPause();
		back();	// closes the menu popup: play resumes
		int before = calls();
		Host.run(act, 330);
		assertTrue(calls() > before);

		back();
		assertTrue(GPMyDialog.isShowDialog(4));
		// BACK on dialog 4 itself leaves it open, and play stays stopped under it.
		backOn(ShadowDialog.getLatestDialog());
		assertTrue(GPMyDialog.isShowDialog(4));
		assertPlayStoppedAcrossAPause();

		// the save-data error dialog (33) on a start with corrupt play data
		controller.pause().stop().destroy();
		// An unreadable value under data in gp_local_play makes the next start show dialog 33.
		act.getSharedPreferences("gp_local_play", Context.MODE_PRIVATE).edit().putString("data", "corrupt").commit();
		controller = Robolectric.buildActivity(sy014001.class).setup();
		act = controller.get();
		Host.run(act, 100);
		assertTrue(GPMyDialog.isShowDialog(33));
		backOn(ShadowDialog.getLatestDialog());
		assertTrue(GPMyDialog.isShowDialog(33));
	}

	private void assertPlayStoppedAcrossAPause() throws InterruptedException {
		// Pauses and at once resumes. An open dialog must keep the frame count unchanged and the
		// engine's scene paused.
		controller.pause().resume();
		int before = calls();
		Host.run(act, 500);
		assertEquals(before, calls());
		assertEquals("true", EngineProbe.get("scene_paused"));
	}

	private static void backOn(android.app.Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs the dialog's key handling before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void startHandsTheSavedSoundToTheEngineAndAnUnusedBackReachesIt() throws Exception {
		// backkey counts the BACK presses that reached the engine.
		int keys = count("backkey");
		back();	// held while the news shows
		assertEquals(keys, count("backkey"));
		Host.tapDialogButton();
		Host.run(act, 100);
		EngineProbe.set("playing", "true");	// a game in progress: the scene opens no dialog
		back(3);	// held: a down, three repeats, the up
		// A held BACK reaches the engine once; its repeats are not forwarded.
		assertEquals(keys + 1, count("backkey"));
		assertFalse(GPMyDialog.isShowDialog(4));
		EngineProbe.set("playing", "false");
		back();
		assertEquals(keys + 2, count("backkey"));
		assertTrue(GPMyDialog.isShowDialog(4));
		assertFalse(act.isFinishing());

		// Saving sound off and then starting a fresh activity must start the engine with sound
		// false and mute true.
		GPSettingStorage.sound = false;
		GPSettingStorage.save(act);
		controller.pause().stop().destroy();
		// These keys are cleared so the assertions see only what the new start hands over.
		EngineProbe.set("sound", null);
		EngineProbe.set("mute", null);
		controller = Robolectric.buildActivity(sy014001.class).setup();
		act = controller.get();
		assertEquals("false", EngineProbe.get("sound"));
		assertEquals("true", EngineProbe.get("mute"));
	}

	private int calls() {
		return count("sys_calc");
	}

	private static int count(String key) {
		String n = EngineProbe.get(key);
		// A key the engine never set reads as 0.
		return n == null ? 0 : Integer.parseInt(n);
	}

	private void back() throws InterruptedException {
		back(0);
	}

	private void back(int repeats) throws InterruptedException {
		// Each down event carries its repeat count 0..repeats, as Android reports a held key;
		// repeats 0 is a single press.
		for (int r = 0; r <= repeats; r++)
			act.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, r));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.run(act, 100);
	}

	private static boolean hasText(View v, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}
}
