package com.belrevex.magic.bracelet;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.belrevex.lepao.community.LepaoProtocol;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import bracelet.BraceletStandIn;

/** The host's audio jack: every track the app plays reaches the stand-in band, whose line is the recorder's source. */
public final class BraceletJack {

    private static ShadowAudioTrack.OnAudioDataWrittenListener listener;

    private BraceletJack() {
    }

    public static BraceletStandIn plugIn(final BraceletStandIn band) {
        unplug();
        listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
                band.hear(audioData);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                return band.read(audioData, offsetInShorts, sizeInShorts);
            }
        });
        return band;
    }

    /** Takes the band off the jack and stops the app's audio link (its poll thread and tracks). */
    public static void unplug() {
        LepaoProtocol.release();
        if (listener != null) {
            ShadowAudioTrack.removeAudioDataListener(listener);
            listener = null;
        }
        ShadowAudioRecord.clearSource();
    }
}
