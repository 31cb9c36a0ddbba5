/*
 * Handles alarm broadcasts by action. Postpone and cancel act on the alarms, then remove
 * notification 412 and start BlankActivity. Boot completion is passed to RescheduleAlarmService
 * and skips both of those steps.
 */
package com.cylerex.skradio.Services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylerex.skradio.Activities.BlankActivity;
import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.AlarmController;
import com.cylerex.skradio.model.AppSetting;

public class AlarmActionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case "ACTION.ALARM.POSTPONE":
                // When the id_schedule extra is missing, alarm 1 is postponed.
                AlarmController alarm = new AlarmController(intent.getIntExtra("id_schedule", 1));
                alarm.postpone();
                break;

            case "ACTION.ALARM.CANCEL":
                cancelAlarms();
                break;

            case Intent.ACTION_BOOT_COMPLETED:
                RescheduleAlarmService.enqueueReschedule(context, intent);
                // Returns early so a boot broadcast neither removes the notification nor opens
                // BlankActivity.
                return;
        }

        cancelNotification(context);

        BlankActivity.start(context);
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 412 is the id that AlarmStartReceiver uses for both of its notifications, so whichever
        // one is showing is removed.
        manager.cancel(412);
    }

    private void cancelAlarms() {
        // Alarms are cancelled only when the key_inapp_full_alarms setting is not 1.
        if (!hasFullAlarms())
            for (Alarm alarm : Alarm.getAll())
                alarm.cancel();
    }

    private boolean hasFullAlarms() {
        AppSetting hasFullAlarms = new AppSetting("key_inapp_full_alarms");
        // parseInt throws NumberFormatException if the stored value is null or not an integer.
        return Integer.parseInt(hasFullAlarms.getValue()) == 1;
    }
}
