/*
 * Tests WebViewActivity, a browser screen that shows a station's site with its current URL in a
 * label and has play, next and previous controls that reach MusicService through a media
 * connection. open binds the service through AppHost and launches the screen with the site URL and
 * a radio name as extras. followLink fakes a loaded page and a followed link on the ShadowWebView,
 * so its history holds two pages. browserWithPlayerControls serves two favourite stations from a
 * local StreamServer and waits on the server's request log and the play button's content
 * description. The other tests cover history navigation, the offline toast, and a connection
 * dropped before it completes.
 */
package com.cylerex.skradio.screens;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.WebViewActivity;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.Services.browser.MediaConnector;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.model.RadioSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: the in-app browser with its controls for MusicService. */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

    private static final String SITE = "https://radio.example.com/";
    private static final String PAGE = "https://radio.example.com/programme";

    /** The station info dialog's intent for a station's website. */
    private static WebViewActivity open(String name) {
        // The service is bound before launch so the screen's connection to it can complete.
        AppHost.bindMusicService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("extra_url", SITE);
        intent.putExtra("extra_radio_name", name);
        return (WebViewActivity) AppHost.launch(intent);
    }

    private static String text(WebViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page history the browser engine keeps: the site, then a link followed on it (through the app's client). */
    private static ShadowWebView followLink(WebViewActivity activity) {
        WebView webView = activity.findViewById(R.id.wv_site);
        ShadowWebView shadow = shadowOf(webView);
        // pushEntryToHistory only fills the shadow's history list, while the page-load callbacks
        // make the app's client update the URL label. The client returning true for PAGE means the
        // app loads that link itself, which is why getLastLoadedUrl becomes PAGE afterwards.
        shadow.pushEntryToHistory(SITE);
        shadow.performSuccessfulPageLoadClientCallbacks();
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, PAGE));
        shadow.pushEntryToHistory(PAGE);
        AppHost.runFor(50);
        return shadow;
    }

    /** Two favourite stations, each with its own stream path on the server. */
    private static List<RadioSource> twoFavouritesAt(StreamServer server) {
        // Both quality URLs of station i point at "/s" + i, so whichever quality the service
        // picks, the request log shows which station is playing: "/s0" for the first favourite,
        // "/s1" for the second.
        AppHost.stationsAt(server.url("/s"));
        List<RadioSource> stations = RadioSource.loadAll().subList(0, 2);
        for (int i = 0; i < 2; i++) {
            RadioSource station = stations.get(i);
            station.setFavourite(true);
            station.setFavouriteOrder(i);
            station.setHighQualityUrl(server.url("/s" + i));
            station.setLowQualityUrl(server.url("/s" + i));
            MyApplication.getDatabase().update(station);
        }
        return stations;
    }

    @Test
    public void browserWithPlayerControls() throws Exception {
        try (StreamServer server = new StreamServer("Artist - Song")) {
            List<RadioSource> stations = twoFavouritesAt(server);
            WebViewActivity activity = open("Station from intent");
            WebView webView = activity.findViewById(R.id.wv_site);
            assertEquals(SITE, shadowOf(webView).getLastLoadedUrl());
            assertEquals(SITE, text(activity, R.id.tv_site_url));
            // The screen's WebView is set to never load mixed http content on an https page.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

            followLink(activity);
            assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
            assertEquals(PAGE, text(activity, R.id.tv_site_url));

            View play = activity.findViewById(R.id.iv_playstop);
            String stop = activity.getString(R.string.accessibility_stop);
            // The play button's tag is set only once the screen is connected to the service; a
            // click before that would have no controller to send to.
            assertTrue(AppHost.waitUntil(() -> play.getTag() != null, 5000)); // connected to the service
            play.performClick();
            // The content description changing to the stop text is the sign that the service
            // reports playing.
            assertTrue(AppHost.waitUntil(() -> stop.contentEquals(play.getContentDescription()), 10000));
            assertEquals(stations.get(0).getName(), text(activity, R.id.tv_radio_name));
            assertTrue(AppHost.waitUntil(() -> server.requests().contains("/s0"), 10000));

            activity.findViewById(R.id.iv_next).performClick(); // reconnect: the service moves on and plays
            assertTrue(AppHost.waitUntil(() -> server.requests().contains("/s1"), 10000));
            assertTrue(AppHost.waitUntil(() -> stations.get(1).getName().equals(text(activity, R.id.tv_radio_name)), 5000));

            activity.findViewById(R.id.iv_previous).performClick(); // stop
            String playText = activity.getString(R.string.accessibility_play);
            // After the previous button's stop, the content description falls back to the play
            // text.
            assertTrue(AppHost.waitUntil(() -> playText.contentEquals(play.getContentDescription()), 5000));
        }
    }

    /** Menu back / forward / reload, the back key through the page history, then out; the toolbar logo closes. */
    @Test
    public void historyNavigation() {
        WebViewActivity activity = open("Station");
        ShadowWebView web = followLink(activity);

        // Menu back and forward move through the two history entries pushed by followLink, and the
        // label follows each move.
        shadowOf(activity).clickMenuItem(R.id.action_back);
        assertEquals(SITE, text(activity, R.id.tv_site_url));
        shadowOf(activity).clickMenuItem(R.id.action_forward);
        assertEquals(PAGE, text(activity, R.id.tv_site_url));
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        assertEquals(1, web.getReloadInvocations());

        // The first back key steps back in the page history and keeps the screen open; the second,
        // with no page left to go back to, finishes it.
        pressBack(activity);
        assertEquals(SITE, text(activity, R.id.tv_site_url));
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());

        // A new screen is opened because the first one is finishing. getChildAt(1) depends on the
        // toolbar's child order, so changing that order would make the click hit another view.
        WebViewActivity second = open("Station");
        ((Toolbar) second.findViewById(R.id.t_main_toolbar)).getChildAt(1).performClick();
        assertTrue(second.isFinishing());
    }

    /** Offline, play is not sent; a toast says why. */
    @Test
    public void offlinePlayShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared before open, so the screen already sees no connection when play
        // is pressed.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity activity = open("Station");
        activity.findViewById(R.id.iv_playstop).performClick();
        assertEquals(activity.getString(R.string.no_connection), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** The screen stops before its connection to the service is made: the connection is dropped, no controller follows. */
    @Test
    public void stopWhileConnectingDropsTheConnection() {
        AppHost.bindMusicService();
        // The connector is made directly, without the screen, and disconnected right after
        // connect, before the asynchronous connection can finish. After 300 ms
        // getTransportControls still throws IllegalStateException, so no controller was created
        // late.
        MediaConnector connector = new MediaConnector(RuntimeEnvironment.getApplication(), MusicService.class);
        connector.connect();
        connector.disconnect();
        AppHost.runFor(300);
        assertThrows(IllegalStateException.class, connector::getTransportControls);
    }

    private static void pressBack(WebViewActivity activity) {
        // Both down and up are sent because an activity acts on the back key at key up; the 20 ms
        // run lets the history step or the finish take effect.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.runFor(20);
    }
}
