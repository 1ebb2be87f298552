// Stand-in for the Google Play in-app billing service (API v3) that the app binds with the action
// com.android.vending.billing.InAppBillingService.BIND. It describes any add-on id asked for but sells
// nothing: getBuyIntent answers USER_CANCELED (1) and getPurchases lists nothing. Only tests set paid;
// then a purchase goes through and the bought ids are listed as owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BillingStandInService extends Service {
	/** Tests only: true lets purchases through. */
	public static volatile boolean paid;

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	/** purchase data (JSON) by product id, bought while paid */
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle r = new Bundle();
			ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (ids == null) {
				r.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return r;
			}
			ArrayList<String> details = new ArrayList<String>();
			for (String id : ids) {
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("productId", id);
				d.put("type", type);
				d.put("price", "¥250");
				d.put("price_amount_micros", 250000000L);
				d.put("price_currency_code", "JPY");
				d.put("title", id.substring(id.lastIndexOf('.') + 1));
				d.put("description", "Add-on " + id);
				details.add(new JSONObject(d).toString());
			}
			r.putInt("RESPONSE_CODE", RESULT_OK);
			r.putStringArrayList("DETAILS_LIST", details);
			return r;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle r = new Bundle();
			synchronized (mOwned) {
				if (!paid) {
					r.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
				} else if (mOwned.containsKey(sku)) {
					r.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				} else {
					Map<String, Object> p = new LinkedHashMap<String, Object>();
					p.put("orderId", "STANDIN." + (mOwned.size() + 1));
					p.put("packageName", packageName);
					p.put("productId", sku);
					p.put("purchaseTime", System.currentTimeMillis());
					p.put("purchaseState", 0);
					p.put("developerPayload", developerPayload);
					p.put("purchaseToken", "standin:" + sku);
					String data = new JSONObject(p).toString();
					mOwned.put(sku, data);
					// the purchase screen's result, for the test to hand back to onActivityResult
					Intent result = new Intent("com.android.vending.billing.PURCHASE").setPackage(getPackageName())
							.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", data)
							.putExtra("INAPP_DATA_SIGNATURE", "");
					r.putInt("RESPONSE_CODE", RESULT_OK);
					r.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, mOwned.size(),
							result, PendingIntent.FLAG_IMMUTABLE));
				}
			}
			return r;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (mOwned) {
				if (paid) {
					for (Map.Entry<String, String> e : mOwned.entrySet()) {
						ids.add(e.getKey());
						data.add(e.getValue());
						signatures.add("");
					}
				}
			}
			Bundle r = new Bundle();
			r.putInt("RESPONSE_CODE", RESULT_OK);
			r.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
			r.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			r.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return r;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
