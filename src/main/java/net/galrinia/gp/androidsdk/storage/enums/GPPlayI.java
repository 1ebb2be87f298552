package net.galrinia.gp.androidsdk.storage.enums;

/**
 * GPPlayStorage の数値項目のキー
 */
public enum GPPlayI {
	HALL_ID,			// ホールID
	HALL_POS,			// 台番号
	SETTING,			// 台の設定
	ITEM_SETTING,		// アイテムによる設定（0:なし）
	GDOL,				// 所持Gドル
	USR_COIN,			// 所持コイン
	USR_PLY_COIN,		// 遊技中コイン
	USR_PLY_ROT,
	USR_PLY_BNS_ROT,
	USR_PLY_BB,
	USR_PLY_RB,
	USR_PLY_AT,
	DAI_DAY_BB,
	DAI_DAY_RB,
	DAI_DAY_AT,
	DAI_DAY_ROT,
	DAI_BNS_ROT,
	DAI_DAY_IN,
	DAI_DAY_OUT,
	BRING_FLG,			// 持ち込みアイテム
	BUY_ID,
	BUY_COIN,			// 購入コイン数
	BUY_RATE,			// 購入レートアップ
	MARQUEE_LEN,		// テロップ件数
	ITEM_PAGE_N,		// 所持アイテムのページ
	ITEM_PAGE_MAX,
}
