/*
 * Request with no I/F ID, URL or body; GPNetwork.request skips sending it and reports success to
 * the listener.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;

/**
 * 発行しない手順のリクエスト。GPNetwork.request は送信せず成功として扱う。
 */
public class GPNetworkRequestNop extends GPNetworkRequest {
	public GPNetworkRequestNop(GPNetworkListenerIF lis, GPController controller) {
		super(lis, controller);
	}
}
