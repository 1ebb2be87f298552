package net.galrinia.gp.androidsdk.network;

/**
 * 通信結果の受け取り口。GPNetwork.request の結果を UI スレッドで受け取る。
 */
public interface GPNetworkListenerIF {
	/**
	 * @param request 終わったリクエスト（isSuccess() で成否、getResponseData() で受信データ）
	 */
	boolean onResponse(GPNetworkRequest request);
}
