/*
 * Plays encoded command frames to the band through AudioTrack and records its answers with
 * AudioRecord at 44.1 kHz mono. getInstance returns one shared object that holds the AudioManager,
 * the recorder, two output tracks, a PollThread and a ParseBuffer. createRecorder and createTracks
 * return false until init supplies an AudioManager. send needs the tracks, because its playback
 * goes through them. send writes a checksum into the frame, encodes it with SignalEncoder, plays
 * it, then blocks until PollThread.class is notified.
 */
package com.belrevex.lepao.community;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import java.util.LinkedList;

public class AudioWrapper {
    private static AudioWrapper instance;

    /**
     * Computed for 16-bit input and 8-bit output; the recorder and every track use at least 8192
     * bytes, even when these minimums are smaller.
     */
    private static final int minRecordBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private static final int minPlayBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT);
    /**
     * ParseBuffer passes this to NativeParse.parse as its last argument.
     */
    public static int lastError = 0;
    /**
     * Counts plays on the current static track. It is static, so it is shared, and playStatic
     * resets it to 0 when it swaps in a fresh track.
     */
    static int staticPlayCount = 0;

    private AudioManager audioManager = null;
    private AudioRecord recorder = null;
    private AudioTrack voiceTrack = null;
    private AudioTrack staticTrack = null;
    public PollThread syncHelper = null;
    public ParseBuffer parser = null;
    /**
     * Holds one encoded frame. With sync data, 1994 framing bytes plus 176 per data byte must fit,
     * so at most 35 data bytes fit; more makes the copy in encode throw.
     */
    private byte[] sendBuffer = new byte[8 * 1024];
    /**
     * Set while send runs, so a second call returns -1; the finally block clears it on every exit.
     */
    private volatile boolean sending = false;
    /**
     * Older static tracks, oldest first; playStatic releases the head once more than six are
     * queued.
     */
    private LinkedList<AudioTrack> trackQueue;

    public static AudioWrapper getInstance() {
        if (instance == null) {
            instance = new AudioWrapper();
        }
        return instance;
    }

    private AudioWrapper() {
        this.parser = new ParseBuffer();
        this.syncHelper = new PollThread();
        this.trackQueue = new LinkedList<AudioTrack>();
    }


    /**
     * Returns true when a manager is held; a null context keeps any manager from an earlier call.
     */
    public boolean init(Context context) {
        if (context != null) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return this.audioManager != null;
    }

    /**
     * Builds the recorder once and returns true if it already exists. A recorder that is not
     * STATE_INITIALIZED (1) is dropped, so a later call can retry.
     */
    public boolean createRecorder(boolean voiceRecognition) {
        boolean ok = false;
        if (this.recorder == null) {
            if (this.audioManager != null) {
                int source;
                if (voiceRecognition) {
                    source = AudioSource.VOICE_RECOGNITION;
                } else {
                    source = AudioSource.MIC;
                }
                this.recorder = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minRecordBufferSize, 8192));
                if (this.recorder == null || this.recorder.getState() != 1)
                    this.recorder = null;
                else
                    ok = true;
            }
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Starts capture unless it is already recording (state 3); returns false without an
     * initialized recorder.
     */
    public boolean startRecording() {
        boolean ok = false;
        if (this.recorder != null && this.recorder.getState() == 1) {
            if (this.recorder.getRecordingState() != 3)
                this.recorder.startRecording();
            ok = true;
        }
        return ok;
    }

    /**
     * Both tracks get left gain 0 and right gain 0.8 (voice) or 0.9 (static). If the voice track
     * fails, the static track is not attempted. Returns true only when both tracks exist.
     */
    public boolean createTracks() {
        boolean ok = false;
        if (this.audioManager != null) {
            this.audioManager.setStreamSolo(3, true);
            if (this.voiceTrack == null) {
                this.voiceTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, Math.max(8192, minPlayBufferSize), AudioTrack.MODE_STREAM);
                if (this.voiceTrack == null) {
                    this.voiceTrack = null;
                    return ok;
                }
                if (this.voiceTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    this.voiceTrack = null;
                    return ok;
                }
                // Aux effects need API level 9; effect 0 at send level 0 attaches no effect.
                if (android.os.Build.VERSION.SDK_INT >= 9) {
                    this.voiceTrack.attachAuxEffect(0);
                    this.voiceTrack.setAuxEffectSendLevel(0.0f);
                }
                this.voiceTrack.setStereoVolume(0.0f, 0.80f);
            }

            if (this.staticTrack == null) {
                this.staticTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, Math.max(8192, minPlayBufferSize), AudioTrack.MODE_STATIC);
                if (this.staticTrack == null) {
                    this.staticTrack = null;
                    return ok;
                }
                if (this.staticTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    this.staticTrack = null;
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= 9) {
                        this.staticTrack.attachAuxEffect(0);
                        this.staticTrack.setAuxEffectSendLevel(0.0f);
                    }
                    this.staticTrack.setStereoVolume(0.0f, 0.90f);
                }
            }
            if (this.voiceTrack != null && this.staticTrack != null)
                ok = true;
        }
        return ok;
    }

    /**
     * Frees the recorder and both tracks, so createRecorder and createTracks build new ones;
     * syncHelper is created only in the constructor.
     */
    public void release2() {
        if (this.recorder != null) {
            this.recorder.release();
            this.recorder = null;
        }
        if (this.voiceTrack != null) {
            this.voiceTrack.release();
            this.voiceTrack = null;
        }
        if (this.staticTrack != null) {
            this.staticTrack.release();
            this.staticTrack = null;
        }
        if (this.syncHelper != null) {
            syncHelper.stop();
            this.syncHelper = null;
        }
    }

    /**
     * Returns -1 (busy), -2 (under 3 bytes), -4 (encoding) or -3 (no focus), else the encoded
     * length. The caller's last two bytes are overwritten with the checksum.
     */
    public int send(byte[] sendData, boolean withPrefix, boolean withAlternation, boolean voiceMode) {
        Log.e("KILL", "[AudioWrapper::send] enter");
        if (this.sending) {
            Log.e("KILL", "[AudioWrapper::send] send busy");
            return -1;
        }
        if (sendData.length < 3) {
            Log.e("KILL", "[AudioWrapper::send] len < 3");
            return -2;
        }
        this.sending = true;
        try {
            int checkSum = 0;
            // Big-endian 16-bit sum of every byte but the last two; e.g. {1, 2, 3, 0, 0} becomes
            // {1, 2, 3, 0x00, 0x06}.
            for (int i = 0; i < sendData.length - 2; i++) {
                checkSum += sendData[i] & 0xFF;
            }
            sendData[sendData.length - 2] = (byte) ((checkSum >> 8) & 0xFF);
            sendData[sendData.length - 1] = (byte) (checkSum & 0xFF);


            this.logHex(sendData);

            int bufferLen = SignalEncoder.encode(sendData, withPrefix, withAlternation, this.sendBuffer);

            if (bufferLen < 0) {
                Log.e("KILL", "[AudioWrapper::send] Can't gen bytes");
                return -4;
            }
            int auidoReq;

            auidoReq = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (auidoReq == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                Log.e("KILL", "[AudioWrapper::send] Can't focus");
                return -3;
            }
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
            this.audioManager.setSpeakerphoneOn(false);
            this.audioManager.setMicrophoneMute(false);

            int curVol = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVol = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // The music stream is raised to its maximum before each send and is not restored.
            if (curVol != maxVol) {
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
            }
            if (voiceMode) {
                this.playVoice(sendBuffer, bufferLen);
            } else {
                this.playStatic(sendBuffer, bufferLen);
            }

			// Blocks until another thread calls notify on PollThread.class. The request is made
			// while holding that lock, so the answer can't come before the wait. An interrupt also
			// ends the wait, and the length is still returned.
			synchronized (PollThread.class) {
				this.syncHelper.requestRecord();
				try {
					Log.e("KILL", "Thread " + Thread.currentThread().getId()+ " wait ");
					PollThread.class.wait();
				} catch (InterruptedException exception) {
					Log.e("KILL", "Thread " + Thread.currentThread().getId()+ " exception active ");
					this.sending = false;
					exception.printStackTrace();
				}

			}
			Log.e("KILL", "Thread " + Thread.currentThread().getId()+ " notify active ");
            Log.e("KILL", "[AudioWrapper::send] ok " + bufferLen);
            return bufferLen;
        } finally {
            this.sending = false;
        }
    }

    /**
     * Stops the track unless it is already stopped (play state 1), then plays and writes; a
     * streaming write blocks until the data is queued.
     */
    public void playVoice(byte[] data, int size) {
        if (this.voiceTrack.getPlayState() != 1)
            this.voiceTrack.stop();

        this.voiceTrack.play();
        this.voiceTrack.write(data, 0, size);
        this.voiceTrack.stop();
    }

    /**
     * Returns false if the track is uninitialized or the write gives -3 (invalid operation) or -2
     * (bad value). A track that is not stopped is stopped and rewound first.
     */
    public boolean playStatic(byte[] data, int size) {
        boolean ok = false;

        if (this.staticTrack.getState() == 0) {
            Log.e("KILL", "AudioTrack Uninitalized.................................................................");
            return ok;
        }

        if (this.staticTrack.getPlayState() != 1) {
            this.staticTrack.stop();
            this.staticTrack.setPlaybackHeadPosition(0);
        }
        int error = this.staticTrack.write(data, 0, size);

        if (error == -3) {
            Log.e("KILL", "staticTrack not init");
            return ok;
        }
        if (error == -2) {
            Log.e("KILL", "parameter wrong " + size);
            return ok;
        }
        this.staticTrack.setPlaybackHeadPosition(0);
        staticPlayCount += 1;
        // From the second play on, reloadStaticData is needed to replay the written buffer.
        if (staticPlayCount > 1) {
            this.staticTrack.reloadStaticData();
        }
        this.staticTrack.play();
        // On the 20th call the track is queued and replaced; with six already queued, the seventh
        // pushes out the oldest. If the new track fails, later calls retry.
        if (staticPlayCount >= 20) {
            AudioTrack rotateTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, Math.max(8192, minPlayBufferSize), AudioTrack.MODE_STATIC);

            if (rotateTrack != null && rotateTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                rotateTrack.attachAuxEffect(0);
                rotateTrack.setAuxEffectSendLevel(0.0f);
                rotateTrack.setStereoVolume(0.0f, 0.9f);
                trackQueue.add(staticTrack);
                staticTrack = rotateTrack;
                staticPlayCount = 0;
                if (trackQueue.size() > 6) {
                    AudioTrack trackNeedToRemove = trackQueue.getFirst();

                    trackNeedToRemove.release();
                    trackQueue.removeFirst();
                }
            }
        }
        ok = true;
        return ok;
    }


    /**
     * Returns the AudioRecord result (samples or a negative error), or 0 when not recording.
     */
    public int read(short[] samples, int offset, int length) {
        if (this.recorder != null && this.recorder.getRecordingState() == 3)
            return this.recorder.read(samples, offset, length);
        return 0;
    }

    /**
     * Unpadded hex; e.g. {0x05, 0xAB} logs as " 5 ab ".
     */
    private void logHex(byte[] data) {
        String hex = " ";
        for(int i = 0; i < data.length; ++i) {
            hex = hex + Integer.toHexString(data[i] & 255) + " ";
        }

        Log.i("MC", "Send: " + hex);
    }
}
