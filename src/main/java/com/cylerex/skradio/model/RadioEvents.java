/*
 * Tracks seconds listened per station and month in the listening_times table and mirrors those
 * rows in a static list. Every access goes through getPending, which loads the list on first use.
 * addListeningTime and clearListeningTimes change the database and the list together, while
 * refresh discards the list and rebuilds it from the rows. Only the three exposed fields take part
 * in Gson serialization.
 */
package com.cylerex.skradio.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.cylerex.skradio.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Seconds listened to one station in one month ("yyMM"), stored until they are uploaded. The stored rows are kept
 * in a cache, loaded on first use and again by refresh().
 */
public class RadioEvents extends DatabaseRecord {

    /**
     * Null until first read; afterwards holds one object per stored row, in id order.
     */
    private static List<RadioEvents> pending;

    /**
     * Set by insert or refresh; transient and not exposed, so it never appears in serialized JSON.
     */
    private transient int eventId;
    @Expose
    @SerializedName("radio_name")
    private String radioName;
    @Expose
    @SerializedName("month")
    private String month;
    @Expose
    @SerializedName("seconds")
    private int seconds;

    private RadioEvents(String radioName, String month, int seconds) {
        this.radioName = radioName;
        this.month = month;
        this.seconds = seconds;
    }

    /**
     * Adds the seconds to the row of that station and month.
     */
    public static void addListeningTime(String radioName, String yyMM, int seconds) {
        for (RadioEvents event : getPending()) {
            if (TextUtils.equals(event.radioName, radioName) && TextUtils.equals(event.month, yyMM)) {
                // Changes the cached object in place, so lists returned earlier by
                // getListeningTimes see the new total too.
                event.seconds += seconds;
                MyApplication.getDatabase().update(event);
                return;
            }
        }
        RadioEvents event = new RadioEvents(radioName, yyMM, seconds);
        MyApplication.getDatabase().insert(event);
        // pending is non-null here because the loop above called getPending; insert has already
        // set eventId, so later updates find this row.
        pending.add(event);
    }

    /**
     * A copy of the stored times.
     */
    public static List<RadioEvents> getListeningTimes() {
        return new ArrayList<>(getPending());
    }

    public static void clearListeningTimes() {
        for (RadioEvents event : getPending()) {
            MyApplication.getDatabase().delete(event);
        }
        pending.clear();
    }

    // Upload once there are stored times of a month before the current one.
    public static boolean shouldUpload() {
        String currentMonth = new SimpleDateFormat("yyMM", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        for (RadioEvents event : getPending()) {
            // Months are fixed-width digits, so string order matches time order: stored 2502
            // against current 2503 compares below zero and triggers an upload.
            if (event.month.compareTo(currentMonth) < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the cache from the database.
     */
    public static void refresh() {
        List<RadioEvents> events = new ArrayList<>();
        for (HashMap<String, String> row : MyApplication.getDatabase().query("listening_times", null, null, "id_listening_time")) {
            RadioEvents event = new RadioEvents(row.get("radio_name"), row.get("month"), Integer.parseInt(row.get("seconds")));
            event.setId(Integer.parseInt(row.get("id_listening_time")));
            events.add(event);
        }
        // Assigned only after every row is read, so a parse failure leaves the previous cache in
        // place.
        pending = events;
    }

    private static List<RadioEvents> getPending() {
        if (pending == null) {
            refresh();
        }
        return pending;
    }

    @Override
    public int getId() {
        return eventId;
    }

    @Override
    public void setId(int id) {
        eventId = id;
    }

    @Override
    public String getTableName() {
        return "listening_times";
    }

    @Override
    public String getIdColumn() {
        return "id_listening_time";
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("radio_name", radioName);
        values.put("month", month);
        values.put("seconds", seconds);
        return values;
    }
}
