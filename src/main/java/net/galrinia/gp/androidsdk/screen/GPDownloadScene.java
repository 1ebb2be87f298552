/*
 * Shows a download screen and drives a GPDownloadIF: onInit either starts the download into the
 * save path or ends at once. The downloader reports back through setProgressTitle,
 * updateProgressBar, endProgressBar and showError, which may be called from any thread, so each
 * runs its work on the main thread via onUi. A speed meter runs only in the downloading state, and
 * endProgressBar switches to the simulator scene once.
 */
package net.galrinia.gp.androidsdk.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.util.Locale;

import net.galrinia.googleplay.xapk.XapkDownloadSpeed;
import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPScene;
import net.galrinia.gp.androidsdk.controller.GPDownloadIF;

/**
 * リソースのダウンロード画面。渡されたダウンローダ(GPResourceDownloader系, GPPlayAssetDelivery)を動かし、
 * タイトル・プログレスバー・サイズ・ダウンロード中の速度を表示する。終わるとシミュレータ画面に移る。
 */
public class GPDownloadScene extends GPScene {
	/** setProgressTitleのstate: 0=準備完了 1=ダウンロード中 2=準備中(確認・読み込み) */
	private static final String[] TITLES = {
		"リソースファイルの準備ができました",
		"リソースファイルをダウンロードしています",
		"リソースファイルを準備しています",
	};

	private final GPDownloadIF _downloader;
	private LinearLayout _view;
	private TextView _title;
	private ProgressBar _bar;
	private TextView _size;
	private TextView _speedText;
	private TextView _message;
	private AlertDialog _dialog;
	private XapkDownloadSpeed _speed;
	/**
	 * Starts at 2, the preparing title, until the downloader sets a state.
	 */
	private int _state = 2;
	/**
	 * Makes endProgressBar end the downloader and switch scenes only once, and keeps the speed
	 * meter from restarting afterwards.
	 */
	private boolean _ended = false;

	/** ダウンロード中は1秒ごとに速度を表示し直す */
	private final Runnable _speedTick = new Runnable() {
		@Override
		public void run() {
			// The loop ends on its own once stopSpeed clears _speed, besides the pending callback
			// being removed.
			if (_speed != null) {
				_speedText.setText(_speed.toString());
				GPActivity.getHandlerInstance().postDelayed(this, 1000);
			}
		}
	};

	public GPDownloadScene(GPActivity activity, GPDownloadIF downloader) {
		super(activity);
		_downloader = downloader;
	}

	@Override
	public View getView(Context context) {
		// Built once and reused; children appear in the order added: title, bar, size, speed and
		// message.
		if (_view == null) {
			_view = new LinearLayout(context);
			_view.setOrientation(LinearLayout.VERTICAL);
			_view.setGravity(Gravity.CENTER);
			_view.setBackgroundColor(Color.BLACK);
			_view.setPadding(40, 40, 40, 40);
			_title = text(context, 18);
			_title.setText(TITLES[_state]);
			_bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			_bar.setVisibility(View.INVISIBLE);
			_view.addView(_bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			_size = text(context, 14);
			_speedText = text(context, 14);
			_message = text(context, 14);
		}
		return _view;
	}

	private TextView text(Context context, int sp) {
		TextView t = new TextView(context);
		t.setTextColor(Color.WHITE);
		t.setTextSize(sp);
		t.setGravity(Gravity.CENTER);
		// Requires _view to exist already, so text is only called inside getView after _view is
		// created.
		_view.addView(t);
		return t;
	}

	@Override
	public void onInit() {
		// ダウンロードが要らなければそのまま終了(シミュレータ画面へ)
		if (_downloader.isResDownload()) {
			_downloader.resDownload(Helpers.getSaveFilePath(_activity));
		} else {
			endProgressBar();
		}
	}

	@Override
	public void onFree() {
		stopSpeed();
		if (_dialog != null) {
			_dialog.dismiss();
			_dialog = null;
		}
	}

	/** ダウンローダは別スレッドから呼ぶことがあるので、表示はメインスレッドで行う */
	private void onUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			GPActivity.getHandlerInstance().post(r);
		}
	}

	/**
	 * タイトル更新
	 * @param isDialog trueならダイアログで確認中(プログレスと速度は次の更新まで隠す)
	 */
	public void setProgressTitle(final int state, final boolean isDialog) {
		onUi(() -> {
			_state = state;
			_title.setText(TITLES[state]);
			_message.setText("");
			// A dialog state hides the bar and speed; the next updateProgressBar shows the bar
			// again.
			if (isDialog) {
				stopSpeed();
				_bar.setVisibility(View.INVISIBLE);
				_speedText.setText("");
			}
		});
	}

	/** プログレスバー更新(KiB)。ダウンロード中(state 1)なら速度の計測を始める */
	public void updateProgressBar(final int now, final int max) {
		onUi(() -> {
			_bar.setVisibility(View.VISIBLE);
			// A max below 1 is raised to 1 so the bar always has a positive range.
			_bar.setMax(Math.max(max, 1));
			_bar.setProgress(now);
			// Sizes come from the downloader's counters divided by 1048576, so 52428800 shows as
			// 50.0MB.
			_size.setText(String.format(Locale.US, "%.1fMB / %.1fMB",
					_downloader.getNowDownloadCount() / 1048576f, _downloader.getMaxDownloadCount() / 1048576f));
			// Starts the meter once per downloading phase: only in state 1, when none is running
			// and the download has not ended.
			if (_state == 1 && _speed == null && !_ended) {
				_speed = new XapkDownloadSpeed();
				_speed.start();
				_speedTick.run();
			}
		});
	}

	/** ダウンロード終了: endDownloadを呼んでシミュレータ画面に移る(一度だけ) */
	public void endProgressBar() {
		onUi(() -> {
			if (_ended) return;
			_ended = true;
			stopSpeed();
			// Fills the bar so the finished screen shows full progress.
			_bar.setProgress(_bar.getMax());
			_title.setText(TITLES[0]);
			_downloader.endDownload();
			// 呼び出し元(onInit中のsetSceneなど)が終わってから切り替える
			GPActivity.getHandlerInstance().post(() -> {
				// Switches only if this scene is still current, so a scene change made in the
				// meantime is not overridden.
				if (_activity.getScene() == GPDownloadScene.this) {
					_activity.startSimulatorScene();
				}
			});
		});
	}

	/** ダウンロードの失敗を表示する。再試行でresDownloadをやり直し、終了でアプリを閉じる */
	public void showError(final String message) {
		onUi(() -> {
			stopSpeed();
			_title.setText("ダウンロードエラー");
			_message.setText(message);
			// Any previous error dialog is closed, so at most one is shown.
			if (_dialog != null) _dialog.dismiss();
			// The dialog cannot be cancelled, so the user must pick retry or exit. Retry restarts
			// resDownload with the same save path, and exit finishes the activity.
			_dialog = new AlertDialog.Builder(_activity)
					.setTitle("ダウンロードエラー")
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("再試行", (d, w) -> _downloader.resDownload(Helpers.getSaveFilePath(_activity)))
					.setNegativeButton("終了", (d, w) -> _activity.finish())
					.show();
		});
	}

	private void stopSpeed() {
		if (_speed != null) {
			_speed.stop();
			_speed = null;
		}
		// Also removes any pending tick, so no stale speed update runs after stopping.
		GPActivity.getHandlerInstance().removeCallbacks(_speedTick);
	}
}
