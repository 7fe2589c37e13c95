/*
 * Stand-in for the licensing library's AESObfuscator: AES-GCM with a key hashed from the salt,
 * the application id and the device id. Each value gets a fresh IV, and the preference key is
 * authenticated with it, so a value copied from another key, app or device does not unobfuscate.
 */
package com.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator implements Obfuscator {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final SecretKeySpec secretKey;
	private final SecureRandom random = new SecureRandom();

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			digest.update(applicationId.getBytes(UTF8));
			digest.update((byte) 0);
			digest.update(deviceId.getBytes(UTF8));
			secretKey = new SecretKeySpec(digest.digest(), "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String obfuscate(String original, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, iv));
			cipher.updateAAD(key.getBytes(UTF8));
			byte[] encrypted = cipher.doFinal(original.getBytes(UTF8));
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * A null input throws here rather than giving null back as the library does.
	 */
	public String unobfuscate(String obfuscated, String key) throws ValidationException {
		try {
			byte[] in = Base64.decode(obfuscated, Base64.NO_WRAP);
			if (in.length <= IV_LENGTH) {
				throw new ValidationException("Too short to hold a value");
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
			cipher.updateAAD(key.getBytes(UTF8));
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
		} catch (IllegalArgumentException e) {
			throw new ValidationException(e.getMessage());
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage());
		}
	}
}
