/*
 * Builds the menu as a column of scaled buttons on a full-screen dimming layer and routes each
 * choice. Info, myreco and settings open another popup in the scene, and the other items go to
 * popUpRequest. Every choice closes the menu first. close(true) tells the scene the pause carries
 * over to the next screen, and close(false) only closes. The static rate, createLayer and
 * createButton helpers are shared with the other popups, and GPMenuDialog reuses createMenuList
 * with its own close.
 */
package net.galrinia.gp.androidsdk.material;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPResStorage;

/**
 * メニューのポップアップ. 情報・マイレコ・設定を開き、ランキング・リソース種別・ヘルプ・購入をシーンに依頼する.
 * 項目の並びは GPMenuDialog(ダイアログ版)と共通.
 */
public class GPMenuView implements GPPopupLayerIF {

	// シーン内で開く項目(購入・ヘルプ等は GPSimulatorSceneBase.POPUP_REQUEST_* をそのまま使う)
	static final int ITEM_INFO = -1;
	/**
	 * Items handled inside this class; any value not listed in the switch goes to default and is
	 * forwarded to popUpRequest.
	 */
	static final int ITEM_MYRECO = -2;
	static final int ITEM_SETTING = -3;
	static final int ITEM_CLOSE = -4;

	protected final GPSimulatorSceneBase _scene;

	public GPMenuView(Context context, GPSimulatorSceneBase scene) {
		_scene = scene;
	}

	@Override
	public View onPopupCreate(GPActivity activity) {
		return createLayer(activity, createMenuList(activity));
	}

	@Override
	public void onPopupDestroy(GPActivity activity) {
		// 押下状態のボタンなどを描き直す
		_scene.onPanelRefresh();
	}

	/** メニュー項目のボタン一覧. */
	LinearLayout createMenuList(Context c) {
		LinearLayout list = new LinearLayout(c);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setGravity(Gravity.CENTER_HORIZONTAL);
		addItem(list, "情報", ITEM_INFO);
		// The myreco item appears only when GPInfoStorage.isUseMyreco is set.
		if (GPInfoStorage.isUseMyreco) addItem(list, "マイレコ", ITEM_MYRECO);
		addItem(list, "設定", ITEM_SETTING);
		addItem(list, "ランキング", GPSimulatorSceneBase.POPUP_REQUEST_RANKING);
		addItem(list, "データ種別", GPSimulatorSceneBase.POPUP_REQUEST_RESOURCE);
		addItem(list, "ヘルプ", GPSimulatorSceneBase.POPUP_REQUEST_HELP);
		addItem(list, "オプション購入", GPSimulatorSceneBase.POPUP_REQUEST_SHOP_OPTION);
		addItem(list, "パチドール購入", GPSimulatorSceneBase.POPUP_REQUEST_SHOP_PACHIDOLL);
		addItem(list, "閉じる", ITEM_CLOSE);
		return list;
	}

	private void addItem(LinearLayout list, String label, final int item) {
		list.addView(createButton(list.getContext(), label, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelect(item);
			}
		}));
	}

	/** 項目の選択. */
	void onSelect(int item) {
		GPResStorage.playTouchSound();
		switch (item) {
			case ITEM_INFO:
				close(true);
				_scene.openPopup(new GPInfoView(_scene));
				// Called after openPopup, because GPInfoView accepts rows only after its popup
				// view has been created.
				_scene.onInfoView();
				break;
			case ITEM_MYRECO:
				close(true);
				_scene.openPopup(new GPMyrecoView(_scene));
				break;
			case ITEM_SETTING:
				close(true);
				_scene.openPopup(new GPSettingNewView(_scene));
				break;
			case GPSimulatorSceneBase.POPUP_REQUEST_RANKING:
				// ランキングのダイアログは遊技の停止・再開を通知しないので、ここで遊技に戻す
				close(false);
				_scene.popUpRequest(item);
				break;
			case ITEM_CLOSE:
				close(false);
				break;
			default:
				// Other requests keep play paused and pass the item ID unchanged to the scene.
				close(true);
				_scene.popUpRequest(item);
				break;
		}
	}

	/**
	 * メニューを閉じる.
	 * @param keepPaused	次の画面へ進むので遊技を再開しない
	 */
	void close(boolean keepPaused) {
		// The scene is told about a selection before the popup closes; GPMenuDialog replaces this
		// whole method.
		if (keepPaused) _scene.onMenuCloseBySelected();
		_scene.closePopup();
	}

	//------------------------------------------------------------------
	// ポップアップ共通の部品(画面幅 750 基準で拡大)
	//------------------------------------------------------------------

	static float rate(Context c) {
		// Scale relative to a 750 px width; for example, a 1080 px screen gives 1.44, so button
		// text is 43.2 px and the minimum width is 604 px.
		return c.getResources().getDisplayMetrics().widthPixels / 750f;
	}

	/** 画面全体を覆う(下へタッチを通さない)層の中央に content を置く. */
	static FrameLayout createLayer(Context c, View content) {
		FrameLayout layer = new FrameLayout(c);
		layer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layer.setBackgroundColor(0xB0000000);
		// Being clickable makes the translucent layer take touches, so nothing beneath reacts
		// while a popup is open.
		layer.setClickable(true);
		layer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layer;
	}

	static Button createButton(Context c, String label, View.OnClickListener l) {
		float r = rate(c);
		Button b = new Button(c);
		b.setText(label);
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * r);
		b.setMinimumWidth((int)(420 * r));
		b.setOnClickListener(l);
		return b;
	}
}
