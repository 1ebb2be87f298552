// Stand-in for the Google Play Licensing Library (LVL): keeps the last licence answer, obfuscated, on the device.
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerManagedPolicy implements Policy {
	private static final String PREFS_FILE = "com.google.android.vending.licensing.ServerManagedPolicy";
	private static final String PREF_LAST_RESPONSE = "lastResponse";

	private final SharedPreferences mPrefs;
	private final Obfuscator mObfuscator;
	private int mLastResponse;

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
		mPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		mObfuscator = obfuscator;
		String saved = obfuscator.unobfuscate(mPrefs.getString(PREF_LAST_RESPONSE, null), PREF_LAST_RESPONSE);
		mLastResponse = saved != null ? Integer.parseInt(saved) : RETRY;
	}

	@Override
	public synchronized void processServerResponse(int response) {
		mLastResponse = response;
		mPrefs.edit().putString(PREF_LAST_RESPONSE, mObfuscator.obfuscate(Integer.toString(response), PREF_LAST_RESPONSE)).apply();
	}

	@Override
	public synchronized boolean allowAccess() {
		return mLastResponse == LICENSED;
	}
}
