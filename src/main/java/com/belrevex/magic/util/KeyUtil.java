/*
 * Two string transforms: an MD5 digest as lowercase hex, and encryption handed to DESPlus with a
 * caller-given key string.
 */
package com.belrevex.magic.util;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeyUtil
{
    /**
     * 得到MD5编码
     * @param sourceData
     * @return
     */
    public static String getMD5(String sourceData)
    {
        String resultString = null;
        // Uses the platform default charset. This line sits outside the try, so a null sourceData
        // throws NullPointerException instead of returning null.
        byte[] sourceBytes = sourceData.getBytes();

        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceBytes);
            byte[] tmp = md.digest();
            char[] str = new char[32];

            // Each of the 16 digest bytes becomes two hex chars, high nibble first. The & 0xf
            // drops the sign bits from widening byte to int, so byte 0xA3 gives "a3".
            for (int i = 0, k = 0; i < 16; i++)
            {
                byte byte0 = tmp[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Stays null if the digest step threw.
        return resultString;
    }

    /**
     * 加密源数据
     * @param sourceJsonData 源数据
     * @param deviceOnlyId 加密密钥
     * @return 返回加密后的数据
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptData(String sourceJsonData, String deviceOnlyId) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Checked crypto exceptions from here are declared, not caught, so they reach the caller.
        DESPlus desPlus = new DESPlus(deviceOnlyId);

        String encryptedData = desPlus.encrypt(sourceJsonData);

        return encryptedData;
    }

}
