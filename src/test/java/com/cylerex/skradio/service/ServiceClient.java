package com.cylerex.skradio.service;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.model.RadioSource;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** What the tests of this package do as MusicService's client. */
final class ServiceClient {

    private ServiceClient() {
    }

    /** Makes stations 1..count the favourites in that order, each with its own stream (/lq1, /hq1, ...); their names. */
    static List<String> favourites(StreamServer server, int count) {
        AppHost.stationsAt(server.url("/s"));
        List<String> names = new ArrayList<>();
        for (int id = 1; id <= count; id++) {
            RadioSource station = new RadioSource(id);
            station.setFavourite(true);
            station.setFavouriteOrder(id);
            station.setLowQualityUrl(server.url("/lq" + id));
            station.setHighQualityUrl(server.url("/hq" + id));
            MyApplication.getDatabase().update(station);
            names.add(station.getName());
        }
        return names;
    }

    /** Connects a media browser to MusicService as a client does and returns it once connected. */
    static MediaBrowserCompat connect() {
        Context app = RuntimeEnvironment.getApplication();
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        assertTrue("browser connected", AppHost.waitUntil(browser::isConnected, 5000));
        return browser;
    }

    /** The controller of the session the browser connected to. */
    static MediaControllerCompat controller(MediaBrowserCompat browser) {
        return new MediaControllerCompat(RuntimeEnvironment.getApplication(), browser.getSessionToken());
    }

    static void awaitStation(MediaControllerCompat controller, String mediaId, int state) {
        boolean reached = AppHost.waitUntil(() -> controller.getMetadata() != null && controller.getPlaybackState() != null
                && mediaId.equals(controller.getMetadata().getDescription().getMediaId())
                && controller.getPlaybackState().getState() == state, 5000);
        assertTrue("station " + mediaId + " in state " + state + ", was " + controller.getPlaybackState(), reached);
    }
}
