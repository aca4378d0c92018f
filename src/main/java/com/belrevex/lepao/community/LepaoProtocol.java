/*
 * Abstract entry point for the device protocol, holding one shared implementation and the Android
 * context it needs. getInstance lazily creates a LepaoProtocolImpl, and release stops it and
 * clears the slot so the next getInstance builds a fresh one. The context is static and must be
 * set with setContext before init, because the implementation passes it to its audio setup.
 */
package com.belrevex.lepao.community;

import android.content.Context;
import android.util.Log;

import com.belrevex.lepao.community.model.Calibration;
import com.belrevex.lepao.community.model.Preset;
import com.belrevex.lepao.community.model.SportData;
import com.belrevex.lepao.community.model.TimeData;
import com.belrevex.lepao.community.model.UserInfo;
import com.belrevex.lepao.community.exception.LPCommunicationException;
import com.belrevex.lepao.community.exception.LPInitException;

import java.util.List;

/**
 * 
 * A simple container class for lepao functions
 * 
 * 
 */
public abstract class LepaoProtocol {
    /**
     * Shared instance; null until the first getInstance and again after release.
     */
    public static LepaoProtocol instance;

    public static LepaoProtocol getInstance() {
        if (instance == null) {
            instance = new LepaoProtocolImpl();
        }

        return instance;
    }
    
    /**
     * Calls stop on the current instance before dropping it; does nothing when none exists.
     */
    public static void release() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }
    
    public static Context context;
    /**
     * Stores the context even when null, only logging which case occurred.
     */
    public static void setContext(Context pcontext) {
        if (pcontext == null) {
            Log.e("KILL", "Context is null");
        } else
        	Log.e("KILL", "Context is not null");      
        
        context = pcontext;
    }

    /**
     * In the implementation, throws LPInitException when an audio setup step fails.
     */
    public abstract void init() throws LPInitException;
    
    protected abstract void stop();

    public abstract boolean isInitialized();

    public abstract void setReverse(boolean isReverse);

    public abstract void setAuto(boolean autoProtocol);

    public abstract void setUseStream(boolean useStream);

    public abstract void setUseVoice(boolean useVoice);

    public abstract void setAlgoType(int type);

    public abstract void setRetry(boolean autoReturn);

    /**
     * Enables command traffic; must follow a successful init.
     */
    public abstract void start2();
    
    public abstract void stopRecording();

    public abstract boolean isRecording();

    public abstract void setSettings(UserInfo info) throws LPCommunicationException;

    public abstract int getSampleCount() throws LPCommunicationException;

    public abstract List<SportData> queryRecords(int startBlockNumber, int numberOfBlocks) throws LPCommunicationException;

    public abstract UserInfo getStatus() throws LPCommunicationException;

    public abstract TimeData getInfo() throws LPCommunicationException;

    public abstract void reset() throws LPCommunicationException;

    public abstract void setLevel(int mode) throws LPCommunicationException;

    public abstract Calibration getCalibration() throws LPCommunicationException;

    public abstract int getStatusByte() throws LPCommunicationException;

    public abstract void setPresets(List<Preset> presets) throws LPCommunicationException;

    public abstract void setParams(byte p1, byte p2, byte p3, byte p4) throws LPCommunicationException;

	
}
