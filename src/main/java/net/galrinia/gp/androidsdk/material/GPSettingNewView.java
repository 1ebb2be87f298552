/*
 * Builds a vertical list of checkboxes for sound, touch sound, auto zoom and vibration, plus a
 * back button, inside the menu's layer. Each toggle goes through onChange, which updates the
 * GPSettingStorage field, tells the engine where needed, saves and plays the touch sound. The
 * activity is held only between onPopupCreate and onPopupDestroy.
 */
package net.galrinia.gp.androidsdk.material;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;
import net.galrinia.gp.androidsdk.storage.GPSettingStorage;
import net.galrinia.gp.sy014001.sy014001;
import synorel.sys.SysMng;
import util.JniBridge;

/**
 * 設定画面のポップアップ. 変更はすぐエンジンへ伝え、GPSettingStorage に保存する.
 * 戻る(ボタン・キー)でメニューへ戻る.
 */
public class GPSettingNewView implements GPPopupLayerIF {

	/**
	 * Kind codes passed from each checkbox to onChange to pick which setting changes.
	 */
	private static final int SOUND = 0;
	private static final int SE = 1;
	private static final int ZOOM = 2;
	private static final int VIBRATION = 3;

	private final GPSimulatorSceneBase _scene;
	private GPActivity _activity;

	public GPSettingNewView(GPSimulatorSceneBase scene) {
		_scene = scene;
	}

	@Override
	public View onPopupCreate(GPActivity activity) {
		// Kept so onChange can save and reach the activity's SysMng while the popup is open;
		// cleared in onPopupDestroy.
		_activity = activity;
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		addCheck(list, "サウンド", GPSettingStorage.sound, SOUND);
		// タッチ音の設定が効くのは useSe のときだけ(GPResStorage.playTouchSound)
		if (GPInfoStorage.useSe) addCheck(list, "タッチ音", GPSettingStorage.se, SE);
		addCheck(list, "オートズーム", GPSettingStorage.autozoom, ZOOM);
		addCheck(list, "バイブレーション", GPSettingStorage.vibration, VIBRATION);
		list.addView(GPMenuView.createButton(activity, "戻る", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_scene.onBackKeyDown();
			}
		}));
		return GPMenuView.createLayer(activity, list);
	}

	@Override
	public void onPopupDestroy(GPActivity activity) {
		_activity = null;
	}

	private void addCheck(LinearLayout list, String label, boolean value, final int kind) {
		CheckBox check = new CheckBox(list.getContext());
		check.setText(label);
		check.setTextColor(Color.WHITE);
		// Text size is 32 px scaled by the menu's rate for this context.
		check.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * GPMenuView.rate(list.getContext()));
		// The checked state is set before the listener is attached, so showing the stored value
		// does not call onChange.
		check.setChecked(value);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				onChange(kind, isChecked);
			}
		});
		list.addView(check);
	}

	/** 設定の変更を反映して保存する. */
	void onChange(int kind, boolean on) {
		switch (kind) {
			case SOUND:
				GPSettingStorage.sound = on;
				JniBridge.onGPChangeSound(on);
				// Only an sy014001 activity has a SysMng to mute, and muting is the inverse of the
				// sound setting.
				if (_activity instanceof sy014001) {
					SysMng sys = ((sy014001)_activity).getSysMng();
					if (sys != null) sys.SoundMute(!on);
				}
				break;
			case SE:
				GPSettingStorage.se = on;
				break;
			case ZOOM:
				GPSettingStorage.autozoom = on;
				JniBridge.onGPChangeZoom(on);
				break;
			case VIBRATION:
				GPSettingStorage.vibration = on;
				break;
		}
		// Saving is skipped once the popup is destroyed and _activity is null; the new value still
		// stays in memory.
		if (_activity != null) GPSettingStorage.save(_activity);
		// Plays the touch sound as feedback for each toggle, after the new value is stored.
		GPResStorage.playTouchSound();
	}
}
