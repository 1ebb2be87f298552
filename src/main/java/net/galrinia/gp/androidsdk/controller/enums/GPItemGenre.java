/*
 * Fifteen item genres, in declaration order. AUTO, BONUS_CUT, TRIPLE_THREE and EMPEROR each have a
 * _BRING counterpart.
 */
package net.galrinia.gp.androidsdk.controller.enums;

/**
 * アイテムのジャンル（効果の種類）。_BRING は持ち込み（連動）アイテム
 */
public enum GPItemGenre {
	AUTO,
	AUTO_BRING,
	BONUS_CUT,
	BONUS_CUT_BRING,
	REACH_CUT,
	TRIPLE_THREE,
	TRIPLE_THREE_BRING,
	SETTING,
	MORNING,
	RATEUP,
	EMPEROR,
	EMPEROR_BRING,
	AWAKENING,
	ITEM_GENRE_1302,
	ITEM_GENRE_1303;
}
