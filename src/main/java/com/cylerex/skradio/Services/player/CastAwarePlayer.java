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
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.a1;
import com.google.android.exoplayer2.c1;
import com.google.android.exoplayer2.m1;
import com.google.android.exoplayer2.o1;
import com.google.android.exoplayer2.s0;
import com.google.android.exoplayer2.source.h0;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.k;
import com.google.android.exoplayer2.source.p0;
import com.google.android.exoplayer2.t1.a.a_2;
import com.google.android.exoplayer2.util.i0;
import com.google.android.gms.cast.framework.b_2;
import com.google.android.gms.cast.framework.n;
import com.google.android.gms.cast.framework.o;
import com.google.android.gms.cast.framework.p;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a stream locally with ExoPlayer, or hands it to the Cast device while a Cast session is connected.
 */
public final class CastAwarePlayer extends BasePlayer {
    /**
     * Captures the text between title=" and the next quote, matched non-greedily. For example,
     * title="Song" gives Song.
     */
    public static final Pattern TITLE_PATTERN = Pattern.compile("title=\"(.*?)\"");
    private m1 player;
    private String currentUrl;
    private PlaybackReporter listener;
    private boolean playWhenReady;
    private boolean paused;
    private final Context appContext;
    private MediaMetadataCompat metadata;
    private int state;
    private String artist;
    private o castSession;
    private boolean sourceReady;
    private boolean busy;
    private ResultCallback pendingAction;
    /**
     * Listener for Cast session events; only two of the callbacks act.
     */
    private final p<n> castSessionListener = new p<n>() {
        @Override
        public void a(n session, String sessionId) {
            // Once a session starts, later play requests go to Cast; the local player is released
            // only if playback was already wanted.
            sourceReady = true;
            if (playWhenReady) {
                releasePlayer();
                playCast();
            }
        }

        @Override
        public void b(n session, int error) {
        }

        @Override
        public void c(n session, String sessionId) {
        }

        @Override
        public void e(n session, int error) {
            // stop() runs while sourceReady is still true, so the Cast stop is requested before
            // the flags are reset.
            stop();
            sourceReady = false;
            busy = false;
        }

        @Override
        public void d(n session, int error) {
        }

        @Override
        public void f(n session, boolean wasSuspended) {
        }

        @Override
        public void g(n session, int error) {
        }

        @Override
        public void h(n session) {
        }

        @Override
        public void i(n session) {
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
        this.initCastSession(context);
        // Starts in state 2, which the rest of this class treats as paused.
        this.setState(2);
    }

    private PlaybackStateCompat buildPlaybackState() {
        PlaybackStateCompat.b_2 builder = new PlaybackStateCompat.b_2();
        builder.b(this.getPlaybackActions());
        // Position -1 and speed 1.0 are reported because a live stream has no meaningful position.
        builder.d(this.state, -1L, 1.0F, SystemClock.elapsedRealtime());
        return builder.a();
    }

    private ResultCallback createPrepareAction() {
        return (result) -> {
            stopCastMedia(result);
        };
    }

    private ResultCallback createPlayAction() {
        return (result) -> {
            loadCastMedia(result);
        };
    }

    private ResultCallback createStopAction() {
        return (result) -> {
            onPlayCastResult(result);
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

    private long getPlaybackActions() {
        long actions;
        switch(this.state) {
            case 1:
                // Each action mask is fixed for its state (1 stopped, 2 paused, 3 playing); any
                // other state gets 2615.
                actions = 2102L;
                break;
            case 2:
                actions = 2101L;
                break;
            case 3:
                actions = 2099L;
                break;
            default:
                actions = 2615L;
        }

        return actions;
    }

    private void initCastSession(Context context) {
        b_2 castContext = CastHelper.getCastContext(context);
        if (castContext != null) {
            this.castSession = castContext.c();
            // The listener is added without being removed anywhere in this class.
            this.castSession.a(this.castSessionListener);
            // A session already casting at construction sends playback to Cast from the start.
            if (CastHelper.isCasting(this.castSession)) {
                this.sourceReady = true;
            }
        }

    }

    private void preparePlayer(String url) {
        // No local player is built while Cast is active or one already exists.
        if (this.player == null && !this.sourceReady) {
            this.player = (new m1.b_2(this.appContext)).w();
            this.player.e0(2);
            String userAgent;
            // This stream host gets its own user agent; every other URL uses the default built
            // from the package name.
            if (url.startsWith("http://stream-host.example/radioLiveData")) {
                userAgent = PlaybackUtils.getStreamUserAgent();
            } else {
                userAgent = i0.e0(this.appContext, this.appContext.getPackageName());
            }
            a_2.b_2 cacheFactory = new a_2.b_2(PlaybackUtils.getHttpClient());
            cacheFactory.c(userAgent);
            k audioSource;
            // HLS URLs need the HLS source with an explicit MIME type; everything else goes
            // through the progressive source.
            if (PlaybackUtils.isHlsStream(url)) {
                HlsMediaSource.Factory mpegFactory = new HlsMediaSource.Factory(cacheFactory);
                audioSource = mpegFactory.a((new s0.c_2()).i(url).e("application/x-mpegURL").a());
            } else {
                h0.b_2 uriFactory = new h0.b_2(cacheFactory);
                audioSource = uriFactory.a((new s0.c_2()).i(url).a());
            }

            this.player.a0(audioSource);
            this.player.V();
            this.player.L((metadata) -> {
                this.onId3Metadata(metadata);
            });
            this.player.K(new c1.a_2() {
                @Override
                public void C(o1 timeline, int reason) {
                }

                @Override
                public void F(int state) {
                    // In state 3 the "please wait" placeholder is cleared, but only if it is still
                    // shown. States 6 and 8 restore it.
                    if (state == 3) {
                        if (CastAwarePlayer.this.appContext.getString(R.string.please_wait).equals(CastAwarePlayer.this.artist)) {
                            CastAwarePlayer.this.setArtist(null);
                        }
                    } else if (state == 6 || state == 8) {
                        CastAwarePlayer.this.setArtist(CastAwarePlayer.this.appContext.getString(R.string.please_wait));
                    }

                }

                @Override
                public void n(List cues) {
                }

                @Override
                public void q(ExoPlaybackException error) {
                    new AnalyticsLoggerFactory().createLogger(CastAwarePlayer.this.appContext).logEvent(CastAwarePlayer.this.appContext, "exoplayer_error", "err_msg", error.getMessage());
                    // Any playback error is logged, then playback pauses, which also releases the
                    // player.
                    CastAwarePlayer.this.onPause();
                }

                @Override
                public void t(boolean isLoading) {
                }

                @Override
                public void d(a1 playbackParameters) {
                }

                @Override
                public void e(int repeatMode) {
                }

                @Override
                public void i(int reason) {
                }

                @Override
                public void v() {
                }

                @Override
                public void p(o1 timeline, Object manifest, int reason) {
                }

                @Override
                public void K(p0 trackGroups, com.google.android.exoplayer2.w1.l trackSelections) {
                }

                @Override
                public void X(boolean shuffleModeEnabled) {
                }

                @Override
                public void h(boolean isPlaying) {
                }

                @Override
                public void f(boolean playWhenReady, int playbackState) {
                }

                @Override
                public void G(boolean playWhenReady, int reason) {
                }

                @Override
                public void P(c1 player, c1.b_2 events) {
                }

                @Override
                public void w(s0 mediaItem, int reason) {
                }

                @Override
                public void Q(boolean isLoading) {
                }

                @Override
                public void U(boolean playWhenReady) {
                }

            });
        }

    }

    /**
     * Prepare chain: stop the Cast media, then load the current metadata, then finish the
     * operation.
     */
    private void stopCastMedia(Object result) {
        CastHelper.stopMedia(this.castSession, (response) -> {
            this.onPrepareCastResult(response);
        });
    }

    private void loadCastMedia(Object result) {
        CastHelper.loadMedia(this.castSession, this.metadata, (response) -> {
            this.onLoadCastResult(response);
        });
    }

    /**
     * Stop chain: stop the Cast media, then finish the operation.
     */
    private void onPlayCastResult(Object result) {
        CastHelper.stopMedia(this.castSession, (response) -> {
            this.onStopCastResult(response);
        });
    }

    private void onId3Metadata(com.google.android.exoplayer2.v1.a_2 metadata) {
        // Only the first metadata entry is read.
        String meta = metadata.e(0).toString();
        Matcher matcher = TITLE_PATTERN.matcher(meta);

        // Every match is applied in turn, so the last title in the entry wins.
        while(matcher.find()) {
            this.setArtist(matcher.group(1));
        }

    }

    private void onLoadCastResult(Object result) {
        // Any result other than "OK" is treated as failure and moves the state to stopped. A null
        // result would throw here.
        if (!result.equals("OK")) {
            this.setState(1);
        }

        this.onCastOperationDone();
    }

    private void onPrepareCastResult(Object result) {
        CastHelper.loadMedia(this.castSession, this.metadata, (response) -> {
            this.onPlayCastResultDone(response);
        });
    }

    private void onPlayCastResultDone(Object result) {
        if (!result.equals("OK")) {
            this.setState(1);
        }

        this.onCastOperationDone();
    }

    private void onStopCastResult(Object result) {
        this.onCastOperationDone();
    }

    private void changeSource(String source) {
        // A new URL rebuilds the player. The same URL restarts only when not already playing.
        boolean different = this.currentUrl == null || !source.equals(this.currentUrl);
        if (different) {
            this.releasePlayer();
            this.currentUrl = source;
            this.preparePlayer(source);
            this.play();
        } else if (!this.isPlaying()) {
            this.preparePlayer(source);
            this.play();
        }

    }

    /**
     * Runs the waiting request if there is one, leaving busy set; otherwise clears busy. Each
     * chain must end here, or busy stays set and every later request just waits.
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
        this.setArtist(null);
        if (this.player != null) {
            this.player.W();
            this.player = null;
        }

    }

    private void setState(int state) {
        // playWhenReady follows state: true only in state 3, so isPlaying() reflects the last
        // state that was set.
        this.playWhenReady = state == 3;
        this.state = state;
        this.listener.onPlaybackStateChange(this.buildPlaybackState());
    }

    private void setArtist(String artist) {
        this.artist = artist;
        this.updateMetadata();
    }

    private void updateMetadata() {
        if (this.metadata != null) {
            // The artist comes from the live stream or the placeholder; the icon is always the
            // fixed app image.
            this.listener.onMetadataChanged((new MediaMetadataCompat.b_2()).d("android.media.metadata.MEDIA_ID", this.metadata.l("android.media.metadata.MEDIA_ID")).d("android.media.metadata.TITLE", this.metadata.l("android.media.metadata.TITLE")).d("android.media.metadata.MEDIA_URI", this.metadata.l("android.media.metadata.MEDIA_URI")).d("android.media.metadata.ARTIST", this.artist).d("android.media.metadata.DISPLAY_ICON_URI", this.appContext.getString(R.string.google_play_image)).a());
        }

    }

    @Override
    protected void setCurrentMedia(MediaMetadataCompat metadata) {
        this.metadata = metadata;
        // Switching media clears any artist left from the previous item.
        this.setArtist(null);
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return this.metadata;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public boolean isPausedTransiently() {
        return this.paused;
    }

    @Override
    public boolean isPlaying() {
        return this.playWhenReady;
    }

    @Override
    protected void onPause() {
        this.setState(2);
        this.releasePlayer();
        if (this.sourceReady) {
            this.stopCast();
        }

    }

    @Override
    protected void onPlay() {
        if (this.sourceReady) {
            // If Cast was already playing, the media is stopped and reloaded; otherwise it is
            // loaded directly.
            if (this.playWhenReady) {
                this.prepareCast();
            } else {
                this.playCast();
            }

            this.setState(3);
        } else if (this.player != null && !this.player.P()) {
            this.setArtist(this.appContext.getString(R.string.please_wait));
            this.player.b0(true);
            this.setState(3);
        }

    }

    @Override
    public void stop() {
        this.setState(1);
        this.releasePlayer();
        if (this.sourceReady) {
            this.stopCast();
        }

    }

    @Override
    public void pauseTransiently() {
        // The flag is set only if playback was actually paused, so Cast playback never records a
        // transient pause.
        if (this.player != null && this.playWhenReady) {
            this.player.b0(false);
            this.paused = true;
        }

    }

    @Override
    public void resumeFromTransientPause() {
        if (this.player != null && this.playWhenReady) {
            this.player.b0(true);
        }

        // Always cleared, even when nothing was resumed.
        this.paused = false;
    }

    @Override
    public void playCurrentMedia() {
        // Throws if no media has been set.
        this.changeSource(this.metadata.l("android.media.metadata.MEDIA_URI"));
    }

    @Override
    public void setVolume(float value) {
        if (this.player != null) {
            this.player.d0(value);
        }

    }

    @Override
    protected void refreshPlaybackState() {
        this.listener.onPlaybackStateRefreshed(this.buildPlaybackState());
    }
}
