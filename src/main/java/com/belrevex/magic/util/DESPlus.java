/*
 * Builds an 8-byte DES key from the key string once, in the constructor. encrypt then runs each
 * text through a new Cipher and turns the ciphertext into hex with toHex.
 */
package com.belrevex.magic.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding with hex text. The key is the first 8 UTF-8 bytes of the key string
 * (zero-padded when shorter).
 */
public class DESPlus {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final SecretKeySpec key;

	public DESPlus(String strKey) {
		byte[] src = (strKey == null ? "" : strKey).getBytes(StandardCharsets.UTF_8);
		byte[] keyBytes = new byte[8];
		// Copies at most 8 bytes, so only the first 8 bytes of a longer key count.
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
		key = new SecretKeySpec(keyBytes, "DES");
	}

	/** Encrypts the UTF-8 bytes of text; lower-case hex. */
	public String encrypt(String text) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS5 padding rounds up to whole 8-byte blocks: 5 bytes of text give 8 bytes, or 16 hex
		// characters.
		return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops sign extension, so byte 0xA5 gives 'a' then '5'.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
