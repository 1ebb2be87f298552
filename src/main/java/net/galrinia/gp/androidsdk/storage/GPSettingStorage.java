/*
 * Holds user settings as static volatile fields, gives them defaults when the class is first used,
 * and copies twelve of them to and from shared preferences through GPSharedPrefUtil, using the
 * keys in GPSharedPrefKey. The nested classes Reel, BonusCut and BonusCutType list the int codes
 * stored for reel order and bonus cut. The convert methods map the two bonus cut codes to and from
 * the GPBonusCut and GPBonusCutType enums. sleep, medal and autoplay are neither saved nor loaded.
 */
package net.galrinia.gp.androidsdk.storage;

import android.app.Activity;

import net.galrinia.gp.androidsdk.controller.enums.GPBonusCut;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutType;
import net.galrinia.gp.androidsdk.util.GPSharedPrefUtil;

public class GPSettingStorage {

	//-------------------------------------------------------------
	// フィールド
	//-------------------------------------------------------------

	public static volatile boolean sound;
	/**
	 * volatile makes each single write visible to other threads, but a reader can still see some
	 * fields updated and others not while load or resetStaticVar is running.
	 */
	public static volatile boolean sleep;
	public static volatile boolean medal;
	public static volatile boolean autoplay;
	public static volatile boolean reachcut;
	public static volatile boolean autozoom;
	public static volatile boolean vibration;
	public static volatile boolean se;
	public static volatile boolean camera;
	public static volatile boolean chat;
	public static volatile boolean pinp;
	/**
	 * reel holds a Reel code from 0 to 5, bonuscut holds a BonusCut code and bonuscuttype holds a
	 * BonusCutType code. Nothing here checks the range, and the convert methods map any unknown
	 * code to OFF.
	 */
	public static volatile int reel;
	public static volatile int bonuscut;
	public static volatile int bonuscuttype;
	public static volatile float handle_pawer;



	//-------------------------------------------------------------
	// メソッド
	//-------------------------------------------------------------

	static {
		// Runs once, when the class is first used, so every field has a value before load is ever
		// called.
		resetStaticVar();
	}

	/**
	 * Can be called again to restore these values. Three of them differ from load's fallbacks:
	 * bonuscut is Bonus (0) here but Off (2) there, autozoom is true here but false there, and
	 * bonuscuttype is OFF (0) here but SUPERFAST (3) there.
	 */
	public static void resetStaticVar(){
		sound = true;
		sleep = true;
		medal = false;
		autoplay = false;
		reachcut = false;
		autozoom = true;
		bonuscut = BonusCut.Bonus;
		reel = Reel.L_C_R;
		handle_pawer = 0.5f;
		vibration = false;
		se = true;
		camera = true;
		bonuscuttype = BonusCutType.OFF;
		chat = true;
		pinp = true;
	}

