package com.belrevex.lepao.community;

/**
 * Demodulates the band's answers (band to phone) from the recorded 16-bit samples.
 * <p>
 * Answer encoding, at 44.1 kHz:
 * <ul>
 * <li>lead tone: at least {@link #LEAD_CYCLES} cycles of {@link #LEAD_RUN} samples high then
 * {@link #LEAD_RUN} samples low (about 2.8 kHz);</li>
 * <li>start mark: {@link #MARK_RUN} samples high, right after the last low run of the lead; its
 * sign gives the line's polarity, so an inverted microphone is read as well;</li>
 * <li>data: the frame's bytes, most significant bit first, each bit Manchester-coded on two
 * samples: high then low is 1, low then high is 0.</li>
 * </ul>
 * The frame's own byte 1 is its length, so a frame of n bytes takes 144 + 16n samples: the
 * longest frame a one-byte length allows (255 bytes) is 4224 samples and fits in PollThread's
 * 7000-sample slice together with the 200 samples it keeps before the lead.
 */
public class NativeParse {

    /** Samples per half cycle of the lead tone. */
    static final int LEAD_RUN = 8;
    /** Cycles of lead tone sent before the start mark. */
    static final int LEAD_CYCLES = 8;
    /** Length of the start mark in samples. */
    static final int MARK_RUN = 16;
    /** Level below which a sample is taken as silence. */
    private static final int NOISE_FLOOR = 1000;

    /**
     * Demodulates one answer from wave[0..len) into out and returns its byte count: 0 when no
     * answer is found, fewer bytes than the frame's length byte says when the samples end first.
     * lastError carries the algorithm type set by setAlgoType; this demodulator has one.
     */
    public static int parse(short[] digitalWave, int len, byte[] out, int lastError) {
        int lead = getMagicPos(digitalWave, len, 0, LEAD_RUN * LEAD_CYCLES, lastError);
        if (lead < 0) {
            return 0;
        }
        int threshold = threshold(digitalWave, lead, len);

        // The start mark is the first run after the lead that is clearly longer than a lead run.
        int pos = lead;
        int markStart = -1;
        int polarity = 0;
        while (pos < len) {
            int sign = sign(digitalWave[pos], threshold);
            int end = pos;
            while (end < len && sign(digitalWave[end], threshold) == sign) {
                end++;
            }
            if (sign == 0) {
                return 0;
            }
            if (end - pos >= (LEAD_RUN + MARK_RUN) / 2) {
                markStart = pos;
                polarity = sign;
                break;
            }
            pos = end;
        }
        if (markStart < 0) {
            return 0;
        }

        int sample = markStart + MARK_RUN;
        int count = 0;
        int frameLength = 2;
        while (count < frameLength && count < out.length && sample + 16 <= len) {
            int value = 0;
            for (int bit = 0; bit < 8; bit++) {
                int first = digitalWave[sample];
                int second = digitalWave[sample + 1];
                value = (value << 1) | ((first - second) * polarity > 0 ? 1 : 0);
                sample += 2;
            }
            out[count] = (byte) value;
            count++;
            if (count == 2) {
                frameLength = Math.max(2, value);
            }
        }
        return count;
    }

    /**
     * Returns the index (not before start) where an answer's lead tone begins in wave[0..len),
     * or -1. At least minLead samples of lead tone must be heard, so a lead cut by the end of the
     * samples is found on a later call that sees more of it.
     */
    public static int getMagicPos(short[] wave, int len, int start, int minLead, int algoType) {
        int from = Math.max(start, 0);
        int threshold = threshold(wave, from, len);
        int leadStart = -1;
        int leadLength = 0;
        int lastSign = 0;
        int pos = from;
        while (pos < len) {
            int sign = sign(wave[pos], threshold);
            int end = pos;
            while (end < len && sign(wave[end], threshold) == sign) {
                end++;
            }
            int run = end - pos;
            // A lead run is about LEAD_RUN long; the first one seen may be cut by the start.
            boolean leadRun = sign != 0 && sign != lastSign && run <= LEAD_RUN + 2
                    && (run >= LEAD_RUN - 2 || pos == from);
            if (leadRun) {
                if (leadStart < 0) {
                    leadStart = pos;
                    leadLength = 0;
                }
                leadLength += run;
                if (leadLength >= minLead) {
                    return leadStart;
                }
            } else {
                leadStart = -1;
                leadLength = 0;
            }
            lastSign = sign;
            pos = end;
        }
        return -1;
    }

    /** Half of the highest level in wave[from..len), but never below the noise floor. */
    private static int threshold(short[] wave, int from, int len) {
        int peak = 0;
        for (int i = from; i < len; i++) {
            peak = Math.max(peak, Math.abs(wave[i]));
        }
        return Math.max(NOISE_FLOOR, peak / 2);
    }

    private static int sign(short sample, int threshold) {
        return sample >= threshold ? 1 : (sample <= -threshold ? -1 : 0);
    }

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


}
