/*
 * Holds a copy of recorded samples and turns them into a checked answer frame through NativeParse.
 */
package com.belrevex.lepao.community;

import android.util.Log;

public class ParseBuffer {
    public static int RESULT_OK = 0;
    public static int RESULT_NO_DATA = -10;
    public static int RESULT_PARSE_FAILED = -11;
    public static int RESULT_BAD_CHECKSUM = -12;

    private short[] samples = new short[1024 * 1024];
    private int sampleCount = 0;

    /**
     * Copies into a 1M-sample array; a negative length stores no samples but sets sampleCount,
     * which parseResponse reports as RESULT_NO_DATA.
     */
    public void setSamples(short[] data, int start, int length) {
        this.sampleCount = length;

        if (length > 0) {
            System.arraycopy(data, start, this.samples, 0, length);
        }
    }

    public int getSampleCount() {
        return this.sampleCount;
    }


    /**
     * Returns the frame length on success, RESULT_PARSE_FAILED for 2 bytes or fewer, and
     * RESULT_BAD_CHECKSUM when byte 1 differs from the decoded count or the sums differ. E.g.
     * {0xAA, 0x05, 0x01, 0x00, 0xB0} passes: its length byte is 5 and 0xAA + 5 + 1 = 0xB0.
     */
    public int parseResponse(byte[] resultPacket) {
        int resultCode = 0;

        if (this.sampleCount < 0) {
            resultCode = RESULT_NO_DATA;
        } else {
            short max = 0;
            short min = 0;
            // The peak values are only logged.
            for (int i = 0; i < this.sampleCount; i++) {
                if (samples[i] > max) {
                    max = samples[i];
                }
                if (samples[i] < min) {
                    min = samples[i];
                }
            }
            int outLen = NativeParse.parse(samples, this.sampleCount, resultPacket, AudioWrapper.lastError);

            Log.e("KILL", "Parse dataLen:" + this.sampleCount + " outLen:" + outLen + " max : " + max + " min:" + min);
            if (outLen <= 2) {
                return RESULT_PARSE_FAILED;
            } else if ((resultPacket[1] & 0xFF) != outLen) {
                return RESULT_BAD_CHECKSUM;
            } else {
                int checkSum = 0;

                for (int i = 0; i < outLen - 2; i++) {
                    checkSum += resultPacket[i] & 0xFF;
                }
                int controlSum = ((resultPacket[outLen - 2] & 0xFF) << 8) | (resultPacket[outLen - 1] & 0xFF);
                if (checkSum != controlSum) {
                    return RESULT_BAD_CHECKSUM;
                } else {
                    return outLen;
                }
            }
        }
        return resultCode;
    }

    public boolean hasSamples() {
        return this.sampleCount > 0;
    }
}
