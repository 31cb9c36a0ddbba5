package com.cylerex.skradio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.atradio.R;
import com.cylerex.skradio.model.RadioSource;

import java.text.DateFormatSymbols;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers used across screens: intents, connectivity, formatting and station lists.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Opens a chooser of e-mail apps with a message to the app's contact address.
     */
    public static void sendEmail(Context context, String subject, String body, String chooserTitle) {
        String address = context.getString(R.string.contact_email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * The app's store page, built from the package name.
     */
    public static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getStoreName(Context context) {
        return context.getString(R.string.store_name);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True while a call rings or is in progress, when an alarm must not play.
     */
    public static boolean shouldSkipPlayback(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_RINGTONE;
    }

    /**
     * True when a task of this app is open other than one started by the calling activity (for
     * the alarm screen: the main screen is still open below or beside it).
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        String caller = context.getClass().getName();
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            try {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && info.numActivities == 0) {
                    continue;
                }
                ComponentName base = info.baseIntent == null ? null : info.baseIntent.getComponent();
                if (base != null && !base.getClassName().equals(caller)) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // The task went away while the list was read.
            }
        }
        return false;
    }

    /**
     * Remaining time as "m:ss", or "h:mm:ss" from one hour up; 90500 ms gives "1:30".
     */
    public static String formatTime(Long millis) {
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Short name of the day, counted from 0 = Monday to 6 = Sunday.
     */
    public static CharSequence getDayName(int day) {
        int calendarDay = day == 6 ? Calendar.SUNDAY : Calendar.MONDAY + day;
        return DateFormatSymbols.getInstance().getShortWeekdays()[calendarDay];
    }

    /**
     * Id of the string resource of that name, or 0 when there is none.
     */
    public static int getStringResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static RadioSource findById(int id, List<RadioSource> stations) {
        if (stations != null) {
            for (RadioSource station : stations) {
                if (station.getId() == id) {
                    return station;
                }
            }
        }
        return null;
    }

    /**
     * Position of the station in the list by RadioSource.equals, or -1.
     */
    public static int indexOf(List<RadioSource> stations, RadioSource station) {
        return stations == null ? -1 : stations.indexOf(station);
    }

    /**
     * Lower case without accents, spaces and punctuation, for search and name comparison;
     * "Ö3 - Hitradio" gives "o3hitradio".
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return withoutAccents(text).toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    /**
     * Drops stations that are no longer favourites, such as the previously selected station that
     * was kept in the list only while it was selected.
     */
    public static void pruneFavorites(List<RadioSource> favorites) {
        Iterator<RadioSource> iterator = favorites.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isFavourite()) {
                iterator.remove();
            }
        }
    }

    /**
     * URL-safe form of a name: "Radio Wien 89,9" gives "radio-wien-89-9".
     */
    public static String slugify(String text) {
        String slug = withoutAccents(text).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        return slug.replaceAll("^-+|-+$", "");
    }

    private static String withoutAccents(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Shows a built dialog unless it is already showing.
     */
    public static void showDialog(MaterialDialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Tells the user that loading failed and closes the screen.
     */
    public static void showError(Activity activity) {
        Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
