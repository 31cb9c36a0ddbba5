/*
 * Plays a radio stream either locally through ExoPlayer or on a connected Cast device, and reports
 * state and metadata changes to a PlaybackReporter. The sourceReady flag selects the route: it is
 * set when a Cast session is active at construction or starts later, and cleared when the session
 * ends. Locally, play() hands the station URL to changeSource, which builds an HLS or progressive
 * player, while ID3 titles and buffering update the artist. On Cast, load and stop requests go
 * through CastHelper one at a time, queued by busy and pendingAction. setState and setArtist push
 * state and metadata to the listener.
 */
package com.cylerex.skradio.Services.player;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Services.BasePlayer;
import com.cylerex.skradio.Services.PlaybackReporter;
import com.cylerex.skradio.Services.ResultCallback;
import com.cylerex.skradio.utils.CastHelper;
import com.cylerex.skradio.utils.PlaybackUtils;
import com.cylerex.skradio.platform.analytics.AnalyticsLoggerFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a stream locally with ExoPlayer, or hands it to the Cast device while a Cast session is connected.
 */
public final class CastAwarePlayer extends BasePlayer {
    /**
     * Captures the text between the quotes after title= lazily, so title="A" x="B" yields A.
     */
    public static final Pattern TITLE_PATTERN = Pattern.compile("title=\"(.*?)\"");
    private SimpleExoPlayer player;
    private String currentUrl;
    private PlaybackReporter listener;
    /**
     * Mirrors whether the last state set was STATE_PLAYING; isPlaying() returns it.
     */
    private boolean playWhenReady;
    /**
     * Set by pause() and cleared by resume(); setState does not change it.
     */
    private boolean paused;
    private final Context appContext;
    private MediaMetadataCompat metadata;
    private int state;
    private String artist;
    /**
     * Stays null when CastHelper returns no CastContext.
     */
    private SessionManager castSession;
    /**
     * True while Cast is the playback route; no local player is created while it is set.
     */
    private boolean sourceReady;
    /**
     * True from the start of a Cast operation until its result arrives with nothing queued.
     */
    private boolean busy;
    /**
     * Holds at most one queued Cast request; a newer request replaces it.
     */
    private ResultCallback pendingAction;
    private final SessionManagerListener<CastSession> castSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            sourceReady = true;
            // When a session starts during playback, the local player is dropped and the current
            // station is loaded on the Cast device.
            if (playWhenReady) {
                releasePlayer();
                playCast();
            }
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // onPlaybackStopped() runs while sourceReady is still true, so the Cast stop is requested
            // before the flags are reset.
            onPlaybackStopped();
            sourceReady = false;
            busy = false;
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int error) {
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }
    };

    /**
     * @param context parent context.
     * @param listener receives the playback state and metadata changes.
     */
    public CastAwarePlayer(Context context, PlaybackReporter listener) {
        super(context);
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        // initCastSession runs first, so sourceReady already reflects an existing Cast session
        // before the listener receives the initial paused state.
        this.initCastSession(context);
        this.setState(PlaybackStateCompat.STATE_PAUSED);
    }

    private PlaybackStateCompat buildPlaybackState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        builder.setActions(this.getPlaybackActions());
        // A position of -1 means no known position, which suits a live stream; speed is 1 and the
        // update time comes from the elapsed realtime clock.
        builder.setState(this.state, -1L, 1.0F, SystemClock.elapsedRealtime());
        return builder.build();
    }

    /**
     * Stops the Cast media, then onCastMediaStopped loads the current metadata, which restarts the
     * station on the receiver.
     */
    private ResultCallback createPrepareAction() {
        return (result) -> {
            stopCastMedia(result);
        };
    }

    /**
     * Loads the current metadata on the Cast device without stopping first.
     */
    private ResultCallback createPlayAction() {
        return (result) -> {
            loadCastMedia(result);
        };
    }

    /**
     * Stops the Cast media and loads nothing afterwards.
     */
    private ResultCallback createStopAction() {
        return (result) -> {
            stopCastMediaOnly(result);
        };
    }

    // Cast operations run one at a time; while one is busy only the latest request is kept.
    private void prepareCast() {
        if (!this.busy) {
            this.busy = true;
            this.createPrepareAction().onResult(null);
        } else {
            this.pendingAction = this.createPrepareAction();
        }

    }

    private void playCast() {
        if (!this.busy) {
            this.busy = true;
            this.createPlayAction().onResult(null);
        } else {
            this.pendingAction = this.createPlayAction();
        }

    }

    private void stopCast() {
        if (!this.busy) {
            this.busy = true;
            this.createStopAction().onResult(null);
        } else {
            this.pendingAction = this.createStopAction();
        }

    }

    /**
     * Each listed state maps to a fixed action mask; any other state, such as buffering, gets the
     * default mask.
     */
    private long getPlaybackActions() {
        long actions;
        switch(this.state) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions = 2102L;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions = 2101L;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions = 2099L;
                break;
            default:
                actions = 2615L;
        }

        return actions;
    }

    /**
     * Without a CastContext the session manager stays null and sourceReady stays false, so only
     * local playback is used.
     */
    private void initCastSession(Context context) {
        CastContext castContext = CastHelper.getCastContext(context);
        if (castContext != null) {
            this.castSession = castContext.getSessionManager();
            this.castSession.addSessionManagerListener(this.castSessionListener, CastSession.class);
            if (CastHelper.isCasting(this.castSession)) {
                this.sourceReady = true;
            }
        }

    }

    private void preparePlayer(String url) {
        // Does nothing if a player exists or Cast is the route, so a second call for the same URL
        // keeps the running player.
        if (this.player == null && !this.sourceReady) {
            this.player = (new SimpleExoPlayer.Builder(this.appContext)).build();
            this.player.setWakeMode(C.WAKE_MODE_NETWORK);
            String userAgent;
            // URLs with this prefix get the user agent from PlaybackUtils; all others use
            // ExoPlayer's default built from the package name.
            if (url.startsWith("http://stream-host.example/radioLiveData")) {
                userAgent = PlaybackUtils.getUserAgent();
            } else {
                userAgent = Util.getUserAgent(this.appContext, this.appContext.getPackageName());
            }
            OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(PlaybackUtils.getHttpClient());
            dataSourceFactory.setUserAgent(userAgent);
            MediaSource audioSource;
            // URLs that PlaybackUtils.isHls accepts get an HLS source with the M3U8 MIME type; all
            // others become progressive sources.
            if (PlaybackUtils.isHls(url)) {
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
                audioSource = hlsFactory.createMediaSource((new MediaItem.Builder()).setUri(url).setMimeType(MimeTypes.APPLICATION_M3U8).build());
            } else {
                ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                audioSource = progressiveFactory.createMediaSource((new MediaItem.Builder()).setUri(url).build());
            }

            this.player.setMediaSource(audioSource);
            // prepare() starts buffering, but sound begins only when onPlaybackStarted sets
            // playWhenReady on the player.
            this.player.prepare();
            this.player.addMetadataOutput((metadata) -> {
                this.onId3Metadata(metadata);
            });
            this.player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    // When ready, the "please wait" placeholder is cleared, but only if it is still
                    // shown. Buffering restores it.
                    if (state == Player.STATE_READY) {
                        if (CastAwarePlayer.this.appContext.getString(R.string.please_wait).equals(CastAwarePlayer.this.artist)) {
                            CastAwarePlayer.this.setArtist(null);
                        }
                    } else if (state == Player.STATE_BUFFERING) {
                        CastAwarePlayer.this.setArtist(CastAwarePlayer.this.appContext.getString(R.string.please_wait));
                    }

                }

                @Override
                public void onStaticMetadataChanged(List cues) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // A player error is logged and then handled as a pause, which also releases
                    // the player.
                    new AnalyticsLoggerFactory().createLogger(CastAwarePlayer.this.appContext).logStringEvent(CastAwarePlayer.this.appContext, "exoplayer_error", "err_msg", error.getMessage());
                    CastAwarePlayer.this.onPlaybackPaused();
                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onSeekProcessed() {
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                }

                @Override
                public void onEvents(Player player, Player.Events events) {
                }

                @Override
                public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

            });
        }

    }

    private void stopCastMedia(Object result) {
        CastHelper.stopMedia(this.castSession, (response) -> {
            this.onCastMediaStopped(response);
        });
    }

    private void loadCastMedia(Object result) {
        CastHelper.loadMedia(this.castSession, this.metadata, (response) -> {
            this.onLoadCastResult(response);
        });
    }

    private void stopCastMediaOnly(Object result) {
        CastHelper.stopMedia(this.castSession, (response) -> {
            this.onStopCastResult(response);
        });
    }

    /**
     * Only the first metadata entry is read, and each title match overwrites the artist, so the
     * last match wins; an entry whose text contains title="News" sets the artist to News and
     * republishes the metadata.
     */
    private void onId3Metadata(com.google.android.exoplayer2.metadata.Metadata metadata) {
        String meta = metadata.get(0).toString();
        Matcher matcher = TITLE_PATTERN.matcher(meta);

        while(matcher.find()) {
            this.setArtist(matcher.group(1));
        }

    }

    private void onLoadCastResult(Object result) {
        // Any result other than the string OK marks playback stopped; in both cases the queue
        // moves on.
        if (!result.equals("OK")) {
            this.setState(PlaybackStateCompat.STATE_STOPPED);
        }

        this.onCastOperationDone();
    }

    private void onCastMediaStopped(Object result) {
        // Second step of a prepare: whatever the stop result was, the current metadata is then
        // loaded.
        CastHelper.loadMedia(this.castSession, this.metadata, (response) -> {
            this.onPrepareLoadResult(response);
        });
    }

    private void onPrepareLoadResult(Object result) {
        if (!result.equals("OK")) {
            this.setState(PlaybackStateCompat.STATE_STOPPED);
        }

        this.onCastOperationDone();
    }

    private void onStopCastResult(Object result) {
        // The stop result is ignored; only the queue advances.
        this.onCastOperationDone();
    }

    /**
     * Example: the first play() with URL u builds a player and requests playback. Another play()
     * with u does nothing while playing; when not playing, the existing player is kept and
     * playback is requested again. A different URL v releases the old player first.
     */
    private void changeSource(String source) {
        boolean different = this.currentUrl == null || !source.equals(this.currentUrl);
        if (different) {
            this.releasePlayer();
            this.currentUrl = source;
            this.preparePlayer(source);
            this.requestPlayback();
        } else if (!this.isPlaying()) {
            this.preparePlayer(source);
            this.requestPlayback();
        }

    }

    /**
     * A queued request runs with busy still true and takes the finished one's place; busy is
     * cleared only when nothing is queued.
     */
    private void onCastOperationDone() {
        if (this.pendingAction != null) {
            this.pendingAction.onResult(null);
            this.pendingAction = null;
        } else {
            this.busy = false;
        }

    }

    private void releasePlayer() {
        // The artist is cleared even when no player exists, which republishes the metadata.
        this.setArtist(null);
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

    }

    private void setState(int state) {
        // playWhenReady is derived here, so after any state other than playing, isPlaying() is
        // false.
        this.playWhenReady = state == PlaybackStateCompat.STATE_PLAYING;
        this.state = state;
        this.listener.onPlaybackStateChanged(this.buildPlaybackState());
    }

    private void setArtist(String artist) {
        this.artist = artist;
        this.updateMetadata();
    }

    private void updateMetadata() {
        // Nothing is sent before setSource has stored metadata. The update keeps the ID, title and
        // URI from the source and adds the current artist and an icon URI from resources.
        if (this.metadata != null) {
            this.listener.onMetadataChanged((new MediaMetadataCompat.Builder()).putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, this.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)).putString(MediaMetadataCompat.METADATA_KEY_TITLE, this.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)).putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, this.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)).putString(MediaMetadataCompat.METADATA_KEY_ARTIST, this.artist).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, this.appContext.getString(R.string.google_play_image)).build());
        }

    }

    @Override
    protected void setSource(MediaMetadataCompat metadata) {
        // Changing station clears the artist, which also republishes metadata for the new station.
        this.metadata = metadata;
        this.setArtist(null);
    }

    @Override
    public MediaMetadataCompat getCurrentMetadata() {
        return this.metadata;
    }

    @Override
    public int getPlaybackState() {
        return this.state;
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public boolean isPlaying() {
        return this.playWhenReady;
    }

    @Override
    protected void onPlaybackPaused() {
        this.setState(PlaybackStateCompat.STATE_PAUSED);
        this.releasePlayer();
        if (this.sourceReady) {
            this.stopCast();
        }

    }

    @Override
    protected void onPlaybackStarted() {
        // On Cast, a start while already playing restarts the receiver through prepareCast (stop,
        // then load), otherwise playCast loads directly. Locally, a player that is already set to
        // play is left alone and the state does not change.
        if (this.sourceReady) {
            if (this.playWhenReady) {
                this.prepareCast();
            } else {
                this.playCast();
            }

            this.setState(PlaybackStateCompat.STATE_PLAYING);
        } else if (this.player != null && !this.player.getPlayWhenReady()) {
            // The please-wait artist stays until the player reports STATE_READY.
            this.setArtist(this.appContext.getString(R.string.please_wait));
            this.player.setPlayWhenReady(true);
            this.setState(PlaybackStateCompat.STATE_PLAYING);
        }

    }

    @Override
    protected void onPlaybackStopped() {
        // The state is reported first, then the local player is released and any Cast media
        // stopped.
        this.setState(PlaybackStateCompat.STATE_STOPPED);
        this.releasePlayer();
        if (this.sourceReady) {
            this.stopCast();
        }

    }

    @Override
    public void pause() {
        // Pauses only the local player and only while the state is playing; the reported state
        // stays STATE_PLAYING and Cast playback is untouched.
        if (this.player != null && this.playWhenReady) {
            this.player.setPlayWhenReady(false);
            this.paused = true;
        }

    }

    @Override
    public void resume() {
        if (this.player != null && this.playWhenReady) {
            this.player.setPlayWhenReady(true);
        }

        // paused is cleared even when no local player exists.
        this.paused = false;
    }

    @Override
    public void play() {
        // Relies on setSource having stored metadata; the station URI is read from it.
        this.changeSource(this.metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
    }

    @Override
    public void setVolume(float value) {
        // Only the local player's volume changes; Cast playback is not affected.
        if (this.player != null) {
            this.player.setVolume(value);
        }

    }

    @Override
    protected void onScreenOff() {
        // Sends the current state as a progress update.
        this.listener.onProgressUpdated(this.buildPlaybackState());
    }
}
