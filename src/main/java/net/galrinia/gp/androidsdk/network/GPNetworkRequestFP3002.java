/*
 * Item use request that adds item_id to the common fields; a null ID is sent as an empty value.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 3002 アイテム消費通信（item_id: 使うアイテム）
 */
public class GPNetworkRequestFP3002 extends GPNetworkRequest {
	public GPNetworkRequestFP3002(GPNetworkListenerIF lis, GPController controller, String itemId) {
		super(lis, controller, GPNetworkFP.IFID_FP_USE_ITEM, "item_id", itemId);
	}
}
