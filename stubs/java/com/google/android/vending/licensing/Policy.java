// Stand-in for the Google Play Licensing Library (LVL): decides access from the licence server's answers.
package com.google.android.vending.licensing;

public interface Policy {
	int LICENSED = 0x0100;
	int NOT_LICENSED = 0x0231;
	int RETRY = 0x0123;

	/** Takes one answer of the licence server (LICENSED, NOT_LICENSED or RETRY). */
	void processServerResponse(int response);

	/** Whether the answers taken so far allow the app to run. */
	boolean allowAccess();
}
