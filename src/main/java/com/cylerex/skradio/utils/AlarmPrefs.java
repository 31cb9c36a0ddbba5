package com.cylerex.skradio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylerex.skradio.MyApplication;

import java.util.Locale;

/**
 * Stored preferences. Getters read through the application context, setters take a Context.
 */
public final class AlarmPrefs {

    private static final String PREFS_NAME = "radio_prefs";
    private static final String KEY_HQ = "hq_set";
    private static final String KEY_LAST_STATION_ID = "last_station_id";
    private static final String KEY_SLEEP_TIMER_END = "sleep_timer_end";
    private static final String KEY_SLEEP_MINUTES = "sleep_minutes";
    private static final String KEY_LAST_ALARM_TIME = "last_alarm_time";
    private static final int DEFAULT_STATION_ID = 1;

    private AlarmPrefs() {
    }

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stream quality flag: true plays the high-quality URL. Off until the user turns it on.
     */
    public static boolean isHqSet(Context context) {
        return getPrefs(context).getBoolean(KEY_HQ, false);
    }

    public static void setHqSet(Context context, boolean isHq) {
        getPrefs(context).edit().putBoolean(KEY_HQ, isHq).apply();
    }

    /**
     * Until a station is saved this is 1, the id of the first default station (populateDefaults
     * fills the empty table in order), because new RadioSource(id) needs an id that exists.
     */
    public static int getLastStationId() {
        return getPrefs(MyApplication.getAppContext()).getInt(KEY_LAST_STATION_ID, DEFAULT_STATION_ID);
    }

    public static void setLastStationId(Context context, int stationId) {
        getPrefs(context).edit().putInt(KEY_LAST_STATION_ID, stationId).apply();
    }

    /**
     * End of the sleep timer in epoch milliseconds; 0 when no timer is set.
     */
    public static long getSleepTimerEnd() {
        return getPrefs(MyApplication.getAppContext()).getLong(KEY_SLEEP_TIMER_END, 0L);
    }

    public static void setSleepTimerEnd(Context context, long timestamp) {
        getPrefs(context).edit().putLong(KEY_SLEEP_TIMER_END, timestamp).apply();
    }

    /**
     * Length of the last sleep timer in minutes; 0 when none was set.
     */
    public static int getSleepMinutes() {
        return getPrefs(MyApplication.getAppContext()).getInt(KEY_SLEEP_MINUTES, 0);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        getPrefs(context).edit().putInt(KEY_SLEEP_MINUTES, minutes).apply();
    }

    public static void setLastAlarmTime(Context context, int hour, int minute) {
        getPrefs(context).edit().putString(KEY_LAST_ALARM_TIME, String.format(Locale.US, "%02d:%02d", hour, minute)).apply();
    }

    /**
     * The last alarm time as "HH:mm", or null when no alarm was ever set.
     */
    public static String getLastUsedAlarmTime() {
        return getPrefs(MyApplication.getAppContext()).getString(KEY_LAST_ALARM_TIME, null);
    }
}
