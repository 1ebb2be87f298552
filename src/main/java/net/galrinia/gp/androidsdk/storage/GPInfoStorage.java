/*
 * Holds app-wide values as public static fields that startup code assigns and other code reads for
 * the life of the process. Nothing here resets or synchronizes them. bonusImage stays null until
 * some caller assigns an array.
 */
package net.galrinia.gp.androidsdk.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutView;
import net.galrinia.gp.androidsdk.controller.enums.GPMode;

/**
 * アプリ情報(起動時にアプリから設定される値)
 */
public class GPInfoStorage {
	public static GPMode appMode = GPMode.SLOT;
	public static GPBonusCutView bonusCutViewType = GPBonusCutView.NONE;
	public static int simViewWidth = 750;
	public static int simViewHeight = 1334;
	public static Bitmap[] bonusImage;
	public static boolean isUseMyreco = true;
	public static boolean useChat = false;
	public static boolean useSe = false;
	public static boolean isLight = false;
	public static String appID = "";
	public static String appCode = "";

	/** ボーナス履歴画像を読み込む */
	public static void loadHistoryImg(Context context, int index, int resId) {
		// Precondition: bonusImage must already hold an array with more than index slots. The
		// decoded bitmap replaces whatever was in that slot.
		bonusImage[index] = BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
