package com.cylerex.skradio.platform.analytics;

import android.content.Context;

/**
 * App events, each with at most one parameter.
 */
public interface AnalyticsLogger {

    void logEvent(Context context, String event);

    void logStringEvent(Context context, String event, String param, String value);

    void logIntEvent(Context context, String event, String param, int value);
}
