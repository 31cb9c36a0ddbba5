package com.cylerex.skradio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.lifecycle.ViewModelProvider;
import androidx.media.MediaBrowserServiceCompat;

import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.model.RadioSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app and Robolectric leaves to the test: binding the media browser to MusicService,
 * starting the activities that an activity starts, letting time pass for the main looper and the app's threads.
 */
public final class AppHost {

    private AppHost() {
    }

    /** AndroidViewModelFactory keeps the first test's Application in a static; forgets it so this test's app is used. */
    public static void forgetOldApplication() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
    }

    /** Binds every bindService call to a MusicService created now (Robolectric runs no bound service by itself). */
    public static MusicService bindMusicService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        IBinder binder = service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), binder);
        return service;
    }

    /** Creates, starts and resumes the activity the intent names, as Android does for startActivity. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets real and looper time pass together until the condition holds; false when maxMs passed first. */
    public static boolean waitUntil(BooleanSupplier condition, long maxMs) {
        for (long waited = 0; waited <= maxMs; waited += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the given time pass for the main looper and the app's threads. */
    public static void runFor(long ms) {
        waitUntil(() -> false, ms);
    }

    /** Fills the station table as on first start and points every station at the given local stream. */
    public static void stationsAt(String streamUrl) {
        if (RadioSource.loadAll().isEmpty()) RadioSource.populateDefaults();
        for (RadioSource source : RadioSource.loadAll()) {
            source.setHighQualityUrl(streamUrl);
            source.setLowQualityUrl(streamUrl);
            MyApplication.getDatabase().update(source);
        }
    }
}
