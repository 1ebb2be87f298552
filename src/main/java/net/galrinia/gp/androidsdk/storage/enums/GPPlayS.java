package net.galrinia.gp.androidsdk.storage.enums;

/**
 * GPPlayStorage の文字列項目のキー
 */
public enum GPPlayS {
	GPID,
	NEWS_TITLE,
	NEWS_MSG,
	SYS_URL,
	SITE_URL,
	HALL_URL,
	MYPAGE_URL,
	MISSION_URL,
	SHOP_URL,
	GACHA_URL,
	RESULT_URL,
	RES_URL,
	AD_IMAGE_URL,
	SERVER_DT,			// サーバ時刻
	BEGINNER_F,
	SOUND_PACK,
	APP_SPEC,
	AREA_NAME,			// 情報画面: エリア名
	HALL_NAME,			// 情報画面: 店舗名
	HALL_RATE,			// 情報画面: 換金レート
	HALL_TIME,			// 情報画面: 現在時間
	USR_DIRECTION,
	DAI_MORNING,
	INIT_CASE_APP_DATA,
	SLUMP_DATA,
	CLOSE_LIMIT,
	ITEM_LIMIT_T,
	ITEM_SETTING,
}
