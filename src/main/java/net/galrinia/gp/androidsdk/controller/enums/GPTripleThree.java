/*
 * An OFF/ON pair for the break effect, usable wherever a GPEffectState is expected.
 */
package net.galrinia.gp.androidsdk.controller.enums;

import net.galrinia.gp.androidsdk.controller.GPEffectState;

/**
 * ブレイク（トリプルスリー）アイテムのエフェクト状態
 */
public enum GPTripleThree implements GPEffectState {
	OFF,
	ON;
}
