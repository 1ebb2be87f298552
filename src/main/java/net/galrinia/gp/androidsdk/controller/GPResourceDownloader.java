/*
 * Implements the download screen's downloader for expansion files: set the options, call
 * initialize to fix the byte total, then the screen calls isResDownload and resDownload.
 * resDownload first measures what is already on disk as the progress baseline. When every file is
 * present at its set size, it passes the engine each resource's place inside the zips and ends the
 * progress bar. Otherwise, or when that hand-off fails, it runs a license check and shows the
 * outcome as an error on the screen, and endDownload releases the checker and the screen.
 */
package net.galrinia.gp.androidsdk.controller;

import android.net.ConnectivityManager;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.util.zip.ZipEntry;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.screen.GPDownloadScene;
import net.galrinia.gp.androidsdk.util.LogUtil;
import net.galrinia.gp.sy014001.ResourceFile;
import net.galrinia.gp.sy014001.sy014001;
import synorel.sys.SysMng;

/**
 * 拡張ファイル(main/patchのobb)のダウンローダ。設定はアプリ(GpDLResource)が渡す。
 * resDownload: ファイルがそろっていれば、エンジンにリソース表(ResourceFile.resFileNamesの
 * 拡張ファイル内の位置)を渡して終了する。そろっていなければダウンロードを試みる。
 * ダウンロードにはライセンス確認が要り、その結果(失敗)はダウンロード画面に出す。
 */
public abstract class GPResourceDownloader implements GPDownloadIF {
	private static final String TAG = "GPResourceDownloader";
	// ライセンスキャッシュの難読化用ソルト
	private static final byte[] SALT = new byte[20];

	/**
	 * Filled from the activity's current scene by isResDownload or resDownload and cleared by
	 * endDownload; fail checks it for null.
	 */
	protected GPDownloadScene _downLoadScene = null;

	private GPActivity _activity;
	private String _publicKey;
	private boolean _usePatch = false;
	/** true: モバイルデータ通信でもダウンロードしてよい */
	private boolean _downloadType = false;
	private boolean _progressBarVisible = false;
	private int _mainVersion;
	private int _patchVersion;
	private long _mainSize;
	private long _patchSize;

	private long _nowDownloadCnt = 0;
	private long _maxDownloadCnt = 1;
	private long _startDownloadCnt = 0;
	private String _directory = "";
	private LicenseChecker _checker;

	public GPResourceDownloader(GPActivity activity) {
		_activity = activity;
	}

	public void setPublicKey(String key) { _publicKey = key; }
	public void setUsePatch(boolean usePatch) { _usePatch = usePatch; }
	public void setDownloadType(boolean type) { _downloadType = type; }
	public void setProgressBarVisible(boolean visible) { _progressBarVisible = visible; }
	public void setMainVersion(int version) { _mainVersion = version; }
	public void setPatchVersion(int version) { _patchVersion = version; }
	public void setMainSize(long size) { _mainSize = size; }
	public void setPatchSize(long size) { _patchSize = size; }

	/** 設定を確定する(全ての設定の後に呼ぶ) */
	public void initialize(GPActivity activity) {
		_activity = activity;
		// Example: main 300 MiB plus patch 20 MiB with _usePatch gives 335544320 bytes, or 327680
		// KiB; without _usePatch the patch size is ignored. A total under 1024 bytes still gives a
		// KiB maximum of 0.
		_maxDownloadCnt = Math.max(1, _mainSize + (_usePatch ? _patchSize : 0));
	}

	/** 拡張ファイルの確認とリソース表の受け渡しは毎回resDownloadで行う */
	@Override
	public boolean isResDownload() {
		// The cast throws ClassCastException if a scene other than GPDownloadScene is current.
		_downLoadScene = (GPDownloadScene) _activity.getScene();
		return true;
	}

	/** 設定どおりの拡張ファイル(名前はHelpers、サイズは設定値)が全てあれば1、なければ0 */
	public int checkResources() {
		String[] names = fileNames();
		for (int i = 0; i < names.length; i++) {
			// Helpers.doesFileExist compares against the expected size, so a partly downloaded
			// file counts as missing.
			if (!Helpers.doesFileExist(_activity, names[i], fileSize(i), false)) {
				return 0;
			}
		}
		return 1;
	}

	@Override
	public void resDownload(String directory) {
		if (_downLoadScene == null) {
			_downLoadScene = (GPDownloadScene) _activity.getScene();
		}
		_directory = directory;
		_downLoadScene.setProgressTitle(2, false);
		String[] names = fileNames();
		_nowDownloadCnt = 0;
		for (int i = 0; i < names.length; i++) {
			// Each file's on-disk length is capped at its set size, so an oversized file cannot
			// push progress past the total; a missing file counts as 0.
			_nowDownloadCnt += Math.min(new File(Helpers.generateSaveFileName(_activity, names[i])).length(), fileSize(i));
		}
		// This baseline is what getStartwDownloadCount reports, i.e. the amount present before
		// this run.
		_startDownloadCnt = _nowDownloadCnt;
		if (_progressBarVisible) {
			_downLoadScene.updateProgressBar(getNowProgressCount(), getMaxProgressCount());
		}
		// If the files are complete but registration fails, the error is logged and the code falls
		// through to startDownload as if a file were missing.
		if (checkResources() != 0) {
			String error = registerResources();
			if (error == null) {
				_downLoadScene.endProgressBar();
				return;
			}
			LogUtil.e(TAG, error);
		}
		startDownload();
	}

