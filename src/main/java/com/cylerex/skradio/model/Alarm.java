package com.cylerex.skradio.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cylerex.atradio.R;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.AlarmStartReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A stored radio alarm. It rings at hour:minute on its days (0 = Monday .. 6 = Sunday), or once at the next such
 * time when it has no days. The form edits it in memory; saveDays, setRepeatDays and setDays store it (a new
 * alarm, id 0, is inserted) and schedule it.
 */
public class Alarm extends DatabaseRecord {

    private int id;
    private String name = "";
    private boolean enabled;
    /**
     * The form's sb_increase_volume switch: the alarm starts quietly and gets louder.
     */
    private boolean increaseVolume;
    private int volume = 30;
    private Integer radioId;
    private int hour;
    private int minute;
    /**
     * Snooze minutes.
     */
    private int postpone = 10;
    private Integer[] days = new Integer[0];

    public Alarm(int id, String name, boolean enabled, boolean increaseVolume, int volume, int radioId, int hour, int minute, int postpone) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.increaseVolume = increaseVolume;
        this.volume = volume;
        this.radioId = radioId;
        this.hour = hour;
        this.minute = minute;
        this.postpone = postpone;
    }

    /**
     * Loads the stored alarm; with no such row the other fields keep their defaults (disabled, no station).
     */
    public Alarm(int id) {
        this.id = id;
        HashMap<String, String> row = MyApplication.getDatabase().getRecord(this);
        if (row != null) {
            load(row);
        }
    }

    private Alarm(HashMap<String, String> row) {
        load(row);
    }

    public static List<Alarm> getAll() {
        return query(null, null);
    }

    public static List<Alarm> loadEnabled() {
        return query("enabled = ?", new String[]{"1"});
    }

    /**
     * The ring time "HH:mm" of the enabled alarm that rings next, or null when none is enabled.
     */
    public static String getNextRingTimeText() {
        Alarm next = null;
        long nextTime = 0;
        long now = System.currentTimeMillis();
        for (Alarm alarm : loadEnabled()) {
            long time = alarm.getNextTime(now);
            if (next == null || time < nextTime) {
                next = alarm;
                nextTime = time;
            }
        }
        return next == null ? null : next.getTimeText();
    }

    private static List<Alarm> query(String where, String[] args) {
        List<Alarm> alarms = new ArrayList<>();
        for (HashMap<String, String> row : MyApplication.getDatabase().query("alarms", where, args, "id_alarm")) {
            alarms.add(new Alarm(row));
        }
        return alarms;
    }

    private void load(HashMap<String, String> row) {
        id = Integer.parseInt(row.get("id_alarm"));
        name = row.get("name");
        enabled = "1".equals(row.get("enabled"));
        increaseVolume = "1".equals(row.get("is_repeat"));
        volume = Integer.parseInt(row.get("volume"));
        radioId = row.get("id_radio_source") == null ? null : Integer.valueOf(row.get("id_radio_source"));
        hour = Integer.parseInt(row.get("hour"));
        minute = Integer.parseInt(row.get("minute"));
        postpone = Integer.parseInt(row.get("postpone"));
        days = parseDays(row.get("days"));
    }

    private static Integer[] parseDays(String text) {
        if (TextUtils.isEmpty(text)) {
            return new Integer[0];
        }
        String[] parts = text.split(",");
        Integer[] result = new Integer[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.valueOf(parts[i]);
        }
        return result;
    }

    /**
     * Sets the days, stores the alarm (inserting it when new) and schedules it (or takes it off when disabled).
     */
    private void store(Integer[] days) {
        this.days = days == null ? new Integer[0] : days;
        if (id == 0) {
            MyApplication.getDatabase().insert(this);
        } else {
            MyApplication.getDatabase().update(this);
        }
        schedule();
    }

    /**
     * Add form.
     */
    public void saveDays(Integer[] days) {
        store(days);
    }

    /**
     * Edit form.
     */
    public void setRepeatDays(Integer[] days) {
        store(days);
    }

    /**
     * Main screen's quick alarm.
     */
    public void setDays(Integer[] days) {
        store(days);
    }

    /**
     * Sets the AlarmManager to ring this alarm at its next ring time; a disabled alarm is taken off instead.
     */
    public void schedule() {
        if (enabled) {
            ringAt(getNextTime(System.currentTimeMillis()));
        } else {
            unschedule();
        }
    }

    /**
     * Takes the alarm off the AlarmManager and removes it, so the main screen can set a new one.
     */
    public void cancel() {
        delete();
    }

    public void disable() {
        enabled = false;
        MyApplication.getDatabase().update(this);
        unschedule();
    }

    public void delete() {
        unschedule();
        MyApplication.getDatabase().delete(this);
    }

    /**
     * Makes AlarmStartReceiver ring this alarm (extra "id_schedule") at timeMillis. Scheduling and postponing use
     * the same PendingIntent, so the later call replaces the earlier one.
     */
    void ringAt(long timeMillis) {
        Context context = MyApplication.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = getPendingIntent(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            // Without the exact-alarm permission only an inexact wake-up may be set.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, intent);
        } else {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(timeMillis, null), intent);
        }
    }

    private void unschedule() {
        Context context = MyApplication.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context));
    }

    private PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmStartReceiver.class);
        intent.putExtra("id_schedule", id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The first hour:minute after now that falls on one of the days (any day when there are none).
     */
    private long getNextTime(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Eight days cover today (when the time has passed) again one week later.
        for (int i = 0; i < 8; i++) {
            // Calendar counts Sunday = 1 .. Saturday = 7; the alarm counts Monday = 0 .. Sunday = 6.
            int day = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if (calendar.getTimeInMillis() > now && (days.length == 0 || Arrays.asList(days).contains(day))) {
                break;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    private String getTimeText() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * The toast shown after the alarm is set.
     */
    public String getDescription(Context context) {
        return context.getString(R.string.alarm_set_for, getTimeText());
    }

    /**
     * The alarm's station, or null when it has none or it was deleted.
     */
    public RadioSource getStation() {
        if (radioId == null || MyApplication.getDatabase().querySingle("SELECT id_radio_source FROM radio_sources WHERE id_radio_source = ?",
                new String[]{String.valueOf(radioId)}) == null) {
            return null;
        }
        return new RadioSource(radioId);
    }

    /**
     * The line under the station name on the ringing screen: the station's website, null without a station.
     */
    public String getStationWebsite() {
        RadioSource station = getStation();
        return station == null ? null : station.getWebsite();
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getTableName() {
        return "alarms";
    }

    @Override
    public String getIdColumn() {
        return "id_alarm";
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("enabled", enabled ? 1 : 0);
        values.put("is_repeat", increaseVolume ? 1 : 0);
        values.put("volume", volume);
        values.put("id_radio_source", radioId);
        values.put("hour", hour);
        values.put("minute", minute);
        values.put("postpone", postpone);
        values.put("days", TextUtils.join(",", days));
        return values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isIncreaseVolume() {
        return increaseVolume;
    }

    public void setIncreaseVolume(boolean increaseVolume) {
        this.increaseVolume = increaseVolume;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public Integer getRadioId() {
        return radioId;
    }

    public void setRadioId(int radioId) {
        this.radioId = radioId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getPostpone() {
        return postpone;
    }

    public void setPostpone(int postpone) {
        this.postpone = postpone;
    }

    public Integer[] getDays() {
        return days;
    }
}
