/*
 * Binds to the Google Play in-app billing service (API version 3) to look up, buy and restore the
 * add-on items listed in AddonID. Results go to native code through JniBridge, and billing errors
 * reach the user as dialogs on sy014001.smInstance. Addon_Connect must run first. When the binding
 * completes, the connection callback sets IsConnect_OK and sendAppRequestAll fetches details for
 * all items, moving allreq_state so it can be polled. Each AddonConnecting call runs a pending
 * restore set by inAppPurchaseRestore and starts a purchase when native code returns a valid item
 * index. Addon_Buy_Result then re-reads owned items into AddonID.addon_val_purchased.
 */
package util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import debug.LOG;

import java.util.ArrayList;

import net.galrinia.gp.sy014001.sy014001;

import org.json.JSONException;
import org.json.JSONObject;

public final class Addon {

	/**
	 * Set when the binding succeeds and cleared on disconnect; every billing call below
	 * dereferences it, so those calls must only run after onServiceConnected.
	 */
	private static IInAppBillingService billingservice;
	/**
	 * Shared state codes: state and isRequestInfo track the restore flow, allreq_state tracks the
	 * all-item detail fetch; only some of these values are ever assigned in this class.
	 */
	private static final int STORE_STATE_IDLE = 0;
	private static final int STORE_STATE_START = 1;
	private static final int STORE_STATE_FETCHED_INFO = 2;
	private static final int STORE_STATE_SHOW_STORE = 3;
	private static final int STORE_STATE_PURCHASE = 4;
	private static final int STORE_STATE_EXIT = 5;
	private static final int STORE_STATE_FETCH_ERROR = 6;
	private static final int STORE_STATE_READY_TO_EXIT = 7;
	private static final int STORE_STATE_TRANSACTION_ERROR = 8;
	private static final int STORE_STATE_RESTORE = 9;
	private static final int STORE_STATE_RESTORE_ERR = 10;
	private static final int STORE_STATE_INFO_EXIT = 11;
	private static final int STORE_STATE_RESTORE_CANCEL = 12;
	private static final int STORE_STATE_RESTORE_WAIT = 13;

	/**
	 * Billing response codes as read from RESPONSE_CODE in the service's bundles and result
	 * intents; SetMessage_Addon_ErrorDialog maps each to a dialog.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;

	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * Sent as the developer payload of every buy intent request.
	 */
	private static final String security_key = "SECURITY_KEY_PLACEHOLDER";

	/**
	 * Restore outcome read by native code via inAppGetState: RESTORE on success, RESTORE_ERR on
	 * failure.
	 */
	private static int state = STORE_STATE_IDLE;
	/**
	 * Progress of sendAppRequestAll, polled through isAppProductRequestFinish and
	 * inAppGetAllreqState.
	 */
	private static int allreq_state = STORE_STATE_IDLE;
	/**
	 * Restore request flag: inAppPurchaseRestore sets RESTORE_WAIT, AddonConnecting moves it to
	 * SHOW_STORE so Addon_UserReq_GetInfo reports completion, and 0 means no restore is pending.
	 */
	private static int isRequestInfo = 0;

	/**
	 * One hex digit per item, so item n is 1 shifted left by 4*n bits; for example ADDON_ITEM_2 is
	 * 0x100.
	 */
	private static final int ADDON_ITEM_0 = 0x01;
	private static final int ADDON_ITEM_1 = 0x10;
	private static final int ADDON_ITEM_2 = 0x100;
	private static final int ADDON_ITEM_3 = 0x1000;
	private static final int ADDON_ITEM_4 = 0x10000;
	private static final int ADDON_ITEM_5 = 0x100000;
	private final int[] ADDON_ITEM_NO = { ADDON_ITEM_0, ADDON_ITEM_1,
			ADDON_ITEM_2, ADDON_ITEM_3, ADDON_ITEM_4, ADDON_ITEM_5 };

	/**
	 * -1 means no selection; otherwise it holds an item index, reset to -1 after each purchase
	 * attempt.
	 */
	private static int dialog_chk = -1; // ダイアログ選択結果
	/**
	 * Written only by the service connection callbacks in Addon_Connect.
	 */
	private static boolean IsConnect_OK;    //Addon接続フラグ
	private static boolean IsDialog_OK = true;     //購入確認ダイアログOKフラグ

