package com.cylerex.skradio.loader;

import android.app.Application;
import android.os.Handler;

/**
 * Hands the loader's progress to a RadioLoadListener on the main thread. onRadiosUpdated comes no
 * sooner than minDurationMs after the load started.
 */
public class RadioLoaderCallback {

    private final RadioLoadListener listener;
    private final Handler mainHandler;
    private final int minDurationMs;

    public RadioLoaderCallback(RadioLoadListener listener, Application application, int minDurationMs) {
        this.listener = listener;
        this.mainHandler = new Handler(application.getMainLooper());
        this.minDurationMs = minDurationMs;
    }

    public void onUpdating() {
        mainHandler.post(listener::showUpdatingRadiosInfo);
    }

    /**
     * startedAt is the SystemClock.uptimeMillis() of the start of the load.
     */
    public void onLoaded(long startedAt) {
        mainHandler.postAtTime(listener::onRadiosUpdated, startedAt + minDurationMs);
    }
}
