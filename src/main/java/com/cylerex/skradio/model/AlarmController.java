package com.cylerex.skradio.model;

/**
 * Handles one stored alarm while it rings.
 */
public class AlarmController {

    private final Alarm alarm;

    public AlarmController(int id) {
        alarm = new Alarm(id);
    }

    public Alarm getAlarm() {
        return alarm;
    }

    /**
     * Called when the alarm rings: an alarm with days is scheduled for its next day, one without is disabled.
     */
    public void handleTrigger() {
        if (alarm.getDays().length > 0) {
            alarm.schedule();
        } else {
            alarm.disable();
        }
    }

    /**
     * Rings the alarm again after its postpone minutes.
     */
    public void postpone() {
        alarm.ringAt(System.currentTimeMillis() + alarm.getPostpone() * 60000L);
    }

    /**
     * Ends the ringing from the alarm screen's postpone button (which then shows "postponed N minutes"), so the
     * alarm rings again after its postpone minutes.
     */
    public void dismiss() {
        postpone();
    }
}
