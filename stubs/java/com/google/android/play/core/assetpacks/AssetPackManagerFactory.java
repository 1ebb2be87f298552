// Stand-in for Play Core's com.google.android.play.core.assetpacks.AssetPackManagerFactory.
// The manager keeps asset packs in a local folder instead of Google Play:
// - an installed pack is the folder <filesDir>/assetpacks/<pack>/;
// - fetch "downloads" a pack by copying <source>/<pack>/ there, where <source> is the system property
//   "assetpacks.source" or else <filesDir>/assetpacks_source; it reports DOWNLOADING (bytes copied)
//   then COMPLETED, or FAILED when the source pack is missing;
// - with the system property "assetpacks.cellular" set to true the device counts as on mobile data:
//   fetch waits in WAITING_FOR_WIFI until showCellularDataConfirmation is answered OK;
// - with the system property "assetpacks.offline" set to true there is no network: getPackStates
//   fails (its getResult throws).
// Listeners and task callbacks run on the main looper.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AssetPackManagerFactory {
	private static LocalManager instance;

	private AssetPackManagerFactory() {
	}

	public static synchronized AssetPackManager getInstance(Context applicationContext) {
		if (instance == null || instance.context != applicationContext) {
			instance = new LocalManager(applicationContext);
		}
		return instance;
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static AssetPackState state(final String name, final int status, final long done, final long total) {
		return new AssetPackState() {
			@Override public String name() { return name; }
			@Override public int status() { return status; }
			@Override public long bytesDownloaded() { return done; }
			@Override public long totalBytesToDownload() { return total; }
		};
	}

	/** 終わると登録済みのリスナーをメインルーパーで呼ぶタスク */
	private static final class LocalTask<T> extends Task<T> {
		private boolean done;
		private T result;
		private RuntimeException error;
		private final List<OnCompleteListener<T>> onComplete = new ArrayList<>();
		private final List<OnSuccessListener<? super T>> onSuccess = new ArrayList<>();

		synchronized void finish(T r) {
			result = r;
			done = true;
			flush();
		}

		synchronized void fail(RuntimeException e) {
			error = e;
			done = true;
			flush();
		}

		@Override
		public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
			onComplete.add(listener);
			if (done) flush();
			return this;
		}

		@Override
		public synchronized Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
			onSuccess.add(listener);
			if (done) flush();
			return this;
		}

		@Override
		public synchronized T getResult() {
			if (!done) throw new IllegalStateException("Task is not yet complete");
			if (error != null) throw error;
			return result;
		}

		private void flush() {
			final List<OnCompleteListener<T>> c = new ArrayList<>(onComplete);
			final List<OnSuccessListener<? super T>> s = new ArrayList<>(onSuccess);
			onComplete.clear();
			onSuccess.clear();
			final T r = result;
			MAIN.post(() -> {
				for (OnCompleteListener<T> l : c) l.onComplete(this);
				if (error == null) for (OnSuccessListener<? super T> l : s) l.onSuccess(r);
			});
		}
	}

	private static <T> Task<T> finished(T result) {
		LocalTask<T> task = new LocalTask<>();
		task.finish(result);
		return task;
	}

	private static final class LocalManager implements AssetPackManager {
		final Context context;
		private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
		/** 取得中のパック: 名前 → {コピー済みバイト, 全バイト} */
		private final Map<String, long[]> fetching = new ConcurrentHashMap<>();
		private final List<String> waitingWifi = new CopyOnWriteArrayList<>();
		private final ExecutorService worker = Executors.newSingleThreadExecutor();
		private volatile boolean cellularOk = false;

		LocalManager(Context context) {
			this.context = context;
		}

		private File installed(String name) {
			return new File(context.getFilesDir(), "assetpacks/" + name);
		}

		private File source(String name) {
			String dir = System.getProperty("assetpacks.source");
			return new File(dir != null ? new File(dir) : new File(context.getFilesDir(), "assetpacks_source"), name);
		}

		private static long size(File f) {
			File[] list = f.listFiles();
			if (list == null) return f.length();
			long total = 0;
			for (File c : list) total += size(c);
			return total;
		}

		@Override
		public String getPackLocation(String packName) {
			File dir = installed(packName);
			return dir.isDirectory() ? dir.getAbsolutePath() : null;
		}

		/** パックの状態。入っておらず元のパックもなければnull(結果に含めない) */
		private AssetPackState stateOf(String name) {
			long[] p = fetching.get(name);
			if (p != null) {
				return state(name, waitingWifi.contains(name) ? AssetPackStatus.WAITING_FOR_WIFI : AssetPackStatus.DOWNLOADING, p[0], p[1]);
			}
			File dir = installed(name);
			if (dir.isDirectory()) {
				long s = size(dir);
				return state(name, AssetPackStatus.COMPLETED, s, s);
			}
			File src = source(name);
			return src.isDirectory() ? state(name, AssetPackStatus.NOT_INSTALLED, 0, size(src)) : null;
		}

		private AssetPackStates statesOf(List<String> names) {
			final Map<String, AssetPackState> map = new HashMap<>();
			for (String n : names) {
				AssetPackState s = stateOf(n);
				if (s != null) map.put(n, s);
			}
			return new AssetPackStates() {
				@Override public Map<String, AssetPackState> packStates() { return map; }
			};
		}

		@Override
		public Task<AssetPackStates> getPackStates(List<String> packNames) {
			if (Boolean.getBoolean("assetpacks.offline")) {
				LocalTask<AssetPackStates> task = new LocalTask<>();
				task.fail(new RuntimeException("no network"));
				return task;
			}
			return finished(statesOf(packNames));
		}

		@Override
		public Task<AssetPackStates> fetch(List<String> packNames) {
			for (final String n : packNames) {
				if (fetching.containsKey(n)) continue;
				File src = source(n);
				fetching.put(n, new long[] { 0, src.isDirectory() ? size(src) : 0 });
				worker.execute(() -> download(n));
			}
			return finished(statesOf(packNames));
		}

		private void download(String name) {
			long[] p = fetching.get(name);
			File dst = installed(name);
			File tmp = new File(dst.getPath() + ".tmp");
			try {
				if (!dst.isDirectory()) {
					File src = source(name);
					if (!src.isDirectory()) throw new IOException("pack not found: " + src);
					if (Boolean.getBoolean("assetpacks.cellular") && !cellularOk) {
						waitingWifi.add(name);
						notify(state(name, AssetPackStatus.WAITING_FOR_WIFI, p[0], p[1]));
						return;
					}
					notify(state(name, AssetPackStatus.DOWNLOADING, 0, p[1]));
					delete(tmp);
					copy(name, src, tmp, p);
					if (!tmp.renameTo(dst)) throw new IOException("rename failed: " + dst);
				}
				fetching.remove(name);
				long s = size(dst);
				notify(state(name, AssetPackStatus.COMPLETED, s, s));
			} catch (IOException e) {
				delete(tmp);
				fetching.remove(name);
				notify(state(name, AssetPackStatus.FAILED, p[0], p[1]));
			}
		}

		/** コピーしながら1MiBごと・ファイルごとにDOWNLOADINGを知らせる */
		private void copy(String name, File src, File dst, long[] p) throws IOException {
			if (src.isDirectory()) {
				if (!dst.mkdirs() && !dst.isDirectory()) throw new IOException("mkdirs failed: " + dst);
				File[] list = src.listFiles();
				if (list == null) throw new IOException("cannot list: " + src);
				for (File c : list) copy(name, c, new File(dst, c.getName()), p);
				return;
			}
			byte[] buf = new byte[64 * 1024];
			long reported = p[0];
			try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
				for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
					out.write(buf, 0, n);
					p[0] += n;
					if (p[0] - reported >= 1024 * 1024) {
						reported = p[0];
						notify(state(name, AssetPackStatus.DOWNLOADING, p[0], p[1]));
					}
				}
			}
			notify(state(name, AssetPackStatus.DOWNLOADING, p[0], p[1]));
		}

		private static void delete(File f) {
			File[] list = f.listFiles();
			if (list != null) for (File c : list) delete(c);
			f.delete();
		}

		private void notify(final AssetPackState s) {
			MAIN.post(() -> {
				for (AssetPackStateUpdateListener l : listeners) l.onStateUpdate(s);
			});
		}

		@Override
		public Task<Void> removePack(String packName) {
			delete(installed(packName));
			return finished(null);
		}

		@Override
		public void registerListener(AssetPackStateUpdateListener listener) {
			listeners.add(listener);
		}

		@Override
		public Task<Integer> showCellularDataConfirmation(final Activity activity) {
			final LocalTask<Integer> task = new LocalTask<>();
			MAIN.post(() -> new AlertDialog.Builder(activity)
					.setMessage("モバイルデータ通信でダウンロードしますか？")
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, (d, w) -> {
						cellularOk = true;
						for (final String n : waitingWifi) worker.execute(() -> download(n));
						waitingWifi.clear();
						task.finish(Activity.RESULT_OK);
					})
					.setNegativeButton(android.R.string.cancel, (d, w) -> task.finish(Activity.RESULT_CANCELED))
					.show());
			return task;
		}
	}
}
