/*
 * Periodic playing report that adds brk, rp, rb and bb to the common fields, and records whether
 * it reports a break.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 2003 プレイ中通信（定期）。isBrk が "1"/"true" なら休憩（BREAK）の通知。
 * rp: 回転数、rb: RB回数、bb: BB回数
 */
public class GPNetworkRequestFP2003 extends GPNetworkRequest {

	private final boolean _isBreak;

	public GPNetworkRequestFP2003(GPNetworkListenerIF lis, GPController controller, String isBrk, String rp, String rb, String bb) {
		super(lis, controller, GPNetworkFP.IFID_FP_PLAYING, "brk", isBrk, "rp", rp, "rb", rb, "bb", bb);
		// Any value other than "1" or a case-insensitive "true", null included, counts as not a
		// break, while the raw value is still sent.
		_isBreak = "1".equals(isBrk) || "true".equalsIgnoreCase(isBrk);
	}

	public boolean isBreak() {
		return _isBreak;
	}
}
