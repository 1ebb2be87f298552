package net.galrinia.gp.androidsdk.util;

/**
 * 種から決まる乱数列（xorshift32）。エンジンが JniBridge.getRandNext で引く。
 */
public class GPRand {

	private int _x;

	public GPRand(long seed) {
		int s = (int)(seed ^ (seed >>> 32));
		// 状態 0 からは 0 しか出ないので避ける
		_x = (s != 0) ? s : 0x2545F491;
	}

	/** 次の値（0 以上 Integer.MAX_VALUE 以下） */
	public synchronized int nextInt() {
		int x = _x;
		x ^= x << 13;
		x ^= x >>> 17;
		x ^= x << 5;
		_x = x;
		return x >>> 1;
	}
}
