/*
 * Puts the menu list from GPMenuView in a dialog and ties its lifetime to the controller's popup
 * pause. Showing it calls onOpenPopup. Dismissing it resumes play through onClosePopupAndPlay
 * unless _selected shows the menu closed to move on, was paused or was freed. onPause dismisses a
 * visible dialog and sets _reshow, so that onResume asks the scene to show the dialog again.
 */
package net.galrinia.gp.androidsdk.material;

import android.app.Dialog;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPMyDialog;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.GPDialogIF;
import net.galrinia.gp.androidsdk.util.GPDialogViewUtil;

/**
 * メニューのダイアログ版(GPSimulatorSceneBase.drawMenuDialig で表示). 項目は GPMenuView と同じ.
 * 表示中は遊技を止め、項目を選ばずに閉じたら遊技に戻す. 一時停止の間は閉じておき、再開時に出し直す.
 */
public class GPMenuDialog implements GPDialogIF {

	private static final int MENU_DIALOG_ID = 40;

	/** 表示中(二重表示の防止). */
	public boolean isDraw = false;

	private final GPSimulatorSceneBase _scene;
	/** 次の画面へ進むために閉じた(遊技を再開しない). */
	private boolean _selected = false;
	/** 一時停止で閉じたので再開時に出し直す. */
	private boolean _reshow = false;

	public GPMenuDialog(GPActivity activity, GPSimulatorSceneBase scene) {
		_scene = scene;
	}

	public int getMenuDialogID() {
		return MENU_DIALOG_ID;
	}

	@Override
	public Dialog onCreateDialogIF(GPActivity activity, int id) {
		GPMenuView menu = new GPMenuView(activity, _scene) {
			@Override
			void close(boolean keepPaused) {
				// keepPaused is stored so that onDismissDialogIF knows whether to resume play.
				_selected = keepPaused;
				GPMyDialog.onDismissDialog(MENU_DIALOG_ID);
			}
		};
		Dialog dialog = GPDialogViewUtil.createDialog(activity, "メニュー", null, menu.createMenuList(activity));
		// 戻るキーで閉じられる
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public void onPrepareDialogIF(int id, Dialog dialog) {
		// Reset at every show so an earlier selection cannot suppress the resume this time.
		_selected = false;
		_scene.getController().onOpenPopup("menu");
	}

	@Override
	public void onDismissDialogIF(int id) {
		isDraw = false;
		// Play resumes only when the user closed the menu without choosing a screen that keeps
		// play paused.
		if (!_selected) _scene.getController().onClosePopupAndPlay("menu");
	}

	public void onPause() {
		if (isDraw && GPMyDialog.isShowDialog(MENU_DIALOG_ID)) {
			_reshow = true;
			// Marking it selected stops this dismissal from resuming play during the pause.
			_selected = true;
			GPMyDialog.onDismissDialog(MENU_DIALOG_ID);
		}
	}

	public void onResume() {
		if (_reshow) {
			_reshow = false;
			_scene.drawMenuDialig();
		}
	}

	public void onFree() {
		_reshow = false;
		if (isDraw) {
			// Freeing dismisses without resuming play.
			_selected = true;
			GPMyDialog.onDismissDialog(MENU_DIALOG_ID);
		}
		isDraw = false;
	}
}
