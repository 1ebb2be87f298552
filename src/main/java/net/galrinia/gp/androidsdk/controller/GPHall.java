/*
 * Leaves this app for the hall app, either as a break or as a quit. rest, restDirect and quit open
 * the hall only from the callback handed to GPController.leave, with true for a break and false
 * for a quit. handOff builds a view intent for the hall URI and adds the jump code only when it is
 * nonzero and the stored result URL only when it is nonempty. It then starts the intent and
 * finishes this activity even when no app can take it, after logging that.
 */
package net.galrinia.gp.androidsdk.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import net.galrinia.gp.androidsdk.GPActivity;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;
import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * ホールアプリへの遷移（休憩・終了・ショップ等への直行）
 * ホールアプリは別のアプリなので、"gphall://&lt;param&gt;" を開くインテントを渡してこのアプリを閉じる。
 */
public class GPHall {

	/** ホールアプリを開くURIの先頭 */
	public static final String HALL_URI = "gphall://";
	/** 直行先コード（24:ガチャ 25:ショップ 26:パチドール 27:オプション 28:ヘルプ） */
	public static final String EXTRA_CODE = "code";
	/** 終了通信(2000)で受け取った結果画面のURL */
	public static final String EXTRA_RESULT_URL = "result_url";

	private final GPController _controller;

	public GPHall(GPController controller) {
		_controller = controller;
	}

	/**
	 * 休憩: 休憩フラグ付きの遊技中通信(2003)のあとホールアプリへ
	 */
	public void rest(final GPActivity activity, Object unused1, Object unused2) {
		_controller.leave(true, req -> {
			handOff(activity, "rest", 0);
			return true;
		});
	}

	/**
	 * 休憩扱いで、ホールアプリの指定画面（code）へ直行する
	 */
	public void restDirect(final GPActivity activity, Object unused, String message, final int code) {
		// The message toast is shown before leaving; a null message shows nothing.
		if (message != null) Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		_controller.leave(true, req -> {
			handOff(activity, "rest", code);
			return true;
		});
	}

	/**
	 * 終了: 終了通信(2000)のあとホールアプリへ
	 */
	public void quit(final GPActivity activity, Object unused) {
		_controller.leave(false, req -> {
			// A quit goes through startHall with end_appli, so no jump code is attached.
			startHall(activity, "end_appli");
			return true;
		});
	}

	/**
	 * ホールアプリを起動してこのアプリを終える
	 */
	public void startHall(GPActivity activity, String param) {
		handOff(activity, param, 0);
	}

	private void handOff(GPActivity activity, String param, int code) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HALL_URI + param));
		// Code 0 means no jump target, so the extra is left off.
		if (code != 0) intent.putExtra(EXTRA_CODE, code);
		String resultUrl = GPPlayStorage.getIns().getStr(GPPlayS.RESULT_URL);
		// An empty stored result URL adds no extra.
		if (resultUrl.length() > 0) intent.putExtra(EXTRA_RESULT_URL, resultUrl);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e(getClass().getSimpleName(), "ホールアプリがありません " + intent, e);
		}
		// finish runs even after a failed startActivity, so this app closes either way.
		activity.finish();
	}
}
