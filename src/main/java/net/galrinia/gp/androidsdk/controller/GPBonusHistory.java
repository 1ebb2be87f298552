/*
 * Plain value holder for one bonus entry; GPController inserts these newest first and gives views
 * a copy of the list.
 */
package net.galrinia.gp.androidsdk.controller;

/**
 * ボーナス履歴の1件（情報画面の表示用）
 */
public class GPBonusHistory {
	/** 前回ボーナスからの回転数 */
	public int rot;
	/** このボーナスの払い出し枚数 */
	public int pay;
	/** GPInfoStorage.bonusImage の添字（0:BIG 1:REG 2:ART） */
	public int bonusImageNum;

	public GPBonusHistory(int rot, int pay, int bonusImageNum) {
		this.rot = rot;
		this.pay = pay;
		this.bonusImageNum = bonusImageNum;
	}
}
