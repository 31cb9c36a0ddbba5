/*
 * Tests, under Robolectric, the main screen and the music service working together. launch points
 * every station's stream URLs at a local StreamServer path "/s" plus the station id, marks
 * favourites in a given order, binds MusicService and starts MainActivity. Assertions look at the
 * server's request log, the view tree (pager, station list, title, play icon tag), a
 * MediaControllerCompat built on the service's session token, AlarmPrefs and AudioManager. Time
 * moves only through AppHost.runFor, AppHost.waitUntil and ShadowLooper idling, so each check
 * comes after the step that lets its work run; click always lets 100 ms run after a tap.
 * stopServer closes the server after each test.
 */
package com.cylerex.skradio.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.MainActivity;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.cylerex.skradio.utils.PlaybackUtils;
import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's player jobs (2, 3, 4, 5, 10, 11) through MainActivity and MusicService, with every station
 * streaming from a local StreamServer at "/s" + station id.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPlayerTest {

    /**
     * Short alias for the stream whose volume the slider, the sleep timer fade and PlaybackUtils
     * work on.
     */
    private static final int MUSIC = AudioManager.STREAM_MUSIC;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Set by launch; it stays null in tests that never launch, so stopServer checks it before
     * closing.
     */
    private StreamServer server;
    private MusicService service;
    private MainActivity activity;

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    @Test
    public void playButtonPlaysTheStationStreamWithItsTitleAndStops() throws Exception {
        launch();
        TextView title = activity.findViewById(R.id.tv_song_title);
        View icon = activity.findViewById(R.id.iv_play_control_icon);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the play tap must show the no-connection toast and send no
        // request to the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.iv_play_control);
        AppHost.runFor(300);
        assertEquals(app.getString(R.string.no_connection), toast());
        assertTrue(server.requests().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(R.id.iv_play_control);
        // Station 1 is the station selected at start, so the first request is "/s1".
        assertTrue(AppHost.waitUntil(() -> server.requests().contains("/s1"), 10000));
        // The title comes from the stream metadata the server sends, set to "Artist - Song" in
        // launch.
        assertTrue(AppHost.waitUntil(() -> "Artist - Song".contentEquals(title.getText()), 10000));
        // The icon's tag holds the drawable last applied, which shows the play-to-stop animation
        // was chosen.
        assertEquals(R.drawable.animation_play_to_stop, icon.getTag());
        assertEquals(app.getString(R.string.accessibility_stop), icon.getContentDescription());

        click(R.id.iv_play_control);
        assertTrue(AppHost.waitUntil(() -> icon.getTag().equals(R.drawable.animation_stop_to_play), 5000));
        assertEquals(app.getString(R.string.accessibility_play), icon.getContentDescription());
        // Stopping clears the song title, and the session reports the stop as STATE_PAUSED, not
        // STATE_STOPPED.
        assertEquals("", title.getText().toString());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller().getPlaybackState().getState());
    }

    @Test
    public void arrowsAndSessionSkipsChangeTheStation() throws Exception {
        launch(3, 2, 5); // Antenne Kaernten (1) is selected but no favourite; favourites Passau Rap, Passau AT, Steiermark
        playFirst();

        // The right arrow moves to the first favourite, station 3.
        click(R.id.iv_right_arrow);
        assertTrue(AppHost.waitUntil(() -> server.requests().contains("/s3"), 5000));
        AppHost.runFor(500);
        assertEquals("Antenne Passau Rap", shownStation());
        // The exact list shows that each station change sends one request and nothing else reaches
        // the server.
        assertEquals(Arrays.asList("/s1", "/s3"), server.requests());

        // Session skips walk the same order as the arrows: forward to station 2, back to station
        // 3.
        controller().getTransportControls().skipToNext();
        assertTrue(AppHost.waitUntil(() -> "Antenne Passau AT".equals(shownStation()), 5000));
        controller().getTransportControls().skipToPrevious();
        assertTrue(AppHost.waitUntil(() -> "Antenne Passau Rap".equals(shownStation()), 5000));
        AppHost.runFor(300);
        assertEquals(Arrays.asList("/s1", "/s3", "/s2", "/s3"), server.requests());
        // The station last chosen is kept in AlarmPrefs.
        assertEquals(3, AlarmPrefs.getLastStationId());
    }

    @Test
    public void aLateMetadataOfTheStationLeftKeepsTheStationChosen() throws Exception {
        launch(1, 3, 2);
        playFirst();
        assertTrue(AppHost.waitUntil(() -> "Artist - Song".contentEquals(((TextView) activity.findViewById(R.id.tv_song_title)).getText()), 10000));

        // The service sets Antenne Kaernten's metadata again on its looper, as a stream title update does, and the
        // arrow is tapped before that runs; that metadata reaches the screen after the service has switched.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        MediaMetadataCompat kaernten = controller().getMetadata();
        // Posted before the arrow click, so the old station's metadata is applied after the switch
        // has begun, as a late stream title update would be.
        new Handler(Looper.getMainLooper()).post(() -> session.setMetadata(kaernten));
        activity.findViewById(R.id.iv_right_arrow).performClick();
        // Task by task, as a screen and service switching back and forth would never leave the looper idle.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 200 tasks, so a screen and service that keep posting work to each other
        // fail the assertion below instead of hanging the test.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());

        AppHost.runFor(1500);
        // The screen, AlarmPrefs, the session's media id and the last request must all agree on
        // station 3, so the late metadata did not pull the screen back.
        assertEquals("Antenne Passau Rap", shownStation());
        assertEquals(3, AlarmPrefs.getLastStationId());
        assertEquals("3", controller().getMetadata().getDescription().getMediaId());
        List<String> requests = server.requests();
        assertEquals("/s3", requests.get(requests.size() - 1));
    }

    @Test
    public void heartSavesTheFavouriteAndListAndPagerFollow() throws Exception {
        launch(3, 2, 5);
        click(R.id.iv_heart); // Antenne Kaernten, the station shown
        assertTrue(stored(1).isFavourite());
        assertEquals("Antenne Kaernten " + app.getString(R.string.favourites_add), toast());
        assertEquals(app.getString(R.string.accessibility_remove_favourite_radio), activity.findViewById(R.id.iv_heart).getContentDescription());
        AppHost.runFor(100);
        // The list shows a "Favourites" header, then the favourites by order, with the newly added
        // station last.
        assertEquals(Arrays.asList("Favourites", "Antenne Passau Rap", "Antenne Passau AT", "Antenne Steiermark", "Antenne Kaernten"), rows().subList(0, 5));

        click(R.id.iv_right_arrow); // to Passau Rap; Kaernten stays in the pager now that it is a favourite
        AppHost.runFor(500);
        assertEquals(Arrays.asList("Antenne Kaernten", "Antenne Passau Rap", "Antenne Passau AT", "Antenne Steiermark"), pagerStations());
        click(R.id.iv_heart);
        // A second heart tap on a favourite removes it and shows the matching toast.
        assertFalse(stored(3).isFavourite());
        assertEquals("Antenne Passau Rap " + app.getString(R.string.favourites_remove), toast());
        AppHost.runFor(100);
        // The removed station leaves the favourites section, so the "My stations" header now
        // follows the three that remain.
        assertEquals(Arrays.asList("Favourites", "Antenne Passau AT", "Antenne Steiermark", "Antenne Kaernten", "My stations"), rows().subList(0, 5));
        click(R.id.iv_left_arrow);
        AppHost.runFor(500);
        // Once the screen moves off the removed station, the pager drops it.
        assertEquals(Arrays.asList("Antenne Kaernten", "Antenne Passau AT", "Antenne Steiermark"), pagerStations());
    }

    @Test
    public void stationPanelFiltersAsYouTypeClearsAndSelectsTheTappedStation() throws Exception {
        launch(3, 2, 5);
        playFirst();
        click(R.id.t_main_toolbar); // opens the station panel
        EditText search = activity.findViewById(R.id.met_radio_search);
        View clear = activity.findViewById(R.id.iv_clear);

        search.setText("wien");
        assertTrue(AppHost.waitUntil(() -> rows().contains("Antenne Wien"), 2000));
        // While the search text is non-empty the favourites section is hidden; the rows are the
        // headers, then the stations whose names contain the text, ignoring case.
        assertEquals(Arrays.asList("My stations", "Add your own station", "All stations",
                "Antenne Wien", "NRJ - ENERGY Wien", "ORF - Radio Wien", "Radio Arabella Wien"), rows());
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // Clearing empties the field, hides the clear button and brings back the full list, which
        // starts with "Favourites".
        assertTrue(AppHost.waitUntil(() -> rows().get(0).equals("Favourites"), 2000));
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // Two words still match only as one substring; the test waits until the favourites section
        // is gone before tapping.
        search.setText("antenne wien");
        assertTrue(AppHost.waitUntil(() -> rows().contains("Antenne Wien") && !rows().contains("Favourites"), 2000));
        RecyclerView list = activity.findViewById(R.id.rv_radios);
        // Only laid-out rows are children, so the station must be visible among them to be tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_title);
            if (row.getText().toString().equals("Antenne Wien")) list.getChildAt(i).performClick();
        }
        // Tapping a row plays that station (id 21) at once, closes the panel and stores it as the
        // last station.
        assertTrue(AppHost.waitUntil(() -> server.requests().contains("/s21"), 5000));
        assertEquals("Antenne Wien", shownStation());
        assertFalse(list.isShown());
        assertEquals(21, AlarmPrefs.getLastStationId());
    }

    @Test
    public void volumeSliderFollowsAndSetsTheMusicVolume() throws Exception {
        audio.setStreamVolume(MUSIC, 9, 0);
        launch();
        Slider slider = activity.findViewById(R.id.s_volume_component);
        // The slider shows percent of the stream maximum: 9 of 15 steps gives 60.
        assertEquals(60f, slider.getValue(), 0f); // 9 of 15

        audio.setStreamVolume(MUSIC, 12, 0); // the volume keys, as Android's audio service stores them
        // Setting the volume through AudioManager alone does not update the slider; the change
        // reaches the app only through this settings URI notification, and 12 of 15 steps gives
        // 80.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        AppHost.runFor(100);
        assertEquals(80f, slider.getValue(), 0f);

        // Moving the slider sets the stream: 20 % of 15 steps is 3.
        slider.setValue(20f);
        assertEquals(3, audio.getStreamVolume(MUSIC));
    }

    @Test
    public void sleepTimerTakesMinutesCountsDownCancelsAndAtTheEndFadesAndStops() throws Exception {
        audio.setStreamVolume(MUSIC, 10, 0);
        launch();
        TextView label = activity.findViewById(R.id.tv_timer_text);
        playFirst();

        // An empty entry and 0 minutes are both rejected: no countdown shows and no end time is
        // stored.
        sleepMinutes("");
        sleepMinutes("0");
        assertEquals("--:--", label.getText().toString());
        assertEquals(0L, AlarmPrefs.getSleepTimerEnd());

        sleepMinutes("1");
        // The label shows m:ss and may already have ticked once; the stored end is about one
        // minute ahead, within 5 s.
        assertTrue(label.getText().toString().matches("1:00|0:59"));
        assertEquals(System.currentTimeMillis() + 60000, AlarmPrefs.getSleepTimerEnd(), 5000);
        click(R.id.tv_timer_text); // a running timer offers to cancel
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("--:--", label.getText().toString());
        assertEquals(0L, AlarmPrefs.getSleepTimerEnd());

        sleepMinutes("1");
        // After 30 s of looper time the label reads 0:29 or 0:30, and after another 30 s the
        // countdown is over.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(label.getText().toString().matches("0:(29|30)"));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("--:--", label.getText().toString());
        List<Integer> volumes = new ArrayList<>();
        // Checks each second, for at most 15 seconds, until the session reports STATE_STOPPED,
        // recording the music volume after each step.
        for (int second = 0; second < 15 && controller().getPlaybackState().getState() != PlaybackStateCompat.STATE_STOPPED; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            deliverStartedServices(); // the stop media button, as Android hands it to the running service
            AppHost.runFor(40);
            volumes.add(audio.getStreamVolume(MUSIC));
        }
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller().getPlaybackState().getState());
        // The recorded volumes must include each of these levels, so the fade lowers the volume
        // step by step instead of cutting it.
        assertTrue(volumes.toString(), volumes.containsAll(Arrays.asList(9, 5, 1)));
        assertTrue(AppHost.waitUntil(() -> activity.findViewById(R.id.iv_play_control_icon).getTag().equals(R.drawable.animation_stop_to_play), 2000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the stop the volume set at the start of the test is back.
        assertEquals(10, audio.getStreamVolume(MUSIC)); // restored after the stop
    }

    // ---- Rules the jobs rest on

    @Test
    public void volumeLevelsRoundTripAndStepByOne() {
        // Robolectric's music stream has 15 steps.
        for (int volume = 0; volume <= 15; volume++) {
            // Converting every step 0..15 to percent and back must give the same step.
            assertEquals(volume, PlaybackUtils.percentToVolume(audio, PlaybackUtils.volumeToPercent(audio, volume, MUSIC), MUSIC));
        }
        // 50 % of 15 steps is 7.5, which comes back as 8, and step 8 comes back as 53 (8 / 15 =
        // 53.3 %).
        assertEquals(8, PlaybackUtils.percentToVolume(audio, 50, MUSIC));
        assertEquals(53, PlaybackUtils.volumeToPercent(audio, 8, MUSIC));
        audio.setStreamVolume(MUSIC, 7, 0);
        // raiseVolume and lowerVolume move the stream by exactly one step each call.
        PlaybackUtils.raiseVolume(audio, MUSIC);
        assertEquals(8, audio.getStreamVolume(MUSIC));
        PlaybackUtils.lowerVolume(audio, MUSIC);
        PlaybackUtils.lowerVolume(audio, MUSIC);
        assertEquals(6, audio.getStreamVolume(MUSIC));
        // With a stream maximum of 0, volumeToPercent returns 0.
        shadowOf(audio).setStreamMaxVolume(0);
        assertEquals(0, PlaybackUtils.volumeToPercent(audio, 5, MUSIC));
    }

    @Test
    public void sleepTimerResumesWithWhatIsLeftAfterARestart() throws Exception {
        // The end is stored 90 minutes ahead before launch, as if kept from an earlier run.
        AlarmPrefs.setSleepTimerEnd(app, System.currentTimeMillis() + 90 * 60000); // set before the app was closed
        launch();
        TextView label = activity.findViewById(R.id.tv_timer_text);
        // Longer timers show h:mm:ss, 1:30:00 or one tick less; after 60 minutes of looper time
        // about 30:00 is left.
        assertTrue(label.getText().toString(), label.getText().toString().matches("1:(29:\\d\\d|30:00)"));
        ShadowLooper.idleMainLooper(60, TimeUnit.MINUTES);
        assertTrue(label.getText().toString(), label.getText().toString().matches("(29:\\d\\d|30:00)"));
        click(R.id.tv_timer_text);
        // A running timer's tap asks whether to cancel it rather than asking for minutes.
        assertEquals(app.getString(R.string.cancel_timer_question), dialog().getTitleView().getText().toString());

        // A second main screen (as the widget opens one) resumes the timer; cancelled there, it is cancelled for
        // good: no countdown of the first screen stops playback at the old end.
        dialog().dismiss();
        activity = (MainActivity) AppHost.launch(new Intent(app, MainActivity.class));
        AppHost.runFor(300);
        click(R.id.tv_timer_text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Clears earlier started-service intents so only those sent after the cancel are checked.
        shadowOf(app).clearStartedServices();
        // Runs past the old end time; no media button intent, the way the timer's stop reaches the
        // service, may be sent.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(Intent.ACTION_MEDIA_BUTTON, started.getAction());
        }
    }

    @Test
    public void favouritesKeepTheirOrderInPagerListAndServiceQueue() throws Exception {
        launch(5, 3, 2); // orders 1, 2, 3: Steiermark, Passau Rap, Passau AT
        List<String> favourites = Arrays.asList("Antenne Steiermark", "Antenne Passau Rap", "Antenne Passau AT");
        // Rows 1 to 3 follow the "Favourites" header in favourite order, not in id order.
        assertEquals(favourites, rows().subList(1, 4));
        List<String> withSelected = new ArrayList<>(favourites);
        withSelected.add(0, "Antenne Kaernten"); // the selected station, no favourite, leads
        assertEquals(withSelected, pagerStations());
        List<String> queue = new ArrayList<>();
        for (MediaSessionCompat.QueueItem item : controller().getQueue()) queue.add(item.getDescription().getTitle().toString());
        // The service's queue lists the same stations in the same order as the pager.
        assertEquals(withSelected, queue);
    }

    // ---- Helpers

    /** Points station n at "/s" + n, marks the given stations as favourites in that order, starts the service and the screen. */
    private void launch(int... favourites) throws IOException {
        // The server sends "Artist - Song" as the stream title for every path.
        server = new StreamServer("Artist - Song");
        AppHost.stationsAt(server.url("/s"));
        // Both quality URLs are the same, so whichever one the player picks, the request path
        // names the station.
        for (RadioSource station : RadioSource.loadAll()) {
            station.setHighQualityUrl(server.url("/s" + station.getId()));
            station.setLowQualityUrl(server.url("/s" + station.getId()));
            MyApplication.getDatabase().update(station);
        }
        // Favourite orders start at 1 and follow the argument order.
        for (int i = 0; i < favourites.length; i++) {
            RadioSource station = stored(favourites[i]);
            station.setFavourite(true);
            station.setFavouriteOrder(i + 1);
            MyApplication.getDatabase().update(station);
        }
        // Called only after the database edits, and before the service and screen start, so both
        // read the updated stations.
        AppHost.forgetOldApplication();
        service = AppHost.bindMusicService();
        activity = (MainActivity) AppHost.launch(new Intent(app, MainActivity.class));
        AppHost.runFor(300);
    }

    private void playFirst() {
        click(R.id.iv_play_control);
        // Station 1 is selected at start, so its request confirms that playback began.
        assertTrue(AppHost.waitUntil(() -> server.requests().contains("/s1"), 10000));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.runFor(100);
    }

    private void sleepMinutes(String minutes) {
        click(R.id.tv_timer_text);
        MaterialDialog dialog = dialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.met_shutdown_min)).setText(minutes);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.runFor(100);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        // Assumes the latest toast uses a TextView as its view.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static RadioSource stored(int id) {
        for (RadioSource station : RadioSource.loadAll()) {
            if (station.getId() == id) return station;
        }
        // Failing to find the id fails the test instead of returning null.
        throw new AssertionError("no station " + id);
    }

    private MediaControllerCompat controller() {
        // A new controller on each call reads the session's current state.
        return new MediaControllerCompat(app, service.getSessionToken());
    }

    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.rv_radios);
        List<String> rows = new ArrayList<>();
        // Reads only the rows currently laid out as children, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return rows;
    }

    private List<String> pagerStations() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's station list, so the result does not depend on which pages are laid
        // out.
        for (RadioSource station : ((MainActivity.RadioPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp_radios)).getAdapter()).getRadios()) {
            names.add(station.getName());
        }
        return names;
    }

    private String shownStation() {
        // The station at the pager's current index is the one the screen shows.
        return pagerStations().get(((ViewPager) activity.findViewById(R.id.vp_radios)).getCurrentItem());
    }

    private void deliverStartedServices() {
        // Robolectric only records startService calls, so each recorded intent is handed to the
        // bound service's onStartCommand here.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
    }
}
