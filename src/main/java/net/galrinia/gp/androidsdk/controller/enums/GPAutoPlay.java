package net.galrinia.gp.androidsdk.controller.enums;

import net.galrinia.gp.androidsdk.controller.GPEffectState;

/**
 * オートプレイ状態（宣言順が強さの順: OFF &lt; NORMAL &lt; NONSTOP &lt; MASTER。ordinal()はエンジンへ渡す値）
 */
public enum GPAutoPlay implements GPEffectState {
	OFF,
	NORMAL,
	NONSTOP,
	MASTER;
}
