/*
 * Resource information request that carries just the common identification fields, with no extra
 * parameters.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 5001 リソース情報取得通信
 */
public class GPNetworkRequestFP5001 extends GPNetworkRequest {
	public GPNetworkRequestFP5001(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller, GPNetworkFP.IFID_FP_GET_RESOURCE);
	}
}
