/*
 * Thin wrappers over android.util.Log that drop every message unless AppDef.IS_LOG_DISP is set.
 * String.valueOf turns a null msg into "null", so Log never receives null.
 */
package debug;

import android.util.Log;

import defines.AppDef;

/**
 * アプリ側のログ出力。AppDef.IS_LOG_DISPがtrueの時だけ出力する
 */
public class LOG {
	public static void D(String tag, String msg) { if (AppDef.IS_LOG_DISP) Log.d(tag, String.valueOf(msg)); }
	public static void I(String tag, String msg) { if (AppDef.IS_LOG_DISP) Log.i(tag, String.valueOf(msg)); }
	public static void W(String tag, String msg) { if (AppDef.IS_LOG_DISP) Log.w(tag, String.valueOf(msg)); }
	public static void E(String tag, String msg) { if (AppDef.IS_LOG_DISP) Log.e(tag, String.valueOf(msg)); }
}
