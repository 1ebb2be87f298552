/*
 * Four bonus-cut settings; their declaration order fixes the ordinal values.
 */
package net.galrinia.gp.androidsdk.controller.enums;

/**
 * ボーナスカットの種類（ordinal()はGPSettingStorage.BonusCutTypeの値と同じ）
 */
public enum GPBonusCutType {
	OFF,
	ON,
	HIGHSPEED,
	SUPERFAST;
}
