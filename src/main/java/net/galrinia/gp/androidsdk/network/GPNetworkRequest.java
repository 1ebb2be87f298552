/*
 * Carries one server call: its listener, target URL and form-encoded body, filled in by the
 * constructor from stored settings and play state. It also carries the response bytes and success
 * flag that GPNetwork sets on its worker thread. Those two fields are volatile, so the listener on
 * the main thread sees their latest values.
 */
package net.galrinia.gp.androidsdk.network;

import net.galrinia.gp.androidsdk.controller.GPController;
import net.galrinia.gp.androidsdk.storage.GPPlayStorage;
import net.galrinia.gp.androidsdk.storage.GPSysStorage;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayI;
import net.galrinia.gp.androidsdk.storage.enums.GPPlayS;

/**
 * 通信リクエストの基底クラス（I/F ID、送信先、送信データ、結果）
 */
public class GPNetworkRequest {

	protected final GPNetworkListenerIF _listener;
	protected final GPController _controller;
	protected int _ifId;
	protected String _url;
	protected String _postData;
	private GPNetwork.ReqType _reqType;
	private volatile byte[] _responseData;
	private volatile boolean _success;

	/**
	 * Leaves the I/F ID, URL and body unset, as used by GPNetworkRequestNop, which is never sent.
	 */
	public GPNetworkRequest(GPNetworkListenerIF lis, GPController controller) {
		_listener = lis;
		_controller = controller;
	}

	/**
	 * FP のリクエスト：送信先は設定のサーバURL + I/F ID、送信データは利用者・端末の識別と引数
	 * @param params 引数（キー, 値, キー, 値 ...）
	 */
	protected GPNetworkRequest(GPNetworkListenerIF lis, GPController controller, int ifId, String... params) {
		this(lis, controller);
		_ifId = ifId;
		// The I/F ID is appended as decimal text to the stored server URL.
		_url = GPSysStorage.serverUrl + ifId;
		GPPlayStorage play = GPPlayStorage.getIns();
		StringBuilder sb = new StringBuilder();
		sb.append("if_id=").append(ifId);
		sb.append("&app_code=").append(GPNetwork.encode(GPSysStorage.appCode));
		sb.append("&machine_id=").append(GPNetwork.encode(GPSysStorage.machineId));
		sb.append("&gpid=").append(GPNetwork.encode(play.getStr(GPPlayS.GPID)));
		sb.append("&hall_id=").append(play.getInt(GPPlayI.HALL_ID));
		sb.append("&hall_pos=").append(play.getInt(GPPlayI.HALL_POS));
		// Params come in key-value pairs; keys are added as is and values are URL-encoded, so
		// ("page","2") adds "&page=2", and an odd trailing key is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append('&').append(params[i]).append('=').append(GPNetwork.encode(params[i + 1]));
		}
		_postData = sb.toString();
	}

	public int getIfId() {
		return _ifId;
	}
	public String getUrl() {
		return _url;
	}
	public String getPostData() {
		return _postData;
	}
	public GPNetworkListenerIF getListener() {
		return _listener;
	}
	public GPNetwork.ReqType getReqType() {
		return _reqType;
	}
	public void setReqType(GPNetwork.ReqType reqType) {
		_reqType = reqType;
	}
	public byte[] getResponseData() {
		return _responseData;
	}
	public void setResponseData(byte[] respData) {
		_responseData = respData;
	}
	public boolean isSuccess() {
		return _success;
	}
	/**
	 * Package-private, so only the network package sets the outcome.
	 */
	void setSuccess(boolean success) {
		_success = success;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + _ifId + " " + _url + "]";
	}
}
