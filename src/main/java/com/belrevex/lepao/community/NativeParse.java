package com.belrevex.lepao.community;

public class NativeParse {
    public native static  int  parse(short[] digitalWave, int len, byte[] out, int lastError);

    public native static  int  getMagicPos(short[] wave, int len, int isSync, int syncSkip, int start);

    /**
     * Stores the 16-bit sum of every byte except the last two, high byte first, into those two
     * bytes, in place. The array needs at least two bytes.
     */
    public static byte[] addChecksum(byte[] array) {
        int sum = 0;

        for (int i = 0; i < array.length - 1 - 1; i++) {
            sum += array[i] & 0xFF;
        }

        array[array.length - 2] = (byte) ((sum >> 8) & 0xFF);
        array[array.length - 1] = (byte)(sum & 0xFF);

        return array;
    }


    static {
        System.loadLibrary("hello-jni");
    }


}
