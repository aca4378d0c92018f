/* Stand-in for the wristband on the audio jack (a device that can't be had here): it hears the
 * 12-byte commands that SignalEncoder/AudioWrapper play (8-bit PCM at 44.1 kHz, 22 samples a bit),
 * keeps the state they set (user, clock and base date, target level, params, 7 alarm slots,
 * battery, the activity records) and answers on its microphone line in the encoding that
 * NativeParse reads (lead tone, start mark, Manchester bits). The host hooks hear() to the
 * played tracks and read() to the recorder; a run or a test hands it the records. */
package bracelet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The band's memory is counted in 4-byte blocks: one activity record takes two. The sample count
 * (opcode 02 with no length) is the number of blocks, and a query names its first block and a
 * block count, which must both be even; the app asks 32 blocks (16 records, a 134-byte frame) a
 * page. Errors are answered as a0 frames with the code in byte 4: 11 bad command checksum,
 * 14 illegal parameter, 15 unknown command, 16 out of range, 1E not activated (no clock set).
 */
public class BraceletStandIn {

    public static final int SAMPLE_RATE = 44100;

    public static final int CHECKSUM_ERROR = 0x11;
    public static final int ILLEGAL_PARAM = 0x14;
    public static final int CMD_NOT_SUPPORT = 0x15;
    public static final int OUT_OF_RANGE = 0x16;
    public static final int NOT_ACTIVE = 0x1E;

    /** Level of the answer's samples. */
    private static final int LEVEL = 12000;
    /** Silence between the end of a command and the answer, in samples (20 ms). */
    private static final int TURNAROUND = 882;

    // ---- state set by commands ----
    private int userId;
    private int sex;
    private int age;
    private int height;
    private int weight;
    private int level;
    private final byte[] params = new byte[4];
    private final int[][] alarms = new int[7][];
    /** Date and time (half-minutes) set by the last reset; null until the first one. */
    private Calendar base;
    private int batteryByte = 235;
    private final List<byte[]> records = new ArrayList<byte[]>();

    // ---- what was heard ----
    private final List<byte[]> heard = new ArrayList<byte[]>();
    private boolean silent;
    private int corruptReplies;

    // ---- the microphone line ----
    private final long lineStart = System.nanoTime();
    private long readPosition = -1;
    private final LinkedList<Burst> bursts = new LinkedList<Burst>();

    private static class Burst {
        final long start;
        final short[] samples;

        Burst(long start, short[] samples) {
            this.start = start;
            this.samples = samples;
        }
    }

    public BraceletStandIn() {
        for (int i = 0; i < alarms.length; i++) {
            alarms[i] = new int[] { 0xFFFF, 0, 0 };
        }
    }

    // ======================= set-up by a run or a test =======================

    /** The profile the band holds, as a setSettings command would store it. */
    public synchronized BraceletStandIn setUser(int userId, int sex, int age, int height, int weight) {
        this.userId = userId;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
        return this;
    }

    /** The date the band was last reset (the base of the records' day index). */
    public synchronized BraceletStandIn setBaseDate(long millis) {
        base = Calendar.getInstance();
        base.setTimeInMillis(millis);
        return this;
    }

    /** The raw status byte (battery): above 220 the app maps it to 10..100 %. */
    public synchronized BraceletStandIn setBattery(int statusByte) {
        this.batteryByte = statusByte;
        return this;
    }

    /** A band that hears but does not answer. */
    public synchronized BraceletStandIn setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    /** The next n answers go out with a broken checksum, as a noisy line would deliver them. */
    public synchronized void corruptNextReplies(int n) {
        this.corruptReplies = n;
    }

    /**
     * A walk: day counts from the base date, begin and duration in 30-second slots. The band marks
     * more than 80 steps a slot as running (state 2), else walking (state 1).
     */
    public synchronized BraceletStandIn addSport(int day, int begin, int duration, int steps, int distance) {
        int state = duration > 0 && steps / duration > 80 ? 2 : 1;
        records.add(record(day, begin, duration, state, false, steps, distance));
        return this;
    }

