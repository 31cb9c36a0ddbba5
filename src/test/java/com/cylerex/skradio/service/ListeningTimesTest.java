/*
 * Tests how MusicService records listening time per station and month in the listening_times table
 * and uploads it to a local RadioTimesServer. setUp refreshes the static RadioEvents cache, starts
 * the times server, makes two favourite stations on a StreamServer and connects a media
 * controller; tearDown stops and clears the times server and closes the stream server. listen
 * plays and then moves the Robolectric clock by an exact number of ms, so spans are measured
 * without real waiting. storedTimes reads table rows and times reads an upload body, both as "name
 * yyMM seconds" strings for comparison.
 */
package com.cylerex.skradio.service;

import android.app.Application;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.api.ApiClient;
import com.cylerex.skradio.api.RadioTimesServer;
import com.cylerex.skradio.model.RadioEvents;
import com.cylerex.skradio.util.InstallationId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.BindException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.cylerex.skradio.service.ServiceClient.awaitStation;
import static com.cylerex.skradio.service.ServiceClient.connect;
import static com.cylerex.skradio.service.ServiceClient.controller;
import static com.cylerex.skradio.service.ServiceClient.favourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: listening times per station and month, sent to the listening-times server (stand-in) when due. */
@RunWith(RobolectricTestRunner.class)
public class ListeningTimesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String thisMonth = month(0);
    private StreamServer server;
    private List<String> names;
    private MediaControllerCompat.TransportControls controls;
    private MediaControllerCompat controller;

    @Before
    public void setUp() throws Exception {
        // the stored times are cached statically; this test's database is a new one
        RadioEvents.refresh();
        // The times server is started before the service is bound, so any upload the service tries
        // during the test finds it listening.
        startTimesServer();
        server = new StreamServer("Artist - Song");
        names = favourites(server, 2);
        AppHost.bindMusicService();
        controller = controller(connect());
        controls = controller.getTransportControls();
    }

    @After
    public void tearDown() {
        RadioTimesServer.stop();
        RadioTimesServer.clear();
        server.close();
    }

    // Job 18
    @Test
    public void listeningOverTenSecondsIsStoredByMonthAndSentWhenAnEarlierMonthIsDue() throws Exception {
        // The earlier month's entry is what makes an upload due when playback stops;
        // onlySpansOverTenSecondsCount shows that current-month times alone trigger none.
        RadioEvents.addListeningTime("Older Station", month(-1), 42);
        listen(11_000);
        controls.stop();
        assertTrue("uploaded", AppHost.waitUntil(() -> RadioTimesServer.getReceived().size() == 1, 5000));
        // The body is checked field by field: app name, installation id, and one radio_times entry
        // per stored row, including the seeded earlier month.
        JsonObject body = JsonParser.parseString(RadioTimesServer.getReceived().get(0)).getAsJsonObject();
        assertEquals("radio_android", body.get("app_name").getAsString());
        assertEquals(InstallationId.getInstallationId(app), body.get("id_installation").getAsString());
        assertEquals(new HashSet<>(Arrays.asList("Older Station " + month(-1) + " 42", names.get(0) + " " + thisMonth + " 11")),
                times(body));
        // The rows are deleted only after the upload succeeds, so the wait polls until the table
        // is empty.
        assertTrue("cleared after upload", AppHost.waitUntil(() -> storedTimes().isEmpty(), 5000));
        assertTrue(RadioEvents.getListeningTimes().isEmpty());
    }

    // Rule: spans of 10 s or less are not counted; longer ones add up per station and month, closed by a pause or
    // a change of station (a stop after a pause adds nothing); times of the current month alone are not due
    @Test
    public void onlySpansOverTenSecondsCountAndAddUpPerStationAndMonth() {
        // Exactly 10 000 ms is not over ten seconds, so the pause stores nothing.
        listen(10_000);
        controls.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedTimes().isEmpty());
        // 10 001 ms counts and is stored as 10, so seconds are rounded down.
        listen(10_001);
        controls.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(names.get(0) + " " + thisMonth + " 10"), storedTimes());
        listen(12_000);
        // 12 000 more ms on the same station adds 12 to the same row (10 + 12 = 22); the change of
        // station is what closes this span.
        controls.skipToNext();
        awaitStation(controller, "2", PlaybackStateCompat.STATE_PLAYING);
        assertEquals(Arrays.asList(names.get(0) + " " + thisMonth + " 22"), storedTimes());
        // Station 2 is already playing after the skip, so the clock is moved directly; the pause
        // closes 11 s for it and the stop after the pause adds nothing.
        ShadowSystemClock.advanceBy(Duration.ofMillis(11_000));
        controls.pause();
        shadowOf(Looper.getMainLooper()).idle();
        controls.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(names.get(0) + " " + thisMonth + " 22", names.get(1) + " " + thisMonth + " 11"), storedTimes());
        AppHost.runFor(200);
        // Only current-month rows exist, so even after 200 ms nothing has been sent.
        assertTrue(RadioTimesServer.getReceived().isEmpty());
    }

    // Rule: a failed upload keeps the times for the next attempt
    @Test
    public void failedUploadKeepsTheTimesForTheNextAttempt() throws Exception {
        RadioEvents.addListeningTime("Older Station", month(-1), 42);
        // With the server stopped the upload fails; after 500 ms both the seeded row and the new
        // 11 s row are still stored.
        RadioTimesServer.stop();
        listen(11_000);
        controls.stop();
        AppHost.runFor(500);
        assertEquals(2, storedTimes().size());
        startTimesServer();
        // A second 11 s span adds to the same row, giving 22, and the retried upload carries both
        // rows.
        listen(11_000);
        controls.stop();
        assertTrue("uploaded", AppHost.waitUntil(() -> RadioTimesServer.getReceived().size() == 1, 5000));
        assertEquals(new HashSet<>(Arrays.asList("Older Station " + month(-1) + " 42", names.get(0) + " " + thisMonth + " 22")),
                times(JsonParser.parseString(RadioTimesServer.getReceived().get(0)).getAsJsonObject()));
    }

    /** Plays the current station through the session and lets exactly ms pass on the clock the service reads. */
    private void listen(long ms) {
        controls.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    /** Starts the stand-in on the port of the app's radio_times_base_url, or on a free port the app is pointed at. */
    private static void startTimesServer() throws Exception {
        try {
            // On success the default port already matches the app's configured base URL, so the
            // client is used as it stands.
            RadioTimesServer.start(RadioTimesServer.DEFAULT_PORT);
            ApiClient.getClient(true);
        } catch (BindException taken) {
            int port = RadioTimesServer.start(0);
            Field cached = ApiClient.class.getDeclaredField("retrofit");
            cached.setAccessible(true);
            cached.set(null, ApiClient.getClient(true).newBuilder().baseUrl("http://127.0.0.1:" + port + "/").build());
        }
    }

    private static String month(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add also rolls the year, so an offset of -1 in January gives the previous
        // year's December code.
        calendar.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyMM", Locale.ENGLISH).format(calendar.getTime());
    }

    private static Set<String> times(JsonObject body) {
        Set<String> times = new HashSet<>();
        for (JsonElement element : body.getAsJsonArray("radio_times")) {
            JsonObject time = element.getAsJsonObject();
            times.add(time.get("radio_name").getAsString() + " " + time.get("month").getAsString() + " " + time.get("seconds").getAsInt());
        }
        return times;
    }

    private static List<String> storedTimes() {
        List<String> times = new java.util.ArrayList<>();
        // Rows are ordered by id_listening_time, i.e. insertion order, which the list-equality
        // assertions depend on.
        for (HashMap<String, String> row : MyApplication.getDatabase().query("listening_times", null, null, "id_listening_time")) {
            times.add(row.get("radio_name") + " " + row.get("month") + " " + row.get("seconds"));
        }
        return times;
    }
}
