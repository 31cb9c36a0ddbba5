package com.cylerex.skradio;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * What a device's audio output does and Robolectric's AudioTrack leaves out (it counts every written frame as played
 * at once, so a stream of minutes plays out in a fraction of a second): while playing, the head moves on in real
 * time, never past what was written. Registered for every test in src/test/resources/robolectric.properties.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private double head;
    private long lastNanos;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = System.nanoTime();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            head = Math.min(super.getPlaybackHeadPosition(), head + (now - lastNanos) * track.getSampleRate() / 1e9);
        }
        lastNanos = now;
        return (int) head;
    }

    @Implementation
    @Override
    protected void play() {
        super.play();
        lastNanos = System.nanoTime();
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        head = 0;
    }
}
