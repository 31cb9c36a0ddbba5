/*
 * Runs radio playback as a media browser service. onCreate builds a media session whose
 * QueueSessionCallback holds the station queue, creates a CastAwarePlayer that reports to
 * PlayerEventListener, loads favourite stations and reselects the last station. Transport commands
 * go from the session to the queue callback, which turns queue entries into metadata and drives
 * the player. Player events come back through PlayerEventListener, which updates the session, the
 * notification, the foreground state and both home-screen widget providers. Listening time runs
 * from each start of playing to the next pause or stop, is grouped by month, and is uploaded when
 * RadioEvents asks for it.
 */
package com.cylerex.skradio.Services;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Network.RequestPOJO.RadioTimesPOJO;
import com.cylerex.skradio.Services.notification.MediaNotifier;
import com.cylerex.skradio.Services.player.CastAwarePlayer;
import com.cylerex.skradio.UI.HomeWidgetBigProvider;
import com.cylerex.skradio.UI.HomeWidgetProvider;
import com.cylerex.skradio.api.ApiClient;
import com.cylerex.skradio.api.RadioTimesApi;
import com.cylerex.skradio.loader.RadioLoadListener;
import com.cylerex.skradio.loader.RadioLoaderCallback;
import com.cylerex.skradio.loader.tasks.RadioLoader;
import com.cylerex.skradio.model.RadioEvents;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.cylerex.skradio.util.InstallationId;