	/**
	 * Each key must be written with the same type that load reads it with; for example, reel goes
	 * through setInt and comes back through getInt.
	 */
	public static void save (Activity activity) {
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.SETTING_SOUND_FLAG, sound, activity);
		GPSharedPrefUtil.setInt(GPSharedPrefKey.SETTING_REEL_STOP_VAL, reel, activity);
		GPSharedPrefUtil.setInt(GPSharedPrefKey.SETTING_BONUS_CUT_VAL, bonuscut, activity);
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.SETTING_REACH_CUT_VAL, reachcut, activity);
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.SETTING_ZOOM_FLAG, autozoom, activity);
		GPSharedPrefUtil.setFloat(GPSharedPrefKey.SETTING_HANDLE_POWER, handle_pawer, activity);
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.SETTING_VIBRATION, vibration, activity);
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.SETTING_SE_FLAG, se, activity);
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.SETTING_CAMERA_FLAG, camera, activity);
		GPSharedPrefUtil.setInt(GPSharedPrefKey.SETTING_BONUSCUT_TYPE, bonuscuttype, activity);
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.SETTING_CHAT_FLAG, chat, activity);
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.SETTING_PINP_FLAG, pinp, activity);

	}

	/**
	 * Replaces the in-memory values. A key with nothing stored yields the second argument as its
	 * default.
	 */
	public static void load (Activity activity){
		sound = GPSharedPrefUtil.getBoolean(GPSharedPrefKey.SETTING_SOUND_FLAG, true, activity);
		reel = GPSharedPrefUtil.getInt(GPSharedPrefKey.SETTING_REEL_STOP_VAL, Reel.L_C_R, activity);
		bonuscut = GPSharedPrefUtil.getInt(GPSharedPrefKey.SETTING_BONUS_CUT_VAL, BonusCut.Off, activity);
		reachcut = GPSharedPrefUtil.getBoolean(GPSharedPrefKey.SETTING_REACH_CUT_VAL, false, activity);
		autozoom = GPSharedPrefUtil.getBoolean(GPSharedPrefKey.SETTING_ZOOM_FLAG, false, activity);
		handle_pawer = GPSharedPrefUtil.getFloat(GPSharedPrefKey.SETTING_HANDLE_POWER, 0.5f, activity);
		vibration = GPSharedPrefUtil.getBoolean(GPSharedPrefKey.SETTING_VIBRATION, false, activity);
		se = GPSharedPrefUtil.getBoolean(GPSharedPrefKey.SETTING_SE_FLAG, true, activity);
		camera = GPSharedPrefUtil.getBoolean(GPSharedPrefKey.SETTING_CAMERA_FLAG, true, activity);
		bonuscuttype = GPSharedPrefUtil.getInt(GPSharedPrefKey.SETTING_BONUSCUT_TYPE, BonusCutType.SUPERFAST, activity);
		chat = GPSharedPrefUtil.getBoolean(GPSharedPrefKey.SETTING_CHAT_FLAG, true, activity);
		pinp = GPSharedPrefUtil.getBoolean(GPSharedPrefKey.SETTING_PINP_FLAG, true, activity);

	}


	/**
	 * 設定値をGPControllerのボーナスカット値に変更します。
	 * @param settingVal 設定値
	 * @return ゲームロジックで利用するボーナスカット値
	 */
	public static GPBonusCut convertBonusCut(int settingVal){
		// A value other than Bonus or Jac, negatives included, maps to OFF.
		GPBonusCut bc = null;

		if(settingVal==BonusCut.Bonus) bc = GPBonusCut.BONUS ;
		else if(settingVal==BonusCut.Jac) bc = GPBonusCut.ON ;
		else bc = GPBonusCut.OFF ;

		return bc;
	}


	/**
	 * Returns Off (2) for null or for any enum value other than BONUS and ON. Codes 0, 1 and 2
	 * survive a round trip through both overloads; for example, Jac 1 becomes ON, which becomes 1
	 * again.
	 */
	public static int convertBonusCut(GPBonusCut cut){
		
		if( cut == GPBonusCut.BONUS) return BonusCut.Bonus;
		if( cut == GPBonusCut.ON) return BonusCut.Jac;
		
		return BonusCut.Off ;
		
	}


	/**
	 * Maps 3 to SUPERFAST, 2 to HIGHSPEED and 1 to ON; any other code, such as 0, 7 or -1, gives
	 * OFF.
	 */
	public static GPBonusCutType convertBonusCutType(int settingVal){
		GPBonusCutType core = null;
		if(settingVal==BonusCutType.SUPERFAST) core = GPBonusCutType.SUPERFAST ;
		else if(settingVal==BonusCutType.HIGHSPEED) core = GPBonusCutType.HIGHSPEED ;
		else if(settingVal==BonusCutType.ON) core = GPBonusCutType.ON ;
		else core = GPBonusCutType.OFF ;

		return core;
	}
	
	/**
	 * null gives OFF (0). Together with the int overload, codes 0 to 3 come back unchanged.
	 */
	public static int convertBonusCutType(GPBonusCutType cut){
		
		if( cut == GPBonusCutType.SUPERFAST) return BonusCutType.SUPERFAST;
		if( cut == GPBonusCutType.HIGHSPEED) return BonusCutType.HIGHSPEED;
		if( cut == GPBonusCutType.ON) return BonusCutType.ON;
		
		return BonusCutType.OFF ;
		
	}
	


	/**
	 * リールの停止順
	 */
	public class Reel{
		/**
		 * The six codes are the six orders of L, C and R. The chosen code is stored under
		 * SETTING_REEL_STOP_VAL, and both resetStaticVar and load default to L_C_R.
		 */
		public static final int L_C_R = 0;
		public static final int L_R_C = 1;
		public static final int C_L_R = 2;
		public static final int C_R_L = 3;
		public static final int R_L_C = 4;
		public static final int R_C_L = 5;
	}

	/**
	 * ボーナスカット設定
	 */
	public class BonusCut{
		/** These values are stored under SETTING_BONUS_CUT_VAL. */
		public static final int Bonus = 0;
		public static final int Jac = 1;
		public static final int Off = 2;
	}


	/**
	 * ボーナスカット種別
	 */
	public class BonusCutType{
		/**
		 * These codes are stored under SETTING_BONUSCUT_TYPE, and each one matches the
		 * GPBonusCutType constant of the same name.
		 */
		public static final int OFF = 0;
		public static final int ON = 1;
		public static final int HIGHSPEED = 2;
		public static final int SUPERFAST = 3;
	}



}
