/*
 * The two app modes; views compare appMode with SLOT to choose slot-only labels and fields.
 */
package net.galrinia.gp.androidsdk.controller.enums;

/**
 * アプリの種類（スロット / パチンコ）
 */
public enum GPMode {
	SLOT,
	PACHI;
}
