/*
 * Shows icon download progress in a non-cancelable dialog that is built on the first update. A
 * download thread sets the volatile counters and calls updateProgressBar, which captures the
 * current KiB value and posts the UI work to the main handler. The dialog, bar and text are
 * touched only inside posted tasks. endProgressBar and createDialog also post, so they run after
 * any updates posted earlier on that handler.
 */
package net.galrinia.gp.androidsdk.controller;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.galrinia.gp.androidsdk.GPActivity;

/**
 * アイテムアイコンのダウンロード(GPItemIconResourceDL)の進捗をアクティビティ上のダイアログに出す。
 * 件数はバイト、プログレスはKiB。失敗はcreateDialogで知らせる。
 */
public class GPResourceItemIconDownloader {
	/** GPPlayAssetDeliveryと同じ番号: 通信エラー */
	private static final int DIALOG_CONNECTERROR = 4;

	private final GPActivity _activity;
	private volatile long _nowDownloadCnt = 0;
	private volatile int _nowProgressCnt = 0;
	private final int _maxProgressCnt;
	private AlertDialog _progressDialog;
	private ProgressBar _bar;
	private TextView _text;

	/** @param maxDownloadCnt ダウンロードするリソースの合計バイト */
	public GPResourceItemIconDownloader(GPActivity activity, long maxDownloadCnt) {
		_activity = activity;
		// The maximum is fixed in KiB at construction and is at least 1, e.g. 1,500,000 bytes
		// gives 1464.
		_maxProgressCnt = (int) Math.max(1, maxDownloadCnt >> 10);
	}

	public long get_nowDownloadCnt() { return _nowDownloadCnt; }
	public void set_nowDownloadCnt(long cnt) { _nowDownloadCnt = cnt; }
	public void set_nowProgressCnt(int cnt) { _nowProgressCnt = cnt; }

	/** 進捗の表示(ダウンロードのスレッドから呼ばれるのでメインスレッドで行う) */
	public void updateProgressBar() {
		// The value is read before posting, so the task shows the count at call time rather than a
		// later one.
		final int now = _nowProgressCnt;
		GPActivity.getHandlerInstance().post(() -> {
			if (_progressDialog == null) {
				LinearLayout layout = new LinearLayout(_activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setPadding(40, 20, 40, 20);
				_bar = new ProgressBar(_activity, null, android.R.attr.progressBarStyleHorizontal);
				_bar.setMax(_maxProgressCnt);
				layout.addView(_bar);
				_text = new TextView(_activity);
				layout.addView(_text);
				_progressDialog = new AlertDialog.Builder(_activity)
						.setTitle("アイコンをダウンロードしています")
						.setView(layout)
						.setCancelable(false)
						.show();
			}
			_bar.setProgress(now);
			_text.setText(now + "KB / " + _maxProgressCnt + "KB");
		});
	}

	/** 進捗の表示を閉じる */
	public void endProgressBar() {
		GPActivity.getHandlerInstance().post(() -> {
			if (_progressDialog != null) {
				_progressDialog.dismiss();
				_progressDialog = null;
			}
		});
	}

	/** 失敗のダイアログ(4: 通信エラー) */
	public void createDialog(GPActivity activity, int dialogType) {
		// The dismissal is posted before the error dialog, so the progress dialog closes first.
		endProgressBar();
		final String message = (dialogType == DIALOG_CONNECTERROR)
				? "通信エラーによりアイコンを取得できませんでした。\n電波状況の良い場所で再度お試しください。"
				: "アイコンの取得中にエラーが発生しました。";
		GPActivity.getHandlerInstance().post(() -> new AlertDialog.Builder(activity)
				.setTitle(dialogType == DIALOG_CONNECTERROR ? "通信エラー" : "エラー")
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show());
	}
}