	/** ダウンロード終了: ライセンス確認を片付け、画面を手放す */
	@Override
	public void endDownload() {
		if (_checker != null) {
			_checker.onDestroy();
			_checker = null;
		}
		_downLoadScene = null;
	}

	@Override
	public long getNowDownloadCount() { return _nowDownloadCnt; }

	@Override
	public long getMaxDownloadCount() { return _maxDownloadCnt; }

	/**
	 * Shifting by 10 divides by 1024, e.g. 5000 bytes gives 4 KiB.
	 */
	@Override
	public int getNowProgressCount() { return (int) (_nowDownloadCnt >> 10); }

	@Override
	public int getMaxProgressCount() { return (int) (_maxDownloadCnt >> 10); }

	@Override
	public int getStartwDownloadCount() { return (int) (_startDownloadCnt >> 10); }

	private String[] fileNames() {
		String main = Helpers.getExpansionAPKFileName(_activity, true, _mainVersion);
		if (!_usePatch) {
			return new String[] { main };
		}
		return new String[] { main, Helpers.getExpansionAPKFileName(_activity, false, _patchVersion) };
	}

	private long fileSize(int index) {
		return index == 0 ? _mainSize : _patchSize;
	}

	/**
	 * リソース表をエンジンに渡す。各リソースの位置: start=データの先頭, size=長さ, offset=ローカルヘッダの位置,
	 * path=拡張ファイル。パッチにあるものはパッチを使う。エントリは無圧縮(STORED)であること。
	 * @return 失敗の理由、成功ならnull
	 */
	private String registerResources() {
		// Arrays are indexed like ResourceFile.resFileNames; an entry found in a later file
		// overwrites the one taken from an earlier file.
		int num = ResourceFile.fileNameNum;
		int[] start = new int[num];
		int[] size = new int[num];
		int[] offset = new int[num];
		String[] path = new String[num];
		for (ResourceFile res : ResourceFile.getResourceFiles(_activity)) {
			if (!res.isMain && !_usePatch) {
				continue;
			}
			File file = new File(res.path);
			// An exact size match against the ResourceFile record is required; any mismatch stops
			// registration with an error string.
			if (!file.isFile() || file.length() != res.size) {
				return "expansion file missing or wrong size: " + res.path;
			}
			try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
				for (int i = 0; i < num; i++) {
					ZipArchiveEntry entry = zip.getEntry(ResourceFile.resFileNames[i]);
					if (entry == null) {
						continue;
					}
					// Only offsets and lengths are passed on, so a compressed entry, or one whose
					// end does not fit in an int, is refused.
					if (entry.getMethod() != ZipEntry.STORED || entry.getDataOffset() + entry.getSize() > Integer.MAX_VALUE) {
						return "entry not readable in place: " + entry.getName() + " in " + res.path;
					}
					start[i] = (int) entry.getDataOffset();
					size[i] = (int) entry.getSize();
					offset[i] = (int) entry.getLocalHeaderOffset();
					path[i] = res.path;
				}
			} catch (Exception e) {
				return "expansion file unreadable: " + res.path + " " + e;
			}
		}
		// Every resource name must be found in some file; the first one missing is reported.
		for (int i = 0; i < num; i++) {
			if (path[i] == null) {
				return "resource not found: " + ResourceFile.resFileNames[i];
			}
		}
		// The activity is cast to sy014001 to reach the engine; a null SysMng is reported as an
		// error instead of loading.
		SysMng sysMng = ((sy014001) _activity).getSysMng();
		if (sysMng == null) {
			return "engine not ready";
		}
		sysMng.loadResOffset(num, start, size, offset, path);
		sysMng.loadOffsetOption(0, _activity);
		return null;
	}

	/** ダウンロードを始める。ライセンス確認の結果はメインスレッドで受ける */
	private void startDownload() {
		_downLoadScene.setProgressTitle(1, false);
		// Unless mobile data is allowed, a metered active network stops here with an error; a null
		// ConnectivityManager lets the check pass.
		if (!_downloadType) {
			ConnectivityManager cm = _activity.getSystemService(ConnectivityManager.class);
			if (cm != null && cm.isActiveNetworkMetered()) {
				fail("Wi-Fiに接続してから再度お試しください。");
				return;
			}
		}
		if (_checker != null) {
			_checker.onDestroy();
		}
		String deviceId = Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		_checker = new LicenseChecker(_activity,
				new ServerManagedPolicy(_activity, new AESObfuscator(SALT, _activity.getPackageName(), deviceId)),
				_publicKey);
		_checker.checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow(int reason) {
				// このビルドにはダウンロードサービスがない
				onLicense("ダウンロードを開始できませんでした。");
			}

			@Override
			public void dontAllow(int reason) {
				onLicense("ライセンスを確認できませんでした。(" + reason + ")");
			}

			@Override
			public void applicationError(int errorCode) {
				onLicense("ライセンスの確認でエラーが発生しました。(" + errorCode + ")");
			}
		});
	}

	private void onLicense(final String message) {
		// The checker is destroyed and cleared inside the posted task, before the error is shown.
		GPActivity.getHandlerInstance().post(() -> {
			if (_checker != null) {
				_checker.onDestroy();
				_checker = null;
			}
			fail(message);
		});
	}

	private void fail(String message) {
		LogUtil.e(TAG, message);
		// After endDownload the screen is null, so a late failure is only logged.
		if (_downLoadScene != null) {
			_downLoadScene.showError("リソースファイルがありません。\n" + _directory + "\n" + message);
		}
	}
}
