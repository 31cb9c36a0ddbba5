/*
 * Runs whole alarm rings end to end: storeAlarm makes an alarm, ring fires that alarm's
 * AlarmManager entries and returns notification 412, and openScreen launches the notification's
 * full-screen intent. A local StreamServer serves every station's stream and records requests. A
 * MediaPlayer info provider records which sources the plain MediaPlayer was asked to open, so a
 * test can tell the stream from the alarm sound. The tests then check toasts, notifications, the
 * next trigger time, stream volume and the activity started next.
 */
package com.cylerex.skradio.alarms;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.Activities.AlarmActivity;
import com.cylerex.skradio.Activities.BlankActivity;
import com.cylerex.skradio.Activities.SplashActivity;
import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.utils.PlaybackUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 21 and 22: a stored alarm rings through AlarmManager, AlarmStartReceiver and AlarmActivity; the
 * notification's actions reach AlarmActionsReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These fields are set when each test instance is made, which happens after Robolectric has
     * created this test's application.
     */
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /** What the MediaPlayer was asked to play, and the players made. */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    /**
     * Every MediaPlayer made, in creation order, so a test can check the first or the second one.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private StreamServer server;
    /**
     * The first stored station, which every alarm here uses; it is read again when stations move
     * to another address.
     */
    private RadioSource station;

    @Before
    public void setUp() throws Exception {
        AppHost.forgetOldApplication();
        server = new StreamServer("Wake - Up");
        // Every station streams from this test's server, so any stream request shows up in
        // server.requests().
        AppHost.stationsAt(server.url("/s"));
        station = RadioSource.loadAll().get(0);
        // The device has every sound asked for (Robolectric knows none by itself).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Each source is recorded before it is answered with default media info.
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Closes the server so its port and handler thread are released.
        server.close();
        // Resets the bought setting that some tests switch on.
        new AppSetting("key_inapp_full_alarms", "0").save();
    }

    private Alarm storeAlarm(int postponeMinutes, Integer... days) {
        Alarm alarm = new Alarm(0, "Morning", true, false, 40, station.getId(), 7, 30, postponeMinutes);
        // With no days given the alarm rings once, as the first test's message says.
        alarm.setDays(days);
        return alarm;
    }

    /** The time comes: AlarmManager sends the alarm's PendingIntent. */
    private Notification ring(Alarm alarm) {
        // Fires only entries whose PendingIntent carries this alarm's id under "id_schedule";
        // other alarms stay scheduled.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarmManager.getScheduledAlarms()) {
            if (shadowOf(scheduled.operation).getSavedIntent().getIntExtra("id_schedule", 0) == alarm.getId()) {
                alarmManager.fireAlarm(scheduled);
            }
        }
        // Runs the work the fired alarms queued before the notification is read; 412 is the id the
        // ringing notification is looked up by in every test here.
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getNotification(412);
    }

    /** The full-screen intent opens the alarm screen; Android then tells it the network is up (sticky broadcast). */
    private AlarmActivity openScreen(Notification notification) {
        AlarmActivity screen = (AlarmActivity) AppHost.launch(shadowOf(notification.fullScreenIntent).getSavedIntent());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return screen;
    }

    private static String text(AlarmActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The app's toasts (Toasty) show their message as the toast's view. */
    static String toastText() {
        // Fails with a NullPointerException when no toast was shown.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private void assertRingsAgainIn(int minutes, long before) {
        long at = alarmManager.peekNextScheduledAlarm().triggerAtTime;
        // The next trigger must lie between minutes after the start time and minutes after now;
        // e.g. for 5, before + 300000 ≤ at ≤ now + 300000 ms, which allows for the time the test
        // itself took.
        assertTrue(at >= before + minutes * 60000L && at <= System.currentTimeMillis() + minutes * 60000L);
    }

    @Test
    public void firedAlarmPlaysItsStationAndIsPostponedThenStopped() {
        Alarm alarm = storeAlarm(5);
        Notification notification = ring(alarm);
        assertFalse("a one-shot alarm is off once it rang", new Alarm(alarm.getId()).isEnabled());
        assertEquals(app.getString(R.string.alarm_triggered), shadowOf(notification).getContentText());

        AlarmActivity screen = openScreen(notification);
        // Opening the screen takes the ringing notification away.
        assertNull(notifications.getNotification(412));
        assertEquals(station.getName(), text(screen, R.id.tv_alarm_radio));
        // Right after opening, the song line shows the station's website.
        assertEquals(station.getWebsite(), text(screen, R.id.tv_alarm_song));
        // The stream plays (ExoPlayer), not the alarm sound.
        assertTrue(AppHost.waitUntil(() -> server.requests().contains("/s"), 10000));
        assertTrue(played.isEmpty());

        // Taken before the click as the lower bound for the next trigger.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.b_postpone_alarm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.alarm_postponed_minutes, "5 minutes"), toastText());
        assertRingsAgainIn(5, before);

        // The postponed alarm is fired again; stopping it finishes the screen, abandons audio
        // focus, leaves nothing scheduled and starts the splash screen.
        AlarmActivity again = openScreen(ring(alarm));
        again.findViewById(R.id.b_stop_alarm).performClick();
        assertTrue(again.isFinishing());
        assertEquals(app.getString(R.string.alarm_turned_off), toastText());
        assertTrue(shadowOf(audio).getLastAbandonedAudioFocusRequest() != null);
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationActionsPostponeOrCancel() throws Exception {
        Alarm alarm = storeAlarm(7, 0, 1, 2, 3, 4, 5, 6);
        long before = System.currentTimeMillis();
        // The first action postpones: the notification goes, the alarm is due 7 minutes on, and
        // BlankActivity starts.
        ring(alarm).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(412));
        assertRingsAgainIn(7, before);
        assertEquals(BlankActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Bought full alarms: cancel only takes the notification away, the daily alarm stays.
        new AppSetting("key_inapp_full_alarms", "1").save();
        // The second action is cancel; this daily alarm is fired from its rescheduled entry.
        ring(alarm).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(412));
        assertEquals(1, alarmManager.getScheduledAlarms().size());

        // Without them the quick alarm is removed.
        new AppSetting("key_inapp_full_alarms", "0").save();
        ring(alarm).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Alarm.getAll().isEmpty());
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void alarmVolumeIsSetWhileRingingAndRestoredOnStop() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starts from volume 1 so each stop can be checked as restoring it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Alarm fixed = new Alarm(0, "Fixed", true, false, 40, station.getId(), 7, 30, 10);
        Alarm rising = new Alarm(0, "Rising", true, true, 40, station.getId(), 7, 30, 10);
        fixed.setDays(new Integer[0]);
        rising.setDays(new Integer[]{0, 1, 2, 3, 4, 5, 6});

        // Not bought: a quiet device rings at 20 %, and a stop turns every alarm off.
        AlarmActivity screen = openScreen(ring(fixed));
        // Not bought, 20 % of the maximum; e.g. a maximum of 15 gives round(3.0) = 3.
        assertEquals(Math.round(max * 0.2f), volume());
        screen.findViewById(R.id.b_stop_alarm).performClick();
        assertEquals(1, volume());
        assertTrue(Alarm.loadEnabled().isEmpty());

        // Bought: the alarm's own volume, the other alarms stay on; "increase volume" starts at 10 % and rises.
        new AppSetting("key_inapp_full_alarms", "1").save();
        // Days are set again so both alarms are stored and scheduled anew after the first stop
        // turned every alarm off.
        fixed.setDays(new Integer[0]);
        rising.setDays(new Integer[]{0, 1, 2, 3, 4, 5, 6});
        screen = openScreen(ring(fixed));
        // Bought, the alarm's own 40 % applies.
        assertEquals(Math.round(max * 0.4f), volume());
        screen.findViewById(R.id.b_stop_alarm).performClick();
        assertEquals(1, volume());
        assertTrue(new Alarm(rising.getId()).isEnabled());

        openScreen(ring(rising));
        // Rising starts at 10 %, and five seconds of looper time add one step; e.g. a maximum of
        // 15 gives round(1.5) = 2, then 3.
        assertEquals(Math.round(max * 0.1f), volume());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Math.round(max * 0.1f) + 1, volume());
    }

    @Test
    public void withoutAPlayableStreamTheDefaultAlarmSoundPlays() throws Exception {
        // The default alarm sound as a DataSource, to compare with what MediaPlayer was asked to
        // open.
        DataSource alarmSound = DataSource.toDataSource(app, PlaybackUtils.getDefaultAlarmUri());
        Alarm orphan = storeAlarm(10);
        MyApplication.getDatabase().delete(station); // its station was deleted
        AlarmActivity screen = openScreen(ring(orphan));
        // The sound must be both requested and really playing on the first player made.
        assertTrue(AppHost.waitUntil(() -> played.contains(alarmSound), 5000) && shadowOf(players.get(0)).isReallyPlaying());
        assertEquals("", text(screen, R.id.tv_alarm_radio));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_alarm_song).getVisibility());
        screen.findViewById(R.id.b_stop_alarm).performClick();
        // Cleared so the second case cannot pass on the first case's request.
        played.clear();

        HttpServer notAudio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // the station's page, not audio
        notAudio.createContext("/", exchange -> {
            // 17 is the byte length of "<html>gone</html>", sent as a fixed-length body.
            exchange.sendResponseHeaders(200, 17);
            exchange.getResponseBody().write("<html>gone</html>".getBytes());
            exchange.close();
        });
        notAudio.start();
        try {
            // All stations now point at this page, which is not audio, so the alarm has to fall
            // back to the default sound on a second player.
            AppHost.stationsAt("http://127.0.0.1:" + notAudio.getAddress().getPort() + "/s");
            station = RadioSource.loadAll().get(0);
            openScreen(ring(storeAlarm(10)));
            assertTrue(AppHost.waitUntil(() -> played.contains(alarmSound), 10000) && shadowOf(players.get(1)).isReallyPlaying());
        } finally {
            // Stops the page server even when an assertion above fails.
            notAudio.stop(0);
        }
    }

    @Test
    public void alarmDuringACallIsOnlyNotified() {
        Notification ringing = ring(storeAlarm(10));
        // With the device in a call, opening the screen plays neither stream nor sound; instead
        // notification 412 is posted again, leading to the splash screen, and BlankActivity
        // starts.
        audio.setMode(AudioManager.MODE_IN_CALL);
        openScreen(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        Notification missed = notifications.getNotification(412);
        assertEquals(SplashActivity.class.getName(), shadowOf(missed.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(played.isEmpty() && server.requests().isEmpty());
        assertEquals(BlankActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
