/*
 * Machine information request with only the common identification fields, sent to the
 * IFID_FP_GET_CASE_INFO address.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 2001 台情報取得通信
 */
public class GPNetworkRequestFP2001 extends GPNetworkRequest {
	public GPNetworkRequestFP2001(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller, GPNetworkFP.IFID_FP_GET_CASE_INFO);
	}
}
