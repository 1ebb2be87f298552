/*
 * An OFF/ON pair shared by simple effects that can be passed as a GPEffectState.
 */
package net.galrinia.gp.androidsdk.controller.enums;

import net.galrinia.gp.androidsdk.controller.GPEffectState;

/**
 * 設定・レートアップ・モーニング等、ON/OFFだけのエフェクト状態
 */
public enum GPGeneralEffect implements GPEffectState {
	OFF,
	ON;
}
