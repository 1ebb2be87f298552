/*
 * Static entry points for native code: most methods read or write static state in sy014001 or
 * forward to its instance's controller, while the native declarations let Java call back into the
 * library. User info, HTTP ranking flags, URLs and results live in shared static fields, so values
 * set here are seen by any later getter on either side. Random numbers come from three generators
 * cached on first use, and AppData travels as gzip-compressed, URL-safe Base64 text.
 */
package util;

import com.google.android.vending.licensing.util.Base64;

import debug.LOG;

import net.galrinia.gp.androidsdk.GPSimulatorSceneBase;
import net.galrinia.gp.androidsdk.controller.enums.GPBonus;
import net.galrinia.gp.androidsdk.util.GPGzip;
import net.galrinia.gp.androidsdk.util.GPRand;
import net.galrinia.gp.sy014001.sy014001;

public class JniBridge
{
	public static void AppQuit()
	{
		sy014001.quit();
	}

	public static void SetVibRate()
	{
		sy014001.mVibFlag = true;
	}

	public static void SetUserForm(String name, int area, String year)
	{
		sy014001.setUserInfoFormTherad(name, area, year);
	}

	public static void ClearUserInfo()
	{
		sy014001.deleteUserInfoForm();
	}

	public static String GetUserName()
	{
		return sy014001.getUserName();
	}

	public static int GetUserArea()
	{
		return sy014001.getUserArea();
	}

	public static String GetUserYear()
	{
		return sy014001.getUserYear();
	}

	public static void SetHttpFlg(boolean flg)
	{
		sy014001.isHttpRequest = flg;
	}
	public static void SetHttpMode(int mode)
	{
		sy014001.mHttpModeNum = mode;
	}

	/**
	 * Indexes go straight into the ranking array, so an out-of-range x or y throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String GetHttpMonthlyData(int x, int y)
	{
		return sy014001.mMonthlyRanking[x][y];
	}
	public static String GetHttpWeeklyData(int x, int y)
	{
		return sy014001.mWeeklyRanking[x][y];
	}
	public static int GetVisitorNum()
	{
		return sy014001.mRankingVistorNum;
	}
	public static int GetHttpStatus()
	{
		return sy014001.mHttpStatus;
	}
	public static void SetHttpStatus(int status)
	{
		sy014001.mHttpStatus = status;
	}
	/**
	 * Despite its name, stores the four ranking values into sy014001 and returns nothing.
	 */
	public static void GetRankingName(String name, int sex, int area, int ball)
	{
		sy014001.mRankingName = name;
		sy014001.mRankingSex = sex;
		sy014001.mRankingArea = area;
		sy014001.mRankingBall = ball;
	}
	public static void SetURL(int num, String url)
	{
		// 0 writes mRankinguRegistURL; any other value, such as 1 or -1, writes
		// mRankinguBrowseURL.
		if (num == 0)
		{
			sy014001.mRankinguRegistURL = url;
		} else {
			sy014001.mRankinguBrowseURL = url;
		}
	}

	public static void StartSiteCalc()
	{
		sy014001.StartSite();
	}

	/**
	 * Filled once, on the first getRandNext call, with the controller's generators 0, 1 and 2.
	 */
	static GPRand[] m_agpR;

	public static int getRandNext(final int seed) {
		if (m_agpR == null) {
			// Length 3 matches the seed range 0 to 2 accepted below.
			m_agpR = new GPRand[3];
			for (int i = 0; i < m_agpR.length; i++) {
				m_agpR[i] = sy014001.smInstance.getController().getRand(i);
			}
		}

		// seed picks a cached generator: seed 1 returns the second one's nextInt, while seed 3, -1
		// or a slot left null returns 0. Since the array is built only once, a null slot stays
		// null.
		if (0 <= seed && 2 >= seed && m_agpR != null && m_agpR[seed] != null)
			return m_agpR[seed].nextInt();
		else
			return 0;
	}

	// 設定値取得
	public static int getSetting(){
		return sy014001.smInstance.getController().getSetting();
	}

	// アバター情報取得
	public static int getAvatar(){
		return sy014001.smInstance.getController().getAvatarID();
	}

	// シミュレータの準備ができた事を通知
	public static void onSimulatorReadied(){
		sy014001.smInstance.getController().onSimulatorReadied("");
	}

	// 調子取得
	public static float getPower(){
		// The scene must be a GPSimulatorSceneBase; any other type throws ClassCastException at
		// the cast.
		return ((GPSimulatorSceneBase)sy014001.smInstance.getSimulatorScene()).getPower();
	}

