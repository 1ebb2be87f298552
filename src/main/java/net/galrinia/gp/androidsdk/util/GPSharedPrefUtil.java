/*
 * Stores and reads SDK settings as booleans, ints and floats in one private preference file,
 * gpsdk_pref, looking the file up through the given context on every call. Writes use apply, so
 * they update memory at once and reach disk later without reporting failure.
 */
package net.galrinia.gp.androidsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK の設定値を一つのプリファレンスファイルに保存・読込する.
 */
public class GPSharedPrefUtil {

	/** プリファレンスファイル名. */
	public static final String PREF_NAME = "gpsdk_pref";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setBoolean(String key, boolean value, Context context) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void setInt(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void setFloat(String key, float value, Context context) {
		prefs(context).edit().putFloat(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue, Context context) {
		// Returns defValue when the key is absent. A key that was stored with a different type
		// throws ClassCastException.
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getInt(String key, int defValue, Context context) {
		return prefs(context).getInt(key, defValue);
	}

	public static float getFloat(String key, float defValue, Context context) {
		return prefs(context).getFloat(key, defValue);
	}
}
