/*
 * Carried-item list request that adds the wanted page as the page parameter; a null page is sent
 * as an empty value.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 3001 所持アイテムリスト通信（page: 取得ページ）
 */
public class GPNetworkRequestFP3001 extends GPNetworkRequest {
	public GPNetworkRequestFP3001(GPNetworkListenerIF lis, GPController controller, String page) {
		super(lis, controller, GPNetworkFP.IFID_FP_GET_CARRY_ITEM_LIST, "page", page);
	}
}
