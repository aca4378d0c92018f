/*
 * Reverses a per-character offset encoding. Only input wrapped as "x...y" is accepted. The markers
 * are stripped, and each remaining character is lowered by a table entry chosen by its position
 * plus the payload length, taken modulo the table size. Any other input gives an empty string.
 */
package com.sun.sling.constants;

public class StringDecoder {

	/**
	 * The table is indexed modulo its length, so long payloads wrap back around to its first
	 * entries.
	 */
	private static int[] decodeTable = new int[] { 154, 115, 112, 138, 135,
			113, 115, 135, 156, 158, 110, 141, 150, 124, 136, 130, 130, 154,
			128, 142, 133, 136, 133, 121, 123, 136, 128, 150, 110, 153, 122,
			139, 153, 121, 157, 113, 152, 111, 138, 134, 137, 143, 124, 135,
			117, 126, 117, 126, 134, 144, 150, 124, 158, 148, 126, 154, 142,
			148, 131, 125, 137, 123, 146, 148, 133, 158, 110, 152, 150, 147,
			143, 122, 131, 110, 157, 142, 151, 157, 154, 153, 153, 115, 133,
			126, 124, 146, 145, 155, 136, 146, 113, 112, 114, 112, 152, 141,
			139, 119, 122, 151, 133, 149, 136, 110, 136, 152, 128, 113, 132,
			127, 117, 128, 149, 129, 118, 149, 135, 126, 127, 159, 159, 134,
			139, 114, 137, 116, 152, 147, 138, 140, 147, 139, 150, 155, 123,
			118, 142, 151, 116, 154, 128, 135, 113, 149, 155, 125, 133, 128,
			153, 123, 125, 132, 130, 116, 157, 148, 118, 133, 144, 145, 151,
			116, 134, 139, 112, 128, 117, 116, 144, 153, 128, 148, 138, 149,
			117, 141, 113, 140, 136, 153, 127, 138, 116, 111, 134, 123, 117,
			120, 144, 145, 151, 117, 141, 137, 127, 141, 113, 145, 153, 128,
			151, 147, 130, 131, 148, 138, 117, 155, 116, 148, 125, 153, 125,
			133, 123, 120, 152, 152, 159, 155, 132, 110, 126, 155, 159, 127,
			134, 149, 131, 139, 115, 144, 123, 114, 138, 134, 150, 124, 117,
			146, 119, 114, 159, 141, 130, 128, 154, 137, 144, 123, 116, 155,
			157, 116, 159, 141 };

	public static String decode(String encoded) {

		String res = "";
		// Null or unmarked input returns an empty string, never null.
		if (encoded == null)
			res = "";
		else if (!encoded.startsWith("x") || !encoded.endsWith("y"))
			res = "";
		else {

			StringBuilder enc = new StringBuilder(encoded);
			enc.deleteCharAt(0);
			// Strips the leading "x" and trailing "y"; input "xy" leaves an empty payload and an
			// empty result.
			enc.deleteCharAt(enc.length() - 1);

			char[] arrInput = enc.toString().toCharArray();
			StringBuilder decoded = new StringBuilder();

			try {
				int len = arrInput.length;
				for (int i = 0; i < len; i++) {

					// The starting index is offset by the payload length: with a 5-character
					// payload, characters use entries 5, 6, 7, 8, 9, so the same character decodes
					// differently in payloads of different lengths.
					int pos = (i + len) % decodeTable.length;
					// The int difference is cast to char, so a negative result wraps to a high
					// code unit: 65 - 100 = -35 becomes 65501.
					char c = (char) (arrInput[i] - decodeTable[pos]);
					decoded.append(c);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			res = decoded.toString();
		}
		return res;
	}
}
