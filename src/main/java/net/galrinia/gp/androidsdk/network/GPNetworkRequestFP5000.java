/*
 * Advertisement data request that sends only the common identification fields, with no extra
 * parameters.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 5000 広告データ取得通信
 */
public class GPNetworkRequestFP5000 extends GPNetworkRequest {
	public GPNetworkRequestFP5000(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller, GPNetworkFP.IFID_FP_ADV_DATA);
	}
}
