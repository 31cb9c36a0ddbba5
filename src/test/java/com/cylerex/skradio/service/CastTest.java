/*
 * Checks the Cast setup in one test. It reads the options-provider class name from the app
 * manifest's meta-data, creates the provider by reflection, and checks its receiver id and that it
 * has no extra session providers. It then checks that CastHelper finds no Cast context and, with
 * one favourite station served by a local StreamServer, plays through the MusicService media
 * session until the station's stream is requested from that server, which shows playback stayed on
 * the device.
 */
package com.cylerex.skradio.service;

import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.utils.CastHelper;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.OptionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cylerex.skradio.service.ServiceClient.awaitStation;
import static com.cylerex.skradio.service.ServiceClient.connect;
import static com.cylerex.skradio.service.ServiceClient.controller;
import static com.cylerex.skradio.service.ServiceClient.favourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 20: Cast options for the Cast framework; with no Cast device (stand-in) playback stays local. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    // Job 20
    @Test
    public void castOptionsComeFromTheManifestAndWithoutADevicePlaybackStaysLocal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the Cast framework finds its options provider through this manifest entry
        String providerName = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
        // If the meta-data entry were missing, providerName would be null and Class.forName would
        // throw, failing the test before any option is checked.
        OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
        assertEquals("CC1AD845", provider.getCastOptions(app).getReceiverApplicationId());
        assertNull(provider.getAdditionalSessionProviders(app));

        // With no Cast device there is no Cast context, so the service has no Cast session to send
        // playback to.
        assertNull(CastHelper.getCastContext(app));
        try (StreamServer server = new StreamServer("Artist - Song")) {
            favourites(server, 1);
            AppHost.bindMusicService();
            MediaControllerCompat controller = controller(connect());
            controller.getTransportControls().play();
            awaitStation(controller, "1", PlaybackStateCompat.STATE_PLAYING);
            // waitUntil polls for up to 5 seconds until the stream server has logged the
            // low-quality path of station "1", i.e. the stream was fetched locally.
            assertTrue("local stream requested", AppHost.waitUntil(() -> server.requests().contains("/lq1"), 5000));
        }
    }
}
