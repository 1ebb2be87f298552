/*
 * An OFF/ON pair for the reach-cut effect, usable wherever a GPEffectState is expected.
 */
package net.galrinia.gp.androidsdk.controller.enums;

import net.galrinia.gp.androidsdk.controller.GPEffectState;

/**
 * リーチカットのエフェクト状態
 */
public enum GPReachCut implements GPEffectState {
	OFF,
	ON;
}
