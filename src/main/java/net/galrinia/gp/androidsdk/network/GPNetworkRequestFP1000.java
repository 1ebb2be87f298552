/*
 * Authentication request carrying only the common identification fields built by GPNetworkRequest,
 * with no extra parameters.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 1000 認証通信
 */
public class GPNetworkRequestFP1000 extends GPNetworkRequest {
	public GPNetworkRequestFP1000(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller, GPNetworkFP.IFID_FP_CERT);
	}
}
