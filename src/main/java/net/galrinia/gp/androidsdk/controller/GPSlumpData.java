/*
 * Mutable pair with public fields that callers may change directly.
 */
package net.galrinia.gp.androidsdk.controller;

/**
 * スランプグラフの1点（台の総回転数と、その時点の差枚数）
 */
public class GPSlumpData {
	public int rot;
	public int pay;

	public GPSlumpData(int rot, int pay) {
		this.rot = rot;
		this.pay = pay;
	}
}
