/*
 * Request for the list of items in use, carrying only the common identification fields.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 3003 使用中アイテムリスト通信
 */
public class GPNetworkRequestFP3003 extends GPNetworkRequest {
	public GPNetworkRequestFP3003(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller, GPNetworkFP.IFID_FP_GET_USING_ITEM_LIST);
	}
}
