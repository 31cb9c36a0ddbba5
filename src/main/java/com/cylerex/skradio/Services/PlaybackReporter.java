/*
 * Callbacks a player uses to report metadata changes, progress ticks and playback-state changes.
 */
package com.cylerex.skradio.Services;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public abstract class PlaybackReporter {
    public abstract void onMetadataChanged(MediaMetadataCompat metadata);
    public abstract void onProgressUpdated(PlaybackStateCompat state);
    public abstract void onPlaybackStateChanged(PlaybackStateCompat state);
}
