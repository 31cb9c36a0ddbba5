package com.cylerex.skradio.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.Alarm.AlarmSettingsActivity;
import com.cylerex.skradio.model.Alarm;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the alarm list: time, name, days and on/off state. A tap opens the alarm's edit form;
 * a long press still reaches the list's context menu.
 */
public class AlarmListAdapter extends ArrayAdapter<Alarm> {

    private final AlarmSettingsActivity activity;
    private final int layoutRes;

    public AlarmListAdapter(AlarmSettingsActivity activity, List<Alarm> alarms, int layoutRes) {
        super(activity, layoutRes, alarms);
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        Alarm alarm = getItem(position);

        TextView time = row.findViewById(R.id.tv_item_alarm_time);
        TextView name = row.findViewById(R.id.tv_item_alarm_name);
        TextView days = row.findViewById(R.id.tv_item_alarm_days);
        TextView state = row.findViewById(R.id.tv_item_alarm_state);

        time.setText(String.format(Locale.US, "%02d:%02d", alarm.getHour(), alarm.getMinute()));
        String alarmName = alarm.getName();
        name.setText(alarmName == null || alarmName.isEmpty() ? activity.getString(R.string.alarm) : alarmName);
        days.setText(formatDays(alarm.getDays()));
        state.setText(alarm.isEnabled() ? R.string.alarm_state_on : R.string.alarm_state_off);
        // A disabled alarm is shown dimmed.
        row.setAlpha(alarm.isEnabled() ? 1f : 0.5f);

        row.setOnClickListener(v -> activity.openEditAlarm(alarm));
        // Long presses go on to the ListView, which opens the context menu for this position.
        row.setLongClickable(true);
        return row;
    }

    /**
     * Day names from Monday to Sunday, e.g. "Mon, Wed, Fri".
     */
    private static String formatDays(Integer[] days) {
        StringBuilder text = new StringBuilder();
        if (days != null) {
            List<Integer> chosen = Arrays.asList(days);
            for (int day = 0; day < 7; day++) {
                if (chosen.contains(day)) {
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(AppUtils.getDayName(day));
                }
            }
        }
        return text.toString();
    }
}
