/*
 * Two-state effect flag for awakening, off or on.
 */
package net.galrinia.gp.androidsdk.controller.enums;

import net.galrinia.gp.androidsdk.controller.GPEffectState;

/**
 * 覚醒アイテムのエフェクト状態
 */
public enum GPAwakening implements GPEffectState {
	OFF,
	ON;
}
