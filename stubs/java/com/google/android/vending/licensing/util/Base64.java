// Stand-in for the Google Play Licensing Library's Base64 (standard alphabet, padded, no line breaks),
// handed on to java.util.Base64.
package com.google.android.vending.licensing.util;

public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/** White space is skipped; any other character outside the alphabet is an error. */
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
