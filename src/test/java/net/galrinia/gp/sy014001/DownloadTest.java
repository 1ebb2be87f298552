/*
 * Tests the start-up resource download both through expansion files and through asset packs,
 * choosing the path by the static sy014001.lightAssets and highAssets arrays and the "resmode"
 * shared preference. pack creates a source folder under files/assetpacks_source/<name>, and an
 * installed pack appears under files/assetpacks/<name>. RoomyStorage reports ample free space so
 * the size check never blocks a fetch. Progress is read from the dialog views: texts and bar walk
 * the view tree depth-first, and errors collects every showing dialog that contains the
 * connection-error text. setUp and tearDown reset the server, the statics and the
 * "assetpacks.offline" property, so one test's configuration does not reach the next.
 */
package net.galrinia.gp.sy014001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.galrinia.gp.androidsdk.controller.GPPlayAssetDelivery;
import net.galrinia.gp.androidsdk.screen.GPDownloadScene;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStorageManager;

import stubs.EngineProbe;
import stubs.HallServer;
import synorel.anim.AnimMng;
import synorel.cri.CriMng;
import synorel.snd.SndMng;
import synorel.sys.SysMng;

/** The resource download at start: expansion files (GpDLResource) and Play Asset Delivery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi", shadows = DownloadTest.RoomyStorage.class)
public class DownloadTest {
	/** The host's part: Robolectric's StorageManager cannot tell the space free for the app. */
	@Implements(StorageManager.class)
	public static class RoomyStorage extends ShadowStorageManager {
		/**
		 * Every path maps to the default volume, so getAllocatableBytes below answers for all of
		 * them.
		 */
		@Implementation
		protected UUID getUuidForPath(File path) { return StorageManager.UUID_DEFAULT; }
		/**
		 * 1L << 40 is 1,099,511,627,776 bytes, far more than any pack these tests create.
		 */
		@Implementation
		protected long getAllocatableBytes(UUID uuid) { return 1L << 40; }
	}

	private HallServer server;
	private ActivityController<sy014001> controller;

	@Before
	public void setUp() {
		server = HallServer.start(HallServer.iniPort());
		// The native library is loaded before any activity is built.
		synorel.sys.SysMng.LoadLibrary();
		// Cleared so the null assertion in the licence test sees only values from the current
		// test.
		EngineProbe.set("resoffset", null);
	}

	@After
	public void tearDown() {
		// controller is null only when the test failed before start.
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
		// These statics outlive a test, so they are reset for the next one, as is the offline
		// property.
		sy014001.lightAssets = null;
		sy014001.highAssets = null;
		GPInfoStorage.isLight = false;
		System.clearProperty("assetpacks.offline");
	}

	private sy014001 start() {
		controller = Robolectric.buildActivity(sy014001.class).setup();
		return controller.get();
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null both when no dialog was ever shown and when the latest one has been
		// dismissed.
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts of the dialog on top ("" without one). */
	private static String dialogText() {
		// Text of every TextView, in depth-first order, each followed by '|'; "" when no dialog is
		// showing.
		StringBuilder sb = new StringBuilder();
		if (dialog() != null) texts(dialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView)v).getText()).append('|');
		// The instanceof test in the loop condition lets leaf views end the recursion without a
		// cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) texts(((ViewGroup)v).getChildAt(i), sb);
	}

	private static ProgressBar bar(View v) {
		// Returns the first ProgressBar found depth-first, or null when there is none.
		if (v instanceof ProgressBar) return (ProgressBar)v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			ProgressBar b = bar(((ViewGroup)v).getChildAt(i));
			if (b != null) return b;
		}
		return null;
	}

	/** A pack as the stand-in's Play keeps it: a folder with one (sparse) file of the given size. */
	private static File pack(String name, long size) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assetpacks_source/" + name);
		dir.mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(new File(dir, "res.bin"), "rw")) {
			// setLength gives the file its size without writing data; 12 << 20, for example, is
			// 12,582,912 bytes.
			f.setLength(size);
		}
		return dir;
	}

	/** The shown dialogs of the connection error. */
	private static List<Dialog> errors() {
		List<Dialog> r = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			StringBuilder sb = new StringBuilder();
			texts(d.getWindow().getDecorView(), sb);
			// Dialogs already dismissed are skipped, so the list holds only open connection-error
			// dialogs.
			if (d.isShowing() && sb.toString().contains("通信エラー")) r.add(d);
		}
		return r;
	}

	private static void remove(File pack) {
		// The file goes first because File.delete cannot remove a directory that is not empty.
		new File(pack, "res.bin").delete();
		pack.delete();
	}

	private static File installed(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "assetpacks/" + name);
	}

	@Test
	public void expansionFilesPresentRegisterEntriesAndEndAtSimulator() throws Exception {
		Host.placeExpansionFiles();
		sy014001 act = start();
		Host.runUntil(act, () -> act.getScene() instanceof GpStartScene);
		assertTrue(act.getScene() instanceof GpStartScene);
		// With the files present, the resources are registered with offset 59 and the start scene
		// is reached.
		assertEquals("59", EngineProbe.get("resoffset"));
		// the first entry: data after its 30-byte local header and name, header at 0, in the main file
		String name = ResourceFile.resFileNames[0];
		String main = ResourceFile.getResourceFiles(act)[0].path;
		// For a name of 10 characters, the record begins "40/10/0/<main path>;".
		assertTrue(EngineProbe.get("resfiles").startsWith((30 + name.length()) + "/" + name.length() + "/0/" + main + ";"));
	}

	@Test
	public void reloadingTheResourcesEndsTheManagersItReplaces() throws Exception {
		Host.placeExpansionFiles();
		sy014001 act = start();
		Host.runUntil(act, () -> act.getScene() instanceof GpStartScene);
		SysMng sys = act.getSysMng();
		List<String> ended = new ArrayList<>();
		// Each manager is replaced by a subclass that records when end is called and then runs the
		// real end.
		sys.mcSoundMng = new SndMng(act, 16) { @Override public void end() { ended.add("snd"); super.end(); } };
		sys.mcCriMng = new CriMng() { @Override public void end() { ended.add("cri"); super.end(); } };
		sys.mcAnimMng = new AnimMng(act) { @Override public void end() { ended.add("anim"); super.end(); } };
		sys.loadOffsetOption(0, act);	// as the download job does after registering the resources
		// Sorted because only which managers ended is asserted, not their order.
		Collections.sort(ended);
		assertEquals("[anim, cri, snd]", ended.toString());
		// each old one ended before its replacement started
		assertEquals("init", EngineProbe.get("snd"));
		assertEquals("init", EngineProbe.get("cri"));
		assertEquals("init", EngineProbe.get("anim"));
	}

	@Test
	public void expansionFilesAbsentShowErrorRefusedByLicence() throws Exception {
		sy014001 act = start();
		Host.runUntil(act, () -> dialogText().contains("ライセンス"));
		// Without expansion files the licence is refused and the refusal dialog is shown.
		assertTrue(dialogText(), dialogText().contains("ライセンスを確認できませんでした"));
		// retrying asks the licence again and is refused again
		((AlertDialog)dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(act, 300);
		assertTrue(dialogText().contains("ライセンスを確認できませんでした"));
		assertTrue(act.getScene() instanceof GPDownloadScene);
		// The scene stays on the download and resoffset stays null because nothing was registered.
		assertNull(EngineProbe.get("resoffset"));
	}

	@Test
	public void assetPacksLightChosenFetchesOnlyLight() throws Exception {
		sy014001.lightAssets = new String[] { "light_pack" };
		sy014001.highAssets = new String[] { "high_pack" };
		// 12,582,912 and 33,554,432 bytes are shown to two decimals in GB as 0.01 and 0.03.
		pack("light_pack", 12 << 20);
		pack("high_pack", 32 << 20);
		sy014001 act = start();
		Host.runUntil(act, () -> dialogText().contains("GB"));
		assertTrue(dialogText(), dialogText().contains("0.01GB") && dialogText().contains("0.03GB"));
		// a broken install: the choice first asks to download again
		Field downloader = GPDownloadScene.class.getDeclaredField("_downloader");
		downloader.setAccessible(true);
		((GPPlayAssetDelivery)downloader.get(act.getScene())).set_isResourceBreak(true);
		Host.tapDialogButton();	// light
		Host.runUntil(act, () -> dialogText().contains("ファイルエラー"));
		Host.tapDialogButton();	// download again
		Host.runUntil(act, () -> dialogText().contains("ダウンロード確認"));
		// Choosing light stores mode 2 before the download is confirmed.
		assertEquals(2, act.getSharedPreferences("resmode", Context.MODE_PRIVATE).getInt("mode", 0));
		Host.tapDialogButton();	// download
		// one main-looper task at a time, noting the bar after each state the stand-in reports
		ProgressBar bar = bar(act.getWindow().getDecorView());
		Set<Integer> between = new TreeSet<>();
		// Runs one task at a time, up to 5000 tasks, sleeping 1 ms each so the fetch thread can
		// post progress between tasks.
		for (int i = 0; i < 5000 && !(act.getScene() instanceof GpStartScene); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			// Only values strictly between 0 and the maximum are kept; at least three distinct
			// ones show that progress was reported in steps.
			if (bar.getProgress() > 0 && bar.getProgress() < bar.getMax()) between.add(bar.getProgress());
			Thread.sleep(1);
		}
		assertTrue(act.getScene() instanceof GpStartScene);
		assertTrue("progress " + between, between.size() >= 3);
		assertTrue(installed("light_pack").isDirectory());
		// With light chosen, the high pack is never installed.
		assertFalse(installed("high_pack").exists());
	}

	@Test
	public void assetPackFetchFailedShowsConnectionError() throws Exception {
		sy014001.lightAssets = new String[] { "light_pack" };
		sy014001.highAssets = new String[] { "high_pack" };
		// With mode 2 already stored, the mode choice is skipped and the download confirmation is
		// shown directly.
		RuntimeEnvironment.getApplication().getSharedPreferences("resmode", Context.MODE_PRIVATE).edit().putInt("mode", 2).commit();
		File light = pack("light_pack", 1 << 20);
		sy014001 act = start();
		Host.runUntil(act, () -> dialogText().contains("ダウンロード確認"));
		// Removed only after the confirmation appears, so the query finds the pack but the fetch
		// fails.
		new File(light, "res.bin").delete();
		light.delete();	// the source is gone when the fetch runs
		Host.tapDialogButton();
		Host.runUntil(act, () -> dialogText().contains("通信エラー"));
		assertTrue(dialogText(), dialogText().contains("通信エラー"));
		assertTrue(act.getScene() instanceof GPDownloadScene);
		assertFalse(installed("light_pack").exists());
	}

	@Test
	public void assetPackSetEndsWithItsLastPackAndARetryAsksOnce() throws Exception {
		// The empty middle entry sits among real packs; the set is complete only when light_b, the
		// last pack, is installed.
		sy014001.lightAssets = new String[] { "light_a", "", "light_b" };
		sy014001.highAssets = new String[] { "high_pack" };
		RuntimeEnvironment.getApplication().getSharedPreferences("resmode", Context.MODE_PRIVATE).edit().putInt("mode", 2).commit();
		pack("light_a", 1 << 20);
		File b = pack("light_b", 1 << 20);
		sy014001 act = start();
		Host.runUntil(act, () -> dialogText().contains("ダウンロード確認"));
		// Only light_b is missing, so light_a installs and a single error is shown.
		remove(b);
		Host.tapDialogButton();
		Host.runUntil(act, () -> errors().size() > 0);
		Host.run(act, 500);
		assertTrue(installed("light_a").isDirectory());
		assertTrue(act.getScene() instanceof GPDownloadScene);	// light_b is still missing
		// Waiting 500 more still leaves one error dialog, not one per pack or per report.
		assertEquals(1, errors().size());
		Host.tapDialogButton();	// retry, light_b still missing
		Host.runUntil(act, () -> errors().size() > 0);
		Host.run(act, 500);
		// A retry with light_b still missing again shows exactly one error.
		assertEquals(1, errors().size());
		pack("light_b", 1 << 20);
		Host.tapDialogButton();
		Host.runUntil(act, () -> act.getScene() instanceof GpStartScene);
		assertTrue(installed("light_b").isDirectory());
	}

	@Test
	public void twoFailedPacksEachCloseTheirOwnError() throws Exception {
		// highAssets stays null here, as tearDown left it.
		sy014001.lightAssets = new String[] { "light_a", "light_b" };
		RuntimeEnvironment.getApplication().getSharedPreferences("resmode", Context.MODE_PRIVATE).edit().putInt("mode", 2).commit();
		File a = pack("light_a", 1 << 20);
		File b = pack("light_b", 1 << 20);
		sy014001 act = start();
		Host.runUntil(act, () -> dialogText().contains("ダウンロード確認"));
		remove(a);
		remove(b);
		Host.tapDialogButton();
		Host.runUntil(act, () -> errors().size() == 2);
		pack("light_a", 1 << 20);
		pack("light_b", 1 << 20);
		// Each dialog's first button is tapped; both packs must install and both errors must close
		// before the start scene is reached.
		for (Dialog d : errors()) Host.tapFirstButton(d.getWindow().getDecorView());	// retry on each
		Host.runUntil(act, () -> act.getScene() instanceof GpStartScene);
		assertTrue(act.getScene() instanceof GpStartScene);
		assertTrue(errors().isEmpty());
	}

	@Test
	public void assetPackQueryWithoutNetworkShowsError() throws Exception {
		sy014001.lightAssets = new String[] { "light_pack" };
		sy014001.highAssets = new String[] { "high_pack" };
		// The property makes the pack query fail, which shows the general in-app error rather than
		// the connection error.
		System.setProperty("assetpacks.offline", "true");
		sy014001 act = start();
		Host.runUntil(act, () -> dialogText().contains("エラー"));
		assertTrue(dialogText(), dialogText().contains("アプリ内でエラーが発生しました"));
	}
}
