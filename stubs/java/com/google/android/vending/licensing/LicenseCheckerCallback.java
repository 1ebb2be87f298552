// Stand-in for the Google Play Licensing Library (LVL): the answer interface of LicenseChecker.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	/** Access is allowed; reason is Policy.LICENSED. */
	void allow(int reason);

	/** Access is refused; reason is Policy.NOT_LICENSED (or Policy.RETRY). */
	void dontAllow(int reason);

	/** The check could not be made (errorCode names the fault). */
	void applicationError(int errorCode);
}
