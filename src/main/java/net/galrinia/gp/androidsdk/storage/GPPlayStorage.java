/*
 * Keeps one shared instance of play data: ints and strings keyed by the GPPlayI and GPPlayS enums,
 * item lists, message arrays, a time offset and a display state for each item genre. Every
 * instance method is synchronized on that instance, so each call sees the complete writes of
 * earlier calls from other threads. clear reseeds every genre it lists with an OFF state, so
 * getItemState never returns null for those genres after a clear. Lists and arrays are kept and
 * handed out as the references callers pass in, so callers share them.
 */
package net.galrinia.gp.androidsdk.storage;

import java.util.EnumMap;
import java.util.List;

import net.galrinia.gp.androidsdk.controller.GPEffectState;
import net.galrinia.gp.androidsdk.controller.GPItem;
import net.galrinia.gp.androidsdk.controller.GPItemState;
import net.galrinia.gp.androidsdk.controller.GPMarqueeMessage;
import net.galrinia.gp.androidsdk.controller.GPOuenMessage;
import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlay;
import net.galrinia.gp.androidsdk.controller.enums.GPAwakening;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCut;
import net.galrinia.gp.androidsdk.controller.enums.GPEmperor;
import net.galrinia.gp.androidsdk.controller.enums.GPGeneralEffect;
import net.galrinia.gp.androidsdk.controller.enums.GPItemGenre;
import net.galrinia.gp.androidsdk.controller.enums.GPReachCut;
import net.galrinia.gp.androidsdk.controller.enums.GPTripleThree;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;

/**
 * プレイデータ（サーバの応答と使用中アイテムの表示用の状態）
 * 通信スレッド・アイテムスレッド・UIスレッドから触るので全て同期する。
 */
public class GPPlayStorage {

	/**
	 * Created eagerly, and the constructor calls clear, so the item states are seeded before
	 * getIns first returns.
	 */
	private static final GPPlayStorage _ins = new GPPlayStorage();

	private final EnumMap<GPPlayI, Integer> _int = new EnumMap<GPPlayI, Integer>(GPPlayI.class);
	private final EnumMap<GPPlayS, String> _str = new EnumMap<GPPlayS, String>(GPPlayS.class);
	/**
	 * Holds one state per genre; each typed setter below replaces only its own genre's entry.
	 */
	private final EnumMap<GPItemGenre, GPItemState<? extends GPEffectState>> _itemState =
			new EnumMap<GPItemGenre, GPItemState<? extends GPEffectState>>(GPItemGenre.class);
	private List<GPItem> _carryItemList;
	private List<GPItem> _usingItemList;	// 3003 の応答が来るまで null
	private GPMarqueeMessage[] _marqueeMsg;
	private GPOuenMessage[] _ouenMsg;
	private long _correctionTime;			// サーバ時刻 - 端末時刻 (ms)

	private GPPlayStorage() {
		clear();
	}

	public static GPPlayStorage getIns() {
		return _ins;
	}

