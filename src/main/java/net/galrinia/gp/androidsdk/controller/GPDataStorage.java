/*
 * Process-wide singleton that keeps the last effect values sent to the engine, so other code can
 * read the current state without asking the engine. The fields are public and volatile: each
 * single write is seen at once by other threads, but a group of related fields is never updated as
 * one atomic step.
 */
package net.galrinia.gp.androidsdk.controller;

import net.galrinia.gp.androidsdk.controller.enums.GPAutoPlay;
import net.galrinia.gp.androidsdk.controller.enums.GPAwakening;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCut;
import net.galrinia.gp.androidsdk.controller.enums.GPBonusCutType;
import net.galrinia.gp.androidsdk.controller.enums.GPEmperor;
import net.galrinia.gp.androidsdk.controller.enums.GPReachCut;
import net.galrinia.gp.androidsdk.controller.enums.GPTripleThree;

/**
 * エンジンへ通知した現在のエフェクト状態の控え（GPControlItemThreadが書き込む）
 */
public class GPDataStorage {

	/**
	 * Created eagerly when the class loads, so getIns always returns this same instance.
	 */
	private static final GPDataStorage _ins = new GPDataStorage();

	public static GPDataStorage getIns() { return _ins; }

	public volatile GPAutoPlay _autoPlay = GPAutoPlay.OFF;
	public volatile GPBonusCut _bonusCut = GPBonusCut.OFF;
	public volatile GPBonusCutType _bonusCutType = GPBonusCutType.OFF;
	public volatile GPReachCut _reachCut = GPReachCut.OFF;
	public volatile GPTripleThree _tripleThree = GPTripleThree.OFF;
	public volatile GPEmperor _emperor = GPEmperor.OFF;
	public volatile GPAwakening _awakening = GPAwakening.OFF;
	/** アイテム込みの現在の設定値 */
	public volatile int _setting;
	public volatile GPMorningParam _morning;
	/** アイテム1302/1303の効果パラメータ（0: 効果なし） */
	public volatile int _item_1302;
	public volatile int _item_1303;
}
