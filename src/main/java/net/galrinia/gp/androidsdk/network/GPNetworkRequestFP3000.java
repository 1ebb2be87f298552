/*
 * Purchase request that sends only the common identification fields, with no extra parameters.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 3000 購入通信
 */
public class GPNetworkRequestFP3000 extends GPNetworkRequest {
	public GPNetworkRequestFP3000(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller, GPNetworkFP.IFID_FP_BUY);
	}
}
