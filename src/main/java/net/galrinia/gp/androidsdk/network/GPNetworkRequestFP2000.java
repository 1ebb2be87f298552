/*
 * Leave-seat request that sends just the common identification fields to the IFID_FP_SHUTDOWN
 * address.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 2000 離席通信
 */
public class GPNetworkRequestFP2000 extends GPNetworkRequest {
	public GPNetworkRequestFP2000(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller, GPNetworkFP.IFID_FP_SHUTDOWN);
	}
}
