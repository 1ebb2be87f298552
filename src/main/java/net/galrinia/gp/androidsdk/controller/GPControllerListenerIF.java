/*
 * Each effect that has levels gets a begin call carrying the new enum value and an end call with
 * no argument. The bonus-cut type, the setting, the morning parameter and a raw item use (item
 * code plus one int parameter) each get a single call instead. An implementation learns about
 * changes only through these calls, in whatever order the caller makes them.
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
 * アイテム効果の変化をエンジン側へ伝えるI/F（アプリが実装する）
 */
public interface GPControllerListenerIF {
	void onGPBeginAutoPlay(GPAutoPlay autoPlay);
	void onGPEndAutoPlay();
	void onGPBeginBonusCut(GPBonusCut bonusCut);
	void onGPEndBonusCut();
	void onGPChangeBonusCutType(GPBonusCutType type);
	void onGPBeginReachCut(GPReachCut reachCut);
	void onGPEndReachCut();
	void onGPBeginTripleThree(GPTripleThree tripleThree);
	void onGPEndTripleThree();
	void onGPBeginEmperor(GPEmperor emperor);
	void onGPEndEmperor();
	void onGPBeginAwakening(GPAwakening awakening);
	void onGPEndAwakening();
	void onGPChangeSetting(int setting);
	void onGPMorning(GPMorningParam morningParam);
	void onGPItemUsing(int itemCode, int param);
}
