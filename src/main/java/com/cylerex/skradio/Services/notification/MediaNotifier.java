package com.cylerex.skradio.Services.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.session.PlaybackState;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.MainActivity;
import com.cylerex.skradio.Services.MusicService;

import java.util.Arrays;

/**
 * Builds MediaSession notifications for {@link MusicService}.
 * On Android O and later the notification channel is created before the first notification is built.
 */
public class MediaNotifier {
    /**
     * Mutable static flag shared by every instance; this class never reads or writes it.
     */
    public static boolean active = false;
    private final MusicService service;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action nextAction;
    private final NotificationCompat.Action previousAction;

    /**
     * Prepares the notification actions and cancels all notifications currently shown by the app.
     *
     * @param service the service the notifications belong to.
     */
    public MediaNotifier(MusicService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        playAction = new NotificationCompat.Action(R.drawable.ic_play_arrow, service.getString(R.string.label_play), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(R.drawable.ic_pause, service.getString(R.string.label_pause), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));
        nextAction = new NotificationCompat.Action(R.drawable.ic_skip_next, service.getString(R.string.label_next), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new NotificationCompat.Action(R.drawable.ic_skip_previous, service.getString(R.string.label_previous), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        // Cancels all notifications posted by the app, not just those from this class.
        notificationManager.cancelAll();
    }

    /**
     * Creates the notification builder and decides which buttons to show on the notification.
     */
    private NotificationCompat.Builder buildNotification(
            PlaybackStateCompat state,
            MediaSessionCompat.Token token,
            boolean isPlaying,
            MediaDescriptionCompat description) {

        // This ID must match the channel created in createChannel(), or on O and later the
        // notification is posted to a channel that does not exist.
        String CHANNEL_ID = "com.cylerex.skradio.channel";
        // Channels exist only from API 26 on, and the channel must be created before a builder
        // references it.
        if (isOreoOrLater()) {
            createChannel();
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);

        builder
                .setColor(androidx.core.content.ContextCompat.getColor(service, R.color.daynight_background))
                .setSmallIcon(R.drawable.ic_stat_image_flash_on)
                .setContentIntent(createContentIntent())
                .setContentTitle(description != null ? description.getTitle() : service.getString(R.string.app_name))
                .setContentText(description != null ? description.getSubtitle() : "")
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The media style is left out on Huawei devices before API 23.
        if (Build.VERSION.SDK_INT > 22 || !Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            // The compact view indices refer to the actions added below, in the order they are
            // added: play/pause plus one index for each skip action the state allows.
            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            mediaStyle
                    .setMediaSession(token)
                    .setShowActionsInCompactView(Arrays.copyOf(new int[]{0, 1, 2}, 1 + Long.bitCount(state.getActions()
                            & (PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT))))
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP));
            builder.setStyle(mediaStyle);
        }

        // Previous and next buttons appear only when the state allows those actions.
        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0L) {
            builder.addAction(previousAction);
        }

        // The middle button toggles: pause while playing, play otherwise.
        builder.addAction(isPlaying ? pauseAction : playAction);

        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0L) {
            builder.addAction(nextAction);
        }
        return builder;
    }

    private void createChannel() {
        // The channel is created only once. Later changes to its settings here do not affect a
        // channel that already exists.
        if (notificationManager.getNotificationChannel("com.cylerex.skradio.channel") == null) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "com.cylerex.skradio.channel",
                    "MediaSession",
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("MediaSession and MediaPlayer");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private PendingIntent createContentIntent() {
        final Intent openUI = new Intent(service, MainActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier intent with request code 501, so the older
        // PendingIntent stops working.
        return PendingIntent.getActivity(service, 501, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Builds the whole notification with its channel, actions and metadata.
     *
     * @param metadata        may be null.
     * @param state           current playback state.
     * @param token           session token.
     * @return built Notification.
     */
    public Notification getNotification(MediaMetadataCompat metadata, PlaybackStateCompat state, MediaSessionCompat.Token token) {
        // Compares against the framework constant; the compat and framework STATE_PLAYING values
        // are both 3.
        boolean isPlaying = state.getState() == PlaybackState.STATE_PLAYING;
        // With no metadata, the title falls back to the app name and the text is empty.
        MediaDescriptionCompat description = metadata != null ? metadata.getDescription() : null;
        return buildNotification(state, token, isPlaying, description).build();
    }

    /**
     * @return instance of {@link NotificationManager}.
     */
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
