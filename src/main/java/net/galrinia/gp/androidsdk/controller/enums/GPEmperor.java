/*
 * An OFF/ON pair that can be passed wherever a GPEffectState is expected.
 */
package net.galrinia.gp.androidsdk.controller.enums;

import net.galrinia.gp.androidsdk.controller.GPEffectState;

/**
 * 天皇アイテムのエフェクト状態
 */
public enum GPEmperor implements GPEffectState {
	OFF,
	ON;
}