    /**
     * A night from begin (slot of the day): one record per half hour with the movements counted in
     * it. A half hour with 60 movements or more is marked as moving (state 1), else still (0).
     */
    public synchronized BraceletStandIn addSleep(int day, int begin, int... moves) {
        int slot = day * 2880 + begin;
        for (int m : moves) {
            records.add(record(slot / 2880, slot % 2880, 60, m >= 60 ? 1 : 0, true, m, 0));
            slot += 60;
        }
        return this;
    }

    private static byte[] record(int day, int begin, int duration, int state, boolean sleep, int steps, int distance) {
        return new byte[] { (byte) ((state & 0x0F) << 4 | (begin >> 8 & 0x0F)), (byte) begin,
                (byte) ((sleep ? 1 : 0) << 4 | (day & 0x0F)), (byte) duration, (byte) (distance >> 8),
                (byte) distance, (byte) (steps >> 8), (byte) steps };
    }

    // ======================= read back by a test =======================

    public synchronized int getUserId() {
        return userId;
    }

    public synchronized int[] getProfile() {
        return new int[] { sex, age, height, weight };
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized byte[] getParams() {
        return params.clone();
    }

    /** Slot i as {alert time or 0xFFFF, first param, second param}. */
    public synchronized int[] getAlarm(int slot) {
        return alarms[slot].clone();
    }

    public synchronized Calendar getBaseDate() {
        return base == null ? null : (Calendar) base.clone();
    }

    public synchronized int getRecordCount() {
        return records.size();
    }

    /** Every well-formed 12-byte command heard so far, in order. */
    public synchronized List<byte[]> getHeard() {
        return new ArrayList<byte[]>(heard);
    }

    // ======================= the jack: phone to band =======================

    /**
     * Hears one write to a playing track: 8-bit unsigned PCM as AudioWrapper plays it. Anything
     * that is not a command frame is ignored.
     */
    public void hear(byte[] pcm) {
        byte[] command = demodulate(pcm);
        if (command == null) {
            return;
        }
        byte[] answer;
        synchronized (this) {
            heard.add(command);
            answer = answer(command);
            if (answer == null || silent) {
                return;
            }
            seal(answer);
            if (corruptReplies > 0) {
                corruptReplies--;
                answer[answer.length - 1] ^= 0x5A;
            }
            // The command plays for as many samples as were written, then the band answers.
            long start = Math.max(linePosition() + pcm.length + TURNAROUND, lastBurstEnd() + TURNAROUND);
            bursts.add(new Burst(start, modulate(answer)));
        }
    }

    /** Finds the sync, the prefix, then 96 bits of 22 samples; null if the audio is no command. */
    static byte[] demodulate(byte[] pcm) {
        // The sync ends with a steady mid level (0x7F) of 88 samples; the prefix follows it.
        int start = -1;
        int run = 0;
        for (int i = 0; i < pcm.length; i++) {
            int v = pcm[i] & 0xFF;
            run = (v >= 0x7C && v <= 0x82) ? run + 1 : 0;
            if (run >= 80 && (i + 1 >= pcm.length || Math.abs((pcm[i + 1] & 0xFF) - 0x7F) > 3)) {
                start = i + 1;
                break;
            }
        }
        if (start < 0 || start + 5 + 96 * 22 > pcm.length) {
            return null;
        }
        // The prefix starts low for pattern set 0 and high for the mirrored set 1.
        int polarity = (pcm[start] & 0xFF) < 0x80 ? 1 : -1;
        int pos = start + 5;
        byte[] frame = new byte[12];
        for (int bit = 0; bit < 96; bit++) {
            // Bit 0 is two cycles in 22 samples, bit 1 one cycle: correlate with both tones.
            double c0 = 0;
            double c1 = 0;
            for (int i = 0; i < 22; i++) {
                double x = ((pcm[pos + i] & 0xFF) - 128) * polarity;
                c0 += x * Math.sin(2 * Math.PI * (i + 0.5) / 11);
                c1 += x * Math.sin(2 * Math.PI * (i + 0.5) / 22);
            }
            if (c1 > c0) {
                frame[bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
            pos += 22;
        }
        return frame;
    }

    // ======================= the band's logic =======================

    /** The answer frame (length and checksum still to fill), or null for none. */
    private byte[] answer(byte[] c) {
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            sum += c[i] & 0xFF;
        }
        if (sum != ((c[10] & 0xFF) << 8 | (c[11] & 0xFF))) {
            return error(c[0], CHECKSUM_ERROR);
        }
        int op = c[0] & 0xFF;
        switch (op) {
        case 0x01: // status byte
            return data(op, new byte[] { (byte) batteryByte, 0 });
        case 0x02: { // count, or a page of records
            int first = u(c[1]) << 8 | u(c[2]);
            int blocks = u(c[3]);
            if (base == null) {
                return error(op, NOT_ACTIVE);
            }
            if (blocks == 0 && first == 0) {
                int count = records.size() * 2;
                return data(op, new byte[] { (byte) (count >> 8), (byte) count });
            }
            if (blocks == 0 || first % 2 != 0 || blocks % 2 != 0) {
                return error(op, ILLEGAL_PARAM);
            }
            if (first + blocks > records.size() * 2) {
                return error(op, OUT_OF_RANGE);
            }
            byte[] payload = new byte[blocks * 4];
            for (int r = 0; r < blocks / 2; r++) {
                System.arraycopy(records.get(first / 2 + r), 0, payload, r * 8, 8);
            }
            return data(op, payload);
        }
        case 0x03: { // reset: set the clock, clear the records
            int month = u(c[2]);
            int day = u(c[3]);
            int times = u(c[5]) << 8 | u(c[6]);
            if (month < 1 || month > 12 || day < 1 || day > 31 || times >= 2880) {
                return error(op, ILLEGAL_PARAM);
            }
            base = Calendar.getInstance();
            base.set(2000 + u(c[1]), month - 1, day, times / 120, times / 2 % 60, times % 2 * 30);
            base.set(Calendar.MILLISECOND, 0);
            records.clear();
            return ack(op);
        }
        case 0x04: { // clock info: base date and time, days since then
            if (base == null) {
                return error(op, NOT_ACTIVE);
            }
            int times = base.get(Calendar.HOUR_OF_DAY) * 120 + base.get(Calendar.MINUTE) * 2
                    + base.get(Calendar.SECOND) / 30;
            Calendar day0 = (Calendar) base.clone();
            day0.set(Calendar.HOUR_OF_DAY, 0);
            long days = (System.currentTimeMillis() - day0.getTimeInMillis()) / 86400000L;
            return data(op, new byte[] { (byte) (base.get(Calendar.YEAR) - 2000), (byte) (base.get(Calendar.MONTH) + 1),
                    (byte) base.get(Calendar.DAY_OF_MONTH), (byte) (base.get(Calendar.DAY_OF_WEEK) - 1),
                    (byte) (times >> 8), (byte) times, (byte) days });
        }
        case 0x05: // target level
            level = u(c[1]) << 24 | u(c[2]) << 16 | u(c[3]) << 8 | u(c[4]);
            return ack(op);
        case 0x06: // calibration: the level, then the sensitivity params
            return data(op, new byte[] { (byte) (level >> 24), (byte) (level >> 16), (byte) (level >> 8), (byte) level,
                    params[0], params[1], params[2], params[3] });
        case 0x07: { // set the user
            int encoded = u(c[4]) << 24 | u(c[5]) << 16 | u(c[6]) << 8 | u(c[7]);
            if ((encoded & 0xC000C000) != 0) {
                return error(op, ILLEGAL_PARAM);
            }
            sex = u(c[1]) >> 7;
            age = u(c[1]) & 0x7F;
            height = u(c[2]);
            weight = u(c[3]);
            userId = encoded >> 2 & 0xFFFC000 | encoded & 0x3FFF;
            return ack(op);
        }
        case 0x08: { // get the user
            int encoded = userId << 2 & 0x3FFF0000 | userId & 0x3FFF;
            return data(op, new byte[] { (byte) (sex << 7 | age & 0x7F), (byte) height, (byte) weight,
                    (byte) (encoded >> 24), (byte) (encoded >> 16), (byte) (encoded >> 8), (byte) encoded });
        }
        case 0x09: // params (sensitivity)
            System.arraycopy(c, 1, params, 0, 4);
            return ack(op);
        case 0x0C: { // alarm slot
            int slot = u(c[1]);
            int id = u(c[2]) << 8 | u(c[3]);
            if (slot >= alarms.length || (id != 0xFFFF && id >= 2880)) {
                return error(op, ILLEGAL_PARAM);
            }
            alarms[slot] = new int[] { id, u(c[4]), u(c[5]) };
            return ack(op);
        }
        default:
            return error(op, CMD_NOT_SUPPORT);
        }
    }

    private static int u(byte b) {
        return b & 0xFF;
    }

    private static byte[] ack(int op) {
        return data(op, 0xA0, new byte[] { 0, 0 });
    }

    private static byte[] error(int op, int code) {
        return data(op, 0xA0, new byte[] { (byte) code, 0 });
    }

    private static byte[] data(int op, byte[] payload) {
        return data(op, 0xA1, payload);
    }

    /** b0 echoes the opcode, b1 is the length, b2 the type, b3 0, then the payload and the sum. */
    private static byte[] data(int op, int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) op;
        frame[2] = (byte) type;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }

    /** Fills in a frame's length byte and trailing sum. */
    private static void seal(byte[] frame) {
        frame[1] = (byte) frame.length;
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
    }

    /** The band's transmitter: 8 lead cycles of 8+8 samples, a 16-sample mark, Manchester bits. */
    static short[] modulate(byte[] frame) {
        short[] out = new short[8 * 16 + 16 + frame.length * 16 + 8];
        int pos = 0;
        for (int cycle = 0; cycle < 8; cycle++) {
            for (int i = 0; i < 16; i++) {
                out[pos++] = (short) (i < 8 ? LEVEL : -LEVEL);
            }
        }
        for (int i = 0; i < 16; i++) {
            out[pos++] = LEVEL;
        }
        for (byte b : frame) {
            for (int bit = 7; bit >= 0; bit--) {
                boolean one = (b >> bit & 1) == 1;
                out[pos++] = (short) (one ? LEVEL : -LEVEL);
                out[pos++] = (short) (one ? -LEVEL : LEVEL);
            }
        }
        return out;
    }

    // ======================= the jack: band to phone =======================

    /** Samples elapsed on the line since the band was made, in real time. */
    private long linePosition() {
        return (System.nanoTime() - lineStart) * SAMPLE_RATE / 1000000000L;
    }

    private long lastBurstEnd() {
        return bursts.isEmpty() ? 0 : bursts.getLast().start + bursts.getLast().samples.length;
    }

    /**
     * The microphone: blocks until the next 10 ms of the line have passed in real time and copies
     * them (at most size samples). A reader that stops for more than 100 ms loses what it missed,
     * as a recorder's buffer would.
     */
    public int read(short[] buffer, int offset, int size) {
        int chunk = Math.min(size, SAMPLE_RATE / 100);
        if (chunk <= 0) {
            return 0;
        }
        long now = linePosition();
        synchronized (this) {
            if (readPosition < 0 || readPosition < now - SAMPLE_RATE / 10) {
                readPosition = now - chunk;
            }
        }
        long due;
        synchronized (this) {
            due = readPosition + chunk;
        }
        while ((now = linePosition()) < due) {
            try {
                Thread.sleep(Math.max(1, (due - now) * 1000 / SAMPLE_RATE));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        synchronized (this) {
            long from = readPosition;
            for (int i = 0; i < chunk; i++) {
                buffer[offset + i] = 0;
            }
            Iterator<Burst> it = bursts.iterator();
            while (it.hasNext()) {
                Burst burst = it.next();
                long end = burst.start + burst.samples.length;
                if (end <= from) {
                    it.remove();
                    continue;
                }
                for (long p = Math.max(from, burst.start); p < Math.min(end, from + chunk); p++) {
                    buffer[offset + (int) (p - from)] = burst.samples[(int) (p - burst.start)];
                }
            }
            readPosition += chunk;
        }
        return chunk;
    }
}
