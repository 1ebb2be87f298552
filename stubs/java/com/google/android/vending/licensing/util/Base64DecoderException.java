// Stand-in for the Google Play Licensing Library's Base64DecoderException: the input is not Base64.
package com.google.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
