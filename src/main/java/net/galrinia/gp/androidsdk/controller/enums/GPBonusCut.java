/*
 * Reordering these constants would change their ordinals and break that mapping.
 */
package net.galrinia.gp.androidsdk.controller.enums;

import net.galrinia.gp.androidsdk.controller.GPEffectState;

/**
 * ボーナスカットのエフェクト状態（ordinal()はGPSettingStorage.BonusCutの値 Bonus=0, Jac=1, Off=2 と同じ）
 */
public enum GPBonusCut implements GPEffectState {
	BONUS,
	ON,
	OFF;
}
