/*
 * Builds, dispatches and parses one family of server requests, and stores what comes back in the
 * shared GPPlayStorage singleton. Factory methods create numbered request objects and tag each
 * with a ReqType from getReqType. executeRequest switches on the request's interface id to a
 * private handler. Each handler sends the request's URL and post data, keeps the raw response on
 * the request, stops on a failed result, and otherwise copies the parsed fields into play storage,
 * overwriting earlier values. filterAtSend and filterAtRecv convert between Java strings and
 * Shift_JIS bytes.
 */
package net.galrinia.gp.androidsdk.network;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.controller.GPItem;
import net.galrinia.gp.androidsdk.controller.GPItemComparator;
import net.galrinia.gp.androidsdk.controller.GPMarqueeMessage;
import net.galrinia.gp.androidsdk.controller.GPMorningParam;
import net.galrinia.gp.androidsdk.controller.GPOuenMessage;
import net.galrinia.gp.androidsdk.controller.GPSequence;
import net.galrinia.gp.androidsdk.material.GPOuenPanel;
import net.galrinia.gp.androidsdk.storage.GPInfoStorage;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPSharedPrefKey;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;
import net.galrinia.gp.androidsdk.util.GPDateUtil;
import net.galrinia.gp.androidsdk.util.GPSharedPrefUtil;
import net.galrinia.gp.androidsdk.util.LogUtil;

/**
 * [クラス概要]<p><b>
 *  FP以下ネットワーククラス
 *  </b></p>
 *
 */
public final class GPNetworkFP extends GPNetwork {

	/**
	 * Both filterAtSend and filterAtRecv use this one charset, so outgoing and incoming text is
	 * always converted with the same encoding.
	 */
	private static final String SERVER_ENCODING_FP = "Shift_JIS";

	/**
	 * executeRequest and getReqType both switch on these ids, so adding an id needs a case in
	 * both. Otherwise executeRequest logs it and returns false, and getReqType returns null.
	 */
	public static final int IFID_FP_CERT = 1000;
	public static final int IFID_FP_SHUTDOWN = 2000;
	public static final int IFID_FP_GET_CASE_INFO = 2001;
	public static final int IFID_FP_RESUME = 2002;
	public static final int IFID_FP_PLAYING = 2003;
	public static final int IFID_FP_BUY = 3000;
	public static final int IFID_FP_GET_CARRY_ITEM_LIST = 3001;
	public static final int IFID_FP_USE_ITEM = 3002;
	public static final int IFID_FP_GET_USING_ITEM_LIST = 3003;
	public static final int IFID_FP_ADV_DATA = 5000;
	public static final int IFID_FP_GET_RESOURCE = 5001;

	public GPNetworkFP(GPController controller) {
		super(controller);
	}

	/**
	 * Returns the handler's success flag. An unmatched id is logged with the request and yields
	 * false without any transmission. The literal 100000 is handed to exeReqUriGet in the base
	 * class.
	 */
	@Override
	boolean executeRequest(GPNetworkRequest GPNR) {
		boolean retStatus = false;

		switch(GPNR.getIfId()) {
		case GPNetworkFP.IFID_FP_CERT:
			retStatus = this._applicheck(GPNR); break;
		case GPNetworkFP.IFID_FP_PLAYING:
			retStatus = this._regular(GPNR); break;
		case GPNetworkFP.IFID_FP_GET_CARRY_ITEM_LIST:
			retStatus = this._getItem(GPNR); break;
		case GPNetworkFP.IFID_FP_USE_ITEM:
			retStatus = this._useItem(GPNR); break;
		case GPNetworkFP.IFID_FP_GET_USING_ITEM_LIST:
			retStatus = this._getUseItem(GPNR); break;
		case GPNetworkFP.IFID_FP_RESUME:
			retStatus = this._resume(GPNR); break;
		case GPNetworkFP.IFID_FP_GET_CASE_INFO:
			retStatus = this._caseInfo(GPNR); break;
		case GPNetworkFP.IFID_FP_BUY:
			retStatus = this._buy(GPNR); break;
		case GPNetworkFP.IFID_FP_ADV_DATA:
			retStatus = this._adv(GPNR); break;
		case GPNetworkFP.IFID_FP_SHUTDOWN:
			retStatus = this._shutdown(GPNR); break;
		case GPNetworkFP.IFID_FP_GET_RESOURCE:
			retStatus = this._getResource(GPNR); break;
		case 100000:
			retStatus = this.exeReqUriGet(GPNR); break;
		default:
			LogUtil.e(this.getClass().getSimpleName(), "不明なリクエスト " + GPNR);
		}
		return retStatus;
	}

