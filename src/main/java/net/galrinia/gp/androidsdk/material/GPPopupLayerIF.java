package net.galrinia.gp.androidsdk.material;

import android.view.View;

import net.galrinia.gp.androidsdk.GPActivity;

/**
 * シーンの上に重ねるポップアップ(GPSimulatorSceneBase.openPopup/closePopup).
 */
public interface GPPopupLayerIF {
	/** 表示するビューを作る. */
	View onPopupCreate(GPActivity activity);

	/** 閉じるときの後始末. */
	void onPopupDestroy(GPActivity activity);
}
