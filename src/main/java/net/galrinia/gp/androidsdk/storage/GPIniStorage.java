/*
 * Reads the key=value lines of the bundled assets file gp_server.ini into one static Properties
 * that every instance shares, so get on any instance sees the last successful load. get trims each
 * value and returns an empty string for a missing key.
 */
package net.galrinia.gp.androidsdk.storage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import android.content.Context;

/**
 * アプリに同梱する接続設定（assets/gp_server.ini、key=value の行）
 * 読み込みは GPSysStorage.load から一度だけ行い、以後はメモリ上の値を返す。
 */
public class GPIniStorage {

	private static final String INI_FILE = "gp_server.ini";
	private static final Properties _ini = new Properties();

	static void load(Context context) throws IOException {
		InputStream in = context.getAssets().open(INI_FILE);
		try {
			synchronized (_ini) {
				_ini.clear();
				// Clearing first means a reload cannot keep keys that the file no longer has.
				_ini.load(in);
			}
		} finally {
			in.close();
		}
	}

	String get(String key) {
		return _ini.getProperty(key, "").trim();
	}

	/**
	 * 接続先サーバの種別（4,5 は開発用：ヒープ使用量を表示する）
	 */
	public int getServer() {
		try {
			return Integer.parseInt(get("server"));
		} catch (NumberFormatException e) {
			// A missing or non-numeric value gives 0; for example an empty "server" key or "abc"
			// both return 0.
			return 0;
		}
	}
}
