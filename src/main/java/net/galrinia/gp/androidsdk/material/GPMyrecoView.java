/*
 * Builds a text page on the popup layer. It shows this player's stored record for the machine from
 * GPPlayStorage and the current session's counts from the controller, with unit labels chosen by
 * app mode. Text is sized by the 750 px rate. The back button goes through the scene's back-key
 * handling, and destroying the popup empties and drops the list.
 */
package net.galrinia.gp.androidsdk.material;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.enums.GPMode;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;

/**
 * マイレコ(自分の記録)のポップアップ. 台情報(2001)で受けたこの台での記録と、今回の遊技を表示する.
 * 戻る(ボタン・キー)でメニューへ戻る.
 */
public class GPMyrecoView implements GPPopupLayerIF {

	private final GPSimulatorSceneBase _scene;
	private LinearLayout _list;

	public GPMyrecoView(GPSimulatorSceneBase scene) {
		_scene = scene;
	}

	@Override
	public View onPopupCreate(GPActivity activity) {
		GPPlayStorage ps = GPPlayStorage.getIns();
		GPController c = _scene.getController();
		boolean slot = GPInfoStorage.appMode == GPMode.SLOT;
		// The unit is medals for slots and balls for pachinko; the AT count is shown only for
		// slots.
		String unit = slot ? "枚" : "玉";

		_list = new LinearLayout(activity);
		_list.setOrientation(LinearLayout.VERTICAL);
		addText("マイレコ", 40);
		addText("■ この台でのあなたの記録", 32);
		addText("回転数　" + ps.getInt(GPPlayI.USR_PLY_ROT) + "回"
				+ "\nBIG　" + ps.getInt(GPPlayI.USR_PLY_BB) + "回　REG　" + ps.getInt(GPPlayI.USR_PLY_RB) + "回"
				+ (slot ? "　AT　" + ps.getInt(GPPlayI.USR_PLY_AT) + "回" : "")
				+ "\nボーナス間回転数　" + ps.getInt(GPPlayI.USR_PLY_BNS_ROT) + "回"
				+ "\n投資　" + ps.getInt(GPPlayI.USR_PLY_COIN) + unit, 28);
		addText("■ 今回の遊技", 32);
		// The difference is OUT minus IN; for example, IN 500 and OUT 620 show 120.
		addText("回転数　" + c.getUserTotalRot() + "回"
				+ "\n持ち" + (slot ? "メダル　" : "玉　") + c.getTotalMedal() + unit
				+ "\nIN　" + c.getInNum() + unit + "　OUT　" + c.getOutNum() + unit
				+ "\n差" + unit + "　" + (c.getOutNum() - c.getInNum()) + unit, 28);
		_list.addView(GPMenuView.createButton(activity, "戻る", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back through the same path as the back key.
				_scene.onBackKeyDown();
			}
		}));
		return GPMenuView.createLayer(activity, _list);
	}

	private void addText(String text, int size) {
		TextView t = new TextView(_list.getContext());
		t.setText(text);
		t.setTextColor(Color.WHITE);
		// Sizes are in pixels scaled by rate; for example, size 28 on a 1080 px screen gives 40.32
		// px.
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * GPMenuView.rate(_list.getContext()));
		_list.addView(t);
	}

	/** マイレコ画面を閉じる(表示内容を捨てる). */
	public void closePopup() {
		// Once _list is null, further calls do nothing, so destroy and an explicit close can both
		// run.
		if (_list != null) {
			_list.removeAllViews();
			_list = null;
		}
	}

	@Override
	public void onPopupDestroy(GPActivity activity) {
		closePopup();
	}
}
