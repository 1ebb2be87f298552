/*
 * Tests the item-icon download and unpack path. The test builds index and segment files in their
 * packed binary formats in memory, serves them from a loopback HTTPS server, and drives
 * GPItemIconResourceDL inside the running app, then checks the rebuilt icons and the dialogs.
 * Other tests call unpack and segment directly on temp files to check the size, CRC and path
 * checks, and that repeated loads leave no extra files open. The app, the HallServer, the HTTPS
 * server and the replaced default socket factory are per-test state that tearDown releases.
 */
package net.galrinia.gp.androidsdk.csres;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import net.galrinia.gp.androidsdk.controller.GPItemIconResourceDL;
import net.galrinia.gp.androidsdk.controller.GPResourceItemIconDownloader;
import net.galrinia.gp.sy014001.GpStartScene;
import net.galrinia.gp.sy014001.Host;
import net.galrinia.gp.sy014001.sy014001;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.HallServer;

/** Item icons: the node index and segments fetched over HTTPS and rebuilt (GPItemIconResourceDL, csres). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class CsresTest {
	/**
	 * Fixed seeds give the same bytes and CRCs on every run; ICON2 is longer than 1000 bytes so
	 * seg1 can split it into two records.
	 */
	private static final byte[] ICON1 = random(1500, 1);
	private static final byte[] ICON2 = random(2600, 2);
	/** made once with keytool: a self-signed certificate for 127.0.0.1 */
	private static File keyStore;

	private HallServer hall;
	private HttpsServer https;
	/**
	 * The process-wide default HTTPS socket factory from before startHttps replaced it; null when
	 * no HTTPS server was started.
	 */
	private SSLSocketFactory oldFactory;
	private ActivityController<sy014001> controller;
	/**
	 * Request path to response body, read by the HTTPS handler on server threads while the test
	 * thread fills it, hence a concurrent map.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<>();

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		if (hall != null) hall.stop();
		if (https != null) https.stop(0);
		// The factory is process-wide, so restoring it keeps later tests from trusting this test's
		// certificate.
		if (oldFactory != null) HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
	}

	// ---------------------------------------------------------------- bytes in the csres formats
	private static byte[] random(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	private static long crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return c.getValue();
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) out.writeBytes(p);
		return out.toByteArray();
	}

	/** head, then the whole file's size and the CRC of body, then body (both formats) */
	private static byte[] packed(byte[] head, byte[] body) {
		// ByteBuffer writes big-endian ints: total length (head + 8 + body), then the CRC32 of
		// body cut to an int; e.g. index() has a 4-byte head and a 240-byte body, so 252 is
		// written at bytes 4..7.
		return ByteBuffer.allocate(head.length + 8 + body.length).put(head)
			.putInt(head.length + 8 + body.length).putInt((int)crc(body)).put(body).array();
	}

	/** one 80-byte index entry; a file's entry carries its size and CRC */
	private static byte[] item(boolean child, boolean next, int seg, String name, byte[] file) {
		// 4 flag bytes (1 for a file, the child flag, the next flag, 0), the segment number twice
		// as shorts, the name padded or cut to 64 bytes, then size and CRC (0 for the folder):
		// 4+4+64+8 = 80 bytes.
		return ByteBuffer.allocate(80).put((byte)(file == null ? 0 : 1)).put((byte)(child ? 1 : 0))
			.put((byte)(next ? 1 : 0)).put((byte)0).putShort((short)seg).putShort((short)seg)
			.put(Arrays.copyOf(name.getBytes(), 64))
			.putInt(file == null ? 0 : file.length).putInt(file == null ? 0 : (int)crc(file)).array();
	}

	/** the index of two icons: the folder, icon1.png in segment 0, icon2.png in segment 1 */
	private static byte[] index() {
		// The folder entry has the child flag and icon1 has the next flag, so icon2 follows icon1
		// as the last sibling under the folder.
		return packed(new byte[] { 0, 1, 0, 2 }, concat(item(true, false, 0, "common", null),
			item(false, true, 0, "icon1.png", ICON1), item(false, false, 1, "icon2.png", ICON2)));
	}

	/** one record: file[from, to) of the file at path, crc the whole file's CRC */
	private static byte[] record(String path, byte[] file, long crc, int from, int to) {
		// 148-byte header: path padded to 128 bytes, whole-file length, whole-file CRC, part
		// length, offset, a last-part byte set when to reaches the file end, 3 zero bytes; then
		// the part. For the second part of icon2: from 1000 to 2600, 1600 bytes, 1748 in all, last
		// byte 1.
		return ByteBuffer.allocate(148 + to - from).put(Arrays.copyOf(path.getBytes(), 128))
			.putInt(file.length).putInt((int)crc).putInt(to - from).putInt(from)
			.put((byte)(to == file.length ? 1 : 0)).put(new byte[3]).put(file, from, to - from).array();
	}

	private static byte[] segment(int id, byte[]... records) {
		// An 8-byte head (two bytes, the id as a short, the record count as an int); after packed
		// adds size and CRC, the header CRC sits at bytes 12..15.
		return packed(ByteBuffer.allocate(8).put((byte)0).put((byte)1).putShort((short)id).putInt(records.length).array(),
			concat(records));
	}

	private static byte[] seg0() { return segment(0, record("icon1.png", ICON1, crc(ICON1), 0, ICON1.length)); }

	/** icon2.png in two parts */
	private static byte[] seg1() {
		// The first part (0..1000) has the last-part byte 0, the second (1000..2600) has it 1;
		// both carry the CRC of the whole file.
		return segment(1, record("icon2.png", ICON2, crc(ICON2), 0, 1000), record("icon2.png", ICON2, crc(ICON2), 1000, ICON2.length));
	}

	private static File tmp(byte[] b) throws Exception {
		File f = File.createTempFile("csres", ".bin");
		f.deleteOnExit();
		Files.write(f.toPath(), b);
		return f;
	}

	// ---------------------------------------------------------------- the host: app, HTTPS server
	private sy014001 startApp() throws Exception {
		hall = HallServer.start(HallServer.iniPort());
		Host.placeExpansionFiles();
		controller = Robolectric.buildActivity(sy014001.class).setup();
		sy014001 act = controller.get();
		// Waits for GpStartScene so the activity is fully set up before a download is started on
		// it.
		Host.runUntil(act, () -> act.getScene() instanceof GpStartScene);
		return act;
	}

	/** An HTTPS server on this machine with a self-signed certificate the caller is made to trust. */
	private String startHttps() throws Exception {
		if (keyStore == null) {
			File ks = File.createTempFile("tls", ".p12");
			// Deleted so the path is free and keytool creates the keystore itself.
			ks.delete();
			ks.deleteOnExit();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
				"-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret")
				.redirectErrorStream(true).start();
			// Draining the merged output keeps keytool from blocking on a full pipe before waitFor
			// can return.
			p.getInputStream().readAllBytes();
			assertEquals(0, p.waitFor());
			keyStore = ks;
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore is the trust store, so the client trusts exactly this self-signed
		// certificate.
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Port 0 lets the system pick a free port; the URL reads it back from getAddress().
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", ex -> {
			byte[] body = served.get(ex.getRequestURI().getPath());
			// A length of -1 sends no body, so unknown paths get an empty 404.
			ex.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, body == null ? -1 : body.length);
			if (body != null) ex.getResponseBody().write(body);
			ex.close();
		});
		https.start();
		oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// HttpsURLConnection instances created after this use the test context, so the app's
		// download trusts the local server.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return "https://127.0.0.1:" + https.getAddress().getPort() + "/";
	}

	/**
	 * Size and CRC are those of the bytes actually served.
	 */
	private static GPResCSVInfo row(String base, String name, byte[] b) {
		GPResCSVInfo r = new GPResCSVInfo();
		r._resName = name;
		r._url = base + name;
		r._filesize = b.length;
		r._crc = crc(b);
		return r;
	}

	/** Serves the index and segments and hands the lists to the download as its caller would; returns the downloader. */
	private GPResourceItemIconDownloader download(sy014001 act, String base, byte[] index, byte[] s0, byte[] s1) {
		served.put("/csresC.node.bin", index);
		served.put("/resC00000.bin", s0);
		served.put("/resC00001.bin", s1);
		ArrayList<GPResCSVInfo> all = new ArrayList<>(Arrays.asList(row(base, "csresC.node.bin", index),
			row(base, "resC00000.bin", s0), row(base, "resC00001.bin", s1)));
		// Only the two segment rows are to be fetched; the index row is in the full list but not
		// in this one.
		ArrayList<GPResCSVInfo> todo = new ArrayList<>(all.subList(1, 3));
		// The total to download is the two segments' lengths together.
		GPResourceItemIconDownloader dl = new GPResourceItemIconDownloader(act, s0.length + s1.length);
		// execute() starts the download and returns without waiting; tests wait on the dialogs
		// instead.
		new GPItemIconResourceDL(act, dl, all, todo, false, true, false).execute();
		return dl;
	}

	/** The shown dialogs (showing ones only, if showing) with a text containing text. */
	private static List<Dialog> dialogs(String text, boolean showing) {
		List<Dialog> r = new ArrayList<>();
		// ShadowDialog keeps every dialog shown during the test, including dismissed ones, hence
		// the showing filter.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if ((d.isShowing() || !showing) && find(d.getWindow().getDecorView(), text) != null) r.add(d);
		}
		return r;
	}

	/** The view whose text contains text (or the progress bar, for text null). */
	private static View find(View v, String text) {
		// Depth-first search that returns the first match, checking the view itself before its
		// children.
		if (text == null ? v instanceof ProgressBar : v instanceof TextView && ((TextView)v).getText().toString().contains(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			View f = find(((ViewGroup)v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	// ---------------------------------------------------------------- tests
	@Test
	public void iconsDownloadedOverHttpsAreRebuilt() throws Exception {
		sy014001 act = startApp();
		download(act, startHttps(), index(), seg0(), seg1());
		// Done when the icon progress dialog has been shown exactly once and is no longer showing.
		Host.runUntil(act, () -> dialogs("アイコンをダウンロード", false).size() == 1 && dialogs("アイコンをダウンロード", true).isEmpty());
		File dir = new File(act.getFilesDir(), "Icon/common");
		assertEquals(crc(ICON1), crc(Files.readAllBytes(new File(dir, "icon1.png").toPath())));
		assertEquals(crc(ICON2), crc(Files.readAllBytes(new File(dir, "icon2.png").toPath())));
		Dialog progress = dialogs("アイコンをダウンロード", false).get(0);
		ProgressBar bar = (ProgressBar)find(progress.getWindow().getDecorView(), null);
		// The progress bar ends full, progress equal to max.
		assertEquals(bar.getMax(), bar.getProgress());
		assertFalse(progress.isShowing());
		// The downloaded segment file is not left among the rebuilt icons.
		assertFalse(new File(dir, "resC00001.bin").exists());
		assertTrue(dialogs("通信エラー", false).isEmpty());
	}

	@Test
	public void badSegmentOrIndexStopsWithErrorDialog() throws Exception {
		sy014001 act = startApp();
		String base = startHttps();
		byte[] bad = seg1();
		// Byte 15 is the last byte of the header CRC (8-byte head, size at 12..15 minus size...
		// CRC at 12..15), so it no longer matches the records.
		bad[15] ^= 1;	// the header's CRC of the records
		download(act, base, index(), seg0(), bad);
		Host.runUntil(act, () -> dialogs("通信エラー", true).size() == 1);
		assertEquals(1, dialogs("通信エラー", true).size());
		assertFalse(new File(act.getFilesDir(), "Icon/common/icon2.png").exists());

		byte[] index = index();
		// Dropping the last byte leaves 251 bytes while the header still says 252.
		download(act, base, Arrays.copyOf(index, index.length - 1), seg0(), seg1());	// size in the header no longer the file's
		// Both error dialogs are expected to be showing at once.
		Host.runUntil(act, () -> dialogs("通信エラー", true).size() == 2);
		assertEquals(2, dialogs("通信エラー", true).size());
		assertFalse(new File(act.getFilesDir(), "Icon/common/icon2.png").exists());
	}

	@Test
	public void unpackOpenChecksSizeAndCheckFindsFirstMissingOrChangedFile() throws Exception {
		File dir = Files.createTempDirectory("icons").toFile();
		unpack u = new unpack();
		byte[] index = index();
		// Byte 7 is the last byte of the total size, so 252 becomes 253 and no longer matches the
		// file.
		index[7]++;
		assertFalse(u.open(tmp(index).getPath()));
		assertTrue(u.open(tmp(index()).getPath()));
		assertEquals(2, u.segment_count());
		// With no files present, check returns the node of the first missing file.
		assertEquals("icon1.png", u.check(dir.getPath()).name());
		Files.write(new File(dir, "icon1.png").toPath(), ICON1);
		// With icon1 written, the next missing file is icon2, whose entry names segment 1.
		assertEquals(1, u.check(dir.getPath()).segment_begin());
		Files.write(new File(dir, "icon2.png").toPath(), ICON2);
		// Null once every file is present with the size and CRC the index gives.
		assertNull(u.check(dir.getPath()));
		byte[] changed = ICON2.clone();
		changed[0]++;	// same size, other CRC
		Files.write(new File(dir, "icon2.png").toPath(), changed);
		assertEquals("icon2.png", u.check(dir.getPath()).name());
		// an empty file is refused, not read without end
		java.util.concurrent.Future<Boolean> empty = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> new unpack().open(tmp(new byte[0]).getPath()));
		assertFalse(empty.get(10, java.util.concurrent.TimeUnit.SECONDS));
		// rebuilding the changed file through its node leaves no file open
		node icon2 = u.check(dir.getPath());
		String seg1 = tmp(seg1()).getPath();
		// Rebuilding through a node ten times must add fewer than 5 open descriptors, so each run
		// closes its files.
		assertTrue(openFilesAfter(10, () -> assertTrue(new segment().resegmentation_load(icon2, seg1, dir.getPath(), false))) < 5);
	}

	/** how many more files the process holds open after running the step n times */
	private static int openFilesAfter(int n, Runnable step) {
		// Counts the entries in /proc/self/fd, so this needs a system that provides that
		// directory.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < n; i++) step.run();
		return new File("/proc/self/fd").list().length - before;
	}

	@Test
	public void segmentLoadChecksSizeCrcAndPath() throws Exception {
		File dir = Files.createTempDirectory("icons").toFile();
		String out = new File(dir, "out").getPath();
		// The three-argument load unpacks every record of the segment into out; icon2 is rebuilt
		// from its two parts.
		assertTrue(new segment().resegmentation_load(tmp(seg1()).getPath(), out, false));
		assertArrayEquals(ICON2, Files.readAllBytes(new File(out, "icon2.png").toPath()));
		String seg = tmp(seg1()).getPath();
		assertTrue(openFilesAfter(10, () -> assertTrue(new segment().resegmentation_load(seg, out, false))) < 5);

		// One extra trailing byte: the header size no longer matches the file length.
		byte[] longer = Arrays.copyOf(seg0(), seg0().length + 1);
		assertFalse(new segment().resegmentation_load(tmp(longer).getPath(), out, false));
		byte[] crc = seg0();
		// Byte 14 lies inside the header CRC at 12..15.
		crc[14] ^= 1;
		assertFalse(new segment().resegmentation_load(tmp(crc).getPath(), out, false));
		// The record's whole-file CRC is one off, so the rebuilt file fails its check.
		byte[] wrongFile = segment(0, record("icon1.png", ICON1, crc(ICON1) + 1, 0, ICON1.length));
		assertFalse(new segment().resegmentation_load(tmp(wrongFile).getPath(), out, false));
		// A record path that climbs out of the output directory is refused, and nothing is written
		// beside out.
		byte[] outside = segment(0, record("../evil.png", ICON1, crc(ICON1), 0, ICON1.length));
		assertFalse(new segment().resegmentation_load(tmp(outside).getPath(), out, false));
		assertFalse(new File(dir, "evil.png").exists());
	}
}
