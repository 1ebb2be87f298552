/*
 * Dialogs are keyed by an int id across create, prepare and dismiss calls.
 */
package net.galrinia.gp.androidsdk.controller;

import android.app.Dialog;

import net.galrinia.gp.androidsdk.GPActivity;

/**
 * GPMyDialogで表示するダイアログの生成・準備・終了通知を受けるインターフェース
 */
public interface GPDialogIF {
	Dialog onCreateDialogIF(GPActivity activity, int id);
	void onPrepareDialogIF(int id, Dialog dialog);
	void onDismissDialogIF(int id);
}
