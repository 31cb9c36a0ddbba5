/*
 * Launches the app under Robolectric and checks the splash, main screen, theme picker, menu,
 * rate-me dialog, ad consent and ads removal. Each test gets a fresh StreamServer. startApp points
 * the stations at it, binds MusicService through AppHost and follows started activities from the
 * splash until a MainActivity runs. Dialogs are found among Robolectric's shown dialogs by a view
 * their custom layout holds. Outcomes are read from AppSetting values, started intents and view
 * visibility. Purchases are faked by saving key_inapp_* settings or by adding skus to the static
 * UnpaidBillingManager.ownedSkus, which tearDown empties.
 */
package com.cylerex.skradio.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.AboutActivity;
import com.cylerex.skradio.Activities.MainActivity;
import com.cylerex.skradio.Activities.ProductsActivity;
import com.cylerex.skradio.Activities.SettingsActivity;
import com.cylerex.skradio.Activities.SplashActivity;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.platform.ads.AdConsentProviderFactory;
import com.cylerex.skradio.platform.billing.UnpaidBillingManager;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 13-16: launch through the splash, themes, menu, rate-me dialog, ads consent and removal.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StreamServer server;

    @Before
    public void setUp() throws Exception {
        server = new StreamServer("Artist - Song");
    }

    @After
    public void tearDown() {
        // ownedSkus is static, so it is cleared to keep one test's purchases out of the next.
        UnpaidBillingManager.ownedSkus.clear();
        server.close();
    }

    // Job 1
    @Test
    public void launchFillsStationsCountsLaunchesAndOpensMain() {
        // The database starts with no stations; the launch through the splash is what fills it.
        assertTrue(RadioSource.loadAll().isEmpty());
        Activity splash = AppHost.launch(launcher());
        Intent[] next = new Intent[1];
        // The started activity is stored in a one-element array because the lambda cannot assign a
        // local. The splash is given up to 10 s to start MainActivity.
        assertTrue(AppHost.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(app.getString(R.string.splash_info), ((TextView) splash.findViewById(R.id.tv_splash_info)).getText().toString());
        assertFalse(RadioSource.loadAll().isEmpty());
        // The first launch sets the counter to "1" and stores a last-launch time other than "0".
        assertEquals("1", new AppSetting("key_total_launches").getValue());
        assertNotEquals("0", new AppSetting("key_last_launch").getValue());
        // Stations are pointed at the local server and the service is bound before the main screen
        // is launched from the intent the splash started.
        AppHost.stationsAt(server.url("/s"));
        AppHost.bindMusicService();
        assertTrue(AppHost.launch(next[0]) instanceof MainActivity);

        // a second launcher instance on top of the task just closes
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class, launcher());
        // Marking the second splash as not the task root makes it the extra instance on top. After
        // a second it has finished and started nothing.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        AppHost.runFor(1000);
        assertTrue(second.get().isFinishing());
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }

    // Job 13
    @Test
    public void themesDialogSellsOrAppliesThemeThroughSplash() {
        Activity main = startApp();
        // Daylight is not bought, so the click opens Products with the light_theme sku.
        clickTheme(main, R.id.tv_daylight);
        assertProducts(shadowOf(main).getNextStartedActivity(), "light_theme");

        // Once green is bought, forest restarts the app through the splash. The main screen then
        // uses AppTheme_Forest and hides iv_frequency.
        new AppSetting("key_inapp_green_theme", "1").save();
        clickTheme(main, R.id.tv_forest);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        Activity themed = followToMain(AppHost.launch(restart));
        assertEquals(R.style.AppTheme_Forest, themed.getThemeResId());
        assertEquals(View.INVISIBLE, themed.findViewById(R.id.iv_frequency).getVisibility());
    }

    // Job 14
    @Test
    public void menuOpensScreensAndSendsChangedQualityToService() {
        // The default server is replaced by one where every station has the low URL /lq and the
        // high URL /hq. A queue whose URIs all end in /hq therefore shows that the quality change
        // reached the service.
        server.close();
        server = startServerWithQualities();
        MusicService service = AppHost.bindMusicService();
        Activity main = followToMain(AppHost.launch(launcher()));

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_enhancements));
        Intent products = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), products.getComponent().getClassName());
        // Opened from the menu, Products gets no first-item extra, unlike the theme entries.
        assertFalse(products.hasExtra(app.getString(R.string.key_first_inapp_item)));
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_get_pro));
        assertEquals(app.getString(R.string.store_pro_location), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // like us is offered only when its link is set, and it is empty here
        assertFalse(((Toolbar) main.findViewById(R.id.t_main_toolbar)).getMenu().findItem(R.id.action_like_us).isVisible());

        // Settings is started for a result. The test launches it, toggles quality, finishes it and
        // hands its result to main itself, as Android would. Main then passes the change to the
        // service.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Intent settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        Activity settings = AppHost.launch(settingsIntent);
        settings.findViewById(R.id.sb_quality).performClick();
        settings.finish();
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The controller uses the service's own session token, without a browser connection.
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());
        assertTrue("queue rebuilt at high quality", AppHost.waitUntil(() -> {
            List<MediaSessionCompat.QueueItem> queue = controller.getQueue();
            if (queue == null || queue.isEmpty()) return false;
            for (MediaSessionCompat.QueueItem item : queue) {
                if (!String.valueOf(item.getDescription().getMediaUri()).endsWith("/hq")) return false;
            }
            return true;
        }, 5000));
    }

    // Job 15
    @Test
    public void rateDialogOnTenthLaunchLeadsToStoreOrFeedback() {
        // Nine earlier launches and a last launch just now make this the tenth launch, so the
        // count and not the interval triggers the dialog. Showing it resets the count to "0".
        new AppSetting("key_total_launches", "9").save();
        new AppSetting("key_last_launch", String.valueOf(System.currentTimeMillis())).save();
        Activity main = startApp();
        MaterialDialog rate = dialogWith(R.id.iv_star1);
        assertNotNull(rate);
        assertEquals("0", new AppSetting("key_total_launches").getValue());

        View action = rate.getCustomView().findViewById(R.id.b_action);
        // Five stars followed by the action button open the store page for the app's package.
        rate.getCustomView().findViewById(R.id.iv_star5).performClick();
        action.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // Two stars lead to a chooser instead; its EXTRA_INTENT is a SENDTO whose address is
        // contact_email.
        rate.getCustomView().findViewById(R.id.iv_star2).performClick();
        action.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.contact_email), mail.getData().getSchemeSpecificPart());

        // The positive button closes the dialog but leaves rate-me enabled ("0"). The negative
        // button in the interval test sets it to "1".
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.runFor(100);
        assertFalse(rate.isShowing());
        assertEquals("0", new AppSetting("key_rateme_hidden").getValue());
    }

    // Job 16
    @Test
    public void consentDialogOnFirstUseThenPersonalisedBanner() {
        Activity main = startApp();
        LinearLayout ads = main.findViewById(R.id.ll_ad_layout);
        // No banner is added before a consent answer.
        assertEquals(0, ads.getChildCount());
        MaterialDialog consent = dialogWith(R.id.b_action_personalized);
        assertNotNull(consent);
        consent.getCustomView().findViewById(R.id.b_action_personalized).performClick();
        AppHost.runFor(100);
        assertFalse(consent.isShowing());
        // The personalised choice is stored where a new provider reads it, and the banner shows
        // the placeholder text as its first child.
        assertTrue(new AdConsentProviderFactory().createProvider(main).isPersonalized(main));
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(app.getString(R.string.ad_banner_placeholder), ((TextView) ads.getChildAt(0)).getText().toString());
    }

    // Rule: rate-me shows by launch count (see job test) or interval, not on ordinary launches, never once hidden
    @Test
    public void rateMeIntervalOrdinaryLaunchAndNever() {
        AppHost.stationsAt(server.url("/s"));
        AppHost.bindMusicService();
        long now = System.currentTimeMillis();
        // Three launches with a last launch just now is an ordinary launch, so no dialog appears.
        new AppSetting("key_total_launches", "3").save();
        new AppSetting("key_last_launch", String.valueOf(now)).save();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull("ordinary launch", dialogWith(R.id.iv_star1));

        // A last launch more than RATE_ME_INTERVAL plus one minute ago triggers the dialog. It
        // resets the count to "0" and moves the last launch to at least now.
        new AppSetting("key_last_launch", String.valueOf(now - AppConstants.RATE_ME_INTERVAL - 60000)).save();
        Robolectric.buildActivity(MainActivity.class).setup();
        MaterialDialog rate = dialogWith(R.id.iv_star1);
        assertNotNull("interval passed", rate);
        assertEquals("0", new AppSetting("key_total_launches").getValue());
        assertTrue(Long.parseLong(new AppSetting("key_last_launch").getValue()) >= now);

        // The negative button hides rate-me for good ("1"). The dialog is dismissed so dialogWith
        // cannot find it again. With the last launch set to 1 ms, the interval has long passed,
        // yet no dialog shows.
        rate.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("1", new AppSetting("key_rateme_hidden").getValue());
        rate.dismiss();
        new AppSetting("key_last_launch", "1").save();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull("hidden for good", dialogWith(R.id.iv_star1));
    }

    // Rule: consent answers — no choice shows the dialog once per screen, a stored choice shows the banner at once
    @Test
    public void consentDeclinedIsRememberedAndDialogNotRepeated() {
        AppHost.stationsAt(server.url("/s"));
        AppHost.bindMusicService();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and resuming the same screen must not show consent again. consentDialogsShown
        // counts every dialog shown so far, so it stays 1.
        first.pause().resume();
        assertEquals(1, consentDialogsShown());
        MaterialDialog consent = dialogWith(R.id.b_action_personalized);
        // Declining personalised ads stores a non-personalised choice, and the banner is still
        // added.
        consent.getCustomView().findViewById(R.id.tv_action_non_personalized).performClick();
        AppHost.runFor(100);
        assertFalse(consent.isShowing());
        assertFalse(new AdConsentProviderFactory().createProvider(first.get()).isPersonalized(first.get()));
        assertEquals(1, ((LinearLayout) first.get().findViewById(R.id.ll_ad_layout)).getChildCount());

        // A new screen reads the stored choice. It shows no second dialog and adds the banner at
        // once.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, consentDialogsShown());
        assertEquals(1, ((LinearLayout) next.findViewById(R.id.ll_ad_layout)).getChildCount());
    }

    // Rule: remove ads — unpaid keeps the ads, paid hides them now and on later starts
    @Test
    public void removeAdsUnpaidKeepsAdsPaidHidesThem() {
        AppHost.stationsAt(server.url("/s"));
        AppHost.bindMusicService();
        MainActivity unpaid = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without an owned sku, the purchase attempt leaves the setting at "0" and the ads
        // visible.
        dialogWith(R.id.b_action_remove_ads).getCustomView().findViewById(R.id.b_action_remove_ads).performClick();
        AppHost.runFor(100);
        assertEquals("0", new AppSetting("key_inapp_ads_removal").getValue());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.ll_ad_layout).getVisibility());

        // Owning ads_removal makes the same click store "1" and hide the ad layout at once.
        UnpaidBillingManager.ownedSkus.add("ads_removal");
        MainActivity paid = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialogWith(R.id.b_action_remove_ads).getCustomView().findViewById(R.id.b_action_remove_ads).performClick();
        AppHost.runFor(100);
        assertEquals("1", new AppSetting("key_inapp_ads_removal").getValue());
        assertEquals(View.GONE, paid.findViewById(R.id.ll_ad_layout).getVisibility());

        // The shown-dialog list is cleared, so a count of 0 afterwards proves the later start
        // shows no consent dialog.
        ShadowDialog.reset();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.ll_ad_layout).getVisibility());
        assertEquals(0, consentDialogsShown());
    }

    // Rule: purchase checks of every theme entry (title and icon); ocean is always free
    @Test
    public void everyPaidThemeOpensProductsUntilBoughtThenApplies() {
        Activity main = startApp();
        // one purchase per sku (night amoled and lcd share one), bought one by one so a check reading another
        // theme's purchase shows up
        String[] skus = {"green_theme", "black_theme", "light_theme"};
        int[][] views = {{R.id.tv_forest, R.id.iv_forest}, {R.id.tv_night_amoled, R.id.iv_night_amoled, R.id.tv_night_lcd,
                R.id.iv_night_lcd}, {R.id.tv_daylight, R.id.iv_daylight}};
        int forest = R.color.forest_primary_regular_color, amoled = R.color.night_amoled_primary_regular_color;
        int lcd = R.color.night_lcd_primary_regular_color, daylight = R.color.daylight_primary_regular_color;
        // colors[i][k] is the primary colour expected for views[i][k]. Night amoled and night lcd
        // share one sku but have different colours.
        int[][] colors = {{forest, forest}, {amoled, amoled, lcd, lcd}, {daylight, daylight}};
        for (int i = 0; i < skus.length; i++) {
            for (int view : views[i]) {
                clickTheme(main, view);
                assertProducts(shadowOf(main).getNextStartedActivity(), skus[i]);
            }
            new AppSetting("key_inapp_" + skus[i], "1").save();
            for (int k = 0; k < views[i].length; k++) {
                assertEquals(colors[i][k], themeAfterClick(main, views[i][k]));
            }
        }
        // Ocean needs no purchase; both its icon and its title apply it.
        assertEquals(R.color.ocean_primary_regular_color, themeAfterClick(main, R.id.iv_ocean));
        assertEquals(R.color.ocean_primary_regular_color, themeAfterClick(main, R.id.tv_ocean));
    }

    /**
     * The intent Android's launcher would send, resolved from the package manager.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Points the stations at the local stream, binds the service and starts the app from the launcher. */
    private Activity startApp() {
        AppHost.stationsAt(server.url("/s"));
        AppHost.bindMusicService();
        return followToMain(AppHost.launch(launcher()));
    }

    /**
     * Launches each started activity in turn until one is a MainActivity, for up to 10 s. The
     * one-element array lets the lambda replace the current activity.
     */
    private static Activity followToMain(Activity first) {
        Activity[] current = {first};
        assertTrue(AppHost.waitUntil(() -> {
            Intent next = shadowOf(current[0]).getNextStartedActivity();
            if (next != null) current[0] = AppHost.launch(next);
            return current[0] instanceof MainActivity;
        }, 10000));
        return current[0];
    }

    /**
     * StreamServer's constructor throws a checked exception. The callers declare none, so it is
     * rethrown unchecked.
     */
    private StreamServer startServerWithQualities() {
        try {
            StreamServer streams = new StreamServer("Artist - Song");
            AppHost.stationsAt(streams.url("/lq"));
            for (RadioSource source : RadioSource.loadAll()) {
                source.setHighQualityUrl(streams.url("/hq"));
                MyApplication.getDatabase().update(source);
            }
            return streams;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Dismissing the themes dialog means the next dialogWith(R.id.tv_ocean) finds the newly shown
     * one, not this one.
     */
    private static void clickTheme(Activity main, int viewId) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_themes));
        MaterialDialog themes = dialogWith(R.id.tv_ocean);
        themes.getCustomView().findViewById(viewId).performClick();
        themes.dismiss();
    }

    /** The theme colour the app restarts with after the click (a restart through the splash is checked too). */
    private static int themeAfterClick(Activity main, int viewId) {
        clickTheme(main, viewId);
        // The colour is read from ThemeUtils right after the click, once the restart intent for
        // the splash has been checked.
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return ThemeUtils.getColorRes("primary_regular_color");
    }

    private void assertProducts(Intent intent, String sku) {
        assertEquals(ProductsActivity.class.getName(), intent.getComponent().getClassName());
        // The sku travels as the extra named by key_first_inapp_item, which Products reads as the
        // first item.
        assertEquals(sku, intent.getStringExtra(app.getString(R.string.key_first_inapp_item)));
    }

    /** The showing dialog whose custom view holds the given view. */
    private static MaterialDialog dialogWith(int viewId) {
        // Only showing dialogs count, so dismissed ones left in Robolectric's list are skipped. It
        // returns null when none matches, which callers use to assert that no dialog appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getCustomView() != null
                    && ((MaterialDialog) dialog).getCustomView().findViewById(viewId) != null) {
                return (MaterialDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Unlike dialogWith, dismissed dialogs are counted too, so the result is how many consent
     * dialogs were shown since the last reset.
     */
    private static int consentDialogsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getCustomView() != null
                    && ((MaterialDialog) dialog).getCustomView().findViewById(R.id.b_action_personalized) != null) {
                count++;
            }
        }
        return count;
    }
}
