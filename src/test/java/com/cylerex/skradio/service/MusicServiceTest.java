/*
 * Drives MusicService under Robolectric the way a media client, its notification and the home
 * widgets would, and checks playback, the queue and what the widgets show. Each test makes three
 * favourite stations whose streams are served by a local StreamServer, binds the service through
 * AppHost, then connects a MediaBrowserCompat and talks to the session through its controller.
 * Commands go in as transport controls, custom actions, notification actions or widget clicks.
 * Results are read back by polling the controller's metadata and playback state, the paths the
 * server was asked for, and the broadcasts and views Robolectric recorded. press and awaitWidgets
 * pass media-button intents and widget updates on the way Android would, since the shadows don't
 * deliver them on their own.
 */
package com.cylerex.skradio.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.UI.HomeWidgetBigProvider;
import com.cylerex.skradio.UI.HomeWidgetProvider;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.utils.AlarmPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.cylerex.skradio.service.ServiceClient.awaitStation;
import static com.cylerex.skradio.service.ServiceClient.connect;
import static com.cylerex.skradio.service.ServiceClient.controller;
import static com.cylerex.skradio.service.ServiceClient.favourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 (MusicService as media browser service) and 19 (home widgets), and the queue rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server per test, so the request lists that the contains and frequency checks read hold
     * only this test's requests.
     */
    private StreamServer server;
    /**
     * How many recorded broadcasts awaitWidgets has already handed to the providers. It grows
     * across polls and calls within a test, so no update is delivered twice. JUnit makes a new
     * test instance per test, so it starts at 0 each time.
     */
    private int delivered;

    @Before
    public void setUp() throws Exception {
        server = new StreamServer("Artist - Song");
    }

    @After
    public void tearDown() {
        // @After runs even when the test failed, so the server is always closed.
        server.close();
    }

    // Job 17
    @Test
    public void browserListsStationsAndSessionCommandsDrivePlaybackNotificationAndWidgets() throws Exception {
        // These are the names of stations 1..3 in favourite order. The browse children and the
        // notification title are compared against them.
        List<String> names = favourites(server, 3);
        MusicService service = AppHost.bindMusicService();
        MediaBrowserCompat browser = connect();
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        // Children arrive asynchronously through the callback, so the next step polls until the
        // list fills instead of reading it at once.
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }
        });
        assertTrue(AppHost.waitUntil(() -> !children.isEmpty(), 5000));
        // The browse root id is the app's name string.
        assertEquals(app.getString(R.string.app_name), browser.getRoot());
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : children) {
            assertTrue(item.isPlayable());
            titles.add(item.getDescription().getTitle().toString());
        }
        // The children come in favourite order, so the titles equal the names list element by
        // element.
        assertEquals(names, titles);
        MediaControllerCompat controller = controller(browser);
        // Queue ids are the station ids as strings, in the same favourite order.
        assertEquals(Arrays.asList("1", "2", "3"), queueIds(controller));

        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        // Play from the initial pause starts the first queue item. HQ is not set here, so the
        // low-quality stream /lq1 is requested.
        controls.play();
        awaitStation(controller, "1", PlaybackStateCompat.STATE_PLAYING);
        assertTrue(AppHost.waitUntil(() -> server.requests().contains("/lq1"), 5000));
        // This is the foreground notification captured while playing. Its middle action reads
        // Pause, and the test later sends that action.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(names.get(0), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Arrays.asList("Previous", "Pause", "Next"), actions(notification));
        // lastWidgetUpdate returns null when no update reached a provider, and the test then fails
        // on the getIntExtra call.
        for (Class<?> provider : new Class<?>[]{HomeWidgetProvider.class, HomeWidgetBigProvider.class}) {
            assertEquals(PlaybackStateCompat.STATE_PLAYING, lastWidgetUpdate(provider).getIntExtra("state", -1));
        }

        controls.skipToNext();
        awaitStation(controller, "2", PlaybackStateCompat.STATE_PLAYING);
        // The queue entry at index 2 is the third station, so skipping to its queue id plays
        // station "3".
        controls.skipToQueueItem(controller.getQueue().get(2).getQueueId());
        awaitStation(controller, "3", PlaybackStateCompat.STATE_PLAYING);
        assertTrue(AppHost.waitUntil(() -> server.requests().contains("/lq3"), 5000));
        // actions[1] is the Pause action of the notification captured while playing. Sending it
        // and forwarding the resulting media-button intent pauses station 3.
        press(() -> notification.actions[1].actionIntent.send(), service);
        awaitStation(controller, "3", PlaybackStateCompat.STATE_PAUSED);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // After the pause, the notification re-posted under id 412 swaps its middle action to
        // Play.
        assertEquals(Arrays.asList("Previous", "Play", "Next"), actions(shadowOf(notifications).getNotification(412)));
        // a browse client plays a child by its media id, from pause and while playing
        for (MediaBrowserCompat.MediaItem child : children.subList(0, 2)) {
            String stream = "/lq" + child.getMediaId();
            // /lq1 was already requested earlier, so a plain contains check would pass trivially.
            // Counting the requests before the call proves that a new request was made.
            int requested = Collections.frequency(server.requests(), stream);
            controls.playFromMediaId(child.getMediaId(), null);
            awaitStation(controller, child.getMediaId(), PlaybackStateCompat.STATE_PLAYING);
            assertTrue(AppHost.waitUntil(() -> Collections.frequency(server.requests(), stream) > requested, 5000));
        }
        // Stop keeps the last station, "2", as metadata with STATE_STOPPED. The service stops
        // itself and leaves the foreground.
        controls.stop();
        awaitStation(controller, "2", PlaybackStateCompat.STATE_STOPPED);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    // Job 19
    @Test
    public void widgetsShowStationAndStateAndTheirButtonsControlPlayback() throws Exception {
        List<String> names = favourites(server, 3);
        // Robolectric hands an explicit broadcast to every receiver whose filter has its action; Android only to
        // the one named, as awaitWidgets delivers them
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            // The loop iterates over a copy because unregistering changes the receiver list.
            // Afterwards, provider updates arrive only through awaitWidgets' replay by component
            // name.
            if (wrapper.broadcastReceiver instanceof HomeWidgetProvider) app.unregisterReceiver(wrapper.broadcastReceiver);
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the widget id that getViewFor and awaitWidgets use later.
        int small = widgets.createWidget(HomeWidgetProvider.class, R.layout.widget_home);
        int big = widgets.createWidget(HomeWidgetBigProvider.class, R.layout.widget_home_big);
        // without the full widget bought the big one offers it instead of buttons
        assertEquals(View.GONE, widgets.getViewFor(big).findViewById(R.id.ll_widget_controls).getVisibility());
        assertEquals(View.VISIBLE, widgets.getViewFor(big).findViewById(R.id.tv_widget_get_full).getVisibility());
        // Marks the full widget as bought. The finally block saves "0" again even if an assertion
        // fails.
        new AppSetting("key_inapp_full_widget", "1").save();
        try {
            MusicService service = AppHost.bindMusicService();
            // Once bound, the service is paused on the first station, so both widgets show its
            // name and a Play button.
            awaitWidgets(widgets, names.get(0), "Play", small, big);
            assertEquals(View.VISIBLE, widgets.getViewFor(big).findViewById(R.id.ll_widget_controls).getVisibility());

            // The sequence is: play gives Pause on station 1, next goes to station 2, previous
            // goes back to station 1, and play again pauses, so the label returns to Play. Each
            // tap goes through press so the service sees the media-button intent.
            press(() -> widgets.getViewFor(small).findViewById(R.id.iv_widget_play).performClick(), service);
            awaitWidgets(widgets, names.get(0), "Pause", small, big);
            press(() -> widgets.getViewFor(big).findViewById(R.id.iv_widget_next).performClick(), service);
            awaitWidgets(widgets, names.get(1), "Pause", small, big);
            press(() -> widgets.getViewFor(small).findViewById(R.id.iv_widget_previous).performClick(), service);
            awaitWidgets(widgets, names.get(0), "Pause", small, big);
            press(() -> widgets.getViewFor(big).findViewById(R.id.iv_widget_play).performClick(), service);
            awaitWidgets(widgets, names.get(0), "Play", small, big);
        } finally {
            new AppSetting("key_inapp_full_widget", "0").save();
        }
    }

    // Rule: the queue wraps around, and the session extras tell which way the skip went
    @Test
    public void skippingWrapsAroundTheQueue() {
        favourites(server, 3);
        AppHost.bindMusicService();
        MediaControllerCompat controller = controller(connect());
        // Without a play command, the bound service sits paused on station 1.
        awaitStation(controller, "1", PlaybackStateCompat.STATE_PAUSED);
        // Previous from the first item wraps to the last one, "3", and the session extras carry
        // SKIP_PREV. Next from "3" then wraps back to "1", with SKIP_NEXT.
        controller.getTransportControls().skipToPrevious();
        awaitStation(controller, "3", PlaybackStateCompat.STATE_PAUSED);
        assertTrue(controller.getExtras().getBoolean("com.cylerex.radio.EXTRA.SKIP_PREV"));
        controller.getTransportControls().skipToNext();
        awaitStation(controller, "1", PlaybackStateCompat.STATE_PAUSED);
        assertTrue(controller.getExtras().getBoolean("com.cylerex.radio.EXTRA.SKIP_NEXT"));
    }

    // Rule: change_quality replays at the new quality, reorder_radios keeps the current station, select_radio
    // plays a station of the queue and ignores others; when the current station leaves the favourites, a replay
    // or a skip doesn't read past the shorter queue
    @Test
    public void customActionsChangeQualityReorderAndSelectQueuedStationsOnly() {
        favourites(server, 3);
        AppHost.bindMusicService();
        MediaControllerCompat controller = controller(connect());
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        controls.play();
        awaitStation(controller, "1", PlaybackStateCompat.STATE_PLAYING);

        // The HQ preference is stored first, and change_quality is sent with quality=true. The
        // service replays at /hq1, and every queue item's media URI is rebuilt under /hq.
        AlarmPrefs.setHqSet(app, true);
        Bundle quality = new Bundle();
        quality.putBoolean("quality", true);
        controls.sendCustomAction("change_quality", quality);
        assertTrue(AppHost.waitUntil(() -> server.requests().contains("/hq1"), 5000));
        for (MediaSessionCompat.QueueItem item : controller.getQueue()) {
            assertTrue(item.getDescription().getMediaUri().getPath().startsWith("/hq"));
        }

        // The new favourite orders are 3→0, 1→1 and 2→2. Station 1 keeps playing after
        // reorder_radios. Skipping next gives "2" because the position follows the station (index
        // 1 of 3,1,2); keeping the old index 0 would have given "1".
        int order = 0;
        for (int id : new int[]{3, 1, 2}) {
            RadioSource station = new RadioSource(id);
            station.setFavouriteOrder(order++);
            MyApplication.getDatabase().update(station);
        }
        controls.sendCustomAction("reorder_radios", null);
        assertTrue(AppHost.waitUntil(() -> queueIds(controller).equals(Arrays.asList("3", "1", "2")), 5000));
        controls.skipToNext();
        awaitStation(controller, "2", PlaybackStateCompat.STATE_PLAYING);

        // Station 3 is in the queue and is played. Station 5 is not a favourite, so the service
        // must ignore it. runFor(300) leaves time for a wrong switch to happen before the check.
        for (int id : new int[]{3, 5}) {
            Bundle select = new Bundle();
            select.putInt("id_radio", id);
            controls.sendCustomAction("select_radio", select);
            AppHost.runFor(300);
            awaitStation(controller, "3", PlaybackStateCompat.STATE_PLAYING);
        }

        // In the order 3,1,2, previous from "3" wraps to "2".
        controls.skipToPrevious();
        awaitStation(controller, "2", PlaybackStateCompat.STATE_PLAYING);
        // Station 2 is playing, but stations 2 and 3 leave the favourites, so after the reorder
        // the queue holds only "1". The replay and the skip that follow must not index past that
        // one-item queue; the skip lands on "1".
        for (int id : new int[]{2, 3}) {
            RadioSource station = new RadioSource(id);
            station.setFavourite(false);
            MyApplication.getDatabase().update(station);
        }
        controls.sendCustomAction("reorder_radios", null);
        assertTrue(AppHost.waitUntil(() -> queueIds(controller).equals(Arrays.asList("1")), 5000));
        controls.sendCustomAction("change_quality", quality);
        AppHost.runFor(300);
        controls.skipToPrevious();
        awaitStation(controller, "1", PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * An empty list stands for a session that has not published a queue yet, so the polling
     * comparisons don't fail on null.
     */
    private static List<String> queueIds(MediaControllerCompat controller) {
        List<String> ids = new ArrayList<>();
        if (controller.getQueue() != null) {
            for (MediaSessionCompat.QueueItem item : controller.getQueue()) ids.add(item.getDescription().getMediaId());
        }
        return ids;
    }

    /**
     * Labels are taken in action order, so the comparisons also check the button positions.
     */
    private static List<String> actions(Notification notification) {
        List<String> labels = new ArrayList<>();
        for (Notification.Action action : notification.actions) labels.add(action.title.toString());
        return labels;
    }

    /**
     * All recorded broadcasts are scanned, and the last update addressed to the given provider
     * class wins. The result is null when there is none.
     */
    private Intent lastWidgetUpdate(Class<?> provider) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                    && provider.getName().equals(intent.getComponent().getClassName())) last = intent;
        }
        return last;
    }

    /** Taps a button; its media-button intent reaches MusicService.onStartCommand as Android delivers it. */
    private void press(Tap tap, MusicService service) throws Exception {
        // runFor(100) lets the tapped PendingIntent record its service start. Then every
        // started-service intent is drained; only media-button intents are passed to
        // onStartCommand with flags 0 and startId 1, and the rest are dropped.
        tap.run();
        AppHost.runFor(100);
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(started.getAction())) service.onStartCommand(started, 0, 1);
        }
    }

    /**
     * Lets the taps throw checked exceptions, such as the one PendingIntent.send declares.
     */
    private interface Tap {
        void run() throws Exception;
    }

    /**
     * Each poll first hands the broadcasts not yet delivered to a fresh provider of the targeted
     * class. Intents without a component map to "" and go nowhere. It then requires every given
     * widget to show the station name and the expected play-button content description. A false
     * result keeps polling for up to 5000 ms.
     */
    private void awaitWidgets(ShadowAppWidgetManager widgets, String station, String button, int... ids) {
        boolean shown = AppHost.waitUntil(() -> {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (; delivered < sent.size(); delivered++) {
                Intent update = sent.get(delivered);
                String target = update.getComponent() == null ? "" : update.getComponent().getClassName();
                if (target.equals(HomeWidgetProvider.class.getName())) new HomeWidgetProvider().onReceive(app, update);
                if (target.equals(HomeWidgetBigProvider.class.getName())) new HomeWidgetBigProvider().onReceive(app, update);
            }
            for (int id : ids) {
                View view = widgets.getViewFor(id);
                if (!station.equals(((TextView) view.findViewById(R.id.tv_widget_station)).getText().toString())
                        || !button.equals(String.valueOf(view.findViewById(R.id.iv_widget_play).getContentDescription()))) {
                    return false;
                }
            }
            return true;
        }, 5000);
        assertTrue("widgets show " + station + " / " + button, shown);
    }
}