import okhttp3.ResponseBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class MusicService extends MediaBrowserServiceCompat {

    public static final Long MIN_LISTEN_MS = 10_000L;
    /**
     * 10,000 × 60 × 60 = 36,000,000 ms, which is ten hours. A span is recorded only when it is
     * strictly between ten seconds and ten hours.
     */
    public static final Long MAX_LISTEN_MS = 10_000L * 60L * 60L;

    public static boolean keepQueueItems = false;

    private MediaSessionCompat mediaSession;
    private BasePlayer player;
    private MediaNotifier notificationHelper;
    /**
     * Set when startForegroundService is called and cleared only in onStopped; it decides which
     * paused-state path the listener takes.
     */
    private boolean inForeground;
    private QueueSessionCallback sessionCallback;
    /**
     * The station list the queue is built from; loadRadios and the custom actions replace it.
     */
    private List<RadioSource> radios;
    /**
     * elapsedRealtime when the current listening span began, or null when no span is open.
     */
    private Long playStartTime;
    private RadioSource currentRadio;

    /**
     * setRadios appends to the existing queue and does not clear it, so each call adds the whole
     * list again.
     */
    private void loadRadios(boolean recommended) {
        if (recommended) {
            radios = RadioSource.loadRecommended();
        } else {
            radios = RadioSource.loadFavourites();
        }
        sessionCallback.setRadios(radios);
    }

    private void restoreSession() {
        // setRadios leaves currentIndex on the last entry, so if the saved station is that last
        // entry, playRadioById sees no change and prepares nothing.
        sessionCallback.playRadioById(AlarmPrefs.getLastStationId());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "MusicService");
        sessionCallback = new QueueSessionCallback();
        mediaSession.setCallback(sessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishing the token lets browser clients connect to this session, so the callback and
        // flags are set first.
        setSessionToken(mediaSession.getSessionToken());

        notificationHelper = new MediaNotifier(this);
        // The listener writes to mediaSession and reads player, so the session is created first.
        player = new CastAwarePlayer(this, new PlayerEventListener());

        // Needs sessionCallback, because loadRadios passes the list to it.
        loadRadios(false);
        restoreSession();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Routes media-button intents delivered to the service into the session callback.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // true also unregisters the screen-off receiver, since the service is going away.
        player.stopPlayback(true);
        mediaSession.release();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Content-style hints for browsing clients, sent with the root whose id is the app name.
        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        return new BrowserRoot(getString(R.string.app_name), extras);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detached because, when the list is empty, the result is sent later from the loader
        // callback.
        result.detach();

        if (radios == null || radios.isEmpty()) {
            new RadioLoader().load(new RadioLoaderCallback(new RadioLoadListener() {
                @Override
                public void showUpdatingRadiosInfo() {
                }

                @Override
                public void onRadiosUpdated() {
                    // Switches to recommended stations, appends them to the queue (the last one
                    // becomes current) and plays or refreshes that entry before answering the
                    // client.
                    loadRadios(true);
                    sessionCallback.playCurrent();
                    result.sendResult(toMediaItems(radios));
                }
            }, getApplication(), 0));
        } else {
            result.sendResult(toMediaItems(radios));
        }
    }

    /**
     * A null list gives an empty result. Each station becomes a playable item at the quality the
     * preference selects.
     */
    private List<MediaBrowserCompat.MediaItem> toMediaItems(List<RadioSource> radios) {
        List<MediaBrowserCompat.MediaItem> out = new ArrayList<>();

        boolean isHQ = AlarmPrefs.isHqSet(getApplicationContext());

        if (radios != null) {
            for (RadioSource radio : radios) {
                out.add(new MediaBrowserCompat.MediaItem(radio.toMediaMetadata(getApplicationContext(), isHQ).getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        return out;
    }

    /**
     * Sends the accumulated times asynchronously. They are cleared only on a successful response,
     * so after a failure or error status they stay for the next upload.
     */
    private void uploadListeningTimes() {
        ApiClient
                .getClient(false)
                .create(RadioTimesApi.class)
                .sendRadioTimes("API_KEY_PLACEHOLDER",
                        new RadioTimesPOJO(getString(R.string.app_name_api),
                                InstallationId.getInstallationId(this),
                        RadioEvents.getListeningTimes()))
                .enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                        if(response.isSuccessful()) RadioEvents.clearListeningTimes();
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(t);
                    }
                });
    }

    /**
     * Records the span since playStartTime against the current radio, once: the start is cleared,
     * so a stop after a pause reports nothing more. Any exception is recorded and never reaches
     * the playback callback that called this.
     */
    private void reportListening() {
        if (playStartTime == null) {
            return;
        }
        try {
            // Example: started at 1,000,000 and now 1,600,000 gives 600,000 ms, which is recorded
            // as 600 s.
            long listenedMs = SystemClock.elapsedRealtime() - playStartTime;
            // Cleared before the checks, so a span that is rejected is still closed and never
            // counted twice.
            playStartTime = null;
            // The app's own stations are never recorded.
            if (currentRadio != null && !currentRadio.isOwn() &&
                    listenedMs > MIN_LISTEN_MS && listenedMs < MAX_LISTEN_MS) {
                // Integer division truncates, so 12,999 ms becomes 12 s.
                int listenedS = (int) (listenedMs / 1000);

                //listening time is grouped by month
                SimpleDateFormat sdf = new SimpleDateFormat("yyMM", new Locale("en"));
                // The month key is the two-digit year followed by the two-digit month, formatted
                // with an English locale.
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                RadioEvents.addListeningTime(currentRadio.getName(), currentDateandTime, listenedS);
                if (RadioEvents.shouldUpload()) {
                    uploadListeningTimes();
                }
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Always opens a new span, even when it returns early. When no station matches, currentRadio
     * keeps its previous value. The media id is parsed as an int, so it must be numeric.
     */
    private void updateCurrentRadio() {
        playStartTime = SystemClock.elapsedRealtime();

        if (radios == null || radios.isEmpty() || player == null || player.getCurrentMetadata() == null)
            return;
        for (RadioSource r: radios) {
            String mediaId = player.getCurrentMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            if (!TextUtils.isEmpty(mediaId) && Integer.parseInt(mediaId) == r.getId()) {
                currentRadio = r;
                return;
            }
        }
    }

    /**
     * Sends an app-widget update broadcast to each widget provider with all of its widget ids, the
     * metadata (the player's current metadata when null) and the state code. The "media" and
     * "state" extras are what the providers read.
     */
    public void broadcastWidgetUpdate(Context ctx, int playbackState, MediaMetadataCompat metadata) {
        if (player == null)
            return;

        //Notify RemoteViews we need to update
        final Intent widgetIntentBig = new Intent(ctx, HomeWidgetBigProvider.class);
        widgetIntentBig.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        //Pass all the appwidget ids that need to be updated
        final int[] iDsBig = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, HomeWidgetBigProvider.class));
        widgetIntentBig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, iDsBig);

        //Media metadata
        widgetIntentBig.putExtra("media", (metadata != null) ? metadata : player.getCurrentMetadata());
        widgetIntentBig.putExtra("state", playbackState);

        //Broadcast will notify RemoteViews widget
        ctx.sendBroadcast(widgetIntentBig);

        //Small widget
        final Intent widgetIntentSmall = new Intent(ctx, HomeWidgetProvider.class);
        widgetIntentSmall.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        //Pass all the appwidget ids that need to be updated
        final int[] iDsSmall = AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, HomeWidgetProvider.class));
        widgetIntentSmall.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, iDsSmall);

        //Media metadata
        widgetIntentSmall.putExtra("media", (metadata == null) ? player.getCurrentMetadata() : metadata);
        widgetIntentSmall.putExtra("state", playbackState);

        //Broadcast will notify RemoteViews widget
        ctx.sendBroadcast(widgetIntentSmall);
    }

    public class PlayerEventListener extends PlaybackReporter {
        private final ForegroundController foregroundController = new ForegroundController();

        PlayerEventListener() {}

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mediaSession.setMetadata(metadata);

            // The new metadata is paired with the player's own current state, because this
            // callback carries no state.
            broadcastWidgetUpdate(getApplicationContext(), player.getPlaybackState(), metadata);
        }

        @Override
        public void onProgressUpdated(PlaybackStateCompat state) {
            foregroundController.updateNotification(state);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mediaSession.setPlaybackState(state);

            // Other states only update the session and the widgets.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PAUSED:
                    // A pause before the service went foreground briefly starts it to post the
                    // paused notification. A pause while in the foreground leaves the foreground
                    // but keeps the notification.
                    if (!inForeground) {
                        foregroundController.showPausedNotification(state);
                    } else {
                        foregroundController.onPausedWhileForeground(state);
                    }
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    foregroundController.onStopped(state);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    foregroundController.onPlaying(state);
                    break;
            }

            broadcastWidgetUpdate(getApplicationContext(), state.getState(), null);
        }

        /**
         * Responsible for managing the foreground state.  Primarily,
         * it is responsible for calling {@link android.app.Service#startForeground(int, Notification)} and
         * its counterpart, {@link android.app.Service#stopForeground(boolean)}.
         */
        class ForegroundController {
            /**
             * Starts the service and briefly puts it in the foreground with a notification
             * for the paused state.
             */
            private void showPausedNotification(PlaybackStateCompat state) {
                //Start the service
                androidx.core.content.ContextCompat.startForegroundService(MusicService.this, new Intent(MusicService.this, MusicService.class));
                inForeground = true;

                Notification notification = notificationHelper.getNotification(null, state, getSessionToken());
                // startForegroundService obliges the service to call startForeground promptly.
                // stopForeground(true) then takes the service out of the foreground and removes
                // the notification.
                startForeground(412, notification);
                stopForeground(true);
            }

            /**
             * Closes the listening span, drops the foreground notification and stops the service.
             */
            private void onStopped(PlaybackStateCompat state) {
                reportListening();

                stopForeground(true);
                stopSelf();
                inForeground = false;
            }

            private void onPlaying(PlaybackStateCompat state) {
                // Opens a new listening span and matches the playing media id to a station before
                // the notification is built.
                updateCurrentRadio();

                Notification notification =
                        notificationHelper.getNotification(player.getCurrentMetadata(), state, getSessionToken());
                if (!inForeground) {
                    //Start the service if it is not in the foreground yet
                    androidx.core.content.ContextCompat.startForegroundService(MusicService.this, new Intent(MusicService.this, MusicService.class));
                    inForeground = true;
                }
                // Called on every play, so the foreground notification under the same id is
                // refreshed with the current metadata.
                startForeground(412, notification);
            }

            private void updateNotification(PlaybackStateCompat state) {
                if (player == null)
                    return;

                Notification notification =
                        notificationHelper.getNotification(player.getCurrentMetadata(), state, getSessionToken());
                // Notifying under the same id as startForeground replaces the shown notification
                // in place.
                notificationHelper.getNotificationManager().notify(412, notification);
            }

            private void onPausedWhileForeground(PlaybackStateCompat state) {
                // A pause closes the listening span; the next STATE_PLAYING opens a new one.
                reportListening();

                //Leave the foreground but keep the notification
                stopForeground(false);
                updateNotification(state);
            }
        }
    }

    /**
     * Manages the Radio list for use with {@link #player}.
     */
    public class QueueSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Queue ids are description hash codes, not radio ids. Only onSkipToQueueItem matches on them;
         * everything else matches media ids.
         */
        private final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        /**
         * The metadata last handed to the player by onPrepare. null makes onPlay prepare again
         * before playing.
         */
        private MediaMetadataCompat currentMetadata;
        /**
         * -1 means nothing is selected. After removals it can also point past the end, which
         * onPrepare and onSkipToPrevious guard against.
         */
        private int currentIndex = -1;

        /**
         * Title and media URI must be present, since toString is called on them. A missing icon
         * URI becomes an empty string.
         */
        private MediaMetadataCompat createMetadata(MediaSessionCompat.QueueItem queueItem) {
            final MediaDescriptionCompat description = queueItem.getDescription();

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId());
            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, description.getTitle().toString());
            builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, description.getMediaUri().toString());
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, description.getIconUri() != null ? description.getIconUri().toString() : "");
            return builder.build();
        }

        private boolean hasQueue() {
            return !queue.isEmpty();
        }

        /**
         * Leaves the queue untouched when there are no stations. currentIndex is moved to the
         * station whose id matches currentMetadata's media id, and kept as is when nothing
         * matches.
         */
        private void rebuildQueue(boolean hq) {
            if (radios.isEmpty())
                return;

            queue.clear();

            int i = 0;
            for (RadioSource radio : radios) {
                MediaDescriptionCompat description = radio.toMediaMetadata(getApplicationContext(), hq).getDescription();
                queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));

                if (currentMetadata != null && Long.parseLong(currentMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) == radio.getId())
                    currentIndex = i;
                i++;
            }
            mediaSession.setQueue(queue);
        }

        /**
         * Appends rather than replaces. Example: a queue of 3 plus 4 stations gives 7 entries and
         * currentIndex 6.
         */
        void setRadios(List<RadioSource> items) {
            //Add items to queue
            boolean isHQ = AlarmPrefs.isHqSet(getApplicationContext());
            for (RadioSource radio : items) {
                MediaDescriptionCompat description = radio.toMediaMetadata(getApplicationContext(), isHQ).getDescription();
                this.queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            }
            currentIndex = this.queue.size() - 1;

            //Set updated queue
            mediaSession.setQueue(queue);
        }

        private void playCurrent() {
            // Cleared so onPrepare() builds the source again from the entry at currentIndex.
            currentMetadata = null;

            // Sets a new source only when the entry's URI differs from what the player already
            // has.
            onPrepare();

            // Switching station while playing closes the old span, opens a new one and keeps
            // playing. Otherwise it only refreshes screen-off handling and shows the widgets as
            // paused.
            if (player.isPlaying()) {
                if (playStartTime != null) {
                    reportListening();
                }
                updateCurrentRadio();
                onPlay();
            } else {
                if (MediaNotifier.active) {
                    player.onScreenOff();
                }
                broadcastWidgetUpdate(getApplicationContext(), PlaybackStateCompat.STATE_PAUSED, null);
            }
        }

        /**
         * Compares media ids with the decimal text of id. An unknown id is ignored, and choosing
         * the already selected entry does nothing, so the stream is not restarted.
         */
        void playRadioById(int id) {
            if (queue.isEmpty())
                return;

            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getDescription().getMediaId().equals("" + id)) {
                    if (currentIndex != i) {
                        currentIndex = i;
                        playCurrent();
                    }
                    return;
                }
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // Duplicates are detected by media id, not by queue id.
            boolean found = false;
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getDescription().getMediaId().equals(description.getMediaId())) {
                    found = true;
                }
            }

            if (!found) {
                // A new entry is appended, becomes current and is prepared or played at once.
                queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
                currentIndex = queue.size() - 1;
                //Set updated queue
                mediaSession.setQueue(queue);

                playCurrent();
            }
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            int position = -1;
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getDescription().getMediaId().equals(description.getMediaId())) {
                    position = i;
                    break;
                }
            }

            if (position > -1) {
                queue.remove(position);
                // Keeps currentIndex on the same station when an earlier entry is removed.
                // Example: 5 entries, current 2, removing position 1 gives current 1. Removing the
                // current entry itself moves the index to the previous one without changing what
                // the player has.
                if (position <= currentIndex) {
                    currentIndex--;
                }

                // Removing entry 0 while it was current leaves -1, so the index is put back on the
                // new first entry.
                if (currentIndex < 0 && !queue.isEmpty()) {
                    currentIndex = 0;
                }

                //Set updated queue
                mediaSession.setQueue(queue);
            }
        }

        @Override
        public void onPrepare() {
            // Nothing to prepare without an entry at currentIndex, e.g. after the queue shrank.
            if (currentIndex < 0 || currentIndex >= queue.size()) {
                return;
            }

            // The same stream URI means the player already has this source, so it is not reset.
            if (player.getCurrentMetadata() != null && player.getCurrentMetadata()
                    .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI).equals(queue.get(currentIndex).getDescription().getMediaUri().toString())) {
                return;
            }

            currentMetadata = createMetadata(queue.get(currentIndex));
            player.setSource(currentMetadata);
            // The session becomes active the first time a source is prepared.
            if (!mediaSession.isActive())
                mediaSession.setActive(true);
        }

        @Override
        public void onSkipToPrevious() {
            if (queue.isEmpty()) {
                return;
            }
            // Wraps backwards: with 5 items, current 0 or -1 goes to 4, as does a current index left
            // past the end of a queue that shrank.
            int pos = currentIndex <= 0 || currentIndex > queue.size() ? queue.size() : currentIndex;
            pos--;
            playRadioById(Integer.parseInt(queue.get(pos).getDescription().getMediaId()));
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.cylerex.radio.EXTRA.SKIP_PREV", true);
            // The extras tell session clients which direction the skip went.
            mediaSession.setExtras(bundle);
        }

        @Override
        public void onSkipToNext() {
            if (queue.isEmpty())
                return;

            // Wraps forward: with 5 entries, current 4 goes to 0, and current -1 goes to 0.
            int pos = (currentIndex + 1) % queue.size();
            playRadioById(Integer.parseInt(queue.get(pos).getDescription().getMediaId()));
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.cylerex.radio.EXTRA.SKIP_NEXT", true);
            mediaSession.setExtras(bundle);
        }

        @Override
        public void onPlay() {
            //Check if we need to delay due to radio load
            if (!hasQueue()) {
                // Retries every 100 ms on this thread's looper until stations have been queued.
                new Handler().postDelayed(this::onPlay, 100);
            } else {
                // Lets the player react to screen-off broadcasts from now on.
                MediaNotifier.active = true;

                if (currentMetadata == null) {
                    onPrepare();
                }
                player.play();
            }
        }

        @Override
        public void onPause() {
            // Uses the same path as unplugging headphones: focus is kept only if a transient loss
            // is pending, then the player's pause callback runs.
            player.onBecomingNoisy();
        }

        @Override
        public void onStop() {
            MediaNotifier.active = false;

            // false keeps the screen-off receiver registered, so the service can still react after
            // a stop.
            player.stopPlayback(false);
            mediaSession.setActive(false);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            if (queue.isEmpty())
                return;

            for (int i = 0; i < queue.size(); i++) {
                // The id here is a queue id (a description hash). It is mapped to the entry's
                // media id so playback goes through the usual id lookup.
                if (id == queue.get(i).getQueueId()) {
                    playRadioById(Integer.parseInt(queue.get(i).getDescription().getMediaId()));
                    return;
                }
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The media id is the radio's database id, as in the queue.
            playRadioById(Integer.parseInt(mediaId));
            // Runs even when playRadioById saw no change, so asking for the current station starts
            // it if it is stopped.
            onPlay();
        }

        @Override
        public void onCustomAction(String command, Bundle extras) {
            super.onCustomAction(command, extras);
            switch (command) {
                case "change_quality":
                    // Rebuilding gives entries with the new quality URIs. playCurrent then clears
                    // currentMetadata, and onPrepare sees a different URI and sets the new source.
                    rebuildQueue(extras.getBoolean("quality"));
                    playCurrent();

                    break;
                case "select_radio":
                    // Only the list is reloaded, not the queue, so the chosen id must already be
                    // queued to be selected.
                    radios = RadioSource.loadFavourites();
                    notifyChildrenChanged(getString(R.string.app_name));
                    playRadioById(extras.getInt("id_radio"));
                    break;
                case "reorder_radios":
                    // Reloads the favourites and rebuilds the queue in the new order without
                    // changing playback.
                    radios = RadioSource.loadFavourites();
                    rebuildQueue(AlarmPrefs.isHqSet(getApplicationContext()));
                    break;
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // The service stops when the app's task is removed.
        stopSelf();
    }
}
