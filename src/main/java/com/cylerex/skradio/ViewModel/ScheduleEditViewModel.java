/*
 * Holds the alarm being edited in a MutableLiveData, along with a separate repeat-days array and
 * the station list loaded once at construction. initDefaultSchedule or loadSchedule must run first
 * to create the LiveData. Until then, getAlarm returns null and every setter does nothing. Setters
 * change the Alarm in place, and only time and radio changes re-set the LiveData to notify
 * observers.
 */
package com.cylerex.skradio.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.List;

public class ScheduleEditViewModel extends AndroidViewModel {

    /**
     * The days are edited apart from the alarm and reach it only when saveDays or applyRepeatDays
     * passes them on.
     */
    private Integer[] days;
    private final List<RadioSource> stations;
    private MutableLiveData<Alarm> schedule;

    public ScheduleEditViewModel(Application application) {
        super(application);
        stations = RadioSource.loadAll();
    }

    private boolean hasSchedule() {
        return schedule != null && schedule.getValue() != null;
    }

    private void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        if (hasSchedule()) {
            schedule.getValue().setHour(hourOfDay);
            schedule.getValue().setMinute(minute);
            refresh();
        }
    }

    private void refresh() {
        // Setting the same object again makes observers fire after the alarm was changed in place.
        schedule.setValue(schedule.getValue());
    }

    public void saveDays() {
        if (hasSchedule()) schedule.getValue().saveDays(days);
    }

    public Integer[] getDays() {
        return days;
    }

    public MutableLiveData<Alarm> getAlarm() {
        return schedule;
    }

    public TimePickerDialog.OnTimeSetListener getTimeSetListener() {
        // The dialog calls this listener with the picked time, and onTimeSet writes the hour and
        // minute into the alarm. The seconds and the dialog are ignored.
        return (view, hourOfDay, minute, second) -> onTimeSet(view, hourOfDay, minute, second);
    }

    public List<RadioSource> getRadios() {
        return stations;
    }

    public void initDefaultSchedule() {
        if (!hasSchedule()) {
            // A new schedule repeats on all seven day indexes, 0 to 6. It starts at the current
            // hour and minute, with the last used station and id 0.
            days = new Integer[]{0, 1, 2, 3, 4, 5, 6};
            schedule = new MutableLiveData<>();
            Calendar calendar = Calendar.getInstance();
            RadioSource source = new RadioSource(AlarmPrefs.getLastStationId());
            schedule.setValue(new Alarm(0, "", true, false, 30, source.getId(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 10));
        }
    }

    public void setEnabled(boolean enable) {
        if (hasSchedule())
            schedule
                    .getValue()
                    .setEnabled(enable);
    }

    public void setDays(Integer[] days) {
        this.days = days;
    }

    public void loadSchedule(int id) {
        // Only the first load or init takes effect. A later call with another id keeps the alarm
        // already held.
        if (!hasSchedule()) {
            schedule = new MutableLiveData<>();
            schedule.setValue(new Alarm(id));
            days = schedule.getValue().getDays();
            // An alarm with no radio, or whose radio was deleted, gets the default radio.
            if (schedule.getValue().getStation() == null) {
                RadioSource source = new RadioSource(AlarmPrefs.getLastStationId());
                schedule
                        .getValue()
                        .setRadioId(source.getId());
            }
        }
    }

    public void setIncreaseVolume(boolean enable) {
        if (hasSchedule()) schedule.getValue().setIncreaseVolume(enable);
    }

    public void setName(String title) {
        if (hasSchedule()) schedule.getValue().setName(title);
    }

    public void setVolume(int volume) {
        // Sets the alarm's playback volume.
        if (hasSchedule()) schedule.getValue().setVolume(volume);
    }

    public void setRadio(RadioSource radio) {
        if (hasSchedule()) {
            schedule
                    .getValue()
                    .setRadioId(radio.getId());
            refresh();
        }
    }

    public void setPostpone(int postpone) {
        if (hasSchedule()) schedule.getValue().setPostpone(postpone);
    }

    public void applyRepeatDays() {
        if (hasSchedule()) schedule.getValue().setRepeatDays(days);
    }
}
