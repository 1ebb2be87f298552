/*
 * Holds one item record from the server; every field is final except the lazily drawn random
 * setting. The constructor turns null strings into empty ones and trims the unit and param_s, so
 * the parsers below never see null. Instance methods derive the effect length in seconds, bring-in
 * status, a random setting and per-type param_s values. Static helpers map a type code to a genre
 * and to a panel icon.
 */
package net.galrinia.gp.androidsdk.controller;

import java.util.Date;
import java.util.Random;

import net.galrinia.gp.androidsdk.controller.enums.GPItemGenre;
import net.galrinia.gp.androidsdk.storage.GPResStorage;

/**
 * サーバのアイテム情報（所持アイテム 3001 / 使用中アイテム 3003）
 *
 * アイテム種別: 105 ボーナスカット(持込)、106 ノンストップ(持込)、107 達人オート(持込)、108 ブレイク(持込)、
 * 109 天皇(持込)、1000～1009 設定、1100 ボーナスカット、1101 ノンストップ、1102 達人(マスター)オート、
 * 1103 ブレイク、1201 リーチカット、13xx モーニング（1302/1303 は専用効果）、1400 天皇、1401 覚醒、
 * その他 レートアップ（param_s の値が購入レート）。
 */
public class GPItem {

	private final int _id;
	private final String _name;
	private final String _detail;
	private final int _type;
	private final int _amount;
	/** 効果の単位（s 秒 / m 分 / h 時間 / d 日、それ以外は回数制） */
	private final String _effectType;
	/** 効果の量（単位は_effectType） */
	private final int _effectNum;
	private final GPMorningParam _morningParam;
	/** 有効期限（時間制の使用中アイテムのみ、それ以外はnull） */
	private final Date _limitTime;
	private final String _paramS;
	/** ランダム設定の抽選結果（0: 未抽選） */
	private int _randSetting;

	/**
	 * @param max	最大所持数（表示しない）
	 * @param used	使用数（使用中アイテムは-1）
	 * 末尾のint・boolean3つは通信が常に0・falseで渡す予備値
	 */
	public GPItem(int id, String name, String detail, int type, int amount, String effectType, int effectNum,
			int max, int used, GPMorningParam morningParam, Date limitTime, int reserve, String paramS,
			boolean reserve1, boolean reserve2, boolean reserve3) {
		_id = id;
		_name = (name == null) ? "" : name;
		_detail = (detail == null) ? "" : detail;
		_type = type;
		_amount = amount;
		_effectType = (effectType == null) ? "" : effectType.trim();
		_effectNum = effectNum;
		_morningParam = morningParam;
		_limitTime = limitTime;
		_paramS = (paramS == null) ? "" : paramS.trim();
	}

	public int getItemId() { return _id; }
	public String getName() { return _name; }
	public String getDetail() { return _detail; }
	public int getItemType() { return _type; }
	public int getAmount() { return _amount; }
	public GPMorningParam getMorningParam() { return _morningParam; }
	public Date getLimitTime() { return _limitTime; }

	/** 時間制アイテムか（有効期限がある） */
	public boolean hasLimitTime() { return _limitTime != null; }

	/**
	 * 効果時間（秒）。残り時間ゲージの分母なので1以上を返す。
	 */
	public int getEffectTimeSecond() {
		// unit stays 0 for an empty or unknown unit, so the result falls back to 1; only the first
		// character counts, e.g. "m" with effectNum 30 gives 1800.
		int unit = 0;
		if (_effectType.length() > 0) {
			switch (Character.toLowerCase(_effectType.charAt(0))) {
			case 's': case '秒': unit = 1; break;
			case 'm': case '分': unit = 60; break;
			case 'h': case '時': unit = 3600; break;
			case 'd': case '日': unit = 86400; break;
			}
		}
		return Math.max(1, unit * _effectNum);
	}

	/** 持ち込みアイテムか（GPPlayI.BRING_FLG 6～9 に対応する種別） */
	public boolean isBringItem() {
		// Only 105, 106, 108 and 109 count; 107 does not.
		return _type == 105 || _type == 106 || _type == 108 || _type == 109;
	}

	/**
	 * ランダム設定アイテムの設定値（1003 1か6、1004 1～6、1005 4～6）
	 * 時間制なら同じ使用（ID・期限）に対しては再起動後も同じ値になる。
	 */
	public synchronized int getRandSetting() {
		// 0 means not drawn yet, and every branch yields 1 to 6, so the first draw is kept;
		// synchronized stops two threads from drawing different values.
		if (_randSetting == 0) {
			// A timed item seeds Random from its id and expiry, so a new GPItem for the same use
			// draws the same value; an untimed item uses an unseeded Random.
			Random r = (_limitTime != null) ? new Random(_id * 0x9E3779B97F4A7C15L + _limitTime.getTime()) : new Random();
			switch (_type) {
			// 1003 gives 6 or 1, 1005 gives 4 + 0..2 = 4 to 6, and any other type, 1004 included,
			// gives 1 to 6.
			case 1003: _randSetting = r.nextBoolean() ? 6 : 1; break;
			case 1005: _randSetting = 4 + r.nextInt(3); break;
			default: _randSetting = 1 + r.nextInt(6); break;
			}
		}
		return _randSetting;
	}

