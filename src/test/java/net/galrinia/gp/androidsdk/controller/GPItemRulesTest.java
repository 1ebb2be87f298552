package net.galrinia.gp.androidsdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlay;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlayOpe;
import net.galrinia.gp.androidsdk.controller.enums.GPItemGenre;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.sy014001.Host;
import net.galrinia.gp.sy014001.sy014001;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.EngineProbe;
import stubs.HallServer;

/**
 * The rules GPControlItemThread rests on: the genre of each item type, the setting each setting
 * item gives, the autoplay state that AUTO and AUTO_BRING give, and which items end and which pairs
 * keep an effect on. Items are handed to the running app's item thread as GPController does after 3002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class GPItemRulesTest {

	private HallServer server;
	private ActivityController<sy014001> controller;
	private sy014001 act;
	private int nextId = 500;

	@Test
	public void genreOfEachType() {
		Object[][] table = {
			{ 105, GPItemGenre.BONUS_CUT_BRING }, { 106, GPItemGenre.AUTO_BRING }, { 107, GPItemGenre.AUTO_BRING },
			{ 108, GPItemGenre.TRIPLE_THREE_BRING }, { 109, GPItemGenre.EMPEROR_BRING },
			{ 1000, GPItemGenre.SETTING }, { 1005, GPItemGenre.SETTING }, { 1009, GPItemGenre.SETTING },
			{ 1100, GPItemGenre.BONUS_CUT }, { 1101, GPItemGenre.AUTO }, { 1102, GPItemGenre.AUTO },
			{ 1103, GPItemGenre.TRIPLE_THREE }, { 1201, GPItemGenre.REACH_CUT }, { 1301, GPItemGenre.MORNING },
			{ 1302, GPItemGenre.ITEM_GENRE_1302 }, { 1303, GPItemGenre.ITEM_GENRE_1303 },
			{ 1400, GPItemGenre.EMPEROR }, { 1401, GPItemGenre.AWAKENING },
			{ 999, GPItemGenre.RATEUP }, { 1010, GPItemGenre.RATEUP }, { 1500, GPItemGenre.RATEUP },
		};
		for (Object[] row : table) {
			assertEquals("type " + row[0], row[1], GPItem.getItemGenre(item((Integer)row[0], null)));
		}
		// bring items are the ones BRING_FLG 6..9 names
		assertEquals(true, item(106, null).isBringItem());
		assertEquals(false, item(107, null).isBringItem());
		assertEquals(false, item(1101, null).isBringItem());
	}

	@Test
	public void settingOfEachSettingItem() throws Exception {
		start(0);	// the stand-in's board setting is 3
		int[][] table = {
			{ 1000, 6 }, { 1001, 5 }, { 1002, 4 },
			{ 1006, 4 }, { 1007, 5 }, { 1008, 6 }, { 1009, 6 },	// board + 1..4, 3 + 4 clamped to 6
		};
		for (int[] row : table) {
			use(item(row[0], null));
			assertEquals("type " + row[0], String.valueOf(row[1]), EngineProbe.get("setting"));
			assertEquals(row[1], GPDataStorage.getIns()._setting);
		}
		// random ones: 1003 is 1 or 6, 1005 is 4 to 6, the same draw for the same use
		GPItem dead = item(1003, new Date(System.currentTimeMillis() + 600_000));
		use(dead);
		int s = Integer.parseInt(EngineProbe.get("setting"));
		assertEquals(true, s == 1 || s == 6);
		assertEquals(s, dead.getRandSetting());
		use(item(1005, null));
		s = Integer.parseInt(EngineProbe.get("setting"));
		assertEquals(true, s >= 4 && s <= 6);
	}

	@Test
	public void autoplayFromAutoAndAutoBring() throws Exception {
		start(0);
		GPControlItemThread thread = act.getController().getItemThread();
		thread.requestAutoplay(GPAutoPlayOpe.ON_OFF);	// no item: normal autoplay
		assertEquals(String.valueOf(GPAutoPlay.NORMAL.ordinal()), EngineProbe.get("autoplay"));
		use(item(107, null));	// AUTO_BRING while NORMAL runs: raised to NONSTOP
		assertEquals(String.valueOf(GPAutoPlay.NONSTOP.ordinal()), EngineProbe.get("autoplay"));
		thread.requestAutoplay(GPAutoPlayOpe.ON_OFF);	// on → off
		assertEquals("off", EngineProbe.get("autoplay"));
		assertEquals(GPAutoPlay.OFF, act.getController().getAutoPlayState());
		use(item(1102, null));	// AUTO master outranks the bring item's NONSTOP
		thread.requestAutoplay(GPAutoPlayOpe.ON_OFF);
		assertEquals(String.valueOf(GPAutoPlay.MASTER.ordinal()), EngineProbe.get("autoplay"));
	}

	@Test
	public void expiryAndPairsThatKeepAnEffectOn() throws Exception {
		start(8);	// BRING_FLG 8 names the emperor bring item 109
		use(item(109, null));
		use(item(108, null));	// a bring item BRING_FLG does not name ends at once
		GPItem emperor = item(1400, new Date(System.currentTimeMillis() + 1500));
		use(emperor);
		GPItem triple = item(1103, new Date(System.currentTimeMillis() + 1500));
		use(triple);
		assertEquals("1", EngineProbe.get("emperor"));
		waitFor(() -> !using().contains(emperor) && !using().contains(triple));
		assertFalse(using().contains(emperor));
		assertEquals("1", EngineProbe.get("emperor"));	// 109 still on: the pair keeps it
		assertEquals("off", EngineProbe.get("triplethree"));	// 1103 alone (108 gone): ended
		assertEquals(1, using().size());
		assertEquals(109, using().get(0).getItemType());
	}

	// ---- helpers ----

	private void start(int bringFlg) throws Exception {
		GPPlayStorage.getIns().clear();
		server = HallServer.start(HallServer.iniPort());
		server.setBringFlg(bringFlg);
		Host.placeExpansionFiles();
		controller = Robolectric.buildActivity(sy014001.class).setup();
		act = controller.get();
		for (String key : new String[] { "setting", "autoplay", "emperor", "triplethree" }) EngineProbe.set(key, null);
		Host.runUntil(act, () -> GPMyDialog.isShowDialog(3));
		Host.tapDialogButton();
		waitFor(() -> !act.getController().touchEventInvalid);
	}

	@After
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
		if (server != null) server.stop();
		GPPlayStorage.getIns().clear();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		Host.runUntil(act, done);
		assertEquals(true, done.getAsBoolean());
	}

	/** hands the item to the item thread as GPController.requestTransUseItem does; waits till it is applied */
	private void use(GPItem item) {
		act.getController().getItemThread().requestUseItem(item);
	}

	private List<GPItem> using() {
		return GPPlayStorage.getIns().getUsingItemList();
	}

	private GPItem item(int type, Date limit) {
		return new GPItem(nextId++, "item" + type, "", type, 1, limit == null ? "" : "s", 1, 1, -1,
				new GPMorningParam("0"), limit, 0, "0", false, false, false);
	}
}
