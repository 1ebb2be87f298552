package net.galrinia.gp.androidsdk.controller.enums;

/**
 * ボーナスカットパネルの表示形式（NONE: 表示しない、ONOFF: ON/OFF切り替えパネル、
 * SPEED: SUPERFAST/HIGHSPEED/OFFの3択パネル）
 */
public enum GPBonusCutView {
	NONE,
	ONOFF,
	SPEED;
}
