/*
 * Reschedules every stored alarm in the background: enqueueReschedule queues work under job id 1,
 * and onHandleWork calls schedule on each alarm.
 */
package com.cylerex.skradio.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.cylerex.skradio.model.Alarm;

public class RescheduleAlarmService extends JobIntentService {

    public static void enqueueReschedule(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, RescheduleAlarmService.class, 1, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        for (Alarm alarm : Alarm.getAll()) {
            alarm.schedule();
        }
    }

}
