/*
 * Holds the list of all alarms, loaded once at construction and replaced by reloadAlarms.
 */
package com.cylerex.skradio.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.cylerex.skradio.model.Alarm;

import java.util.List;

public class ScheduleListViewModel extends AndroidViewModel {

    private List<Alarm> schedules;

    public ScheduleListViewModel(Application application) {
        super(application);
        schedules = Alarm.getAll();
    }

    public void deleteAlarm(int position) {
        // The alarm is read and deleted before it is removed, so both steps use the same position.
        // An out-of-range position throws IndexOutOfBoundsException.
        schedules.get(position).delete();
        schedules.remove(position);
    }

    public List<Alarm> getAlarms() {
        return schedules;
    }

    /**
     * Swaps in a new list; references obtained earlier from getAlarms keep the old list.
     */
    public void reloadAlarms() {
        schedules = Alarm.getAll();
    }
}
