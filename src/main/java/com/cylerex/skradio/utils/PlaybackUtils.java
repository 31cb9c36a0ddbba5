package com.cylerex.skradio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.cylerex.skradio.Services.player.CastAwarePlayer;

import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

/**
 * Volume conversions between stream steps and 0-100 levels, and stream helpers shared by the
 * player and the alarm.
 */
public final class PlaybackUtils {

    /**
     * The player's stream-title pattern: group 1 is the text between title=" and the next quote.
     */
    public static final Pattern METADATA_TITLE_PATTERN = CastAwarePlayer.TITLE_PATTERN;

    private static OkHttpClient httpClient;

    private PlaybackUtils() {
    }

    /**
     * A 0-100 level as a stream volume, rounded; 50 on a stream with 15 steps gives 8.
     */
    public static int percentToVolume(AudioManager audioManager, int percent, int stream) {
        return Math.round(percent * audioManager.getStreamMaxVolume(stream) / 100f);
    }

    /**
     * A stream volume as a 0-100 level, rounded; 8 of 15 steps gives 53.
     */
    public static int volumeToPercent(AudioManager audioManager, int volume, int stream) {
        int max = audioManager.getStreamMaxVolume(stream);
        return max > 0 ? Math.round(volume * 100f / max) : 0;
    }

    public static void setVolume(AudioManager audioManager, int volume, int stream) {
        audioManager.setStreamVolume(stream, volume, 0);
    }

    public static void raiseVolume(AudioManager audioManager, int stream) {
        audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, 0);
    }

    public static void lowerVolume(AudioManager audioManager, int stream) {
        audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, 0);
    }

    public static boolean isHls(String url) {
        return url != null && url.toLowerCase(Locale.US).contains(".m3u8");
    }

    /**
     * The app's own user agent, sent to the app's stream host.
     */
    public static String getUserAgent() {
        return "Radio/1.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * One client for all streams, so connections and threads are shared.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }
        return httpClient;
    }

    public static Uri getDefaultAlarmUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    public static Uri getRawResourceUri(Context context, int rawRes) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + rawRes);
    }
}
