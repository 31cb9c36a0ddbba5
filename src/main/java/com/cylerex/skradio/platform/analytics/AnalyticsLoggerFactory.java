package com.cylerex.skradio.platform.analytics;

import android.content.Context;

public class AnalyticsLoggerFactory {

    /**
     * No analytics service is served here, so events go to the system log.
     */
    public AnalyticsLogger createLogger(Context context) {
        return new LogAnalyticsLogger();
    }
}
