package com.belrevex.lepao.community;

import android.media.AudioTrack;
import android.util.Log;

/**
 * 
 * Loop which constantly polls for data input, and stores the samples into an internal buffer.
 */
public class PollThread  {

    /**
     * Internal buffer. Can hold up to 0x100000 samples
     */
    private short[] buffer = new short[0x100000];
    
    /**
     * The time we should wait for start sample
     */
    final long startDelayMs = 100;
    
    /**
     * The time we wait for sample completion
     */
    final long timeoutMs = 500;
    
    /**
     * Reads audio into one buffer, finds the start of a reply, and hands the slice to
     * AudioWrapper's parser. pollLoop must run on its own thread. The flags are set from other
     * threads, hence volatile.
     */
    final long pauseMs = 140;
    
    /**
     * The maximum number of samples
     */
    final long maxSampleCount = 7000;
    
    private volatile boolean running = false;
    private volatile boolean recording = false;
    /**
     * Inverted sense: while false the loop idles; while true it reads audio.
     */
    private volatile boolean paused = false;
    
    /**
     * The loop answers by calling parser.submit and then notifyAll on PollThread.class.
     */
    public void requestRecord() {
        recording = true;
    }
    
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        running = false;
    }
    
    /**
     * This is the main and the most important method of this thread. it polls for data and records it to internal buffer 
     */
    public void pollLoop() {
        // Guards against a second loop on the same object.
        if (running) {
            return;
        }

        running = true;
        int bufferOffset = 0;

        int code = 0;
        int replyStart = -1;
        int sliceStart = 0;
        
        long firstReadTime = -1;
        long timeoutStart = -1;
        
        int status = 0;
        boolean done = false;
        long currentTime;

        while (running) {
            if (!paused) {
                //Idle: hand a pending record request over without data and reset the state
                if (recording) {
                    // A pending request while idle is answered with length -1, meaning no data, so
                    // waiters on PollThread.class are not left blocked.
                    recording = false;
                    AudioWrapper.getInstance().parser.setSamples(buffer, sliceStart, -1);
                    synchronized (PollThread.class) {
                        PollThread.class.notifyAll();
                    }
                }

                bufferOffset = 0;
                sliceStart = 0;

                firstReadTime = -1;
                timeoutStart = -1;
                
                status = 0;
                done = false;

                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            int remaining = buffer.length - bufferOffset;
            
            //Requesting read a block of data from PCM device if available
            code = AudioWrapper.getInstance().read(buffer, bufferOffset, remaining);
            currentTime = System.currentTimeMillis();
            
            //Checking error code
            if (code == AudioTrack.ERROR_INVALID_OPERATION || code == AudioTrack.ERROR_BAD_VALUE) {
            	Log.e("Record Error", "error..................................................................................................................");
            }
            
            //If recording mode enabled, digest data. Drop it otherwise
            else if (recording) {
                
            	bufferOffset += code;

                if (firstReadTime == -1) {
                    firstReadTime = currentTime;
                }
                
                // status 0 means searching, 1 means a start was found, 2 means no start arrived
                // within startDelayMs.
                if (status != 1) {
                	
                	//Calling NDK
                	replyStart = NativeParse.getMagicPos(
                                                              buffer, bufferOffset, sliceStart, 90, AudioWrapper.lastError);
                    
                    if (replyStart >= 0) {
                        // Keeps up to 0xc8 samples before the found position, clamped at 0.
                        // Example: a start at 1000 gives a slice from 800.
                        if (replyStart >= 0xc8) {
                            sliceStart = replyStart - 0xc8;
                        } else {
                            sliceStart = 0;
                        }

                        status = 1;
                    } else if (status == 0) {
                        // Without a start, the offset passed to the next search trails the write
                        // position by 0xc8 samples.
                        if (bufferOffset >= 0xc8) {
                            sliceStart = bufferOffset - 0xc8;
                        } else {
                            sliceStart = 0;
                        }
                        
                        // After 100 ms without a start, the 500 ms timeout begins, so the fallback
                        // slice is submitted about 600 ms after the first read.
                        if (firstReadTime != -1 && currentTime - firstReadTime > startDelayMs) {
                            status = 2;
                            timeoutStart = currentTime;
                        }
                    }
                }

                if (status == 1) {
                    // The slice is complete once it holds more than 7000 samples.
                    if (bufferOffset - sliceStart > maxSampleCount) {
                        done = true;
                    }
                } else if (status == 2) {
                    if (currentTime - timeoutStart > timeoutMs) {
                        done = true;
                    }
                }

                if (done) {
                    Log.e("KILL", "[PollThread::start] recv " + bufferOffset + " " + (bufferOffset - sliceStart));
                    
                    // The slice runs from sliceStart to bufferOffset. The request is cleared
                    // before the waiter is woken, as in the idle branch, so a request it makes at
                    // once is kept; afterwards all state is reset for the next request.
                    recording = false;
                    AudioWrapper.getInstance().parser.setSamples(buffer, sliceStart, bufferOffset - sliceStart);
                    synchronized (PollThread.class) {
                        PollThread.class.notifyAll();
                    }

                    bufferOffset = 0;
                    sliceStart = 0;

                    firstReadTime = -1;
                    timeoutStart = -1;
                    
                    status = 0;
                    done = false;
                }
            }
        }
    }
}
