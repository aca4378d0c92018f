/*
 * Encrypts a string with a DES key spec built from the key's bytes and writes the cipher bytes as
 * uppercase hex, and decrypt reverses this. decrypt parses that hex back two characters per byte,
 * and both methods must use the same algorithm name for the key factory and the cipher.
 */
package com.king.cloud.constants;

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

	public static String encrypt(String key, String data)
			throws InvalidKeyException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		Cipher cipher = null;
		int i = 0;
		StringBuffer sb = new StringBuffer();
		// DESKeySpec uses the first 8 bytes of the key's default-charset bytes and throws
		// InvalidKeyException when fewer than 8 are available.
		DESKeySpec ks = new DESKeySpec(key.getBytes());
		SecretKeyFactory skf = null;
		try {
			skf = SecretKeyFactory.getInstance(StringConstants.stringConstant129);
			cipher = Cipher
					.getInstance(StringConstants.stringConstant129);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		cipher.init(Cipher.ENCRYPT_MODE, skf.generateSecret(ks));
		byte[] cipherByte = cipher.doFinal(data.getBytes());

		for (i = 0; i < cipherByte.length; i++) {
			// 将byte转换为0-255之间的数字
			int j = 0xff & cipherByte[i];
			String s = Integer.toHexString(j);

			// Pads single-digit values, e.g. 10 gives "a" and is written "0a", so every byte takes
			// exactly two characters, which decrypt relies on.
			if (s.length() == 1)
				sb.append("0" + s);
			else
				sb.append(s);

		}
		return sb.toString().toUpperCase();

	}

	public static String decrypt(String key, String data)
			throws InvalidKeyException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		SecretKeyFactory skf = null;
		Cipher cipher = null;

		DESKeySpec ks = new DESKeySpec(key.getBytes());
		try {
			skf = SecretKeyFactory.getInstance(StringConstants.stringConstant129);
			cipher = Cipher
					.getInstance(StringConstants.stringConstant129);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(ks));
		// Expects even-length hex as encrypt produces; a pair such as "FF" parses to 255 and casts
		// back to byte -1.
		byte[] keyByte = new byte[data.length() / 2];
		for (int i = 0, len = data.length(); i < len; i += 2)
			keyByte[i / 2] = (byte) Integer
					.parseInt(data.substring(i, i + 2), 16);
		String decryedData = new String(cipher.doFinal(keyByte));
		return decryedData;

	}
}