	// スロットシミュ系
	public static boolean onMachineBet(int medal_num) {
		return sy014001.smInstance.getController().onMachineBet(medal_num);
	}
	public static void onMachineReelStart(boolean outsign,String appData) {
		sy014001.smInstance.getController().onMachineReelStart(outsign,appData);
	}
	public static void onMachineReelStop(int index,boolean outView,String appData) {
		// appData must not be null; its length is read for the log before forwarding.
		LOG.W("GPCHK","JniBridge::onMachineReelStop:Appsize=" + appData.length());
		sy014001.smInstance.getController().onMachineReelStop(index, outView,appData);
	}
	public static void onMachineProduct(int moneyNum){
		sy014001.smInstance.getController().onMachineProduct(moneyNum);
	}
	public static boolean onMachineMedalPlus(int num,String appData){
		return sy014001.smInstance.getController().onMachineMedalPlus(num,appData);
	}
	public static void onMachineBonusStart(int bonusName,String outsign,int value) {
		GPBonus type = GPBonus.NONE;
		// Native bonus codes map 1 to BIG, 2 to REG, 3 to ART; any other code, such as 0 or 4, is
		// sent as NONE.
		switch (bonusName) {
		case 1:
			type = GPBonus.BIG;
			break;
		case 2:
			type = GPBonus.REG;
			break;
		case 3:
			type = GPBonus.ART;
			break;
		}
		sy014001.smInstance.getController().onMachineBonusStart(type,outsign,value);
	}
	public static void onMachineBonusEnd(int bonusName,String outsign) {
		GPBonus type = GPBonus.NONE;
		// Same mapping as onMachineBonusStart; the two switches must stay in step so start and end
		// report the same type.
		switch (bonusName) {
		case 1:
			type = GPBonus.BIG;
			break;
		case 2:
			type = GPBonus.REG;
			break;
		case 3:
			type = GPBonus.ART;
			break;
		}
		sy014001.smInstance.getController().onMachineBonusEnd(type,outsign);
	}
	public static void onMachineRoundChange(String appData) {
		sy014001.smInstance.getController().onMachineRoundChange(appData);
	}
	public static void onMachineNetLock(String bonusAppData) {
		sy014001.smInstance.getController().onMachineNetLock(bonusAppData);
	}
	public static boolean isNetLook() {
		return sy014001.smInstance.getController().isNetLook();
	}
	public static void onDirectHit() {
		sy014001.smInstance.getController().onDirectHit();
	}

	public static int getUserTotalRot() {
		return sy014001.smInstance.getController().getUserTotalRot();
	}
	public static int getTotalMedal() {
		return sy014001.smInstance.getController().getTotalMedal();
	}

	public static boolean isPopupVisible() {
		return sy014001.smInstance.getController().isPopupVisible();
	}

	// 課金
	public static native int addonbilling();
	public static native void setPurchased(boolean is_success);

	/**
	 * Implemented in the native library; calling any of these before it is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native String getInitialAppData();
	public static native String onGPChangeBonusEndState();
	public static native void onGPMorning(final int i);
	public static native void onGPStartAppData(final String string,final boolean isTakeOver);
	public static native void onGPChangeSetting(final int i);
	public static native void onGPBeginAutoPlay(final int i);
	public static native void onGPEndAutoPlay();
	public static native void onGPBeginReachCut(final int i);
	public static native void onGPEndReachCut();
	public static native void onGPBeginTripleThree(final int i);
	public static native void onGPEndTripleThree();
	public static native void onGPBeginEmperor(final int i);
	public static native void onGPEndEmperor();
	public static native void onGPBeginBonusCut(final int i);
	public static native void onGPEndBonusCut();
	public static native void onGPChangeSound(final boolean b);
	public static native void onGPChangeZoom(final boolean b);
	public static native void onGPEndApplication();
	public static native void nscnCalc();
	public static native void nifaceCalc(int[] array,int v);
	public static native boolean isGPBonusUnusable(final int n);
	public static native int getGPBonusState();
	public static native boolean isGPReelMove();
	public static native boolean isGPPlaying();
	public static native boolean isGPBonusDecision();
	public static native int getGPSettingNow();
	public static native void nscnInit();
	public static native void nscnEnd();
	public static native void PurchaseConfirmationDialog(final int event);
	// AppData のエンコード (gzip + URL セーフ Base64)
	public static  String encodeAppData(byte[] b){
		// Starting from an empty string means any failure returns "" rather than null.
		String ret = "";
		try{
			ret = Base64.encode(GPGzip.encode(b));
			// Swapping + and / for - and _ makes the text URL-safe, e.g. "ab+/" becomes "ab-_";
			// line breaks the encoder may insert are removed, while padding '=' is kept.
			ret = ret.replace("+","-");
			ret = ret.replace("/","_");
			ret = ret.replaceAll("\r", "");
			ret = ret.replaceAll("\n", "");
		}catch(Exception e){
			LOG.E("GPCHK","encodeAppData" + e.toString());
		}
		return ret;
	}
	public static byte[] decodeAppData(String b){
		byte[] ret;
		try{
			// Reverses the URL-safe swaps before Base64 and gzip decoding; a null string or bad
			// data is caught and yields a one-byte array holding 0 instead of null.
			ret = GPGzip.decode( Base64.decode(b.replace("-","+").replace("_","/")) );
		}catch(Exception e){
			LOG.E("GPCHK","decodeAppData:Error" + e.toString());
			ret = new byte[]{0};
		}
		return ret;
	}
	/**
	 * Further native entry points, with the same loading requirement as those above.
	 */
	public static native void onGPBuyMedal(final boolean cancel);

	public static native void responseErrorCode(int errorCode);

}
