/*
 * Resume request that carries the common identification fields alone, with no extra parameters.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 2002 レジューム通信
 */
public class GPNetworkRequestFP2002 extends GPNetworkRequest {
	public GPNetworkRequestFP2002(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller, GPNetworkFP.IFID_FP_RESUME);
	}
}
