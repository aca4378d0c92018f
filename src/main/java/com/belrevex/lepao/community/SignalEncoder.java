/*
 * Turns frame bytes into 8-bit PCM samples for the tracks. The static block builds a fixed sync
 * lead and two pattern sets, each with one 22-sample pattern per bit value. Each set also gets a
 * prefix and a suffix cut from its 1-bit pattern. encode writes the optional sync lead, the
 * prefix, one pattern per data bit and the suffix into the caller's buffer, and returns the count.
 */
package com.belrevex.lepao.community;

import android.util.Log;

import java.lang.reflect.Array;

public class SignalEncoder {
    /**
     * 27 pairs of 35-sample runs of two alternating values, then 88 samples of a third: 27 * 70 +
     * 88 = 1978.
     */
    private static byte[] syncData = new byte[88 + (35 + 35) * 27];
    private static byte[][][] bitPatterns;
    private static byte[][] prefix;
    private static byte[][] suffix;

    static {
        int offset = 0;

        // sync data
        {
            int i;
            for (i = 0; i < 27; i++) {
                for (int j = 0; j < 35; j++) {
                    SignalEncoder.syncData[offset] = 0x02;
                    offset += 1;
                }
                for (int j = 0; j < 35; j++) {
                    SignalEncoder.syncData[offset] = (byte)0xFE;
                    offset += 1;
                }
            }

            for (int j = 0; j < 88; j++) {
                SignalEncoder.syncData[offset] = 0x7F;
                offset += 1;
            }
        }

        int[] dimensions = new int[2];
        dimensions[0] = 2;
        dimensions[1] = 2;

        // Indexed as bitPatterns[set][bit]: the set comes from encode's prefix flag and the bit
        // from the data; all four arrays hold 22 samples.
        SignalEncoder.bitPatterns = (byte[][][]) Array.newInstance(byte[].class, dimensions);
        //1 bit , 2 states
        SignalEncoder.bitPatterns[0][0] = (new byte[]{
                (byte)0x95, (byte)0xC6, (byte)0xF5, (byte)0xFF,(byte) 0xE1,(byte) 0xA5, 0x5C,  0x20, 0x02, 0x0C,  0x3B ,
                (byte)0x95, (byte)0xC6, (byte)0xF5, (byte)0xFF,(byte) 0xE1,(byte) 0xA5, 0x5C,  0x20, 0x02, 0x0C, 0x3B
        }
        );
        SignalEncoder.bitPatterns[0][1] = (new byte[]{
                (byte)0x95,(byte)0xA5,(byte)0xC6,(byte)0xE1,(byte)0xF5,(byte)0xFF,(byte)0xFF,(byte)0xF5,(byte)0xE1,(byte)0xC6,(byte)0xA5, 0x5C, 0x50, 0x3B,0x20,0x0C, 0x02,0x02,0x0C,0x20, 0x3B, 0x5C
        }
        );
        SignalEncoder.bitPatterns[1][0] = (new byte[]{
                (byte)0x6B, 0x3A, 0x0B, 0x01,0x1F, 0x5B,  -92, -32, -2, -12, -59,
                0x6B, 0x3A, 0x0B, 0x01,0x1F, 0x5B,  -92, -32, -2, -12, -59
        }
        );

        SignalEncoder.bitPatterns[1][1] = (new byte[]{
               0x6B, 0x5B, 0x3A, 0x1F, 0x0B, 0x01, 0x01, 0x0B, 0x1F, 0x3A, 0x5B, (byte)0xA4, (byte)0xB0, (byte)0xC5, (byte)0xE0, (byte)0xF4, (byte)0xFE, (byte)0xFE, (byte)0xF4, (byte)0xE0, (byte)0xC5, (byte)0xA4
        }
        );

        {
            // The prefix is 22 / 4 = 5 samples and the suffix 22 / 2 = 11, both taken from each
            // set's 1-bit pattern.
            SignalEncoder.prefix = new byte[dimensions[0]][bitPatterns[0][0].length / 4];
            SignalEncoder.suffix = new byte[dimensions[0]][bitPatterns[0][0].length / 2];

            // The prefix takes the pattern's last five samples, indices 17 to 21.
            for (int i = bitPatterns[0][0].length - prefix[0].length, j = 0; j < prefix[0].length; i++, j++) {
                SignalEncoder.prefix[0][j] = bitPatterns[0][1][i];
                SignalEncoder.prefix[1][j] = bitPatterns[1][1][i];
            }

            // The suffix takes the pattern's first eleven samples.
            for (int i = 0; i < suffix[0].length; i++) {
                SignalEncoder.suffix[0][i] = bitPatterns[0][1][i];
                SignalEncoder.suffix[1][i] = bitPatterns[1][1][i];
            }
        }
    }

    /**
     * Length is 1978 with syncData, plus 5, plus 176 per byte, plus 11. E.g. a 12-byte frame with
     * sync is 4106. buf must hold that many samples, or the array copy throws.
     */
    public static int encode(byte[] data, boolean prefix, boolean syncData, byte[] buf) {
        int bufSize = 0;
        int prefixFlag;

        if (prefix) {
            prefixFlag = 1;
        } else {
            prefixFlag = 0;
        }

        // add syncData
        {
            if (syncData) {
                // These checks only log; the copy still runs.
                if (buf == null) {
                    Log.e("KILL", "buffer is null");
                }
                if (SignalEncoder.syncData == null) {
                    Log.e("KILL", "syncData is null");
                }
                System.arraycopy(SignalEncoder.syncData, 0, buf, 0, SignalEncoder.syncData.length);
                bufSize += SignalEncoder.syncData.length;
            }
        }

        // add prefix
        {
            System.arraycopy(SignalEncoder.prefix[prefixFlag], 0, buf, bufSize, SignalEncoder.prefix[prefixFlag].length);
            bufSize += SignalEncoder.prefix[prefixFlag].length;
        }

        for (int i = 0; i < data.length; i++) {
            for (int j = 7; j >= 0; j--) {
                // Shifting sign-extends data[i], but the final & 0x01 keeps only bit j; e.g. 0xA0
                // yields 1, 0, 1, 0, 0, 0, 0, 0, most significant bit first.
                int idx = (data[i] >> j) & 0xFF & 0x01;
                byte[] pattern = SignalEncoder.bitPatterns[prefixFlag][idx];

                System.arraycopy(pattern, 0, buf, bufSize, pattern.length);
                bufSize += pattern.length;
            }
        }

        // add suffix
        {
            // The suffix uses the same set as the prefix, so one flag picks the whole waveform.
            System.arraycopy(SignalEncoder.suffix[prefixFlag], 0, buf, bufSize, SignalEncoder.suffix[prefixFlag].length);
            bufSize += SignalEncoder.suffix[prefixFlag].length;
        }

        return bufSize;
    }
}