	public ServiceConnection serviceconnection = null;
	private boolean mIsAddonBuy = false;
    private final static String testPackageName = "com.test.puof2";
    private final static int eError_State_BuyConnect      = 1; //購入処理中の接続
    private final static int eError_State_RestoreConnect  = 2;  //リストア処理中の接続
    private final static int eError_State_UserCancel      = 3;  //購入中のユーザーキャンセル
    private final static int eError_State_RestoreEnd      = 4;  //購入情報確認完了

    private boolean isNotConnectAddon = true; // 未接続ログを一度だけ出すためのフラグ
    public boolean isConnectAddon = true;  // AddonConnect接続状態フラグ

    /**
     * Shows a dialog for a non-OK billing response; OK shows nothing and unknown codes, including
     * -1, get the generic error. action only matters for ITEM_ALREADY_OWNED: true (from a purchase
     * result) shows a connection error, false (from a lookup or buy intent request) asks the user
     * to restore.
     */
    public void SetMessage_Addon_ErrorDialog(final int responseCode, boolean action) {
        LOG.D("Addon", "SetMessage_Addon_ErrorDialog responseCode=" + responseCode + " , result=" + action);
		switch (responseCode) {
		case BILLING_RESPONSE_RESULT_OK:
			break;
		case BILLING_RESPONSE_RESULT_USER_CANCELED:
			sy014001.smInstance.Addon_ErrorDialog( "確認", "キャンセルしました。"); // ダイアログの設定
			break;
		case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
			sy014001.smInstance.Addon_ErrorDialog( "エラー", "通信に失敗しました。通信状態を確認し、電波の良い場所で再度お試し下さい。"); // ダイアログの設定
			break;
		case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
			sy014001.smInstance.Addon_ErrorDialog( "エラー", "アプリ内課金で問題が発生しました。インストールされているGooglePlayストアのバージョンを最新にして、再度確認をお願い致します。"); // ダイアログの設定
			break;
		case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
			sy014001.smInstance.Addon_ErrorDialog( "エラー", "リクエストした商品は購入出来ません");// ダイアログの設定
			break;
		case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
			sy014001.smInstance.Addon_ErrorDialog( "接続エラー","アプリ内課金で問題が発生しました。通信状態を確認し、電波の良い場所で再度お試し下さい。"); // ダイアログの設定
			break;
		case BILLING_RESPONSE_RESULT_ERROR:
			sy014001.smInstance.Addon_ErrorDialog( "エラー","アプリ内課金で問題が発生しました。処理を継続できません。"); // ダイアログの設定
			break;
		case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
			if (action) {
				sy014001.smInstance.Addon_ErrorDialog( "エラー", "アプリ内課金で問題が発生しました。通信状態を確認し、電波の良い場所で再度お試し下さい。"); // ダイアログの設定
			} else {
				sy014001.smInstance.Addon_ErrorDialog( "確認", "既に購入済みです。\r\nRESTOREをして下さい。"); // ダイアログの設定
			}
			break;
		case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
			sy014001.smInstance.Addon_ErrorDialog( "エラー", "未所持アイテムを使用しようとしています。アイテム所有状態を確認して下さい。"); // ダイアログの設定
			break;
		default:
			sy014001.smInstance.Addon_ErrorDialog( "エラー","アプリ内課金で問題が発生しました。処理を継続できません。"); // ダイアログの設定
			break;
		}
	}

