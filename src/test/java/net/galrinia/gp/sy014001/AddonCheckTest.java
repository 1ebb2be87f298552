/*
 * Runs the sy014001 activity under Robolectric against a HallServer and placed expansion files,
 * then drives the Addon purchase flow and the start-up check classes. Results are read from
 * Addon's static getters, EngineProbe keys and the latest AlertDialog. startApp must run before
 * connect or refused, because both use the activity it builds. connect sets the network state and
 * registers billing before Addon_Connect, so the connection sees them. Addon keeps static state,
 * so end disconnects its service and zeroes three of its static fields before stopping the server
 * and destroying the activity.
 */
package net.galrinia.gp.sy014001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import defines.AppDef;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.GPScene;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.EngineProbe;
import stubs.HallServer;
import synorel.seq.anlsou;
import synorel.seq.anlsou_l;
import synorel.seq.chkadb;
import synorel.seq.chkdbg;
import synorel.seq.chkemu;
import synorel.seq.chklvl;
import synorel.seq.chkparm;
import synorel.seq.sproof;
import util.Addon;
import util.JniBridge;

/** Add-on purchases (as the app drives util.Addon with AppDef.IS_ADDON_JAVA) and the start checks (IS_CLIENT_CHK). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class AddonCheckTest {
	/**
	 * refused() waits for a dialog whose message equals this exact text.
	 */
	private static final String REFUSAL = "このアプリは起動できません。";
	private HallServer server;
	private ActivityController<sy014001> controller;
	private sy014001 act;
	/**
	 * Set only by connect, so end can tell whether Addon's static state was touched.
	 */
	private Addon addon;

	private void startApp() throws Exception {
		// Started first, so it is listening before the activity is built a few steps below.
		server = HallServer.start(HallServer.iniPort());
		Host.placeExpansionFiles();
		controller = Robolectric.buildActivity(sy014001.class).setup();
		act = controller.get();
		// Waits for dialog 3 to show; the tap that follows closes it, so every test begins past
		// it.
		Host.runUntil(act, () -> GPMyDialog.isShowDialog(3));
		Host.tapDialogButton();	// close the news
		Host.run(act, 100);
	}

	@After
	public void end() throws Exception {
		// Only tests that went through connect have an Addon service and static state to reset.
		if (addon != null) {
			addon.serviceconnection.onServiceDisconnected(null);
			// setInt(null, 0) works only on static fields; zeroing them gives the next test's
			// Addon its starting state.
			for (String f : new String[] { "state", "allreq_state", "isRequestInfo" }) {
				Field field = Addon.class.getDeclaredField(f);
				field.setAccessible(true);
				field.setInt(null, 0);
			}
		}
		if (server != null) server.stop();
		// act stays null in tests that use only the application context, so there is no activity
		// or storage to clear.
		if (act == null) return;
		// Skips a second destroy when the test already ended the activity.
		if (!act.isDestroyed()) controller.pause().stop().destroy();
		GPPlayStorage.getIns().clear();
		// Cleared so a later errorcode assertion cannot see this test's value.
		EngineProbe.set("errorcode", null);
	}

	/** The app's Addon_Connect, with the billing stand-in as Play's service; online or not. */
	private Addon connect(boolean online) throws Exception {
		startApp();
		Host.registerBilling();
		// Offline still reports DetailedState CONNECTED, but with isConnected false and state
		// DISCONNECTED; this is set before Addon_Connect reads it.
		shadowOf((ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, online,
						online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		addon = new Addon();
		addon.Addon_Connect();
		// Runs the billing callbacks queued by the connection before the Addon is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return addon;
	}

	@Test
	public void purchaseOfAddOn2ReachesBillingAndShowsItsUnpaidError() throws Exception {
		connect(true);
		assertTrue(Addon.isAppProductRequestFinish());	// sendAppRequestAll at connect
		assertEquals(11, Addon.inAppGetAllreqState());	// details of every id came back
		// Queues a purchase of item 2; nothing happens until AddonConnecting takes the request.
		JniBridge.PurchaseConfirmationDialog(2);
		addon.AddonConnecting();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals("キャンセルしました。", shadowOf(dlg).getMessage());
		assertEquals("true", EngineProbe.get("purchased"));
		// The purchase ends without item 2 counted as owned.
		assertEquals(0, Addon.inAppGetPurchasedItems(2));
		addon.AddonConnecting();	// the request was taken once
		// The same dialog object shows that the second AddonConnecting opened nothing new.
		assertSame(dlg, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void restoreReportsNothingOwned() throws Exception {
		connect(true);
		Addon.inAppPurchaseRestore();
		addon.AddonConnecting();
		// A restore that finds nothing reports error code 4 and leaves Addon in state 9.
		assertEquals("4", EngineProbe.get("errorcode"));
		assertEquals(9, Addon.inAppGetState());
		// Items 0 through 5 all keep a count of 0.
		for (int i = 0; i < 6; i++) assertEquals(0, Addon.inAppGetPurchasedItems(i));
	}

	@Test
	public void offlinePurchaseAndRestoreReportConnectionErrors() throws Exception {
		connect(false);
		JniBridge.PurchaseConfirmationDialog(2);
		addon.AddonConnecting();
		// Offline, the purchase reports code 1 and the restore reports code 2, leaving state 10.
		assertEquals("1", EngineProbe.get("errorcode"));
		Addon.inAppPurchaseRestore();
		addon.AddonConnecting();
		assertEquals("2", EngineProbe.get("errorcode"));
		assertEquals(10, Addon.inAppGetState());
	}

	/** sy014001's check sequence on the running app, frames held; whether it ended in the refusal. */
	private boolean refused() throws Exception {
		// Frames are held, so the sys_calc count taken next must not change if the check plays
		// nothing.
		act.mainSuspend();
		String calls = EngineProbe.get("sys_calc");
		GPScene scene = act.getScene();
		act.runClientCheck();
		// Waits until the latest dialog is the refusal itself; an earlier dialog with other text
		// does not count.
		Host.runUntil(act, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& REFUSAL.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(calls, EngineProbe.get("sys_calc"));	// plays nothing
		assertSame(scene, act.getScene());
		// True only if the refusal is still showing after the wait.
		return ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	@Test
	public void startWithClientCheckShowsTheRefusalAndPlaysNothing() throws Exception {
		startApp();
		assertTrue(refused());
		// The refusal cannot be cancelled, so only its OK button, which finishes the activity,
		// closes it.
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());	// OK ends the app
	}

	@Test
	public void checkSequenceRefusesWhenTheIntegrityCheckCannotReadTheApp() throws Exception {
		startApp();
		// Signing with the app's own key lets the signature check pass, so the refusal has to come
		// from a later check.
		signWith(AppDef.PUBLIC_KEY);	// every check before anlsou passes; the APK here has no classes.dex
		assertTrue(new sproof(act, AppDef.PUBLIC_KEY).getSprResult());
		assertTrue(refused());
	}

	/**
	 * Replaces the package's signatures in the order given; packageChecks shows that sproof
	 * compares only the last one.
	 */
	private static void signWith(String... keys) {
		Context c = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName());
		info.signatures = new Signature[keys.length];
		for (int i = 0; i < keys.length; i++) info.signatures[i] = new Signature(keys[i]);
	}

	@Test
	public void deviceChecks() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Under Robolectric's defaults the debug and emulator checks pass.
		assertTrue(new chkdbg(c).getDbgResult());
		assertTrue(new chkemu(c).getEmuResult());	// "robolectric"
		ShadowBuild.setManufacturer("unknown");
		// Only the exact lowercase manufacturer "unknown" fails the emulator check; "Unknown"
		// passes.
		assertFalse(new chkemu(c).getEmuResult());
		ShadowBuild.setManufacturer("Unknown");	// only the exact "unknown"
		assertTrue(new chkemu(c).getEmuResult());

		ContentResolver cr = c.getContentResolver();
		// adb_enabled fails the check only when it is 1; when missing or 0 the check passes.
		assertTrue(new chkadb(c).getAdbResult());	// setting missing
		Settings.Secure.putInt(cr, "adb_enabled", 1);
		assertFalse(new chkadb(c).getAdbResult());
		Settings.Secure.putInt(cr, "adb_enabled", 0);
		assertTrue(new chkadb(c).getAdbResult());
	}

	@Test
	public void packageChecks() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The private static PERMISSIONS array is read by reflection, so this check compares
		// against the list the activity itself uses.
		Field f = sy014001.class.getDeclaredField("PERMISSIONS");
		f.setAccessible(true);
		String[] app = (String[])f.get(null);
		assertTrue(new chkparm(c, app).getParmResult());	// the manifest's permissions
		String[] swapped = app.clone();
		// Changing index 4 assumes the array has at least five entries; a single different
		// permission fails the check.
		swapped[4] = "android.permission.CAMERA";
		assertFalse(new chkparm(c, swapped).getParmResult());
		// A shorter list with correct entries also fails, so both the count and the contents are
		// compared.
		assertFalse(new chkparm(c, new String[] { app[0], app[1] }).getParmResult());
		// With no requested permissions on the package, even the changed list passes.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).requestedPermissions = null;
		assertTrue(new chkparm(c, swapped).getParmResult());	// nothing requested: nothing compared

		signWith("0a0b");
		assertTrue(new sproof(c, "0a0b").getSprResult());
		assertFalse(new sproof(c, "0c0d").getSprResult());
		signWith("0a0b", "0c0d");	// the last signature decides
		assertFalse(new sproof(c, "0a0b").getSprResult());
		assertTrue(new sproof(c, "0c0d").getSprResult());
	}

	@Test
	public void codeChecksAgainstTheShippedCodeAndTheLicence() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// no classes.dex in this APK: its code is empty, which the shipped IMG_00.BIN is not
		assertFalse(new anlsou_l(c).getAnlResult());

		// A temporary APK whose classes.dex holds 2500 zero bytes; sourceDir is pointed at it so
		// anlsou reads this file.
		File apk = File.createTempFile("app", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[2500]);
		}
		c.getApplicationInfo().sourceDir = apk.getPath();
		anlsou anl = new anlsou(c);
		// The state is true before start and turns false once the comparison is done.
		assertTrue(anl.getAnlState());
		anl.start();
		// Polls for up to 100 × 50 = 5000 ms until the worker clears its state.
		for (int i = 0; i < 100 && anl.getAnlState(); i++) Thread.sleep(50);
		// Stops the worker even when the poll ran out, so no thread outlives the test.
		anl.setRunning(false);
		assertFalse(anl.getAnlState());	// compared at the end of the dex
		assertFalse(anl.getAnlResult());
		assertFalse(new anlsou_l(c).getAnlResult());

		chklvl lvl = new chklvl(c, AppDef.PUBLIC_KEY);
		// The licence answer arrives through the main looper, so the state stays false until the
		// looper idles.
		assertFalse(lvl.getLvlState());	// the answer comes later
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lvl.getLvlState());
		assertFalse(lvl.getLvlResult());	// the licence stand-in refuses
		lvl.endchklvl();
		// endchklvl is called twice; the test requires the second call not to throw.
		lvl.endchklvl();
	}
}
