/*
 * Encrypts and decrypts text with a DES key built from the seed's bytes, passing ciphertext around
 * as an uppercase hex string. encrypt hex-encodes the cipher output, and decrypt parses the hex
 * pairs back into bytes, so both sides must use the same seed and the same transformation string
 * from StringConstants. DESKeySpec takes the first 8 seed bytes and throws InvalidKeyException
 * when there are fewer than 8.
 */
package com.sun.sling.constants;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

	public static String encrypt(String seed, String cleartext)
			throws InvalidKeyException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = null;
		StringBuffer resultStringBuffer = new StringBuffer();
		DESKeySpec objectDesKeySpec = new DESKeySpec(seed.getBytes());
		SecretKeyFactory objectSecretKeyFactory = null;
		try {
			objectSecretKeyFactory = SecretKeyFactory
					.getInstance(StringConstants.Cipher_DES);
			cipher = Cipher.getInstance(StringConstants.Cipher_DES);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		cipher.init(Cipher.ENCRYPT_MODE, objectSecretKeyFactory
				.generateSecret(objectDesKeySpec));
		byte[] result = cipher.doFinal(cleartext.getBytes());

		for (int i = 0; i < result.length; i++) {
			// Masking turns the signed byte into 0..255: byte -1 becomes "ff", and byte 10 becomes
			// "a", which is padded to "0a".
			String hexString = Integer.toHexString(0x000000ff & result[i]);
			if (hexString.length() == 1) {
				resultStringBuffer.append("0" + hexString);
			} else {
				resultStringBuffer.append(hexString);
			}
		}
		// Uppercasing is safe to round-trip, because parseInt with radix 16 accepts either case.
		return resultStringBuffer.toString().toUpperCase();

	}
	
	public static String decrypt(String seed, String encrypted)
			throws InvalidKeyException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = null;
		DESKeySpec objectDesKeySpec = new DESKeySpec(seed.getBytes());
		SecretKeyFactory objectSecretKeyFactory = null;
		try {
			objectSecretKeyFactory = SecretKeyFactory
					.getInstance(StringConstants.Cipher_DES);
			cipher = Cipher.getInstance(StringConstants.Cipher_DES);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		cipher.init(Cipher.DECRYPT_MODE, objectSecretKeyFactory.generateSecret(objectDesKeySpec));

		// Each byte takes two hex characters; an odd-length string makes the last substring run
		// past the end and throw.
		byte[] bytes = new byte[encrypted.length() / 2];

		for (int i = 0; i < encrypted.length(); i += 2) {
			// The byte cast maps 255 back to -1, so "0AFF" becomes {10, -1}.
			bytes[i / 2] = (byte) Integer.parseInt(encrypted.substring(i, i + 2), 16);
		}
		// The bytes are turned back into text with the platform default charset, matching getBytes
		// in encrypt.
		return new String(cipher.doFinal(bytes));
	}
	
}
