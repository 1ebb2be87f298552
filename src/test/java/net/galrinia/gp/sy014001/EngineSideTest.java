/*
 * Plays the engine's role by calling JniBridge and manager entry points on a running sy014001,
 * then checks the ranking site, the user form, vibration, engine dialogs, utilities and the debug
 * overlay. Before each test the HallServer and expansion files are in place, and startActivity
 * closes dialog 3 so the engine is running. Results are read through JniBridge getters,
 * EngineProbe keys, shadows and the view tree. end stops the server, destroys the activity unless
 * a test already did, and resets play storage, the vibration setting and sound_codes.
 */
package net.galrinia.gp.sy014001;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import debug.DebugRoot;
import debug.Lib.CustomListView;
import debug.Lib.TextListData;
import java.io.File;
import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;
import net.galrinia.gp.androidsdk.storage.GPSysStorage;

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
import synorel.draw.DrawMng;
import synorel.util.UtilMng;
import util.Dialog;
import util.JniBridge;

/** What the engine calls on the Java side: ranking site, user form, vibration, dialogs, utilities, debug overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class EngineSideTest {
	private HallServer server;
	private ActivityController<sy014001> controller;
	private sy014001 act;

	@Before
	public void start() throws Exception {
		server = HallServer.start(HallServer.iniPort());
		Host.placeExpansionFiles();
		startActivity();
	}

	@After
	public void end() {
		server.stop();
		if (act == null) return;
		if (!act.isDestroyed()) controller.pause().stop().destroy();
		GPPlayStorage.getIns().clear();
		GPSettingStorage.vibration = false;
		EngineProbe.set("sound_codes", null);
	}

	private void startActivity() throws InterruptedException {
		controller = Robolectric.buildActivity(sy014001.class).setup();
		act = controller.get();
		// The wait for dialog 3, then closing it, puts every test past the start-up dialog.
		Host.runUntil(act, () -> GPMyDialog.isShowDialog(3));
		Host.tapDialogButton();	// close the news
		Host.run(act, 100);
	}

	/** One ranking request as the engine makes it; returns the final status. */
	private int site(int mode) throws InterruptedException {
		// URL slot 0 is the register endpoint and slot 1 the browse endpoint; the mode picks which
		// request is sent.
		JniBridge.SetURL(0, GPSysStorage.rankingUrl + "register");
		JniBridge.SetURL(1, GPSysStorage.rankingUrl + "browse");
		JniBridge.SetHttpMode(mode);
		// The flag must be set before every call; StartSiteCalc uses it up, as
		// rankingSiteErrorsAndTheRequestFlag shows.
		JniBridge.SetHttpFlg(true);
		JniBridge.StartSiteCalc();
		// Any status other than HTTP_STATUS_CONNECTING, OK or error alike, ends the wait.
		Host.runUntil(act, () -> JniBridge.GetHttpStatus() != sy014001.HTTP_STATUS_CONNECTING);
		return JniBridge.GetHttpStatus();
	}

	@Test
	public void rankingSiteRegistersPlayersAndReadsBackTheRanking() throws Exception {
		JniBridge.GetRankingName("山田", 1, 13, 5000);
		assertEquals(sy014001.HTTP_STATUS_OK, site(sy014001.HTTP_MODE_REGIST));
		JniBridge.GetRankingName("鈴木", 2, 27, 8000);
		assertEquals(sy014001.HTTP_STATUS_OK, site(sy014001.HTTP_MODE_REGIST));

		// Mode 1 reads the ranking back: row 0 of the monthly list is the 8000 entry, and row 1 of
		// the weekly list is the 5000 entry.
		assertEquals(sy014001.HTTP_STATUS_OK, site(1));
		assertEquals("鈴木", JniBridge.GetHttpMonthlyData(0, 1));
		assertEquals("8000", JniBridge.GetHttpMonthlyData(0, 3));
		assertEquals("山田", JniBridge.GetHttpWeeklyData(1, 1));
		assertEquals("13", JniBridge.GetHttpWeeklyData(1, 2));
		assertEquals(1, JniBridge.GetVisitorNum());
	}

	@Test
	public void rankingSiteErrorsAndTheRequestFlag() throws Exception {
		JniBridge.GetRankingName("", 1, 13, 10);	// the site refuses a nameless entry
		assertEquals(sy014001.HTTP_STATUS_ERROR, site(sy014001.HTTP_MODE_REGIST));
		// The status is reset to 0 so that a call which starts nothing leaves it visibly at 0.
		JniBridge.SetHttpStatus(0);
		JniBridge.StartSiteCalc();	// no request prepared (the flag was used up): nothing starts
		assertEquals(0, JniBridge.GetHttpStatus());
		// With the server gone, a prepared request ends in HTTP_STATUS_ERROR rather than waiting
		// forever.
		server.stop();
		assertEquals(sy014001.HTTP_STATUS_ERROR, site(1));
	}

	@Test
	public void menuRankingListsTheSiteAndSaysWhenItCannotBeReached() throws Exception {
		assertTrue(rankingShown().startsWith("月間ランキング\nランキングはありません\n"));
		JniBridge.GetRankingName("山田", 1, 13, 5000);
		site(sy014001.HTTP_MODE_REGIST);
		JniBridge.GetRankingName("鈴木", 2, 27, 8000);
		site(sy014001.HTTP_MODE_REGIST);
		JniBridge.GetRankingName("佐藤", 1, 1, 3000);
		site(sy014001.HTTP_MODE_REGIST);
		// The rows are ordered by score, highest first: 8000, 5000, then 3000, regardless of the
		// order they were registered in.
		String rows = "1位 鈴木 8000\n2位 山田 5000\n3位 佐藤 3000\n\n";
		assertEquals("月間ランキング\n" + rows + "週間ランキング\n" + rows + "来場者数 2", rankingShown());
		server.stop();
		// Once the server stops, the dialog shows only the connection message and no lists.
		assertEquals("ランキングサイトに接続できません。", rankingShown());
	}

	/** Menu, ランキング: the text dialog 30 shows once loaded; closes it with OK. */
	private String rankingShown() throws Exception {
		// The menu key opens the options view, where the ranking entry is found by its text.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Host.run(act, 100);
		find(act.getWindow().getDecorView(), "ランキング").performClick();
		Host.run(act, 100);
		assertTrue(GPMyDialog.isShowDialog(30));
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		// Waits until the message no longer shows the loading text, that is, until the site
		// answered or failed.
		Host.runUntil(act, () -> !"読み込み中…".contentEquals(message.getText()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(act, 100);
		// Read after OK is pressed; the TextView still holds the last text.
		return message.getText().toString();
	}

	@Test
	public void userFormSurvivesARestartAndClears() throws Exception {
		JniBridge.SetUserForm("山田", 13, "1990");
		// A full destroy and a new activity check that the form survives outside the activity.
		controller.pause().stop().destroy();
		startActivity();
		assertEquals("山田", JniBridge.GetUserName());
		assertEquals(13, JniBridge.GetUserArea());
		assertEquals("1990", JniBridge.GetUserYear());
		// Clearing resets the name and year to "" and the area to 0.
		JniBridge.ClearUserInfo();
		assertEquals("", JniBridge.GetUserName());
		assertEquals(0, JniBridge.GetUserArea());
		assertEquals("", JniBridge.GetUserYear());
	}

	@Test
	public void vibratesOnceWhereTheSettingAllows() throws Exception {
		Vibrator vib = (Vibrator)act.getSystemService(Context.VIBRATOR_SERVICE);
		GPSettingStorage.vibration = false;
		// A request made while vibration is off is consumed without vibrating.
		JniBridge.SetVibRate();
		Host.run(act, 100);
		assertFalse(shadowOf(vib).isVibrating());

		GPSettingStorage.vibration = true;
		// Turning vibration on afterwards does not replay the consumed request.
		Host.run(act, 100);	// the request was used up while vibration was off
		assertFalse(shadowOf(vib).isVibrating());
		JniBridge.SetVibRate();
		Host.run(act, 66);
		assertTrue(shadowOf(vib).isVibrating());
		vib.cancel();
		Host.run(act, 100);
		assertFalse(shadowOf(vib).isVibrating());
	}

	@Test
	public void engineDialogFromAnotherThreadReportsItsButtons() throws Exception {
		EngineProbe.set("dialog_button", null);
		// show is called from a non-main thread; the dialog appears only after the main looper
		// runs.
		Thread engine = new Thread(() -> new Dialog(7).show("告知", "よろしいですか", "はい", "いいえ", true));
		engine.start();
		engine.join();
		Host.run(act, 33);
		AlertDialog dlg = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("告知", shadowOf(dlg).getTitle());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the click's task, before the dismiss it queues (other tasks may come first)
		for (int i = 0; i < 20 && !"left".equals(EngineProbe.get("dialog_button")); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("left", EngineProbe.get("dialog_button"));
		// The button report carries the address 7 given to the Dialog constructor.
		assertEquals("7", EngineProbe.get("dialog_address"));
		Host.run(act, 33);
		assertFalse(dlg.isShowing());
		// The dismiss is reported after the button, so the final value is "dismiss".
		assertEquals("dismiss", EngineProbe.get("dialog_button"));
	}

	@Test
	public void engineUtilities() throws Exception {
		// Three characters create three entries in C_Num and C_Widths.
		DrawMng.FontBmpCreate(32, Color.WHITE, "ABC");	// a 2x2 grid of 32 px cells
		assertEquals(3, DrawMng.CFontBmp.C_Num);
		assertEquals(3, DrawMng.CFontBmp.C_Widths.length);
		int size = DrawMng.CFontBmp.TexSize;
		// The texture side is a power of two of at least 64; for 64, 64 & 63 is 0, and pixels then
		// holds 64 × 64 = 4096 entries.
		assertTrue(size >= 64 && (size & (size - 1)) == 0);
		assertEquals(size * size, DrawMng.CFontBmp.pixels.length);

		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		File dir = Environment.getExternalStorageDirectory();
		UtilMng.saveBitmap(bmp, "shot", ".png");
		assertTrue(new File(dir, "shot.png").length() > 0);
		// An extension other than .jpg or .png still creates the file but leaves it at length 0.
		UtilMng.saveBitmap(bmp, "shot", ".bmp");	// only .jpg and .png are written: an empty file
		assertTrue(new File(dir, "shot.bmp").exists());
		assertEquals(0, new File(dir, "shot.bmp").length());

		EngineProbe.set("sound_codes", "10,11,25");
		// The codes come back parsed from the comma-separated value, in the same order.
		assertArrayEquals(new int[] { 10, 11, 25 }, act.getSysMng().mcSoundMng.GetSoundCodeList());

		act.getSysMng().mcDrawMng.fps_check = true;	// as sy014001 sets it from AppDef.IS_FPS_DISP
		// With fps_check on, a few frames are enough for getFps to produce its "FPS :" text.
		Host.run(act, 100);
		assertTrue(act.getSysMng().mcDrawMng.getFps().startsWith("FPS :"));
	}

	/** The overlay as sy014001 adds it when AppDef.IS_DEBUG_ROOT is on. */
	private DebugRoot debugRoot() {
		DebugRoot root = new DebugRoot(act);
		act.addContentView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// The select toggle has to be clicked before the pause and other buttons are visible.
		root.mSelectButton.mToggle.performClick();
		return root;
	}

	@Test
	public void debugOverlayStopHaltsTheFramesAndSpeedAndButtonsReachTheEngine() throws Exception {
		DebugRoot root = debugRoot();
		assertEquals(View.VISIBLE, root.mPauseButton.getVisibility());
		// While paused, the frame count from sys_calc stays the same over 330; after resuming it
		// changes.
		root.mPauseButton.mToggle.performClick();
		int before = calls();
		Host.run(act, 330);
		assertEquals(before, calls());
		root.mPauseButton.mToggle.performClick();
		Host.run(act, 330);
		assertNotEquals(before, calls());

		root.mFrameSpeed.mSelect.performClick();	// speed control on
		// One step right doubles the speed from 30.0 to 60.0; turning speed control off returns it
		// to 30.0.
		root.mFrameSpeed.mRight.performClick();
		assertEquals("60.0", EngineProbe.get("speed"));
		root.mFrameSpeed.mSelect.performClick();	// off: back to the base rate
		assertEquals("30.0", EngineProbe.get("speed"));

		String[] buttons = { "保留A", "保留B", "液晶クリア" };
		for (int i = 0; i < buttons.length; i++) {
			find(root, buttons[i]).performClick();
			// Each button sends its index in the array, 0 to 2, as debug_data.
			assertEquals(String.valueOf(i), EngineProbe.get("debug_data"));
		}
	}

	@Test
	public void debugMenuOpensThePagesByRowAndReturns() throws Exception {
		EngineProbe.set("sound_codes", "10,11");
		DebugRoot root = debugRoot();
		root.mMainButton.mToggle.performClick();
		assertTrue(root.isOpen());
		// DebugRoot.init: main layout = the pages, then the menu (title, hold buttons, page list)
		ViewGroup main = (ViewGroup)root.getChildAt(1);
		ViewGroup menuPage = (ViewGroup)main.getChildAt(main.getChildCount() - 1);
		ListView menu = (ListView)menuPage.getChildAt(2);
		ViewGroup sounds = (ViewGroup)main.getChildAt(1);
		assertEquals("サウンドコード", ((TextListData)menu.getAdapter().getItem(1)).text);

		// Clicking the heading row leaves the menu page shown.
		menu.performItemClick(null, 0, 0);	// row 0 is the heading
		assertEquals(View.VISIBLE, menuPage.getVisibility());
		menu.performItemClick(null, 1, 1);
		assertEquals(View.GONE, menuPage.getVisibility());
		assertEquals(View.VISIBLE, sounds.getVisibility());
		ListView codes = (ListView)sounds.getChildAt(2);
		// The sound page lists the two codes from sound_codes in order.
		assertEquals(2, codes.getAdapter().getCount());
		assertEquals("11", ((TextListData)codes.getAdapter().getItem(1)).text);

		// The back button hides the sound page and shows the menu page again.
		find(sounds, "戻る").performClick();
		assertEquals(View.VISIBLE, menuPage.getVisibility());
		assertEquals(View.GONE, sounds.getVisibility());
	}

	@Test
	public void aRowAddedToAShownDebugPageShowsAtTheNextLayout() throws Exception {
		EngineProbe.set("sound_codes", "10,11");
		DebugRoot root = debugRoot();
		root.mMainButton.mToggle.performClick();
		ViewGroup main = (ViewGroup)root.getChildAt(1);
		ListView menu = (ListView)((ViewGroup)main.getChildAt(main.getChildCount() - 1)).getChildAt(2);
		menu.performItemClick(null, 1, 1);	// サウンドコード
		Host.run(act, 100);
		@SuppressWarnings("unchecked")
		CustomListView<TextListData> codes = (CustomListView<TextListData>)((ViewGroup)main.getChildAt(1)).getChildAt(2);
		// Two rows are laid out once the page is shown.
		assertEquals(2, codes.getChildCount());

		// The row is added while the list is on screen; count and children both reach 3 after the
		// next layout.
		codes.add(new TextListData("25", 25));	// into the list on screen
		Host.run(act, 100);
		assertEquals(3, codes.getCount());
		assertEquals(3, codes.getChildCount());
		assertEquals("25", ((TextView)codes.getChildAt(2)).getText().toString());
	}

	private int calls() {
		String n = EngineProbe.get("sys_calc");
		// 0 before the engine has recorded any sys_calc call.
		return n == null ? 0 : Integer.parseInt(n);
	}

	/** The view showing text, visible or not. */
	private static View find(View v, String text) {
		// Depth-first, the first view with exactly this text wins even if hidden; returns null
		// when none matches.
		if (v instanceof TextView && text.equals(((TextView)v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View f = find(((ViewGroup)v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
