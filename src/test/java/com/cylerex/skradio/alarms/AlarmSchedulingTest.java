/*
 * Tests, under Robolectric, that stored alarms reach AlarmManager at the right next ring time and
 * that a boot broadcast leads to a JobScheduler job whose RescheduleAlarmService registers the
 * enabled alarms again. The tests rely on store alone being enough to schedule an alarm, so
 * ringTimes reads the shadow AlarmManager to see the result, keyed by the alarm id in each intent.
 * The helpers at and weekday compute expected times and day indexes in the default time zone.
 * localTimeJustAfter shifts that zone to fix the local time of day, and tearDown puts the captured
 * zone back. setUp must run first so that a fresh station list exists and stationId is valid.
 */
package com.cylerex.skradio.alarms;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;

import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.Services.RescheduleAlarmService;
import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.RadioSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24 (reboot) and the schedule rules: next ring time, one-shot vs repeating on ringing.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * The shadow records every PendingIntent handed to alarmManager, with its trigger time, so the
     * tests can inspect and fire them.
     */
    private final ShadowAlarmManager scheduled = shadowOf(alarmManager);
    /**
     * Captured when the test object is built, before any test changes the default zone, so
     * tearDown can undo localTimeJustAfter.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Id of the first loaded station, assigned in setUp; every alarm built here plays it.
     */
    private int stationId;

    @Before
    public void setUp() throws Exception {
        AppHost.forgetOldApplication();
        AppHost.stationsAt("http://127.0.0.1:9/s");
        // Assumes stationsAt has left at least one station; get(0) throws on an empty list.
        stationId = RadioSource.loadAll().get(0).getId();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private Alarm store(boolean enabled, int hour, int minute, Integer... days) {
        // Only enabled, hour and minute vary between the alarms built here; the other constructor
        // arguments are the same for all of them.
        Alarm alarm = new Alarm(0, "A", enabled, false, 30, stationId, hour, minute, 10);
        // Day indexes run 0 = Monday to 6 = Sunday (see weekday); the tests below expect an alarm
        // with no days to ring once and one with days to repeat.
        alarm.setDays(days);
        return alarm;
    }

    /** Alarm id -> the time AlarmManager will ring it. */
    private Map<Integer, Long> ringTimes() {
        Map<Integer, Long> times = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled.getScheduledAlarms()) {
            // The alarm id travels as the "id_schedule" extra of the saved intent, or -1 if it is
            // missing; two alarms with the same id would leave only the last one in the map.
            times.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id_schedule", -1), alarm.triggerAtTime);
        }
        return times;
    }

    /** Local time today (+ days) at hour:minute. */
    private static long at(int plusDays, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // The days are added before the time is set, so plusDays 7 still lands on the same weekday
        // even across a month end.
        calendar.add(Calendar.DAY_OF_MONTH, plusDays);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the value equals a whole-minute trigger time
        // exactly and assertEquals can compare it.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The alarm's day index (0 = Monday .. 6 = Sunday) of today + plusDays. */
    private static int weekday(int plusDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, plusDays);
        // Calendar.DAY_OF_WEEK runs 1 = Sunday to 7 = Saturday, so the table maps Sunday to 6 and
        // Monday to 0; for Wednesday, DAY_OF_WEEK 4 gives monday0[3] = 2.
        int[] monday0 = {6, 0, 1, 2, 3, 4, 5};
        return monday0[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Runs the job JobScheduler holds as the system does: binds the service and hands it the enqueued work. */
    private void runJob(JobInfo job, Intent work) throws Exception {
        // Checks that the pending job targets the reschedule service before driving that service
        // by hand.
        assertEquals(RescheduleAlarmService.class.getName(), job.getService().getClassName());
        Deque<JobWorkItem> queue = new ArrayDeque<>();
        // The boot intent is the only work item; dequeueWork returns it once and then null, which
        // tells the service that no work is left.
        queue.add(new JobWorkItem(work));
        // Only dequeueWork does anything; the other callbacks accept and ignore what the service
        // reports.
        IJobCallback callback = new IJobCallback.Stub() {
            @Override public JobWorkItem dequeueWork(int jobId) { return queue.poll(); }
            @Override public boolean completeWork(int jobId, int workId) { return true; }
            @Override public void jobFinished(int jobId, boolean reschedule) { }
            @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
            @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
            @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void setNotification(int jobId, int id, Notification notification, int policy) { }
        };
        RescheduleAlarmService service = Robolectric.buildService(RescheduleAlarmService.class).create().get();
        // Binds the service as the system does and talks to it through the IJobService binder it
        // returns.
        IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent()));
        // Only the job id and the callback binder matter here; the other JobParameters arguments
        // are empty, null or false.
        engine.startJob(new JobParameters(callback.asBinder(), null, job.getId(), new PersistableBundle(), Bundle.EMPTY,
                null, 0, false, false, false, null, null, null));
        // Waits only until the service has taken the work item; the rescheduling it starts may
        // finish later, so the test waits again for the ring times.
        assertTrue(AppHost.waitUntil(queue::isEmpty, 5000));
    }

    @Test
    public void bootSchedulesEveryStoredAlarmAgain() throws Exception {
        // Sets up a daily alarm, a one-shot alarm and a disabled one; the size check below shows
        // that the disabled alarm is never scheduled.
        store(true, 6, 15, 0, 1, 2, 3, 4, 5, 6);
        store(true, 21, 40);
        store(false, 8, 0, 2);
        Map<Integer, Long> before = ringTimes();
        assertEquals(2, before.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation); // a reboot empties AlarmManager
        }

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Idling the main looper afterwards lets the boot receiver run and enqueue its job.
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A single boot broadcast must leave exactly one pending job.
        assertEquals(1, jobs.getAllPendingJobs().size());
        runJob(jobs.getAllPendingJobs().get(0), boot);

        // The whole map is compared, so each alarm must return at its old time and the disabled
        // one must still be absent.
        assertTrue(AppHost.waitUntil(() -> before.equals(ringTimes()), 5000));
    }

    /** Sets the time zone so that local time is just after hour:00 (today stays the same date). */
    private static void localTimeJustAfter(int hour) {
        // The offset is hour times an hour in ms, minus the ms already elapsed in the current UTC
        // day; for hour 12 at 05:00:00 UTC the offset is +7 h, so local time reads 12:00 and
        // drifts just past it as the test runs.
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 3600000L - System.currentTimeMillis() % 86400000L), "Test"));
    }

    @Test
    public void nextRingTimeFollowsDaysMondayFirstAndRingingKeepsOnlyRepeatingAlarms() {
        // Local time is now 12:00 and a few ms, which decides which of the times below count as
        // passed.
        localTimeJustAfter(12);
        Alarm later = store(true, 13, 0);
        Alarm passed = store(true, 11, 0);
        Alarm tomorrowOnly = store(true, 11, 0, weekday(1));
        Alarm todayPassed = store(true, 11, 0, weekday(0));
        Alarm todayLater = store(true, 13, 0, weekday(0), weekday(3));
        Alarm inThreeDays = store(true, 9, 30, weekday(3), weekday(5));
        Map<Integer, Long> times = ringTimes();
        // An alarm without days rings at the next occurrence of its time: today if still ahead,
        // else tomorrow. With days, it rings on the first listed day whose time is still ahead,
        // which is a week later when only today is listed and its time has passed.
        assertEquals(at(0, 13, 0), (long) times.get(later.getId()));
        assertEquals(at(1, 11, 0), (long) times.get(passed.getId()));
        assertEquals(at(1, 11, 0), (long) times.get(tomorrowOnly.getId()));
        assertEquals(at(7, 11, 0), (long) times.get(todayPassed.getId()));
        assertEquals(at(0, 13, 0), (long) times.get(todayLater.getId()));
        assertEquals(at(3, 9, 30), (long) times.get(inThreeDays.getId()));

        // At 13:00 "later" (no days) and "todayLater" ring: the one-shot turns off, the other moves to its next day.
        localTimeJustAfter(13);
        // later and todayLater share the 13:00 trigger, so matching on that time fires both.
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled.getScheduledAlarms()) {
            if (alarm.triggerAtTime == times.get(later.getId())) scheduled.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Building an Alarm from its id reads the stored state back, which shows the one-shot was
        // turned off.
        assertFalse(new Alarm(later.getId()).isEnabled());
        assertFalse(ringTimes().containsKey(later.getId()));
        assertTrue(new Alarm(todayLater.getId()).isEnabled());
        // After today, todayLater's next listed day is today + 3, still at 13:00.
        assertEquals(at(3, 13, 0), (long) ringTimes().get(todayLater.getId()));
    }
}
