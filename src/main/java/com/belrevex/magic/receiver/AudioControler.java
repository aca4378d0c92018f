/*
 * Wraps the system AudioManager in one shared instance so callers can read and set the
 * music-stream volume, request audio focus and reach most other AudioManager operations through a
 * single object. getInstance builds the instance on its first call with the Context it is given;
 * later calls return that same instance and ignore their argument. Nearly every method passes its
 * arguments straight to the held AudioManager and returns its result unchanged. requestFocus and
 * the music-volume helpers fix the stream to STREAM_MUSIC.
 */
package com.belrevex.magic.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.RemoteControlClient;

/**
 * 音频管理类 used for 控制系统的音乐音量，开启静音
 * 
 */
public class AudioControler {
	/**
	 * The single shared instance, created lazily by getInstance and held for the life of the
	 * process.
	 */
	private static AudioControler instance = null;
	private AudioManager am;
	/**
	 * The Context from the first getInstance call; it is used only to look up the AudioManager.
	 */
	private Context mContext;
	/**
	 * Created on the first requestFocus call and reused afterwards, so repeated requests pass the
	 * same listener object to AudioManager.
	 */
	private OnAudioFocusChangeListener afChangeListener;
	
	private AudioControler(Context context) {
		mContext = context;
		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Synchronized so that two threads making the first call at once cannot build two instances.
	 * Only the first caller's context is used.
	 */
	public static synchronized AudioControler getInstance(Context context) {
		if (instance == null) {
			instance = new AudioControler(context);
		}

		return instance;
	}

	public int getMusicVolume() {
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	/**
	 * Requests lasting focus (AUDIOFOCUS_GAIN) for STREAM_MUSIC and returns AudioManager's result
	 * code. The listener's callback is empty, so a loss of focus triggers no reaction here.
	 */
	public int requestFocus() {
		if (afChangeListener == null) {
			afChangeListener = new OnAudioFocusChangeListener() {
			    public void onAudioFocusChange(int focusChange) {

			    }
			};
		}
		
		return am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * The value should lie between 0 and getMaxMusicVolume(). FLAG_PLAY_SOUND asks the system to
	 * play a sound when the volume changes.
	 */
	public void setMusicVolume(int volume) {
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	/**
	 * Does the same as setMode; both hand the value to AudioManager.setMode.
	 */
	public void setAudioMode(int audioMode) {
		am.setMode(audioMode);
	}

	public int getMaxMusicVolume() {
		return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Compares the held AudioManager with o, so the result is whatever AudioManager.equals returns
	 * for that argument.
	 */
	@Override
	public boolean equals(Object o) {
		return am.equals(o);
	}

	/**
	 * Hash code and text come from the AudioManager, so they match those of the AudioManager
	 * itself.
	 */
	@Override
	public int hashCode() {
		return am.hashCode();
	}

	@Override
	public String toString() {
		return am.toString();
	}

	public void adjustStreamVolume(int streamType, int direction, int flags) {
		am.adjustStreamVolume(streamType, direction, flags);
	}

	public void adjustVolume(int direction, int flags) {
		am.adjustVolume(direction, flags);
	}

	public void adjustSuggestedStreamVolume(int direction, int suggestedStreamType, int flags) {
		am.adjustSuggestedStreamVolume(direction, suggestedStreamType, flags);
	}

	public int getRingerMode() {
		return am.getRingerMode();
	}

	public int getStreamMaxVolume(int streamType) {
		return am.getStreamMaxVolume(streamType);
	}

	public int getStreamVolume(int streamType) {
		return am.getStreamVolume(streamType);
	}

	public void setRingerMode(int ringerMode) {
		am.setRingerMode(ringerMode);
	}

	public void setStreamVolume(int streamType, int index, int flags) {
		am.setStreamVolume(streamType, index, flags);
	}

	public void setStreamSolo(int streamType, boolean state) {
		am.setStreamSolo(streamType, state);
	}

	public void setStreamMute(int streamType, boolean state) {
		am.setStreamMute(streamType, state);
	}

	public boolean shouldVibrate(int vibrateType) {
		return am.shouldVibrate(vibrateType);
	}

	public int getVibrateSetting(int vibrateType) {
		return am.getVibrateSetting(vibrateType);
	}

	public void setVibrateSetting(int vibrateType, int vibrateSetting) {
		am.setVibrateSetting(vibrateType, vibrateSetting);
	}

	public void setSpeakerphoneOn(boolean on) {
		am.setSpeakerphoneOn(on);
	}

	public boolean isSpeakerphoneOn() {
		return am.isSpeakerphoneOn();
	}

	public boolean isBluetoothScoAvailableOffCall() {
		return am.isBluetoothScoAvailableOffCall();
	}

	public void startBluetoothSco() {
		am.startBluetoothSco();
	}

	public void stopBluetoothSco() {
		am.stopBluetoothSco();
	}

	public void setBluetoothScoOn(boolean on) {
		am.setBluetoothScoOn(on);
	}

	public boolean isBluetoothScoOn() {
		return am.isBluetoothScoOn();
	}

	public void setBluetoothA2dpOn(boolean on) {
		am.setBluetoothA2dpOn(on);
	}

	public boolean isBluetoothA2dpOn() {
		return am.isBluetoothA2dpOn();
	}

	public void setWiredHeadsetOn(boolean on) {
		am.setWiredHeadsetOn(on);
	}

	public boolean isWiredHeadsetOn() {
		return am.isWiredHeadsetOn();
	}

	public void setMicrophoneMute(boolean on) {
		am.setMicrophoneMute(on);
	}

	public boolean isMicrophoneMute() {
		return am.isMicrophoneMute();
	}

	public void setMode(int mode) {
		am.setMode(mode);
	}

	public int getMode() {
		return am.getMode();
	}

	public void setRouting(int mode, int routes, int mask) {
		am.setRouting(mode, routes, mask);
	}

	public int getRouting(int mode) {
		return am.getRouting(mode);
	}

	public boolean isMusicActive() {
		return am.isMusicActive();
	}

	public void setParameters(String keyValuePairs) {
		am.setParameters(keyValuePairs);
	}

	public String getParameters(String keys) {
		return am.getParameters(keys);
	}

	public void playSoundEffect(int effectType) {
		am.playSoundEffect(effectType);
	}

	public void playSoundEffect(int effectType, float volume) {
		am.playSoundEffect(effectType, volume);
	}

	public void loadSoundEffects() {
		am.loadSoundEffects();
	}

	public void unloadSoundEffects() {
		am.unloadSoundEffects();
	}

	/**
	 * Unlike requestFocus, this takes the caller's own listener, stream and duration hint. To
	 * release that focus, abandonAudioFocus must later be given the same listener object.
	 */
	public int requestAudioFocus(OnAudioFocusChangeListener l, int streamType, int durationHint) {
		return am.requestAudioFocus(l, streamType, durationHint);
	}

	public int abandonAudioFocus(OnAudioFocusChangeListener l) {
		return am.abandonAudioFocus(l);
	}

	/**
	 * A receiver registered here should be passed to unregisterMediaButtonEventReceiver to remove
	 * it again. The same pairing holds for the remote control client methods.
	 */
	public void registerMediaButtonEventReceiver(ComponentName eventReceiver) {
		am.registerMediaButtonEventReceiver(eventReceiver);
	}

	public void unregisterMediaButtonEventReceiver(ComponentName eventReceiver) {
		am.unregisterMediaButtonEventReceiver(eventReceiver);
	}

	public void registerRemoteControlClient(RemoteControlClient rcClient) {
		am.registerRemoteControlClient(rcClient);
	}

	public void unregisterRemoteControlClient(RemoteControlClient rcClient) {
		am.unregisterRemoteControlClient(rcClient);
	}


	public String getProperty(String key) {
		return am.getProperty(key);
	}

}
