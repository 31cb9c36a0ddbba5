/*
 * Adds audio-focus and broadcast handling around a concrete player that subclasses supply through
 * the abstract methods. requestPlayback asks the AudioManager for music-stream focus, and only
 * when it is granted does it register the becoming-noisy receiver and call onPlaybackStarted.
 * stopPlayback abandons focus and unregisters the noisy receiver. The inner focus listener ducks
 * volume on a can-duck loss, pauses and remembers to resume on a transient loss, resumes on
 * regain, and stops on permanent loss. The screen-off receiver is registered at construction and
 * removed only when stopPlayback is told to.
 */
package com.cylerex.skradio.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.MediaMetadataCompat;

import com.cylerex.skradio.Services.notification.MediaNotifier;

/**
 * Manages playback along with audio focus compliance.
 */
public abstract class BasePlayer {

    private final AudioManager audioManager;
    private final AudioFocusListener focusListener;

    /**
     * Both receivers are registered and unregistered on this one application context, because
     * unregisterReceiver has to be called on the context that registered them.
     */
    private final Context appContext;

    /**
     * True only between a transient focus loss that paused playback and the next focus gain or
     * permanent loss; while it is set, onBecomingNoisy keeps focus so the gain still arrives.
     */
    private boolean resumeOnFocus = false;
    /**
     * These two flags make registration idempotent and keep unregisterReceiver from being called
     * for a receiver that is not registered, which throws IllegalArgumentException.
     */
    private boolean noisyRegistered = false;
    private boolean screenOffRegistered = false;

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Checked so that unplugging headphones while already paused does not run the
                // pause path a second time.
                if (isPlaying()) {
                    onBecomingNoisy();
                }
            }
        }
    };

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // MediaNotifier.active is set by MusicService's onPlay and cleared by its onStop,
                // so screen-off is forwarded only during a session the user started.
                if (MediaNotifier.active) {
                    onScreenOff();
                }
            }
        }
    };

    public BasePlayer(Context context) {
        this.appContext = context.getApplicationContext();
        this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        focusListener = new AudioFocusListener();

        // Registered once for the player's lifetime; only stopPlayback(true) removes it.
        registerScreenOffReceiver();
    }

    public abstract int getPlaybackState();

    public abstract void play();

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract void pause();

    public abstract void resume();

    public abstract MediaMetadataCompat getCurrentMetadata();

    protected abstract void setSource(MediaMetadataCompat metadata);

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackStopped();

    protected abstract void onScreenOff();

    public abstract void setVolume(float volume);

    private void registerNoisyReceiver() {
        if (!noisyRegistered) {
            appContext.registerReceiver(
                    noisyReceiver,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            noisyRegistered = true;
        }
    }

    private void registerScreenOffReceiver() {
        if (!screenOffRegistered) {
            appContext.registerReceiver(
                    screenOffReceiver,
                    new IntentFilter(Intent.ACTION_SCREEN_OFF));
            screenOffRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (noisyRegistered) {
            appContext.unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }
    }

    private void unregisterScreenOffReceiver() {
        if (screenOffRegistered) {
            appContext.unregisterReceiver(screenOffReceiver);
            screenOffRegistered = false;
        }
    }


    /**
     * Also serves as the explicit pause path (MusicService.onPause calls it). The noisy receiver
     * is dropped because nothing is playing any more.
     */
    public final void onBecomingNoisy() {
        //This acts as a pause, so remove noisy receiver and callback
        if (!resumeOnFocus) {
            focusListener.abandonFocus();
        }
        unregisterNoisyReceiver();

        //Handle library-side callback when pausing
        onPlaybackPaused();
    }

    public final void requestPlayback() {
        // If focus is refused, nothing is registered and playback does not start.
        if (focusListener.requestFocus()) {
            registerNoisyReceiver();
            onPlaybackStarted();
        }
    }

    /**
     * Pass false to keep reacting to screen-off after a stop, or true when the player is being
     * torn down.
     */
    public final void stopPlayback(boolean removeScreenOffReceiver) {
        focusListener.abandonFocus();
        unregisterNoisyReceiver();
        if (removeScreenOffReceiver) unregisterScreenOffReceiver();
        onPlaybackStopped();
    }

    private final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus-change values other than these four are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //Focus restored, so restore volume
                    setVolume(1.0f);

                    // Resumes only if playback is still paused, so a stop or play that happened
                    // during the loss is not overridden.
                    if (resumeOnFocus && isPaused()) {
                        resume();
                    }
                    resumeOnFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    //Permanent loss, stop the player by removing focus
                    audioManager.abandonAudioFocus(this);
                    resumeOnFocus = false;
                    // stopPlayback also drops the noisy receiver and calls onPlaybackStopped;
                    // false keeps the screen-off receiver.
                    stopPlayback(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //Duck the volume so it's not a complete loss
                    setVolume(.2f);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //Transient loss, remove as source of noise and wait for focus to be restored
                    if (isPlaying()) {
                        // Set only when something was actually playing, so a gain after a loss
                        // during pause does not start playback.
                        resumeOnFocus = true;
                        pause();
                    }
                    break;
            }
        }

        private boolean requestFocus() {
            // Any result other than AUDIOFOCUS_REQUEST_GRANTED, including a failed request, counts
            // as refused.
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
        }

        private void abandonFocus() {
            audioManager.abandonAudioFocus(this);
        }
    }
}
