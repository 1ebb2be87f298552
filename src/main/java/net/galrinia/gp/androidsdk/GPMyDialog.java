/*
 * Keeps at most one shown Dialog per integer id in a static SparseArray and builds each dialog
 * through a caller-supplied GPDialogIF on the current GPActivity. Show and dismiss requests from
 * other threads are reposted to the main thread, so only the UI thread changes the map. An entry
 * leaves the map when its dialog is dismissed, through the dismiss listener or through dismissAll
 * when the activity is destroyed.
 */
package net.galrinia.gp.androidsdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.SparseArray;

import net.galrinia.gp.androidsdk.controller.GPDialogIF;

/**
 * ダイアログをIDで表示・管理する
 */
public class GPMyDialog {
	private static final SparseArray<Dialog> _dialogs = new SparseArray<Dialog>();

	/** idのダイアログをdialogIFで生成して表示する */
	public static void onSetDialog(final int id, final GPDialogIF dialogIF) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			GPActivity.getHandlerInstance().post(new Runnable() {
				@Override
				public void run() { onSetDialog(id, dialogIF); }
			});
			return;
		}
		GPActivity activity = GPActivity.getCurrentActivity();
		// A request for an id that is already showing is dropped, and so is any request made when
		// there is no live activity.
		if (activity == null || activity.isFinishing() || isShowDialog(id)) return;
		final Dialog dialog = dialogIF.onCreateDialogIF(activity, id);
		if (dialog == null) return;
		dialogIF.onPrepareDialogIF(id, dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The entry is removed only if it still maps to this dialog, because dismissAll
				// has already taken it out and a newer dialog may hold the id by then.
				if (_dialogs.get(id) == dialog) _dialogs.remove(id);
				dialogIF.onDismissDialogIF(id);
			}
		});
		_dialogs.put(id, dialog);
		dialog.show();
	}

	/** いずれかのダイアログが表示中か */
	public static boolean isShowDialog() {
		return _dialogs.size() > 0;
	}

	public static boolean isShowDialog(int id) {
		return _dialogs.get(id) != null;
	}

	public static void onDismissDialog(final int id) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			GPActivity.getHandlerInstance().post(new Runnable() {
				@Override
				public void run() { onDismissDialog(id); }
			});
			return;
		}
		Dialog dialog = _dialogs.get(id);
		if (dialog != null) dialog.dismiss();
	}

	/** 表示中のダイアログをすべて閉じる(アクティビティ終了時) */
	static void dismissAll() {
		while (_dialogs.size() > 0) {
			Dialog dialog = _dialogs.valueAt(0);
			// The entry is removed before dismiss so the loop always shrinks, whenever the dismiss
			// listener runs.
			_dialogs.removeAt(0);
			dialog.dismiss();
		}
	}
}
