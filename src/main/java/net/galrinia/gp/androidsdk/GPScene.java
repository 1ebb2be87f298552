/*
 * Base for screens shown by GPActivity.setScene: getView supplies the content, and onInit/onFree
 * bracket the time a scene is current. The lifecycle hooks do nothing by default, and the key
 * hooks return false so that GPActivity applies its own fallback.
 */
package net.galrinia.gp.androidsdk;

import android.content.Context;
import android.view.View;

/**
 * 画面(シーン)の基底クラス。GPActivity.setSceneで表示が切り替わる
 */
public abstract class GPScene {
	protected GPActivity _activity;

	public GPScene(GPActivity activity) {
		_activity = activity;
	}

	public void onInit() {}
	public void onFree() {}
	public abstract View getView(Context context);

	public boolean onMenuKeyDown() { return false; }
	public boolean onMenuKeyUp() { return false; }
	public boolean onBackKeyDown() { return false; }
	public boolean onBackKeyUp() { return false; }

	public void onPause() {}
	public void onResume() {}

	public int getLayoutResource() { return 0; }
	public boolean existLayoutResource() { return false; }

	public void onPopupDisable() {}
	public void onPopupVisible() {}
}
