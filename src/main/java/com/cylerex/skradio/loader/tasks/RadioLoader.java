package com.cylerex.skradio.loader.tasks;

import android.os.SystemClock;

import com.cylerex.skradio.loader.RadioLoaderCallback;
import com.cylerex.skradio.model.RadioSource;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Makes sure the station table is filled, off the main thread.
 */
public class RadioLoader {

    /**
     * One worker for every loader, so two loads (splash and service) never fill the table twice.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RadioLoader");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * On first run (no station stored) the defaults are written, and the listener is told so
     * first. The listener then hears onRadiosUpdated.
     */
    public void load(RadioLoaderCallback callback) {
        long startedAt = SystemClock.uptimeMillis();
        EXECUTOR.execute(() -> {
            if (RadioSource.loadAll().isEmpty()) {
                callback.onUpdating();
                RadioSource.populateDefaults();
            }
            callback.onLoaded(startedAt);
        });
    }
}
