// Stand-in for the Google Play Licensing Library (LVL): there is no licence server here, so every check is
// answered NOT_LICENSED and the app is refused. The public key is not used.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	private final Policy mPolicy;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		mPolicy = policy;
	}

	/** Answers later on the main looper: the refusal goes through the policy, then to callback.dontAllow. */
	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		mHandler.post(new Runnable() {
			public void run() {
				mPolicy.processServerResponse(Policy.NOT_LICENSED);
				if (mPolicy.allowAccess()) {
					callback.allow(Policy.LICENSED);
				} else {
					callback.dontAllow(Policy.NOT_LICENSED);
				}
			}
		});
	}

	/** Drops an answer not yet given. */
	public synchronized void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