	/**
	 * 全て初期状態に戻す
	 */
	public synchronized void clear() {
		_int.clear();
		_str.clear();
		_carryItemList = null;
		_usingItemList = null;
		_marqueeMsg = null;
		_ouenMsg = null;
		_correctionTime = 0;
		// _itemState is not emptied, only overwritten, so a genre stored through setItemStateEx
		// that is not in this list keeps its state across clear.
		_itemState.put(GPItemGenre.AUTO, new GPItemState<GPAutoPlay>(GPAutoPlay.OFF));
		_itemState.put(GPItemGenre.AUTO_BRING, new GPItemState<GPAutoPlay>(GPAutoPlay.OFF));
		_itemState.put(GPItemGenre.BONUS_CUT, new GPItemState<GPBonusCut>(GPBonusCut.OFF));
		_itemState.put(GPItemGenre.BONUS_CUT_BRING, new GPItemState<GPBonusCut>(GPBonusCut.OFF));
		_itemState.put(GPItemGenre.REACH_CUT, new GPItemState<GPReachCut>(GPReachCut.OFF));
		_itemState.put(GPItemGenre.TRIPLE_THREE, new GPItemState<GPTripleThree>(GPTripleThree.OFF));
		_itemState.put(GPItemGenre.TRIPLE_THREE_BRING, new GPItemState<GPTripleThree>(GPTripleThree.OFF));
		_itemState.put(GPItemGenre.SETTING, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
		_itemState.put(GPItemGenre.MORNING, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
		_itemState.put(GPItemGenre.RATEUP, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
		_itemState.put(GPItemGenre.EMPEROR, new GPItemState<GPEmperor>(GPEmperor.OFF));
		_itemState.put(GPItemGenre.EMPEROR_BRING, new GPItemState<GPEmperor>(GPEmperor.OFF));
		_itemState.put(GPItemGenre.AWAKENING, new GPItemState<GPAwakening>(GPAwakening.OFF));
		_itemState.put(GPItemGenre.ITEM_GENRE_1302, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
		_itemState.put(GPItemGenre.ITEM_GENRE_1303, new GPItemState<GPGeneralEffect>(GPGeneralEffect.OFF));
	}

	// 数値項目（未設定は 0）
	public synchronized int getInt(GPPlayI key) {
		Integer v = _int.get(key);
		// A key never set, or removed by clear, reads as 0, which is also why addInt on a fresh
		// key starts from 0.
		return (v == null) ? 0 : v;
	}
	public synchronized void setInt(GPPlayI key, int value) {
		_int.put(key, value);
	}
	public synchronized void addInt(GPPlayI key, int value) {
		// The nested getInt call reenters the same lock, so the read and the write form one atomic
		// step; for example 100 plus -3 stores 97. An int overflow wraps without error.
		_int.put(key, getInt(key) + value);
	}

	// 文字列項目（未設定・null は空文字）
	public synchronized String getStr(GPPlayS key) {
		String v = _str.get(key);
		// setStr accepts null, and both a stored null and a missing key come back as "".
		return (v == null) ? "" : v;
	}
	public synchronized void setStr(GPPlayS key, String value) {
		_str.put(key, value);
	}

	public synchronized long getCorrectionTime() {
		return _correctionTime;
	}
	/**
	 * The caller supplies the difference; for example a server clock 1500 ms ahead of the device
	 * gives 1500.
	 */
	public synchronized void setCorrectionTime(long diffMsec) {
		_correctionTime = diffMsec;
	}

	public synchronized List<GPItem> getCarryItemList() {
		return _carryItemList;
	}
	public synchronized void setCarryItemList(List<GPItem> list) {
		_carryItemList = list;
	}
	public synchronized List<GPItem> getUsingItemList() {
		return _usingItemList;
	}
	public synchronized void setUsingItemList(List<GPItem> list) {
		_usingItemList = list;
	}

	public synchronized GPMarqueeMessage[] getMarqueeMsg() {
		return _marqueeMsg;
	}
	public synchronized void setMarqueeMsg(GPMarqueeMessage[] msg) {
		_marqueeMsg = msg;
	}
	public synchronized GPOuenMessage[] getOuenMessage() {
		return _ouenMsg;
	}
	public synchronized void setOuenMessage(GPOuenMessage[] msg) {
		_ouenMsg = msg;
	}

	/**
	 * 今の設定値。設定アイテムの効果中（ITEM_SETTING > 0）はその値、それ以外は台の設定。
	 */
	public synchronized int getSettingNow(GPItem item) {
		// Example: ITEM_SETTING 6 and SETTING 2 return 6, while ITEM_SETTING 0 (or negative) and
		// SETTING 2 return 2.
		int itemSetting = getInt(GPPlayI.ITEM_SETTING);
		return (itemSetting > 0) ? itemSetting : getInt(GPPlayI.SETTING);
	}

	// 表示用のアイテム状態
	public synchronized GPItemState<? extends GPEffectState> getItemState(GPItemGenre genre) {
		// The result is null only for a genre that clear does not seed and that no setter has
		// stored, or one set to null. The wildcard type means callers must cast to read a specific
		// effect.
		return _itemState.get(genre);
	}
	public synchronized void setAutoPlayState(GPItemState<GPAutoPlay> s) {
		// Stores the given reference as is, replacing the previous state; passing null makes
		// getItemState return null for this genre.
		_itemState.put(GPItemGenre.AUTO, s);
	}
	public synchronized void setBonusCutState(GPItemState<GPBonusCut> s) {
		_itemState.put(GPItemGenre.BONUS_CUT, s);
	}
	public synchronized void setReachCutState(GPItemState<GPReachCut> s) {
		_itemState.put(GPItemGenre.REACH_CUT, s);
	}
	public synchronized void setTripleThreeState(GPItemState<GPTripleThree> s) {
		_itemState.put(GPItemGenre.TRIPLE_THREE, s);
	}
	public synchronized void setEmperorState(GPItemState<GPEmperor> s) {
		_itemState.put(GPItemGenre.EMPEROR, s);
	}
	public synchronized void setAwakeningState(GPItemState<GPAwakening> s) {
		_itemState.put(GPItemGenre.AWAKENING, s);
	}
	public synchronized void setSettingState(GPItemState<GPGeneralEffect> s) {
		_itemState.put(GPItemGenre.SETTING, s);
	}
	public synchronized void setRateupState(GPItemState<GPGeneralEffect> s) {
		_itemState.put(GPItemGenre.RATEUP, s);
	}
	public synchronized void setMorningState(GPItemState<GPGeneralEffect> s) {
		_itemState.put(GPItemGenre.MORNING, s);
	}
	public synchronized void setItemStateEx(GPItemGenre genre, GPItemState<GPGeneralEffect> s) {
		// Takes any genre, so it can also replace a seeded genre such as AUTO with a
		// GPGeneralEffect state.
		_itemState.put(genre, s);
	}
}