	/**
	 * On an unsupported charset the error is logged and null is returned instead of throwing, so
	 * callers get null bytes.
	 */
	@Override
	byte[] filterAtSend(String reqData) {
		try {
			return reqData.getBytes(SERVER_ENCODING_FP);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("GPNetworkCrypt", SERVER_ENCODING_FP + "への変換エラー", e);
		}
		return null;
	}
	/**
	 * Mirrors filterAtSend: the bytes are decoded as Shift_JIS, and null is returned after logging
	 * if the charset is unsupported.
	 */
	@Override
	String filterAtRecv(byte respData[]) {
		try {
			return new String(respData, SERVER_ENCODING_FP);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("GPNetworkCrypt", "Unicodeへの変換エラー", e);
		}
		return null;
	}


	/**
	 * There is no default branch, so any id without a case leaves the result null.
	 */
	@Override
	GPNetwork.ReqType getReqType(GPNetworkRequest GPNR) {
		GPNetwork.ReqType ret = null;
		switch(GPNR.getIfId()) {
		case GPNetworkFP.IFID_FP_CERT:
			ret = GPNetwork.ReqType.CERTIFICATE; break;
		case GPNetworkFP.IFID_FP_PLAYING:
			ret = GPNetwork.ReqType.PLAYING;
			// The cast assumes every request carrying IFID_FP_PLAYING is a GPNetworkRequestFP2003,
			// as crePlayingReq builds it; another class would throw ClassCastException. A true
			// break flag turns PLAYING into BREAK.
			if(((GPNetworkRequestFP2003)GPNR).isBreak() == true) ret = GPNetwork.ReqType.BREAK;
			break;
		case GPNetworkFP.IFID_FP_GET_CARRY_ITEM_LIST:
			ret = GPNetwork.ReqType.GET_CARRY_ITEM_LIST; break;
		case GPNetworkFP.IFID_FP_USE_ITEM:
			ret = GPNetwork.ReqType.USE_ITEM; break;
		case GPNetworkFP.IFID_FP_GET_USING_ITEM_LIST:
			ret = GPNetwork.ReqType.GET_USING_ITEM_LIST; break;
		case GPNetworkFP.IFID_FP_RESUME:
			ret = GPNetwork.ReqType.RESUME ; break;
		case GPNetworkFP.IFID_FP_GET_CASE_INFO:
			ret = GPNetwork.ReqType.GET_CASE_INFO ; break;
		case GPNetworkFP.IFID_FP_BUY:
			ret = GPNetwork.ReqType.BUY ; break;
		case GPNetworkFP.IFID_FP_ADV_DATA:
			ret = GPNetwork.ReqType.GET_ADV_DATA; break;
		case GPNetworkFP.IFID_FP_SHUTDOWN:
			ret = GPNetwork.ReqType.SHUTDOWN ; break;
		case GPNetworkFP.IFID_FP_GET_RESOURCE:
			ret = GPNetwork.ReqType.GET_RESOURCE ; break;
		case 100000:
			ret = GPNetwork.ReqType.URI_GET ; break;
		}
		return ret;
	}