	/**
	 * param_s の値。"種別:値,種別:値"（=区切りも可）ならその種別の値、数値だけならその値、無ければ0。
	 */
	public int getParam_s(int itemType) {
		// With no ':' or '=', "3" gives 3 for any itemType, while "" or "abc" gives 0.
		if (_paramS.indexOf(':') < 0 && _paramS.indexOf('=') < 0) return toInt(_paramS);
		// Example: "1302:5,1303=2" with 1303 yields "1303=2", which splits into "1303" and "2" and
		// returns 2; the first matching key wins, and a pair without a separator is skipped.
		for (String kv : _paramS.split(",")) {
			String[] p = kv.split("[:=]", 2);
			if (p.length == 2 && toInt(p[0]) == itemType) return toInt(p[1]);
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			// Spaces are trimmed first; unparsable text, including numbers beyond the int range,
			// gives 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * アイテム種別からジャンルを求める
	 */
	public static GPItemGenre getItemGenre(GPItem item) {
		int t = item.getItemType();
		if (t >= 1000 && t <= 1009) return GPItemGenre.SETTING;
		switch (t) {
		case 105:	return GPItemGenre.BONUS_CUT_BRING;
		case 106:
		case 107:	return GPItemGenre.AUTO_BRING;
		case 108:	return GPItemGenre.TRIPLE_THREE_BRING;
		case 109:	return GPItemGenre.EMPEROR_BRING;
		case 1100:	return GPItemGenre.BONUS_CUT;
		case 1101:
		case 1102:	return GPItemGenre.AUTO;
		case 1103:	return GPItemGenre.TRIPLE_THREE;
		case 1201:	return GPItemGenre.REACH_CUT;
		// 1302 and 1303 are caught here before the 1300–1399 test, so they never become MORNING.
		case 1302:	return GPItemGenre.ITEM_GENRE_1302;
		case 1303:	return GPItemGenre.ITEM_GENRE_1303;
		case 1400:	return GPItemGenre.EMPEROR;
		case 1401:	return GPItemGenre.AWAKENING;
		}
		if (t >= 1300 && t <= 1399) return GPItemGenre.MORNING;
		// Every other code, unknown ones included, is treated as rate-up.
		return GPItemGenre.RATEUP;
	}

	/**
	 * コントロールパネルに出すアイコンのGPResStorage.bitmapsの番号（アイコンが無ければ-1）
	 */
	public static int getItemImageId(GPItem item) {
		// Bring-in and purchased versions of one effect share an icon; morning, 1302/1303 and
		// rate-up types return -1.
		switch (item.getItemType()) {
		case 1000:	return GPResStorage.ctlpnli_icon_maxticket;
		case 1001:	return GPResStorage.ctlpnli_icon_minimaxticket;
		case 1002:	return GPResStorage.ctlpnli_icon_ticket;
		case 1003:	return GPResStorage.ctlpnli_icon_dead_or_alive;
		case 1004:	return GPResStorage.ctlpnli_icon_random;
		case 1005:	return GPResStorage.ctlpnli_icon_kou_random;
		case 1006:	return GPResStorage.ctlpnli_icon_setei_1;
		case 1007:	return GPResStorage.ctlpnli_icon_setei_2;
		case 1008:	return GPResStorage.ctlpnli_icon_setei_3;
		case 1009:	return GPResStorage.ctlpnli_icon_setei_4;
		case 105:
		case 1100:	return GPResStorage.ctlpnli_icon_bcut;
		case 106:
		case 1101:	return GPResStorage.ctlpnli_icon_nonstop;
		case 107:
		case 1102:	return GPResStorage.ctlpnli_icon_tatujin;
		case 108:
		case 1103:	return GPResStorage.ctlpnli_icon_break;
		case 109:
		case 1400:	return GPResStorage.ctlpnli_icon_emperor;
		case 1401:	return GPResStorage.ctlpnli_icon_awakening;
		case 1201:	return GPResStorage.ctlpnli_icon_lcut;
		default:	return -1;
		}
	}

	@Override
	public String toString() {
		return "GPItem[id=" + _id + ", type=" + _type + ", " + _name + ", n=" + _amount + ", limit=" + _limitTime + "]";
	}
}
