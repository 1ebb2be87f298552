/*
 * Sets static connection and device values at startup from the bundled ini: it loads GPIniStorage
 * into its shared store, then reads each key through a new instance that sees that store. If the
 * file cannot be read, only a log entry is made. Keys that were never loaded then read as empty
 * strings, while userAgent still gets the device suffix.
 */
package net.galrinia.gp.androidsdk.storage;

import java.io.IOException;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * 端末・接続先の情報。値は同梱の設定ファイル（GPIniStorage）から起動時に読む。
 */
public class GPSysStorage {
	public static String serverUrl;		// ホールサーバ（FP）の基底URL
	public static String rankingUrl;	// ランキングサイトの基底URL
	public static String userAgent;
	public static String appCode;		// 送信するアプリコード
	public static String machineId;		// 送信する端末ID

	/**
	 * 設定ファイルを読み、各値を決める（起動時に一度呼ぶ）
	 */
	public static void load(Context context) {
		try {
			GPIniStorage.load(context);
		} catch (IOException e) {
			LogUtil.e("GPSysStorage", "gp_server.ini が読めません", e);
		}
		GPIniStorage ini = new GPIniStorage();
		serverUrl = ini.get("server_url");
		rankingUrl = ini.get("ranking_url");
		appCode = ini.get("app_code");
		// Example: user_agent "GP/1" becomes "GP/1 (Linux; Android <release>; <model>)".
		userAgent = ini.get("user_agent") + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
		// 端末IDは ANDROID_ID、取れない端末では設定ファイルの値
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID wins whenever it is non-empty; the machine_id key is read only as the
		// fallback.
		machineId = (id == null || id.length() == 0) ? ini.get("machine_id") : id;
	}
}
