package net.galrinia.gp.sy014001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.material.GPControlPanel;
import net.galrinia.gp.androidsdk.material.GPItemView;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.EngineProbe;
import stubs.HallServer;
import util.JniBridge;

/**
 * Items as a user meets them: the ITEM button's popup lists the carry items of the hall server
 * stand-in (a 3 s setting item 1000 and a bonus-cut item 1100 by default), a tap uses one, the
 * item thread tells the engine, the control panel shows the icon, and a time-limited item ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class ItemsTest {

	private HallServer server;
	private ActivityController<sy014001> controller;
	private sy014001 act;

	@Before
	public void start() throws Exception {
		GPPlayStorage.getIns().clear();
		server = HallServer.start(HallServer.iniPort());
		Host.placeExpansionFiles();
		controller = Robolectric.buildActivity(sy014001.class).setup();
		act = controller.get();
		// the engine stand-in (loaded by the activity) keeps its table between tests
		EngineProbe.set("setting", null);
		EngineProbe.set("bonuscut", null);
		EngineProbe.set("reelmove", null);
		Host.runUntil(act, () -> GPMyDialog.isShowDialog(3));
		Host.tapDialogButton();
		Host.runUntil(act, () -> !GPMyDialog.isShowDialog() && !act.getController().touchEventInvalid);
		assertTrue("news closed, item thread started", !GPMyDialog.isShowDialog() && !act.getController().touchEventInvalid);
	}

	@After
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
		GPPlayStorage.getIns().clear();
	}

	@Test
	public void itemPopupListsCarryItems() throws Exception {
		openItemPopup();
		assertNotNull(row("MAXチケット"));
		assertNotNull(row("ボーナスカット"));
	}

	@Test
	public void usingSettingItemSetsEngineSettingAndShowsIcon() throws Exception {
		server.addCarryItem(201, "設定6チケット", 1000, 600);
		int icon = iconPixel(GPResStorage.ctrlpnl_icon_maxticket_new, 55, 20);
		assertNotEquals(icon, panelPixel(GPResStorage.ctrlpnlp_itemIcon_setting, 55, 20));
		openItemPopup();
		row("設定6チケット").performClick();
		// time-limited: the remaining-time gauge (nearly full of 600 s) behind the icon
		int gauge = iconPixel(GPResStorage.ctrlpnl_icon_bg_green_new, 5, 20);
		Host.runUntil(act, () -> "6".equals(EngineProbe.get("setting")) && panelPixel(GPResStorage.ctrlpnlp_itemIcon_setting, 55, 20) == icon
				&& panelPixel(GPResStorage.ctrlpnlp_itemIcon_setting, 5, 20) == gauge);
		assertEquals(6, JniBridge.getGPSettingNow());
		assertEquals(icon, panelPixel(GPResStorage.ctrlpnlp_itemIcon_setting, 55, 20));
		assertEquals(gauge, panelPixel(GPResStorage.ctrlpnlp_itemIcon_setting, 5, 20));
		// the popup closed on use
		assertNull(GPItemView.getInstance());
	}

	@Test
	public void usingBonusCutItemShowsBonusCutPanel() throws Exception {
		EngineProbe.set("reelmove", "true");	// the panel is drawn while the reels move quickly
		int bg = iconPixel(GPResStorage.bnscutpanel_bg, 358, 85);
		assertNotEquals(bg, panelPixel(GPResStorage.bnscutpnlp_bg, 358, 85));
		openItemPopup();
		row("ボーナスカット").performClick();
		Host.runUntil(act, () -> panelPixel(GPResStorage.bnscutpnlp_bg, 358, 85) == bg);
		assertEquals(bg, panelPixel(GPResStorage.bnscutpnlp_bg, 358, 85));
		assertEquals("0", EngineProbe.get("bonuscut"));	// GPBonusCut.BONUS
	}

	@Test
	public void settingItemEndsAfterItsLimit() throws Exception {
		openItemPopup();
		row("MAXチケット").performClick();
		// 6 while the item lasts (3 s), then back to the board's setting 3 of the server
		int icon = iconPixel(GPResStorage.ctrlpnl_icon_maxticket_new, 55, 20);
		Host.runUntil(act, () -> "3".equals(EngineProbe.get("setting")) && GPPlayStorage.getIns().getUsingItemList().isEmpty()
				&& panelPixel(GPResStorage.ctrlpnlp_itemIcon_setting, 55, 20) != icon);
		assertNotEquals(icon, panelPixel(GPResStorage.ctrlpnlp_itemIcon_setting, 55, 20));
		assertEquals(3, JniBridge.getGPSettingNow());
		assertTrue(GPPlayStorage.getIns().getUsingItemList().isEmpty());
		assertTrue(server.usingItemIds().isEmpty());
	}

	@Test
	public void refusedListOrUseLeavesThingsAsTheyWere() throws Exception {
		server.failNext(3001);
		tapItemButton();
		Host.runUntil(act, () -> find(act.getWindow().getDecorView(), "アイテムリストを取得できませんでした") != null);
		row("閉じる").performClick();
		Host.run(act, 100);
		assertNull(GPItemView.getInstance());
		server.failNext(3002);
		openItemPopup();
		row("MAXチケット").performClick();
		Host.runUntil(act, () -> "アイテムを使用できませんでした".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("アイテムを使用できませんでした", ShadowToast.getTextOfLatestToast());
		assertNull(EngineProbe.get("setting"));
		assertTrue(server.carryItemIds().contains(101));
		assertTrue(GPPlayStorage.getIns().getUsingItemList().isEmpty());
	}

	// ---- helpers ----

	private GPSimulatorSceneBase scene() {
		return (GPSimulatorSceneBase)act.getScene();
	}

	/** Taps the control panel's ITEM button and waits for the carry list. */
	private void openItemPopup() throws Exception {
		tapItemButton();
		Host.runUntil(act, () -> row("ボーナスカット") != null);
	}

	private void tapItemButton() {
		GPControlPanel panel = scene().getCtlPanel();
		float x = (GPResStorage.ctlpnlp_item[0] + 55) * panel.getScale(), y = (GPResStorage.ctlpnlp_item[1] + 50) * panel.getScale();
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The button (an item popup row) whose text starts with name (null if none) */
	private Button row(String name) {
		TextView v = find(act.getWindow().getDecorView(), name);
		return (v instanceof Button) ? (Button)v : null;
	}

	private static TextView find(View v, String name) {
		if (v instanceof TextView && ((TextView)v).getText().toString().startsWith(name)) return (TextView)v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				TextView b = find(((ViewGroup)v).getChildAt(i), name);
				if (b != null) return b;
			}
		}
		return null;
	}

	private static int iconPixel(int slot, int x, int y) {
		return GPResStorage.bitmaps[slot].getPixel(x, y);
	}

	/** The control panel's pixel at (x, y) from pos (panel coordinates) */
	private int panelPixel(int[] pos, int x, int y) {
		GPControlPanel panel = scene().getCtlPanel();
		Bitmap bmp = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(bmp));
		return bmp.getPixel((int)((pos[0] + x) * panel.getScale()), (int)((pos[1] + y) * panel.getScale()));
	}
}
