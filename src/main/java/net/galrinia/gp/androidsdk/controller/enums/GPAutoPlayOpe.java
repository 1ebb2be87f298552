/*
 * Two operations for the auto button, typed as an effect state.
 */
package net.galrinia.gp.androidsdk.controller.enums;

import net.galrinia.gp.androidsdk.controller.GPEffectState;

/**
 * オートボタンの操作（ON: オートプレイ開始、ON_OFF: 開始/停止の切り替え）
 */
public enum GPAutoPlayOpe implements GPEffectState {
	ON,
	ON_OFF;
}
