package net.galrinia.gp.androidsdk.controller.enums;

/**
 * エンジンが通知するボーナス種別（JniBridge: 1=BIG, 2=REG, 3=ART、それ以外 NONE）
 */
public enum GPBonus {
	NONE,
	BIG,
	REG,
	ART;
}
