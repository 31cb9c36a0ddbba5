package com.cylerex.skradio.loader;

/**
 * Told on the main thread how loading the stations goes.
 */
public interface RadioLoadListener {

    /**
     * The station table is empty and is being filled with the defaults.
     */
    void showUpdatingRadiosInfo();

    /**
     * The stations are ready in the database.
     */
    void onRadiosUpdated();
}