	/*
	 * 1000 認証通信
	 */
	private boolean _applicheck(GPNetworkRequest reqGPNR) {
		// Certificate handler. On success it copies the fourteen string fields of a key/value map
		// into play storage. It clears the first-start preference flag and then sets the time
		// correction from server_dt.
		LogUtil.i(this.getClass().getSimpleName(), "認証通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		// The response is attached before the result check, so the request holds the raw bytes
		// even when the call fails.
		reqGPNR.setResponseData(respData);
		// On a failed result nothing in storage or preferences is changed.
		if(!(isIfResultOk(respData))) return false;

		// 成功の場合
		HashMap<String, String> respMap = getKVmapFromSrvRespdata(respData);
		GPPlayStorage PlayData = GPPlayStorage.getIns();
		PlayData.setStr( GPPlayS.GPID , respMap.get("gpid"));
		PlayData.setStr( GPPlayS.NEWS_TITLE, respMap.get("news_title") );
		PlayData.setStr( GPPlayS.NEWS_MSG, respMap.get("news_msg") );
		PlayData.setStr( GPPlayS.SYS_URL , respMap.get("sys_url")  );
		PlayData.setStr( GPPlayS.SITE_URL, respMap.get("site_url") );
		PlayData.setStr( GPPlayS.HALL_URL, respMap.get("hall_url") );
		PlayData.setStr( GPPlayS.MYPAGE_URL, respMap.get("mypage_url") );
		PlayData.setStr( GPPlayS.MISSION_URL, respMap.get("mission_url") );
		PlayData.setStr( GPPlayS.SHOP_URL  , respMap.get("shop_url") );
		PlayData.setStr( GPPlayS.SERVER_DT, respMap.get("server_dt") );
		PlayData.setStr( GPPlayS.BEGINNER_F, respMap.get("beginner_f") );
		PlayData.setStr( GPPlayS.SOUND_PACK, respMap.get("sound_pack") );
		PlayData.setStr( GPPlayS.APP_SPEC  , respMap.get("app_spec") );
		PlayData.setStr( GPPlayS.GACHA_URL  , respMap.get("gacha_url") );

		// 初回起動フラグOFF
		GPSharedPrefUtil.setBoolean(GPSharedPrefKey.INITIAL_START_FLAG, false, _controller.getActivity());
		
		// サーバ時刻と端末時刻の差
		final long diffMsec = calcCorrectTime(PlayData.getStr(GPPlayS.SERVER_DT));
		// The server time is read back from storage, where it was just written, and
		// calcCorrectTime turns it into the server-minus-device offset kept for later use.
		PlayData.setCorrectionTime(diffMsec);

		return true;
	}

	/*
	 * 2003 プレイ中通信
	 */
	private boolean _regular(GPNetworkRequest reqGPNR) {
		// Playing handler. The response repeats keys, because every marquee entry has its own
		// marquee_msgs and command_id. It is therefore read as an ordered list rather than a map.
		LogUtil.i(this.getClass().getSimpleName(), "プレイ中通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// プレイデータを取得
		final GPPlayStorage PlayData = GPPlayStorage.getIns();

		// 失敗以外の場合 -> 成功
		try {

			// valpos is the read cursor into this list, and each valpos++ moves it one entry. The
			// order of the reads below must match the server's field order exactly. Trace for
			// marquee_len 2: positions 0 to 2 are if_result, s_code and marquee_len, then 3 to 6
			// are the message/command pairs, 7 is server_dt, 8 to 19 are name1 to size3, and 20 is
			// bring_flg.
			final ArrayList<String> keyList = getKVlistFromSrvRespdata(respData);
			int valpos = 0;
			// if_result and s_code are read only to move the cursor past them; their values are
			// discarded.
			getValueFromKVlist("if_result", keyList, valpos++);
			getValueFromKVlist("s_code"    , keyList, valpos++);

			// The count sizes both arrays and the loop. Only NullPointerException is caught below,
			// so a non-numeric count does not end in the logged false return.
			final int marqueeLen = Integer.parseInt(getValueFromKVlist("marquee_len", keyList, valpos++));
			PlayData.setInt(GPPlayI.MARQUEE_LEN, marqueeLen);	// 流れるニュースの件数

			// ニュース広告
			final String[] msgTemp = new String[marqueeLen];		// テンポラリ
			final GPMarqueeMessage[] msg = new GPMarqueeMessage[marqueeLen];	// 本番用
			// Each entry uses two positions. The message text is kept, and command_id is read only
			// to move the cursor.
			for (int idx = 0; idx < marqueeLen; idx++) {
				msgTemp[idx] =  getValueFromKVlist("marquee_msgs", keyList, valpos++);
				getValueFromKVlist("command_id",keyList,valpos++);

				msg[idx] = new GPMarqueeMessage();
				// The reset happens once per response, on the first iteration, before any setMsg.
				// When marquee_len is 0 the loop body never runs and no reset occurs.
				if(idx == 0) GPMarqueeMessage.setAllSize(0);	// すべてのサイズリセット
				msg[idx].setMsg(msgTemp[idx],  GPInfoStorage.simViewWidth+10, 188);
			}

			PlayData.setMarqueeMsg(msg);
			// Only the first message is started. An empty array is stored as it is and nothing is
			// started.
			if (msg.length>0) msg[0].start();

			// server_dt sits after all marquee entries, so its position moves with marquee_len. It
			// is stored here and used for the time correction once parsing succeeds.
			PlayData.setStr( GPPlayS.SERVER_DT  , getValueFromKVlist("server_dt", keyList, valpos++) );

			// おうえん広告
			final String[] name = new String[3];					// 太枠
			final String[] text = new String[3];					// ２行目
			final String[] color = new String[3];

			final String[] size = new String[3];
			name[0] =  getValueFromKVlist("name1" , keyList, valpos++);
			text[0] =  getValueFromKVlist("text1" , keyList, valpos++);
			color[0] =  getValueFromKVlist("color1" , keyList, valpos++);
			size[0] =  getValueFromKVlist("size1" , keyList, valpos++);

			name[1] =  getValueFromKVlist("name2" , keyList, valpos++);
			text[1] =  getValueFromKVlist("text2" , keyList, valpos++);
			color[1] =  getValueFromKVlist("color2" , keyList, valpos++);
			size[1] =  getValueFromKVlist("size2" , keyList, valpos++);

			name[2] =  getValueFromKVlist("name3" , keyList, valpos++);
			text[2] =  getValueFromKVlist("text3" , keyList, valpos++);
			color[2] =  getValueFromKVlist("color3" , keyList, valpos++);
			size[2] =  getValueFromKVlist("size3" , keyList, valpos++);

			// 空文字は無効設定とする
			int len = 0;
			// Counting stops at the first slot with an empty name or empty text, so later slots
			// are dropped even when filled. For example, slots filled, empty, filled give len 1. A
			// null name or text throws NullPointerException, which the catch below turns into
			// false.
			for (int idx = 0; idx < 3; idx++) {
				if ((name[idx].length() == 0) || (text[idx].length() == 0)) { break; }
				len++;
			}

			// おうえん広告
			final GPOuenMessage[] omsg = new GPOuenMessage[len];
			for (int idx = 0; idx < len; idx++) {
				omsg[idx] = new GPOuenMessage(name[idx], text[idx], color[idx], size[idx]);
			}
			PlayData.setOuenMessage(omsg);
			// With at least one valid slot the first message is started. With none, the panel is
			// given null.
			if (len>0) omsg[0].start();
			else GPOuenPanel.setMessage(null);


			// bring_flg is the last field read, so an earlier misaligned read shifts it as well.
			final int BRING_FLG = Integer.parseInt(getValueFromKVlist("bring_flg" , keyList, valpos++) ) ;
			PlayData.setInt(GPPlayI.BRING_FLG, BRING_FLG);

		} catch (NullPointerException e) {
			// 受信データ 解析 判別不能
			LogUtil.e(this.getClass().getSimpleName(), "受信データ解析エラー発生", e);
			// Storage may already hold the new marquee count and messages when this returns false,
			// because those were written before the failure.
			return false;
		}

		// サーバ時刻と端末時刻の差
		final long diffMsec = calcCorrectTime(PlayData.getStr(GPPlayS.SERVER_DT));
		// The time correction runs only after the whole list parsed without a caught exception.
		PlayData.setCorrectionTime(diffMsec);

		return true;
	}



	/*
	 * 3001 アイテムリスト通信
	 */
	private boolean _getItem(GPNetworkRequest reqGPNR) {
		// Carry-item handler. It reads a counted, ordered item list, then page info, sorts the
		// items and stores them.
		LogUtil.i(this.getClass().getSimpleName(),
				  "アイテムリスト取得通信開始,");


		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// プレイデータを取得
		final GPPlayStorage PlayData = GPPlayStorage.getIns();

		// 失敗以外の場合 -> 成功
		try {
			final ArrayList<GPItem> carryItemList = new ArrayList<GPItem>();

			// The list form is used because id, name and the other item keys repeat once per item.
			final ArrayList<String> keyList = getKVlistFromSrvRespdata(respData);

			int valpos = 0;
			getValueFromKVlist("if_result", keyList, valpos++);
			getValueFromKVlist("s_code"    , keyList, valpos++);
			final int itemListLen = Integer.parseInt(getValueFromKVlist("item_list_len", keyList, valpos++));

			// Each item uses eleven positions. For item_list_len 2 the items sit at positions 3 to
			// 13 and 14 to 24, followed by page_n at 25 and page_max at 26.
			for(int idx = 0; idx < itemListLen; idx++) {
				int id = Integer.parseInt(getValueFromKVlist("id", keyList, valpos++));
				String name = getValueFromKVlist("name", keyList, valpos++);
				String detail = getValueFromKVlist("detail", keyList, valpos++);
				int type = Integer.parseInt(getValueFromKVlist("type", keyList, valpos++));
				int amount = Integer.parseInt(getValueFromKVlist("n", keyList, valpos++));
				String effectType = getValueFromKVlist("e_t", keyList, valpos++);
				int effectNum = Integer.parseInt(getValueFromKVlist("e_n", keyList, valpos++));
				int max = Integer.parseInt(getValueFromKVlist("max", keyList, valpos++));
				int used = Integer.parseInt(getValueFromKVlist("used", keyList, valpos++));
				String morningParamString = getValueFromKVlist("morning_param", keyList, valpos++);
				String paramS = getValueFromKVlist("param_s", keyList, valpos++);

				// Carry items pass the server's used count, and null as the date text to
				// GPDateUtil.getDate. The remaining trailing arguments are fixed values.
				GPItem item = new GPItem(id, name, detail, type, amount, effectType, effectNum, max, used, new GPMorningParam(morningParamString), GPDateUtil.getDate(null, _dtFormatter), 0, paramS, false, false ,false);
				carryItemList.add(item);

			}
			
			// ページ番号
			PlayData.setInt(GPPlayI.ITEM_PAGE_N, Integer.parseInt(getValueFromKVlist("page_n" , keyList, valpos++)));
			
			// 最大ページ数
			PlayData.setInt(GPPlayI.ITEM_PAGE_MAX, Integer.parseInt(getValueFromKVlist("page_max" , keyList, valpos++)));
			
			// Sorting happens only after both page values are stored, so a failure in the loop
			// leaves the page values and the stored list untouched.
			Collections.sort(carryItemList, new GPItemComparator());
			PlayData.setCarryItemList(carryItemList);

		} catch (NullPointerException e) {
			// 受信データ 解析 判別不能
			LogUtil.e(this.getClass().getSimpleName(), "受信データ解析エラー発生", e);
			return false;
		} catch (ParseException e) {
			// 受信データ 解析 判別不能
			LogUtil.e(this.getClass().getSimpleName(), "受信データ解析エラー発生", e);
			return false;
		}

		return true;
	}

	/*
	 * 3002 アイテム消費通信
	 */
	private boolean _useItem(GPNetworkRequest reqGPNR) {
		// Item-use handler. A single key/value map is enough here, so a missing key stores null
		// instead of failing.
		LogUtil.i(this.getClass().getSimpleName(),
				  "アイテム消費通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// 成功の場合
		HashMap<String, String> respMap = getKVmapFromSrvRespdata(respData);
		GPPlayStorage PlayData = GPPlayStorage.getIns();

		PlayData.setStr( GPPlayS.ITEM_LIMIT_T , respMap.get("limit_t") );
		// ITEM_SETTING is set to the fixed text "6" on every success, whatever the response
		// contains.
		PlayData.setStr( GPPlayS.ITEM_SETTING, "6" );
		return true;
	}

	/*
	 * 3003 使用中アイテム通信
	 */
	private boolean _getUseItem(GPNetworkRequest reqGPNR) {
		// Using-item handler. It parses the same kind of counted list as the carry-item handler,
		// but with a different field layout.
		LogUtil.i(this.getClass().getSimpleName(), "使用中アイテムリスト取得通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// プレイデータを取得
		final GPPlayStorage PlayData = GPPlayStorage.getIns();

		// 失敗以外の場合 -> 成功
		try {
			final ArrayList<GPItem> usingItemList = new ArrayList<GPItem>();

			final ArrayList<String> keyList = getKVlistFromSrvRespdata(respData);

			int valpos = 0;
			getValueFromKVlist("if_result", keyList, valpos++);
			getValueFromKVlist("s_code"    , keyList, valpos++);
			final int itemListLen = Integer.parseInt(getValueFromKVlist("item_list_len", keyList, valpos++));

			// Each item again uses eleven positions. limit_t takes the place of used, between
			// morning_param and param_s, so the two layouts cannot share one parsing loop.
			for(int idx = 0; idx < itemListLen; idx++) {
				int id = Integer.parseInt(getValueFromKVlist("id", keyList, valpos++));
				String name = getValueFromKVlist("name", keyList, valpos++);
				String detail = getValueFromKVlist("detail", keyList, valpos++);
				int type = Integer.parseInt(getValueFromKVlist("type", keyList, valpos++));
				int amount = Integer.parseInt(getValueFromKVlist("n", keyList, valpos++));
				String effectType = getValueFromKVlist("e_t", keyList, valpos++);
				int effectParam = Integer.parseInt(getValueFromKVlist("e_n", keyList, valpos++));
				int max = Integer.parseInt(getValueFromKVlist("max", keyList, valpos++));
				String morningParamString = getValueFromKVlist("morning_param", keyList, valpos++);
				String limitTime = getValueFromKVlist("limit_t", keyList, valpos++);
				String paramS = getValueFromKVlist("param_s", keyList, valpos++);

				// Using items get -1 for used, and their date comes from parsing limit_t with
				// _dtFormatter. A bad limit_t value leads to the ParseException branch.
				GPItem item = new GPItem(id, name, detail, type, amount, effectType, effectParam, max, -1, new GPMorningParam(morningParamString), GPDateUtil.getDate(limitTime, _dtFormatter), 0, paramS, false, false, false);
				usingItemList.add(item);
			}
			Collections.sort(usingItemList, new GPItemComparator());
			PlayData.setUsingItemList(usingItemList);

		} catch (NullPointerException e) {
			// 受信データ 解析 判別不能
			LogUtil.e(this.getClass().getSimpleName(), "受信データ解析エラー発生", e);
			return false;
		} catch (ParseException e) {
			// 受信データ 解析 判別不能
			LogUtil.e(this.getClass().getSimpleName(), "受信データ解析エラー発生", e);
			return false;
		}

		return true;
	}


	/*
	 * 2002 レジューム通信
	 */
	private boolean _resume(GPNetworkRequest reqGPNR) {
		// Resume handler. Its integer fields go through Integer.parseInt. A missing or non-numeric
		// value throws NumberFormatException, which is not caught here, after the fields before it
		// have already been written.
		LogUtil.i(this.getClass().getSimpleName(), "レジューム通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// 成功の場合
		HashMap<String, String> respMap = getKVmapFromSrvRespdata(respData);
		GPPlayStorage PlayData = GPPlayStorage.getIns();
		PlayData.setInt(GPPlayI.HALL_ID, Integer.parseInt(respMap.get("hall_id"))  );
		PlayData.setInt(GPPlayI.HALL_POS, Integer.parseInt(respMap.get("hall_pos"))  );
		PlayData.setInt(GPPlayI.GDOL, Integer.parseInt(respMap.get("gdol"))  );
		PlayData.setStr( GPPlayS.USR_DIRECTION , respMap.get("usr_direction")  );
		PlayData.setStr( GPPlayS.SERVER_DT, respMap.get("server_dt") );
		PlayData.setInt(GPPlayI.BRING_FLG, Integer.parseInt(respMap.get("bring_flg")) ) ;

		// サーバ時刻と端末時刻の差
		final long diffMsec = calcCorrectTime(PlayData.getStr(GPPlayS.SERVER_DT));
		// As in the certificate and playing handlers, the offset is computed from the server_dt
		// just stored.
		PlayData.setCorrectionTime(diffMsec);

		return true;
	}

	/*
	 * 2001 筐体情報取得通信
	 */
	private boolean _caseInfo(GPNetworkRequest reqGPNR) {
		// Case-info handler. It copies hall, setting, coin, rotation and bonus counters plus the
		// morning, app and slump data. It sets no time correction. Every parseInt has the same
		// missing-value behaviour as in the resume handler.
		LogUtil.i(this.getClass().getSimpleName(), "台情報取得通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// 成功の場合
		HashMap<String, String> respMap = getKVmapFromSrvRespdata(respData);
		GPPlayStorage PlayData = GPPlayStorage.getIns();
		PlayData.setInt(GPPlayI.HALL_ID, Integer.parseInt(respMap.get("hall_id")) );
		PlayData.setInt(GPPlayI.HALL_POS, Integer.parseInt(respMap.get("hall_pos")) );

		// The response key setting_n is stored under the SETTING key.
		PlayData.setInt(GPPlayI.SETTING, Integer.parseInt(respMap.get("setting_n")) );

		PlayData.setInt(GPPlayI.USR_COIN, Integer.parseInt(respMap.get("usr_coin")) );
		PlayData.setInt(GPPlayI.USR_PLY_COIN, Integer.parseInt(respMap.get("usr_ply_coin")) );
		PlayData.setInt(GPPlayI.USR_PLY_ROT, Integer.parseInt(respMap.get("usr_ply_rot")) );
		PlayData.setInt(GPPlayI.DAI_DAY_BB, Integer.parseInt(respMap.get("dai_day_bb")) );
		PlayData.setInt(GPPlayI.DAI_DAY_RB, Integer.parseInt(respMap.get("dai_day_rb")) );
		PlayData.setInt(GPPlayI.DAI_DAY_AT, Integer.parseInt(respMap.get("dai_day_at")) );
		PlayData.setInt(GPPlayI.DAI_DAY_ROT, Integer.parseInt(respMap.get("dai_day_rot")) );
		PlayData.setInt(GPPlayI.DAI_BNS_ROT, Integer.parseInt(respMap.get("dai_bns_rot")) );
		PlayData.setInt(GPPlayI.USR_PLY_BNS_ROT, Integer.parseInt(respMap.get("usr_ply_bns_rot")) );
		PlayData.setInt(GPPlayI.USR_PLY_BB, Integer.parseInt(respMap.get("usr_ply_bb")) );
		PlayData.setInt(GPPlayI.USR_PLY_RB, Integer.parseInt(respMap.get("usr_ply_rb")) );
		PlayData.setInt(GPPlayI.USR_PLY_AT, Integer.parseInt(respMap.get("usr_ply_at")) );
		PlayData.setInt(GPPlayI.BRING_FLG, Integer.parseInt(respMap.get("bring_flg")) ) ;

		PlayData.setStr( GPPlayS.DAI_MORNING, respMap.get("morning") );
		PlayData.setInt(GPPlayI.GDOL, Integer.parseInt(respMap.get("gdol")) );

		PlayData.setStr( GPPlayS.INIT_CASE_APP_DATA, respMap.get("app_data") );
		PlayData.setStr( GPPlayS.SLUMP_DATA, respMap.get("slump_data") );

		PlayData.setInt(GPPlayI.DAI_DAY_IN, Integer.parseInt(respMap.get("dai_day_in")) );
		PlayData.setInt(GPPlayI.DAI_DAY_OUT, Integer.parseInt(respMap.get("dai_day_out")) );



		return true;
	}

	/*
	 * 3000 購入通信
	 */
	private boolean _buy(GPNetworkRequest reqGPNR) {
		// Buy handler. It stores the purchase result and then credits the bought coins locally.
		LogUtil.i(this.getClass().getSimpleName(), "購入通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// 成功の場合
		HashMap<String, String> respMap = getKVmapFromSrvRespdata(respData);
		GPPlayStorage PlayData = GPPlayStorage.getIns();
		PlayData.setInt(GPPlayI.BUY_ID, Integer.parseInt(respMap.get("buy_id"))  );
		PlayData.setInt(GPPlayI.GDOL, Integer.parseInt(respMap.get("gdol"))  );
		PlayData.setInt(GPPlayI.BUY_COIN, Integer.parseInt(respMap.get("buy_coin"))  );
		PlayData.setStr( GPPlayS.CLOSE_LIMIT, respMap.get("close_limit")  );

		// BUY_COIN is read back after the setInt above, so the order matters. The same amount is
		// added to both totals; for example, buy_coin 50 on usr_coin 100 leaves USR_COIN at 150.
		final int buyValue = PlayData.getInt(GPPlayI.BUY_COIN);
		PlayData.addInt(GPPlayI.USR_COIN, buyValue);
		PlayData.addInt(GPPlayI.USR_PLY_COIN, buyValue);

		return true;
	}

	/*
	 * 5000 広告データ取得通信
	 */
	private boolean _adv(GPNetworkRequest reqGPNR) {
		// Stores only the advertisement image URL; a missing key stores null.
		LogUtil.i(this.getClass().getSimpleName(), "広告データ取得通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// 成功の場合
		HashMap<String, String> respMap = getKVmapFromSrvRespdata(respData);
		GPPlayStorage PlayData = GPPlayStorage.getIns();
		PlayData.setStr( GPPlayS.AD_IMAGE_URL, respMap.get("ad_image_url")  );

		return true;
	}

	/*
	 * 2000 離席通信
	 */
	private boolean _shutdown(GPNetworkRequest reqGPNR) {
		// Stores only result_url from the response.
		LogUtil.i(this.getClass().getSimpleName(), "離席通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// 成功の場合
		HashMap<String, String> respMap = getKVmapFromSrvRespdata(respData);
		GPPlayStorage PlayData = GPPlayStorage.getIns();
		PlayData.setStr( GPPlayS.RESULT_URL, respMap.get("result_url")  );
		return true;
	}

	/*
	 * 5001 リソース情報取得通信
	 */
	private boolean _getResource(GPNetworkRequest reqGPNR) {
		// Stores only res_url from the response.
		LogUtil.i(this.getClass().getSimpleName(), "リソース情報取得通信開始");

		// 通信
		final byte respData[] = transmit(reqGPNR.getUrl(), reqGPNR.getPostData());
		reqGPNR.setResponseData(respData);
		if(!(isIfResultOk(respData))) return false;

		// 成功の場合
		HashMap<String, String> respMap = getKVmapFromSrvRespdata(respData);
		GPPlayStorage PlayData = GPPlayStorage.getIns();
		PlayData.setStr( GPPlayS.RES_URL, respMap.get("res_url")  );

		return true;
	}



	@Override
	public GPNetworkRequest creCertReq(GPNetworkListenerIF lis, String[] args) {
		// Every real factory follows the same pattern: build the numbered request, then set its
		// type from getReqType. The stored type therefore always follows the request's interface
		// id. args is ignored here.
		GPNetworkRequest ret = new GPNetworkRequestFP1000(lis, _controller);
		ret.setReqType( getReqType(ret) );
		return ret;
	}


	@Override
	public GPNetworkRequest creGetCaseInfoReq(GPNetworkListenerIF lis, String[] args) {
		GPNetworkRequest ret = new GPNetworkRequestFP2001(lis, _controller);
		ret.setReqType( getReqType(ret) );
		return ret;
	}
	@Override
	public GPNetworkRequest creGetAdvDataReq(GPNetworkListenerIF lis, String[] args) {
		GPNetworkRequest ret = new GPNetworkRequestFP5000(lis, _controller);
		ret.setReqType( getReqType(ret) );
		return ret;
	}
	@Override
	public GPNetworkRequest creShutdownReq(GPNetworkListenerIF lis, String[] args) {
		GPNetworkRequest ret = new GPNetworkRequestFP2000(lis, _controller);
		ret.setReqType( getReqType(ret) );
		return ret;
	}

	/**
	 * args must hold at least four entries: the break flag, then rp, rb and bb, passed through
	 * unchanged. A shorter array throws ArrayIndexOutOfBoundsException. The break flag is what
	 * getReqType later uses to choose BREAK.
	 */
	@Override
	public GPNetworkRequest crePlayingReq(GPNetworkListenerIF lis, String[] args) {

		// 引数の取り込み
		String isBrk = args[0];
		String rp = args[1];
		String rb = args[2];
		String bb = args[3];

		GPNetworkRequest ret = new GPNetworkRequestFP2003(lis, _controller, isBrk, rp, rb, bb);
		ret.setReqType( getReqType(ret) );
		return ret;
	}

	@Override
	public GPNetworkRequest creGetUsingItemListReq(GPNetworkListenerIF lis, String[] args) {

		// No argument is read here, so args may be null.
		GPNetworkRequest ret = new GPNetworkRequestFP3003(lis, _controller);
		ret.setReqType( getReqType(ret) );
		return ret;
	}

	@Override
	public GPNetworkRequest creGetCarryItemListReq(GPNetworkListenerIF lis, String[] args) {

		// 取得ページ
		String page = "1";

		// The page is always "1" and args is ignored, so only the first page is requested. The
		// server's page_n and page_max are stored by the carry-item handler.
		GPNetworkRequest ret = new GPNetworkRequestFP3001(lis, _controller, page);
		ret.setReqType( getReqType(ret) );
		return ret;
	}

	@Override
	public GPNetworkRequest creUseItemReq(GPNetworkListenerIF lis, String[] args) {

		// 引数の取り込み
		String itemId = args[0];

		// Only args[0] is read, as the item id, so args must have at least one entry.
		GPNetworkRequest ret = new GPNetworkRequestFP3002(lis, _controller, itemId );
		ret.setReqType( getReqType(ret) );
		return ret;
	}

	//発行しない
	@Override
	public GPNetworkRequest creUseItemFixReq(GPNetworkListenerIF lis, String[] args, GPSequence seq) {
		// Unlike the real factories, the no-op request gets no setReqType call here.
		return new GPNetworkRequestNop(lis, _controller);
	}

	//発行しない
	@Override
	public GPNetworkRequest creUseItemEndReq(GPNetworkListenerIF lis, String[] args) {
		return new GPNetworkRequestNop(lis, _controller);
	}

	@Override
	public GPNetworkRequest creBuyReq(GPNetworkListenerIF lis, String[] args) {
		GPNetworkRequest ret =  new GPNetworkRequestFP3000(lis, _controller);
		ret.setReqType( getReqType(ret) );
		return ret;
	}

	//発行しない
	@Override
	public GPNetworkRequest creBuyFixReq(GPNetworkListenerIF lis, String[] args, GPSequence seq) {
		// Returns a no-op request, so no buy-confirm request is sent from this class.
		return new GPNetworkRequestNop(lis, _controller);
	}

	/**
	 * レジューム通信
	 * @param lis
	 * @param args :なし
	 */
	@Override
	public GPNetworkRequest creResumeReq(GPNetworkListenerIF lis, String[] args) {
		// Uses no arguments. Its response is handled by the resume handler, which also updates the
		// time correction.
		GPNetworkRequest ret =  new GPNetworkRequestFP2002(lis, _controller);
		ret.setReqType( getReqType(ret) );
		return ret;
	}
	
	/**
	 * リソース情報取得
	 * @param lis
	 * @param args :なし
	 */
	@Override
	public GPNetworkRequest creGetResourceReq(GPNetworkListenerIF lis, String[] args) {
		// Uses no arguments. Its response stores only res_url.
		GPNetworkRequest ret =  new GPNetworkRequestFP5001(lis, _controller);
		ret.setReqType( getReqType(ret) );
		return ret;
	}

	//発行しない
	@Override
	public GPNetworkRequest creGetAvatarReq(GPNetworkListenerIF GPNListener, String[] params) {
		// The avatar, CDN resource, item icon and myreco factories all return no-op requests, so
		// none of these requests is sent by this class.
		return new GPNetworkRequestNop(GPNListener, _controller);
	}
	//発行しない
	@Override
	public GPNetworkRequest creGetCDNResourceReq(GPNetworkListenerIF GPNListener, String[] params) {
		return new GPNetworkRequestNop(GPNListener, _controller);
	}
	//発行しない
	@Override
	public GPNetworkRequest creGetItemIconResourceReq(GPNetworkListenerIF GPNListener, String[] params) {
		return new GPNetworkRequestNop(GPNListener, _controller);
	}
	//発行しない
	@Override
	public GPNetworkRequest creGetMyrecoReq(GPNetworkListenerIF GPNListener, String[] params) {
		return new GPNetworkRequestNop(GPNListener, _controller);
	}

}
