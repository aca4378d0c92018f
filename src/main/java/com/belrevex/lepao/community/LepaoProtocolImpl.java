/*
 * Implements the protocol by sending command packets as audio through AudioWrapper and reading
 * replies captured by the PollThread that init starts. Each public command builds a packet whose
 * first byte is an opcode, passes it through sendWithRetry and transceive, then checks the reply
 * and decodes fixed byte offsets. Configuration lives in static flags shared with other classes,
 * while retryLimit and retryCount belong to the instance. init must succeed and start2 must be
 * called before any command, since transceive rejects commands while deviceOn is false.
 */
package com.belrevex.lepao.community;

import android.util.Log;

import com.belrevex.lepao.community.model.Calibration;
import com.belrevex.lepao.community.model.Preset;
import com.belrevex.lepao.community.model.SportData;
import com.belrevex.lepao.community.model.TimeData;
import com.belrevex.lepao.community.model.UserInfo;
import com.belrevex.lepao.community.exception.ErrorCodes;
import com.belrevex.lepao.community.exception.LPCommunicationException;
import com.belrevex.lepao.community.exception.LPException;
import com.belrevex.lepao.community.exception.LPInitException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LepaoProtocolImpl extends LepaoProtocol{

    public static boolean isAuto = false;
    public static boolean isReverse = false;
    /**
     * Recomputed by every transceive: true when the previous command failed or the last success is
     * more than 1000 ms old.
     */
    public static boolean needResync = true;
    public static boolean useStream = false;
    public static boolean isUseVoiceRecognition = false;
    public static boolean isRetry = false;
    private static int defaultRetries = 8;
    
    /**
     * Retries allowed after a failed send; 0 means a single attempt.
     */
    private int retryLimit = 0;
    private int retryCount = 0;
    
    public static long plainSendCount;
    public static long plainReplyCount;
    /**
     * One row per transmission mode in auto mode: column 0 counts replies, column 1 counts sends.
     * Each row starts at 500 of 1000, so early results move the ratio slowly.
     */
    public static long[][] costTable = new long[4][2]; static {
        	costTable[0][0] = 500;
            costTable[0][1] = 1000;
            costTable[1][0] = 500;
            costTable[1][1] = 1000;
            costTable[2][0] = 500;
            costTable[2][1] = 1000;
            costTable[3][0] = 500;
            costTable[3][1] = 1000;
		}

    public static boolean lastCommandOk = false;
    
    boolean initialized;
    /**
     * Set by start2 and cleared by stopRecording; transceive refuses to send while false.
     */
    boolean deviceOn = false;
    
    public static long lastSuccessTime = System.currentTimeMillis();

    @Deprecated
    public static int extraFlags = 0;
    
    LepaoProtocolImpl() {
    }
    
    @Override
    public void setReverse(boolean isReverse) {
        LepaoProtocolImpl.isReverse = isReverse;
    }

    @Override
    public void setUseStream(boolean useStream) {
        LepaoProtocolImpl.useStream = useStream;
    }

    @Override
    public void setUseVoice(boolean useVoice) {
        isUseVoiceRecognition = useVoice;
    }

    @Override
    public void setRetry(boolean isRetry) {
    	// Only isRetry decides the limit here, so setRetry(false) after setAuto(true) sets the
    	// limit back to 0, while setAuto keeps the default when either flag is set.
    	LepaoProtocolImpl.isRetry = isRetry;
        if (isRetry)
        	retryLimit = defaultRetries;
        else
        	retryLimit = 0;
    }

    @Override
    public void setAuto(boolean isAuto) {
        LepaoProtocolImpl.isAuto = isAuto;
        if (isAuto)
        	retryLimit = defaultRetries;
        else
        	if (isRetry)
                retryLimit = defaultRetries;
        	else
        		retryLimit = 0;
    }

    @Override
    public void setAlgoType(int type) {
        // Stored in AudioWrapper.lastError, which PollThread passes to NativeParse.getMagicPos and
        // init logs as algoType.
        AudioWrapper.lastError = type;
    }

    @Override
    public void init() throws LPInitException {
    	initialized = false;
        // Steps run in order: manager with the static context, recorder, recording start, then
        // playback tracks; only the last two failures call release2 before throwing.
        if (!AudioWrapper.getInstance().init(context)) {
            Log.e("KILL", "[LepaoProtocolImpl2] Can't init Manager");
            throw new LPInitException("Can't init Manager");
        }

        if (!AudioWrapper.getInstance().createRecorder(false)) {
            Log.e("KILL", "[LepaoProtocolImpl2] Can't init Recorder");
            throw new LPInitException(" Can't init Recorder");
        }
        if (!AudioWrapper.getInstance().startRecording()) {
            AudioWrapper.getInstance().release2();
            Log.e("KILL", "[LepaoProtocolImpl2] Can't start Recorder");
            throw new LPInitException(" Can't start Recorder");
        }
        if (!AudioWrapper.getInstance().createTracks( )) {
            AudioWrapper.getInstance().release2();
            Log.e("KILL", "[LepaoProtocolImpl2] Can't init Track");
            throw new LPInitException("Can't init Track");
        }

        if (AudioWrapper.getInstance().syncHelper == null) {
            AudioWrapper.getInstance().syncHelper = new PollThread();
            if (AudioWrapper.getInstance().syncHelper == null) {
                AudioWrapper.getInstance().release2();
                Log.e("KILL", "[LepaoProtocolImpl2] Can't init pollThread");
                throw new LPInitException("Can't init PollThread");
            }
        }
        
        // pollLoop blocks until stopped, so it runs on its own thread; a repeated call returns at
        // once while a loop is already running.
        new Thread(new Runnable() {
			@Override
			public void run() {
				AudioWrapper.getInstance().syncHelper.pollLoop();
			}}
			).start();
        
        initialized = true;

        Log.d("MC", "isRetry " + isRetry);
        Log.d("MC", "isAuto " + isAuto);
        Log.d("MC", "isUseVoiceRecognition " + isUseVoiceRecognition);
        Log.d("MC", "useStream " + useStream);
        Log.d("MC", "algoType " + AudioWrapper.lastError);
        Log.d("MC", "isReverse " + isReverse);
        Log.d("MC", "isUseVoiceRecognition " + isUseVoiceRecognition);    
    }

    @Override
    public void stop() {
        AudioWrapper.getInstance().release2();
    }

    @Override
    public void start2() {
        // In PollThread, the paused state is the one in which audio is read and record requests
        // are served, so this switches capture on before deviceOn lets commands through.
        AudioWrapper.getInstance().syncHelper.pause();
        deviceOn = true;
    }
    
    @Override
    public boolean isRecording()
    {
    	return deviceOn;
    }

    @Override
    public void stopRecording() {
        if (LepaoProtocol.getInstance().isInitialized()) {
            AudioWrapper.getInstance().syncHelper.resume();
        }
        deviceOn = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

	public byte[] sendPacket(PacketBuffer packet) throws LPCommunicationException {
		return sendWithRetry(packet.getData());
	}

	/**
	 * Retries by recursion with the same array. With retryLimit 8 a command is tried up to 9
	 * times: the ninth failure makes retryCount 9, which exceeds 8, so the counter resets and the
	 * exception propagates. Device error replies and the device-off check are retried too.
	 */
	public byte[] sendWithRetry(byte[] command) throws LPCommunicationException {
		byte[] returnBytes = null;
		if (!initialized)
			throw new LPCommunicationException("un init success");
		
		try {
			returnBytes = transceive(command);
			retryCount = 0;
		} catch (LPException e) {
			e.printStackTrace();
			retryCount++;
			if (retryCount > retryLimit) {
				retryCount = 0;
				throw e;
			} else {
				Log.i("MC", "retry by " + e.getMessage());
				returnBytes = sendWithRetry(command);
			}
		}
		
		return returnBytes;
	}
    
    /**
     * Returns the reply trimmed to its parsed length; mode success counts rise only after the
     * device error check passes.
     */
    private byte[] transceive(byte[] command) throws LPCommunicationException {
    	
        if (deviceOn == false) {
            throw new LPCommunicationException("device off");
        }
        
        long current = System.currentTimeMillis();
        long useTime = current - lastSuccessTime; 
        Log.i("MC", "use time: " + useTime);
        needResync = (lastCommandOk == false) || (useTime > 1000);
        
        // The third byte from the end carries flags: 0 when needResync is set, 4 otherwise, ORed
        // with extraFlags. The caller's array is modified, so each retry rewrites this byte.
        command[command.length - 3] = (byte) ((needResync ? 0 : 4) | extraFlags);
        
        
        int code;
        int selection = -1;

        if (isAuto) {
            selection = 0;
            
            // Pick the transmission mode with the best success/attempt ratio
            for (int i = 1; i < 4; ++i) {
            	
                // Compares reply/send ratios by cross-multiplication instead of division, and ties
                // keep the lower index, so mode 0 wins at the start. For example, mode 0 at
                // 500/1010 loses to mode 1 at 500/1000, since 500*1000 = 500000 is less than
                // 1010*500 = 505000.
                if (costTable[selection][0] * costTable[i][1] < (costTable[selection][1] * costTable[i][0])) {
                    selection = i;
                }
            }

            // Bit 1 clear selects stream mode and bit 0 clear selects reverse mode, so mode 0 uses
            // both and mode 3 neither.
            boolean streamMode = ! ((selection & 2) > 0);
            boolean reverseMode = ! ((selection & 1) > 0);

            code = AudioWrapper.getInstance().send(command, reverseMode, true, streamMode);
            // Counted as an attempt before the outcome is known, so failures lower that mode's
            // ratio.
            ++costTable[selection][1];
        }
        else {
            code = AudioWrapper.getInstance().send(command, isReverse, true, useStream);
            ++plainSendCount;
        }
        
        if (code <= 0) {
            lastCommandOk = false;
            throw new LPCommunicationException("[sendCommand] write neg bytes " + code);
        }
        
        if (AudioWrapper.getInstance().parser.hasSamples() == false) {
            lastCommandOk = false;
            throw new LPCommunicationException("analyzer error dataLen = " + AudioWrapper.getInstance().parser.getSampleCount());
        }

        byte[] returnBytes = new byte[1024];

        code = AudioWrapper.getInstance().parser.parseResponse(returnBytes);
        if (code < 0) {
            lastCommandOk = false;
            Log.e("KILL", "[LepaoProtocolImpl2::sendCommand] errcode " + code);
            throw new LPCommunicationException("analyze error  errcode: " + code);
        }
        
        logResponse(returnBytes, code);
        // The link is marked good before the device status check, so an error reply still resets
        // the resync timer but is not counted as a success in costTable.
        lastCommandOk = true;
        lastSuccessTime = current;
        
        // Reply type 0xa0 with a nonzero byte 4 or 5 is a device error, described from byte 4.
        if (((returnBytes[2] & 0xff) == 0xa0)  && ((returnBytes[4] & 0xff)!= 0 || (returnBytes[5] &0xff) != 0)) {
            throw new LPCommunicationException(ErrorCodes.describe(returnBytes[4]));
        }

        if (selection >= 0) {
            ++costTable[selection][0];
        } else {
            ++plainReplyCount;
        }

        return Arrays.copyOf(returnBytes, code);

    }

	private void logResponse(byte[] returnBytes, int code) {
		String res = " ";
        for (int i = 0; i < code; ++i) {
            res += String.format("%02x ", returnBytes[i] & 0xff);
        }
        Log.i("MC", "Response: " + res);
	}

    @Override
    public void setSettings(UserInfo info) throws LPCommunicationException {
        
        int encodedID = encodeWord(info.userId);
        
        // Packet: opcode 0x07, sex in the top bit with age in the low seven, height and weight as
        // single bytes, then the 4-byte encoded ID. Ages above 127 and heights or weights above
        // 255 lose their high bits.
        byte[] command = new PacketBuilder()
				                .appendByte((byte) 0x07)
				                .appendByte((byte) ((info.sex & 0x01) << 7 | info.age & 0x7f))
				                .appendByte((byte) info.height)
				                .appendByte((byte) info.weight)
				                .appendInt(encodedID, 4)
				                .build();

        byte[] data = sendWithRetry(command);
        checkResponse(data);
    }

    @Override
    public UserInfo getStatus() throws LPCommunicationException {
    	
    	byte[] command = new PacketBuilder().appendByte((byte) 0x08).build();
        byte[] data = sendWithRetry(command);
        
        checkResponse(data);
        
        // Besides the error check, the reply must be of type 0xa1 to carry status fields.
        if ((data[2] & 0xff) != 0xa1)
            throw new LPCommunicationException(data);

        UserInfo res = new UserInfo();
        
        // Decodes the byte packed by setSettings: 0x85 gives sex 1 and age 5.
        res.sex = extractBits(data[4], 0, 1);
        res.age = extractBits(data[4], 1, 7);
        res.height = data[5] & 0xff;
        res.weight = data[6] & 0xff;

        int encodedUserID = bytesToInt(data[7], data[8], data[9], data[10]);
        int userID = decodeWord(encodedUserID);
        res.userId = userID;
        
        return res;
    }

    @Override
    public int getSampleCount() throws LPCommunicationException {
        int sampleCount;

        byte[] command = new PacketBuilder().appendByte((byte) 0x02).build();
        byte[] data = sendWithRetry(command);
        checkResponse(data);

        // Big-endian in reply bytes 4 and 5, so 0x01 0x2c gives 300.
        sampleCount = combineTwoBytes(data[4], data[5]);

        return sampleCount;
    }

    private void checkResponse(byte[] data) throws LPCommunicationException {
        if (data == null) {
            throw new LPCommunicationException("[LepaoProtocolImpl2::check] Can't find data");
        }

        if (((data[2] & 0xff) == 0xa0) && ((data[4] & 0xff)!= 0 || (data[5] &0xff) != 0)) {
            throw new LPCommunicationException(data);
        }
    }

    @Override
    public List<SportData> queryRecords(int startBlockNumber, int numberOfBlocks) throws LPCommunicationException {
    	
    	// Uses opcode 0x02 like getSampleCount, followed by a 2-byte start block and a 1-byte
    	// block count.
    	byte[] command = new PacketBuilder()
				                .appendByte((byte) 0x02)
				                .appendInt(startBlockNumber, 2)
				                .appendInt(numberOfBlocks, 1)
				                .build();
    
		byte[] data = sendWithRetry(command);
		checkResponse(data);

        List<SportData> list = new ArrayList<SportData>();
        int dataLength = data[1] & 0xFF;
        
        // Records are 8 bytes from offset 4 while i < dataLength - 8, where dataLength is reply
        // byte 1; with 28 this reads offsets 4 and 12 and stops at 20, giving two records.
        for (int i = 4; i < dataLength - 8; i += 8) {
        	SportData record = new SportData();
            
            // Byte 0 holds a 4-bit state and the top 4 bits of a 12-bit begin value completed by
            // byte 1; byte 2 has the sleep flag in its high nibble and the day index in its low
            // one.
            record.setState(extractBits(data[i], 0, 4)); 
            record.setBegin(combineTwoBytes((byte) extractBits(data[i], 4, 4), data[i + 1])); 
            record.setSleep(extractBits(data[i + 2], 0, 4) == 1);
            record.setDuration(data[i + 3] & 0xFF);
            record.setDistance(combineTwoBytes(data[i + 4], data[i + 5]));
            record.setSteps(combineTwoBytes(data[i + 6], data[i + 7]));
            record.setDayIndex(extractBits(data[i + 2], 4, 4));
            
            list.add(record);
        }

        return list;
    }

    @Override
    public TimeData getInfo() throws LPCommunicationException {
        
    	byte[] command = new PacketBuilder().appendByte((byte) 0x04).build();
        byte[] data = sendWithRetry(command);
        checkResponse(data);

        return new TimeData(data);
    }

    @Override
    public void reset() throws LPCommunicationException {
     
        byte[] data = sendWithRetry(TimeData.buildCommand());
        checkResponse(data);
    }

    @Override
    public void setLevel(int stepLength) throws LPCommunicationException {
        
    	byte[] command = new PacketBuilder().appendByte((byte)0x05)
							            .appendInt(stepLength, 4).build();
    	byte[] data = sendWithRetry(command);
        checkResponse(data);
    }

    @Override
    public Calibration getCalibration() throws LPCommunicationException {
        byte[] command = new PacketBuilder().appendByte((byte) 0x06).build();
        byte[] data = sendWithRetry(command);

        // Only the reply type is checked here, requiring 0xa1; the 0xa0 error case was already
        // rejected in transceive.
        checkStatus(data);

    	return new Calibration(
    							bytesToInt(data[4], data[5], data[6], data[7]), 
    							bytesToInt(data[8], data[9], data[10], data[11]));
    	
    }

    private void checkStatus(byte[] data) throws LPCommunicationException {
        if ((data[2] & 0xff) != 0xa1) {
            throw new LPCommunicationException(data);
        }
    }

    @Override
    public int getStatusByte() throws LPCommunicationException{
        
    	byte[] command = new PacketBuilder().appendByte((byte) 1).build();
        byte[] data = sendWithRetry(command);
        checkResponse(data);

        return data[4] & 0xff;

    }

    @Override
    public void setPresets(List<Preset> presets) throws LPCommunicationException {
        byte[] data;

        byte[] command;
        // Each preset goes to the slot matching its list index with opcode 0x0c, a 2-byte ID and
        // two 1-byte parameters. A failure throws and leaves earlier slots already written.
        for (int index = 0; index < presets.size(); ++index) {
        	Preset preset = presets.get(index);
            
            command = new PacketBuilder()
					                .appendByte((byte) 0x0c)
					                .appendByte((byte) index)
					                .appendInt(preset.getId(), 2)
					                .appendByte((byte) preset.getFirstParam())
					                .appendByte((byte) preset.getSecondParam())
					                .build();
            data = sendWithRetry(command);
            checkResponse(data);
            
            try {
                // An interrupt is only printed and the loop continues.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Clear the remaining slots up to 7
        if (presets.size() < 7) {
            // Unused slots up to index 6 get ID 0xffff, so 3 presets clear slots 3 to 6; with 7 or
            // more presets nothing is cleared.
            for (int i = presets.size(); i < 7; ++i) {
            	
                command = new PacketBuilder().appendByte((byte) 0x0c).appendByte((byte) i).appendInt(0xffff, 2).build();
                data = sendWithRetry(command);
                checkResponse(data);

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int combineTwoBytes(byte b0, byte b1) {
        return ((b0 & 0xFF) << 8) + (b1 & 0xFF);
    }

    private int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xff) << 24 | (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | b3 & 0xff;
    }

    /**
     * Bits are counted from the most significant end, so firstBit 0 is bit 7: extractBits(0xb4, 0,
     * 4) gives 0xb and extractBits(0xb4, 4, 4) gives 4.
     */
    int extractBits(byte value, int firstBit, int bitCount) {
    	return ((int)value & 0x0FF) >> (8 - bitCount - firstBit) & ((1 << bitCount) - 1);
    }
    
    /**
     * Keeps bits 0-13 in place and moves bits 14-27 up two positions, leaving bits 14 and 15 zero
     * and dropping bits from 28 up. For 0x4001 the result is 0x10001.
     */
    private int encodeWord(int value) {
        return value << 2 & 0x3fff0000 | value & 0x3fff;
    }

    /**
     * Inverse of encodeWord: 0x10001 shifts to 0x4000, is masked to bits 14-27, and ORed with the
     * low 14 bits 0x0001 gives 0x4001.
     */
    private int decodeWord(int wordHigh) {
        return wordHigh >> 2 & 0xfffc000 | wordHigh & 0x3fff;
    }

	@Override
	public void setParams(byte p1, byte p2, byte p3, byte p4) throws LPCommunicationException 
	{
        byte[] command = new PacketBuilder().appendByte((byte) 0x09)
        		.appendByte(p1).appendByte(p2).appendByte(p3).appendByte(p4).build();
        byte[] data = sendWithRetry(command);
        checkResponse(data);
	}
}
