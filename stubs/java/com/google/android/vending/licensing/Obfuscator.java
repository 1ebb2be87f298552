// Stand-in for the Google Play Licensing Library (LVL): hides the values a Policy keeps on the device.
package com.google.android.vending.licensing;

public interface Obfuscator {
	/** original hidden and bound to key (the name it is stored under). */
	String obfuscate(String original, String key);

	/** The original value, or null when obfuscated was not made for key by this obfuscator. */
	String unobfuscate(String obfuscated, String key);
}
