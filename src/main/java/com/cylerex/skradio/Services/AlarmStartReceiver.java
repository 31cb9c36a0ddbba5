/*
 * Reacts to an alarm firing. It reads id_schedule (default 1) and lets AlarmController handle the
 * trigger before it opens AlarmActivity. Below Android Q the activity is started directly. From Q
 * on, a high-priority full-screen notification is posted instead, with Postpone and Cancel actions
 * and a delete intent that all broadcast to AlarmActionsReceiver. The static showAlarmNotification
 * posts a simpler notification that opens SplashActivity. Both notifications share one channel id
 * and notification id 412, so each replaces the other.
 */
package com.cylerex.skradio.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.AlarmActivity;
import com.cylerex.skradio.Activities.SplashActivity;
import com.cylerex.skradio.UI.ColorKeys;
import com.cylerex.skradio.model.AlarmController;
import com.cylerex.skradio.utils.ThemeUtils;

public class AlarmStartReceiver extends BroadcastReceiver {

    /**
     * Posts a tap-to-open notification with no actions or delete intent; it is not called from
     * within this class.
     */
    public static void showAlarmNotification(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // SINGLE_TOP reuses SplashActivity if it is already on top of the stack instead of
        // stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CANCEL_CURRENT discards any existing PendingIntent with request code 1 for this intent
        // before creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String alarmNotificationChannelId = context.getString(R.string.alarm_notification_channel_id);
        // Channels exist only from API 26; on older versions the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only works on Oreo and above
            NotificationChannel channel = new NotificationChannel(
                    alarmNotificationChannelId,
                    context.getString(R.string.alarm_notification_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(
                    context.getString(R.string.alarm_notification_channel_description));
            channel.enableLights(true);

            // Creating a channel whose id already exists does not change its importance or sound,
            // so whichever method creates the channel first decides whether it is silent.
            notificationManager.createNotificationChannel(channel);
        }

        // Build notification and issues it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, alarmNotificationChannelId);

        builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.alarm_triggered))
                .setContentIntent(contentIntent)
                .setTicker(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_splash_icon)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, ThemeUtils.getColorRes(ColorKeys.primary_regular_color.toString())));

        notificationManager.notify(412, builder.build());

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra falls back to alarm 1.
        final int alarmId = intent.getIntExtra("id_schedule", 1);
        // The controller's trigger handling finishes before the alarm screen is launched.
        advanceSchedule(alarmId);

        launchAlarm(context, alarmId);
    }

    private void advanceSchedule(int alarmId) {
        AlarmController activeAlarm = new AlarmController(alarmId);
        activeAlarm.handleTrigger();
    }

    private void launchAlarm(Context context, int alarmId) {
        // setup the alarm
        final Intent alarmIntent = new Intent(context, AlarmActivity.class);
        alarmIntent.putExtra("id_schedule", alarmId);
        // NEW_TASK is required to start an activity from a receiver context. Combined with
        // CLEAR_TASK, it makes AlarmActivity the root of a fresh task.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // From Android Q, starting activities from the background is restricted, so the alarm
        // screen is reached through a full-screen notification intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showAlarmFullScreenNotification(context, alarmId, alarmIntent);
        } else {
            context.startActivity(alarmIntent);
        }
    }

    private PendingIntent buildCancelIntent(Context context) {
        final Intent dismissIntent = new Intent("ACTION.ALARM.CANCEL");
        dismissIntent.setClass(context, AlarmActionsReceiver.class);

        // Both action slots and the delete intent call this method, but the same action and
        // request code resolve to one PendingIntent.
        return PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent buildPostponeIntent(Context context, int alarmId) {
        final Intent dismissIntent = new Intent("ACTION.ALARM.POSTPONE");
        dismissIntent.setClass(context, AlarmActionsReceiver.class);
        dismissIntent.putExtra("id_schedule", alarmId);

        // This shares request code 0 with the cancel intent but differs in action, so the two stay
        // distinct. UPDATE_CURRENT swaps in the latest alarmId extra.
        return PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showAlarmFullScreenNotification(Context context, int alarmId, Intent alarmIntent) {
        // UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so the
        // id_schedule always matches the alarm that just fired.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        final String alarmNotificationChannelId = context.getString(R.string.alarm_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only works on Oreo and above
            NotificationChannel channel = new NotificationChannel(
                    alarmNotificationChannelId,
                    context.getString(R.string.alarm_notification_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(
                    context.getString(R.string.alarm_notification_channel_description));
            channel.enableLights(true);
            // The channel is silenced; the notification below also clears its own sound.
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);
        }

        // Build notification and issues it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, alarmNotificationChannelId);

        builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.alarm_triggered))
                .setTicker(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_splash_icon)
                .addAction(0, context.getString(R.string.alarm_postpone), buildPostponeIntent(context, alarmId))
                .addAction(0, context.getString(R.string.cancel), buildCancelIntent(context))
                .setDeleteIntent(buildCancelIntent(context))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setSound(null)
                .setColor(ContextCompat.getColor(context, ThemeUtils.getColorRes(ColorKeys.primary_regular_color.toString())));

        // This reuses id 412, replacing any plain alarm notification so that AlarmActionsReceiver
        // can remove it by that id.
        notificationManager.notify(412, builder.build());
    }
}
