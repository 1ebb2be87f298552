/*
 * Builds the information popup. onPopupCreate records the current hall time, fills placeholders
 * for missing strings, places a GPInfoViewSub inside a ScrollView on a full-screen layer with a
 * back button, and publishes itself through getInstance. While it is published, iniListData and
 * addListData pass rows to the sub-view. onPopupDestroy unpublishes and frees it, and after that
 * those calls are ignored.
 */
package net.galrinia.gp.androidsdk.material;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;

/**
 * 情報画面のポップアップ. GPInfoViewSub(台データ・ボーナス履歴・スランプグラフ)をスクロール表示する.
 * 表示中だけ getInstance() で取得でき、GPSimulatorSceneBase.onInfoView が一覧の値を入れる.
 */
public class GPInfoView implements GPPopupLayerIF {

	/** 数値1桁の幅(情報画面の文字 24px の1文字分). */
	private static final int NUM_WIDTH = 16;

	/**
	 * Set only after the sub-view exists and cleared on destroy only if it still points to this
	 * popup.
	 */
	private static GPInfoView instance = null;

	private final GPSimulatorSceneBase _scene;
	private GPInfoViewSub _sub;

	public static GPInfoView getInstance() {
		return instance;
	}

	public GPInfoView(GPSimulatorSceneBase scene) {
		_scene = scene;
	}

	@Override
	public View onPopupCreate(GPActivity activity) {
		GPPlayStorage ps = GPPlayStorage.getIns();
		// 現在時間(サーバ時刻に補正)
		ps.setStr(GPPlayS.HALL_TIME, new SimpleDateFormat("HH:mm", Locale.JAPAN)
				.format(new Date(System.currentTimeMillis() + ps.getCorrectionTime())));
		// 未受信の項目は「-」(空文字は文字画像が作れない)
		for (GPPlayS key : new GPPlayS[]{GPPlayS.AREA_NAME, GPPlayS.HALL_NAME, GPPlayS.HALL_RATE}) {
			if (ps.getStr(key).length() == 0) ps.setStr(key, "-");
		}

		_sub = new GPInfoViewSub(activity);
		// The list is reset before the instance is published, so callers reaching it through
		// getInstance find an empty, ready list.
		_sub.iniListData();
		instance = this;

		ScrollView scroll = new ScrollView(activity);
		scroll.addView(_sub);

		FrameLayout layer = GPMenuView.createLayer(activity, scroll);
		// 戻る: 戻るキーと同じくメニューへ戻る
		layer.addView(GPMenuView.createButton(activity, "戻る", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button goes through the same path as the back key.
				_scene.onBackKeyDown();
			}
		}), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		return layer;
	}

	@Override
	public void onPopupDestroy(GPActivity activity) {
		if (instance == this) instance = null;
		if (_sub != null) {
			_sub.onFree();
			_sub = null;
		}
	}

	/** 一覧の初期化. */
	public void iniListData() {
		if (_sub != null) _sub.iniListData();
	}

	/**
	 * 一覧に1行追加する.
	 * @param value	表示する数値
	 * @param digits	表示桁数
	 * @param hyphen	1: 確率表記(1/n、0 は ---)
	 * @param row		項目番号(0～9、項目名の背景画像の番号)
	 */
	public void addListData(int value, int digits, int hyphen, int row) {
		// Rows added before creation or after destruction are dropped.
		if (_sub == null) return;
		// 位置は GPInfoViewSub が追加順に欄(左右2列)を割り当てる. ここでは欄内の数値の基準位置を渡す
		_sub.addListData(GPInfoViewSub.INFOTBL_DRAW_NUM_LEFT, 0, value, digits, NUM_WIDTH, hyphen, row);
		// Re-layout lets the scroll view measure the longer list.
		_sub.requestLayout();
	}
}
