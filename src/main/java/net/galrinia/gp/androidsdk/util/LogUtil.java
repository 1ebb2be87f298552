/*
 * Thin wrappers over android.util.Log. String.valueOf sends a null message as the text "null", and
 * printStackTrace logs the whole trace at error level under the fixed tag GPSDK.
 */
package net.galrinia.gp.androidsdk.util;

import android.util.Log;

/**
 * SDKのログ出力
 */
public class LogUtil {
	public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void i(String tag, String msg, Throwable tr) { Log.i(tag, String.valueOf(msg), tr); }
	public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
	public static void e(String tag, String msg, Throwable tr) { Log.e(tag, String.valueOf(msg), tr); }
	public static void printStackTrace(Throwable tr) { Log.e("GPSDK", Log.getStackTraceString(tr)); }
}
