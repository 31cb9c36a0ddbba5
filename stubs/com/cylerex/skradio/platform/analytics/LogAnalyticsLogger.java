// Stand-in for the analytics service, which is not served here: each event, with its parameter,
// is written to android.util.Log under the tag "Analytics".
package com.cylerex.skradio.platform.analytics;

import android.content.Context;
import android.util.Log;

public class LogAnalyticsLogger implements AnalyticsLogger {

    private static final String TAG = "Analytics";

    @Override
    public void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    @Override
    public void logStringEvent(Context context, String event, String param, String value) {
        Log.i(TAG, event + " " + param + "=" + value);
    }

    @Override
    public void logIntEvent(Context context, String event, String param, int value) {
        Log.i(TAG, event + " " + param + "=" + value);
    }
}
