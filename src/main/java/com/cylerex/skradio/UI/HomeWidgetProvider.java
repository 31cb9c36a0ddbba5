/*
 * Keeps the last metadata and playback state broadcast to the widget in static fields, so every
 * widget instance and every later update draws from the same pair. onReceive stores the pair when
 * an intent carries "state", then the base class dispatches to onUpdate. onUpdate asks createViews
 * for a layout, fills the texts, chooses the play or pause icon and action, and wires the media
 * button and open-app taps. Subclasses override createViews to pick and adjust their own layout
 * before onUpdate fills it.
 */
package com.cylerex.skradio.UI;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import androidx.media.session.MediaButtonReceiver;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.SplashActivity;

/**
 * Home screen widget with the station, the song and play/pause, previous and next buttons, drawn
 * from MusicService's update broadcasts ("media" metadata and "state"). A tap elsewhere opens the
 * app.
 */
public class HomeWidgetProvider extends AppWidgetProvider {

    // What the service sent last; updates without it (from the system, or after a purchase) keep
    // showing it.
    private static MediaMetadataCompat media;
    /**
     * Starts at STATE_NONE, so before any broadcast the button shows play and sends ACTION_PLAY.
     */
    private static int state = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // media is replaced even when the intent holds no "media" extra, so a state-only broadcast
        // clears the station and song texts.
        if (intent.hasExtra("state")) {
            media = intent.getParcelableExtra("media");
            state = intent.getIntExtra("state", PlaybackStateCompat.STATE_NONE);
        }
        // Calls onUpdate for the widget ids in the intent.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = createViews(context);
        // With no metadata or no title, the station line falls back to the app name.
        String station = media != null ? media.getString(MediaMetadataCompat.METADATA_KEY_TITLE) : null;
        views.setTextViewText(R.id.tv_widget_station, station != null ? station : context.getString(R.string.app_name));
        views.setTextViewText(R.id.tv_widget_song, media != null ? media.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) : null);

        // Only STATE_PLAYING counts as playing; paused, buffering or stopped all show the play
        // icon.
        boolean playing = state == PlaybackStateCompat.STATE_PLAYING;
        views.setImageViewResource(R.id.iv_widget_play, playing ? R.drawable.ic_pause : R.drawable.ic_play_arrow);
        views.setContentDescription(R.id.iv_widget_play, context.getString(playing ? R.string.label_pause : R.string.label_play));
        // The button sends the opposite of what is playing: pause while playing, play otherwise.
        views.setOnClickPendingIntent(R.id.iv_widget_play, MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY));
        views.setOnClickPendingIntent(R.id.iv_widget_previous, MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        views.setOnClickPendingIntent(R.id.iv_widget_next, MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        Intent open = new Intent(context, SplashActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, each update reuses the same PendingIntent.
        views.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // One RemoteViews is applied to every ID passed in, so all widgets of this provider look
        // alike.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Override point; the base version gives the small layout with no purchase check.
     */
    protected RemoteViews createViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_home);
    }
}