	/**
	 * While unbound it only logs, once. With a pending restore it checks the network first:
	 * online, it marks the request SHOW_STORE and reads owned items; offline, it sets RESTORE_ERR
	 * and sends the RestoreConnect code. It then asks native code for a chosen item; an index from
	 * 0 to ITEM_MAX-1 (for example 2 with six items) starts the lookup-then-buy sequence, while -1
	 * or any other out-of-range value does nothing.
	 */
	public void AddonConnecting() {

		if (IsConnect_OK) {
            if(isRequestInfo == STORE_STATE_RESTORE_WAIT )
            {
                if(isNetworkConnectCheak())
                {
                    // isRequestInfo must be SHOW_STORE before the call, or Addon_UserReq_GetInfo
                    // neither sets state nor sends the RestoreEnd code.
                    isRequestInfo = STORE_STATE_SHOW_STORE;
                    state = STORE_STATE_SHOW_STORE;
                    Addon_UserReq_GetInfo();
                }
                else
                {
                    isRequestInfo = 0;
                    state = STORE_STATE_RESTORE_ERR;
                    JniBridge.responseErrorCode(eError_State_RestoreConnect);
                }
            }

            int itemIdx = JniBridge.addonbilling();
            boolean ok = false;

            if (0 <= itemIdx && itemIdx < getItemMax().intValue()) {

                mIsAddonBuy = true;

                dialog_chk = itemIdx;
                ok = Addon_PurchaseConfirmation(itemIdx);
            }

            // 購入ダイアログ結果値がAddonの購入数値なら
            // ダイアログ結果値が-1以外 かつ、アイテムをクリックした場合
            if (0 <= dialog_chk && dialog_chk < getItemMax().intValue() && mIsAddonBuy && ok) {
                // 選択した項目の購入処理
                LOG.D("Addon", "購入処理開始  選択番号:" + dialog_chk);

                // The item is bought only if its details lookup succeeds and the device is online;
                // otherwise native code gets the BuyConnect code.
                boolean Ok = Addon_ItemDetail(dialog_chk);
                LOG.D("Addon", "ItemDetail_Get " + Ok);
                if (Ok) {
                    Addon_ItemBuy(dialog_chk);
                } else {
                    LOG.E("Addon", "情報取得失敗:" + Ok);
                    JniBridge.responseErrorCode(eError_State_BuyConnect);
                }
                // Cleared after every attempt, successful or not, so the next call starts with no
                // selection.
                mIsAddonBuy = false;
                dialog_chk = -1;
            }
		}
		else {

            if (isNotConnectAddon) {
                LOG.D("Addon", "IsConnect_Fail Load_Data_Addon");

                isNotConnectAddon = false;

			}

		}
	}

	/**
	 * Always approves; the index is only logged.
	 */
	private boolean Addon_PurchaseConfirmation(int item_index) {

        LOG.D("Addon", "item_index "+item_index);
        return true;
    }

