// Stand-in for the Google Play Licensing Library (LVL): AES obfuscation keyed by salt, app id and device id.
package com.google.android.vending.licensing;

import com.google.android.vending.licensing.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {
	private static final String HEADER = "AESObfuscator-1|";
	private static final IvParameterSpec IV = new IvParameterSpec(new byte[16]);
	private final SecretKeySpec mKey;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
			mKey = new SecretKeySpec(f.generateSecret(spec).getEncoded(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, mKey, IV);
		return c;
	}

	@Override
	public String obfuscate(String original, String key) {
		if (original == null) return null;
		try {
			return Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal((HEADER + key + original).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	@Override
	public String unobfuscate(String obfuscated, String key) {
		if (obfuscated == null) return null;
		try {
			String s = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated)), StandardCharsets.UTF_8);
			return s.startsWith(HEADER + key) ? s.substring(HEADER.length() + key.length()) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
