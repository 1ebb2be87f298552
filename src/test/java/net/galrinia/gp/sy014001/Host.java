package net.galrinia.gp.sy014001;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import com.android.vending.billing.BillingStandInService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host's part of a run: the GL thread's frames, time passing, and reading the screen. */
public final class Host {
	private static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (p, m, a) -> null);

	/**
	 * Places the two expansion files as Play would have: zip files of the declared sizes (sparse)
	 * whose stored entries are ResourceFile.resFileNames (main) and nothing (patch).
	 */
	public static void placeExpansionFiles() throws Exception {
		for (ResourceFile file : ResourceFile.getResourceFiles(RuntimeEnvironment.getApplication())) {
			writeZip(new File(file.path), file.size, file.isMain ? ResourceFile.resFileNames : new String[0]);
		}
	}

	private static void writeZip(File file, long size, String[] names) throws Exception {
		file.getParentFile().mkdirs();
		ByteArrayOutputStream local = new ByteArrayOutputStream();
		ByteArrayOutputStream central = new ByteArrayOutputStream();
		for (String name : names) {
			byte[] data = name.getBytes("UTF-8");
			CRC32 crc = new CRC32();
			crc.update(data);
			int offset = local.size();
			local.write(header(0x04034b50, 26, crc.getValue(), data.length, name, -1));
			local.write(data);
			central.write(header(0x02014b50, 42, crc.getValue(), data.length, name, offset));
		}
		ByteBuffer end = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
		long cdOffset = size - 22 - central.size();
		end.putInt(0x06054b50).putShort((short)0).putShort((short)0).putShort((short)names.length)
			.putShort((short)names.length).putInt(central.size()).putInt((int)cdOffset).putShort((short)0);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(0);
			out.write(local.toByteArray());
			out.seek(cdOffset);
			out.write(central.toByteArray());
			out.write(end.array());
		}
	}

	/** A local (fixed part 26) or central (42) zip header of a stored entry, name appended. */
	private static byte[] header(int sig, int fixed, long crc, int len, String name, int offset) throws Exception {
		byte[] n = name.getBytes("UTF-8");
		ByteBuffer b = ByteBuffer.allocate(4 + fixed + n.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(sig);
		if (offset >= 0) b.putShort((short)20);
		b.putShort((short)10).putShort((short)0).putShort((short)0).putShort((short)0).putShort((short)0)
			.putInt((int)crc).putInt(len).putInt(len).putShort((short)n.length).putShort((short)0);
		if (offset >= 0) b.putShort((short)0).putShort((short)0).putShort((short)0).putInt(0).putInt(offset);
		b.put(n);
		return b.array();
	}

	/** Answers the app's bind to Play's billing service with the billing stand-in, as Play does on a phone. */
	public static void registerBilling() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, BillingStandInService.class), Robolectric.setupService(BillingStandInService.class).onBind(bind));
	}

	/** Runs frames until done holds (the hall server answers on its own threads), at most 10 s. */
	public static void runUntil(sy014001 act, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			run(act, 100);
			Thread.sleep(100);
		}
	}

	/** Lets msec of app time pass in frames of 33 ms, as the GL thread and the main looper would. */
	public static void run(sy014001 act, int msec) throws InterruptedException {
		act.getSysMng().mcDrawMng.onSurfaceCreated(GL, null);
		act.getSysMng().mcDrawMng.onSurfaceChanged(GL, 750, 1334);
		for (int t = 0; t < msec; t += 33) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			if (act.getSysMng().mcDrawMng.GetDrawStatus() == act.getSysMng().mcDrawMng.STATE_DRAW_RUN) {
				act.getSysMng().mcDrawMng.onDrawFrame(GL);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the view tree of the activity and of the dialog on top: class, size, text. */
	public static void print(sy014001 act) {
		print(act.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog on top --");
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String text = v instanceof TextView ? " \"" + ((TextView)v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
		}
	}

	/** Taps the first button of the dialog on top. */
	public static void tapDialogButton() {
		tapFirstButton(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static boolean tapFirstButton(View v) {
		if (v instanceof android.widget.Button) return v.performClick();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				if (tapFirstButton(((ViewGroup)v).getChildAt(i))) return true;
			}
		}
		return false;
	}

	/** Draws the activity and the dialog on top into a PNG. */
	public static void screenshot(sy014001 act, String path) throws Exception {
		View root = act.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.save();
			canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