	/**
	 * The binding completes asynchronously through the callbacks below, so no billing call is
	 * possible yet when this returns; the bindService result is only logged.
	 */
	public void Addon_Connect() {

		serviceconnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Once the flag is false, AddonConnecting does nothing until a new connection sets
				// it again.
				billingservice = null;
				IsConnect_OK = false;
				LOG.I("Addon", "unsuccess");

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// On connect, store the interface, mark connected, then fetch details of all items
				// in one request on this callback.
				billingservice = IInAppBillingService.Stub.asInterface(service);
				IsConnect_OK = true;
				LOG.I("Addon", "success");
				sendAppRequestAll();
			}
		};

		try {
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Restricting the intent to the store package makes it explicit, which Android
			// requires for binding services.
			serviceIntent.setPackage("com.android.vending");
			boolean bindResult = sy014001.smInstance.bindService(serviceIntent,
					serviceconnection, sy014001.smInstance.BIND_AUTO_CREATE);
			LOG.I("Addon", "bindResult " + bindResult);
		} catch (NullPointerException ie) {
        }
	}

	/**
	 * Queries one item's details. Returns true only if the response is OK, an entry parses with
	 * all five logged fields, and the network is connected; the first such entry decides the
	 * result. A non-OK code shows an error dialog, while a RemoteException returns false without
	 * one.
	 */
	private boolean Addon_ItemDetail(int item_idx) {

		ArrayList<String> list = new ArrayList<String>();

		list.add(getAddonID(item_idx));

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", list);

        LOG.I("Addon", "Request PackageName:" + getPackageName_Addon()+"][Item ID:" + getAddonID(item_idx));
        LOG.I("Addon", "Item list create end");

		Bundle skuDetails = null;
		int responseCode = -1;

		try {

			// 3 is the billing API version; "inapp" selects one-time products rather than
			// subscriptions.
			skuDetails = billingservice.getSkuDetails( 3,
					getPackageName_Addon(), "inapp", querySkus);
			responseCode = skuDetails.getInt("RESPONSE_CODE");
		} catch (RemoteException e1) {
			return false;
		}

		boolean purchaseok = false;
		LOG.D("Addon", "Addon_ItemDetail response code get CodeNo." + responseCode);

		if (responseCode == BILLING_RESPONSE_RESULT_OK) {
			LOG.I("Addon", "Addon_ItemDetail itemInfo Get Start");
			ArrayList<String> responseList = skuDetails
					.getStringArrayList("DETAILS_LIST");
			LOG.I("Addon", "response_list:"+responseList);
			for (String thisResponse : responseList) {

				try {
					JSONObject object = new JSONObject(thisResponse);
                    LOG.I("Addon", "row " + thisResponse);
                    LOG.D("Addon", "Addon_ItemDetail productId = " + object.getString("productId"));
                    LOG.D("Addon", "Addon_ItemDetail type = " + object.getString("type"));
                    LOG.D("Addon", "Addon_ItemDetail price = "+ object.getString("price"));
                    LOG.D("Addon", "Addon_ItemDetail title = "+ object.getString("title"));
                    LOG.D("Addon", "Addon_ItemDetail description = "+ object.getString("description"));

					// ネットワークが接続されているのか取得（接続完了していないと処理しない）
					purchaseok = isNetworkConnectCheak();
					return purchaseok;

				} catch (JSONException e) {
					LOG.E("Addon", "item Info Acq error");
				}

			}

		} else {
			SetMessage_Addon_ErrorDialog(responseCode, false); // ダイアログの設定
		}
        LOG.E("Addon", "" + responseCode);

		return purchaseok;
	}

	/**
	 * Requests a buy intent for the item and launches it with mRequestCode, so the outcome arrives
	 * in Addon_Buy_Result. If the request fails, an error dialog is shown and
	 * JniBridge.setPurchased(true) is called; a RemoteException leaves responseCode at -1, which
	 * shows the generic error.
	 */
	private void Addon_ItemBuy(int item_idx) {

		Bundle buyIntentBundle = null;
		int responseCode = -1;

		try {

			buyIntentBundle = billingservice
					.getBuyIntent( 3,
							getPackageName_Addon(), getAddonID(item_idx), "inapp",
							security_key);
			responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

		} catch (RemoteException e) {

		}
        LOG.I("Addon", "Addon_ItemBuy responseCode " +responseCode);

		if (responseCode == BILLING_RESPONSE_RESULT_OK) {
            LOG.I("Addon", "Addon アイテム購入処理前 " + responseCode);
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
            LOG.I("Addon", "Addon アイテム購入フロー開始" + responseCode);
			try {
                LOG.I("Addon", "Addon アイテム購入完了処理前 " + responseCode);
				// startIntentSenderForResult()：Activityクラス
				// startIntentSender()：Contextクラス
				sy014001.smInstance.startIntentSenderForResult(pendingIntent
						.getIntentSender(), sy014001.smInstance.mRequestCode,
						new Intent(), Integer.valueOf(0), Integer.valueOf(0),
						Integer.valueOf(0));
                LOG.I("Addon", "Addon アイテム購入完了処理開始 "+responseCode);
            } catch (IntentSender.SendIntentException e) {

			}

		} else {
			// ()Error时，不出现选择购入项目的Alert的选项。直接出现Error消息。

            LOG.D("Addon", "Addon_ItemBuy Error");
            SetMessage_Addon_ErrorDialog(responseCode, false); // ダイアログの設定

			JniBridge.setPurchased(true);
		}
	}

	/**
	 * Handles the activity result of the purchase flow. Only results with mRequestCode and
	 * non-null data are checked, and a missing RESPONSE_CODE extra counts as OK (0). Whatever the
	 * outcome, even for other request codes, owned items are re-read and setPurchased(true) is
	 * called.
	 */
	public void Addon_Buy_Result(int requestCode, int resultCode, Intent data) {

		if (requestCode == sy014001.smInstance.mRequestCode) {
			if (data != null) {

				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				LOG.I("Addon", "Addon_Buy_Result responseCode " + responseCode);


				if (responseCode != BILLING_RESPONSE_RESULT_OK) {
					LOG.D("Addon", "Addon_Buy_Result Error responseCode=" + responseCode);
					SetMessage_Addon_ErrorDialog(responseCode, true); // ダイアログの設定
					
				}

			}

		}
        //その後の更新処理 アイテムを購入したのでアイテム所持情報Update
        Addon_UserReq_GetInfo();
        JniBridge.setPurchased(true);

	}

	/**
	 * Reads owned items. It sets addon_val_purchased[j] to 1 for each entry whose package matches
	 * this app, whose purchaseState is "0" (purchased) and whose productId matches item j; flags
	 * are never cleared here. With isRequestInfo at SHOW_STORE it also ends the restore: an OK
	 * response sets RESTORE unless a parse error set RESTORE_ERR, then sends RestoreEnd; a failed
	 * response sets RESTORE_ERR and shows a dialog.
	 */
	private void Addon_UserReq_GetInfo() {

		Bundle ownedItems = null;

		int response = -1;

		try {
			// A null continuation token requests the first page of purchases.
			ownedItems = billingservice.getPurchases(3,
					getPackageName_Addon(), "inapp", null);

			response = ownedItems.getInt("RESPONSE_CODE");
		} catch (RemoteException e) {
			LOG.E("Addon", "Addon_UserRequest_False");

		}

		if (response == BILLING_RESPONSE_RESULT_OK) {

			ArrayList<String> ownedSkus = ownedItems
					.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

			LOG.D("Addon", "Addon_data_list get Start");
			for (int i = 0; i < ownedSkus.size(); ++i) {
				String row = "";
				org.json.JSONObject object = null;

				LOG.D("Addon", "data_list.get(" + i + ") Start");
				row = ownedSkus.get(i);
				LOG.D("Addon", "row = " + row);

				try {
					object = new JSONObject(row);
				} catch (JSONException e1) {
					LOG.D("Addon", "object = new JSONObject( row ) Error");
				}
				try {

					LOG.D("Addon", "Addon_UserReq_GetInfo packageName = "
							+ object.getString("packageName"));
					LOG.D("Addon", "Addon_UserReq_GetInfo productId = "
							+ object.getString("productId"));
					LOG.D("Addon", "Addon_UserReq_GetInfo purchaseState = "
							+ object.getString("purchaseState"));

					// 判断是否是本App的Package Name、ProductID等

					for (int j = 0; j < getItemMax().intValue(); j++) {
						if ((object.getString("packageName")
								.equals(getPackageName_Addon()))
								&& (object.getString("purchaseState")
										.equals("0"))
								&& (object.getString("productId").equals(getAddonID(j)))) {
                            LOG.D("Addon", "AddonID.addon_val_purchased[ " + j + " ] = ON");
                            AddonID.addon_val_purchased[j] = (int) 1;
                        }
					}

				} catch (JSONException e) {
					// A JSON error marks the restore as failed, but the loop goes on with the next
					// entry.
					state = STORE_STATE_RESTORE_ERR;
				}

			}
			LOG.D("Addon", "Addon_data_list get End");
			if (isRequestInfo == STORE_STATE_SHOW_STORE) {
                isRequestInfo = 0;

                if (state != STORE_STATE_RESTORE_ERR) {
					state = STORE_STATE_RESTORE;
				}
				JniBridge.responseErrorCode(eError_State_RestoreEnd);
			}
		} else {
			if (isRequestInfo == STORE_STATE_SHOW_STORE) {
                isRequestInfo = 0;

                state = STORE_STATE_RESTORE_ERR;
                SetMessage_Addon_ErrorDialog(response, false); // ダイアログの設定
			}
		}

	}

	/**
	 * Only records the request; AddonConnecting runs the restore on its next call while connected.
	 */
	public static void inAppPurchaseRestore() {
		isRequestInfo = STORE_STATE_RESTORE_WAIT;
	}

	public static int inAppGetState() {
		return state;
	}

    public static int InAppGetProductPrice(int item_idx) {
        return 0;
    }

    public static boolean InAppGetProductState() {
        boolean result = true;
        return result;
    }

	/**
	 * Returns 1 if item nItem was owned at the last read, else 0; nItem must be from 0 to
	 * ITEM_MAX-1.
	 */
	public static int inAppGetPurchasedItems(final int nItem) {
		return AddonID.addon_val_purchased[nItem];
	}

	//-----------------------------------------------------------------------------------------------
	// ネットワークに接続されているかを返す
	//-----------------------------------------------------------------------------------------------
	private boolean isNetworkConnectCheak() {
		ConnectivityManager cm = (ConnectivityManager) sy014001.smInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isConnected() == true;
		}
		return false;
	}

	/**
	 * Fetches details for all ITEM_MAX items in one query, only to log them and set allreq_state.
	 * The state is START while running and INFO_EXIT when the response is OK and every entry
	 * parsed. It ends as FETCH_ERROR after a parse error, a non-OK code, or a RemoteException,
	 * which leaves responseCode at -1.
	 */
	public static void sendAppRequestAll() {
		allreq_state = STORE_STATE_START;
		LOG.D("Addon", "sendAppRequestAll start");

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < getItemMax().intValue(); i++) {
			list.add(getAddonID(i));
			LOG.D("Addon", "Request Item ID:" + getAddonID(i));
		}

		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", list);
		LOG.D("Addon", "Item list create end");

		Bundle skuDetails = null;
		int responseCode = -1;

		try {
			skuDetails = billingservice.getSkuDetails(3,getPackageName_Addon(),"inapp", querySkus);
			LOG.D("Addon", "Details end");

			responseCode = skuDetails.getInt("RESPONSE_CODE");
		} catch (RemoteException e1) {
		}

		LOG.D("Addon", "Addon_ItemDetail response code get CodeNo." + responseCode);

		if (responseCode == BILLING_RESPONSE_RESULT_OK) {
			LOG.D("Addon", "Addon_ItemDetail itemInfo Get Start");
			ArrayList<String> responseList = skuDetails .getStringArrayList("DETAILS_LIST");
			LOG.D("Addon", "" +responseList);

			for (String thisResponse : responseList) {
				JSONObject object = null;
				String sku = null;

				try {
					object = new JSONObject(thisResponse);
					LOG.D("Addon", "row " + thisResponse);
					LOG.D("Addon", "Addon_ItemDetail productId = "+ object.getString("productId"));
					LOG.D("Addon", "Addon_ItemDetail type = "+ object.getString("type"));
					LOG.D("Addon", "Addon_ItemDetail price = "+ object.getString("price"));
					LOG.D("Addon", "Addon_ItemDetail title = "+ object.getString("title"));
					LOG.D("Addon", "Addon_ItemDetail description = "+ object.getString("description"));

					sku = object.getString("productId");
					int max = AddonID.ITEM_MAX;
					for (int i = 0; i < max; i++) {
						if (!AddonID.item_ID[i].equals(sku)) {
							continue;
						}
					}

				} catch (JSONException e) {
					LOG.E("Addon", "item Info Acq error");
					allreq_state = STORE_STATE_FETCH_ERROR;
				}

			}
            // Only an untouched START becomes INFO_EXIT, so a parse error from earlier in the list
            // is kept.
            if(allreq_state == STORE_STATE_START) allreq_state = STORE_STATE_INFO_EXIT;
		}
		// その後の更新処理を入れるのであれば、ここに記入

		if(allreq_state == STORE_STATE_START)
		{
			LOG.E("Addon", "item Info responseCode != BILLING_RESPONSE_RESULT_OK");
			allreq_state = STORE_STATE_FETCH_ERROR;
		}
	}

	public static int inAppGetAllreqState() {
		return allreq_state;
	}

	/**
	 * True once the fetch has ended either way, at INFO_EXIT (11) or FETCH_ERROR (6); IDLE before
	 * connection and START both read false.
	 */
	public static boolean isAppProductRequestFinish() {
		boolean isfinish = false;
		LOG.D("Addon", "getIAPState allreq_state: " + allreq_state);
		if ((allreq_state == STORE_STATE_INFO_EXIT)
				|| (allreq_state == STORE_STATE_FETCH_ERROR)) {
			isfinish = true;
			LOG.D("Addon", "RequestProductsFinish");
		}
		return isfinish;
	}

	/**
	 * Boxes ITEM_MAX for callers that use intValue; six items give indices 0 to 5.
	 */
	private static Integer getItemMax() {
		Integer max = 0;
		max = AddonID.ITEM_MAX;
		return max;
	}

	/**
	 * Maps an index to its product ID; an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String getAddonID(int idx) {
		return AddonID.item_ID[idx];
	}

	/**
	 * Lookups, purchases and ownership checks all use the running app's own package name.
	 */
	public static String getPackageName_Addon() {
		return sy014001.smInstance.getPackageName();
	}
}
