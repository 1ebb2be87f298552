package net.galrinia.gp.sy014001;

import android.view.KeyEvent;

import net.galrinia.gp.androidsdk.GPMyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.HallServer;

/**
 * The start, run as a user runs the app: Robolectric is the device, this example does the host's
 * part (the hall server stand-in, the expansion files and the billing service Play would have
 * placed, the GL thread's frames, the user's taps) and prints what the screen shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		HallServer server = HallServer.start(HallServer.iniPort());
		try {
			Host.placeExpansionFiles();
			Host.registerBilling();	// Play's billing service, which the app binds with AppDef.IS_ADDON_JAVA
			sy014001 act = Robolectric.buildActivity(sy014001.class).setup().get();
			Host.runUntil(act, () -> GPMyDialog.isShowDialog(3));
			System.out.println("== simulator scene with the news ==");
			Host.print(act);
			Host.screenshot(act, "target/start.png");

			Host.tapDialogButton();
			Host.run(act, 200);
			act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			Host.run(act, 200);
			System.out.println("== after closing the news and pressing BACK ==");
			Host.print(act);
			Host.screenshot(act, "target/back.png");
		} finally {
			server.stop();
		}
	}
}
