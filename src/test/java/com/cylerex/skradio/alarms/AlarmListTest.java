/*
 * Drives the alarm list and its add and edit form through the UI as a user would, with full alarms
 * marked bought for both tests. After each step it checks the stored Alarm, the AlarmManager entry
 * and the list rows. Forms are started for a result, which Robolectric only records, so openForm
 * launches each one and save hands the form's result back to the list. The second test checks that
 * an alarm whose station was deleted opens on the station AlarmPrefs.getLastStationId names.
 */
package com.cylerex.skradio.alarms;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Activities.Alarm.AlarmSettingsActivity;
import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.google.android.material.slider.Slider;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23: the full alarm list (bought) adds, edits and deletes alarms through its forms.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {

    /**
     * The for-result request of the latest openForm; save needs its intent, so every save must
     * follow the openForm it belongs to.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        // The view model factory's cached application is cleared before anything uses the
        // database.
        AppHost.forgetOldApplication();
        AppHost.stationsAt("http://127.0.0.1:9/s");
        // tearDown stores "0" again so the bought state does not carry into other tests.
        new AppSetting("key_inapp_full_alarms", "1").save();
    }

    @After
    public void tearDown() {
        new AppSetting("key_inapp_full_alarms", "0").save();
    }

    private static void idle() {
        // Runs every task queued on the main looper now, such as dialogs and list updates that
        // clicks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The time picker's ids belong to its library and are not in this app's R, so they are looked
     * up by name; getIdentifier gives 0 when no id has that name.
     */
    private static int libraryId(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Opens the form the list started for a result; save hands the form's result back to the list. */
    private Activity openForm(AlarmSettingsActivity list) {
        request = shadowOf(list).getNextStartedActivityForResult();
        return AppHost.launch(request.intent);
    }

    private void save(AlarmSettingsActivity list, Activity form) {
        // Save must finish the form; the result code and intent it set are then delivered to the
        // list as on a real return.
        form.findViewById(R.id.b_save).performClick();
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    @Test
    public void fullAlarmListAddsEditsAndDeletes() {
        AlarmSettingsActivity list = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
        list.findViewById(R.id.fab_add).performClick();
        Activity add = openForm(list);
        ((TextView) add.findViewById(R.id.met_alarm_name)).setText("Work");
        // Clicking Saturday and Sunday leaves the five weekdays, stored as 0 to 4, as asserted
        // further down.
        add.findViewById(R.id.tv_saturday).performClick();
        add.findViewById(R.id.tv_sunday).performClick();

        add.findViewById(R.id.tv_alarm_time).performClick();
        idle();
        // The picker is a DialogFragment found by its tag; its OK click writes the chosen time
        // back into the form.
        Dialog picker = ((DialogFragment) ((FragmentActivity) add).getSupportFragmentManager()
                .findFragmentByTag("RadioStartTimepicker")).getDialog();
        ((RadialPickerLayout) picker.findViewById(libraryId("mdtp_time_picker"))).setTime(new Timepoint(6, 45));
        picker.findViewById(libraryId("mdtp_ok")).performClick();
        idle();
        assertEquals("06:45", text(add, R.id.tv_alarm_time));

        add.findViewById(R.id.tv_radio_name).performClick();
        idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((TextView) chooser.findViewById(R.id.met_radio_search)).setText("Oldies");
        idle();
        RecyclerView stations = chooser.findViewById(R.id.rv_radios);
        // A RecyclerView makes no child views until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls.
        stations.measure(0, 0);
        stations.layout(0, 0, 400, 2000);
        assertEquals(1, stations.getAdapter().getItemCount());
        stations.getChildAt(0).performClick();
        idle();
        assertFalse(chooser.isShowing());
        assertEquals("Antenne Vorarlberg - Oldies", text(add, R.id.tv_radio_name));

        Slider volume = add.findViewById(R.id.s_alarm_volume);
        // The warning starts at 70: 69 shows no toast, 70 shows the too-high toast, read from the
        // toast's view text.
        volume.setValue(69);
        assertNull(ShadowToast.getLatestToast());
        volume.setValue(70);
        assertEquals(add.getString(R.string.alarm_volume_too_high), AlarmRingingTest.toastText());
        ((TextView) add.findViewById(R.id.met_alarm_postpone)).setText("15");
        // Turning on increase volume hides the slider, yet the stored volume stays 70.
        add.findViewById(R.id.sb_increase_volume).performClick();
        assertEquals(View.GONE, volume.getVisibility());
        save(list, add);
        assertEquals(add.getString(R.string.alarm_created_toast), AlarmRingingTest.toastText());

        Alarm stored = Alarm.getAll().get(0);
        assertEquals("Work", stored.getName());
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), Arrays.asList(stored.getDays()));
        // Compared as minutes of the day: 6 × 60 + 45 = 405.
        assertEquals(6 * 60 + 45, stored.getHour() * 60 + stored.getMinute());
        assertEquals("Antenne Vorarlberg - Oldies", stored.getStation().getName());
        assertEquals(70, stored.getVolume());
        assertEquals(15, stored.getPostpone());
        assertTrue(stored.isIncreaseVolume() && stored.isEnabled());
        AlarmManager alarmManager = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        // Saving one enabled alarm leaves exactly one AlarmManager entry.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        ListView rows = list.findViewById(R.id.lv_alarms);
        assertEquals("Work", text(rows.getChildAt(0), R.id.tv_item_alarm_name));
        assertEquals("06:45", text(rows.getChildAt(0), R.id.tv_item_alarm_time));
        assertEquals("Mon, Tue, Wed, Thu, Fri", text(rows.getChildAt(0), R.id.tv_item_alarm_days));

        // Clicking a row opens the same form for editing, again for a result, so openForm replaces
        // the stored request.
        rows.getChildAt(0).performClick();
        Activity edit = openForm(list);
        assertEquals("Work", text(edit, R.id.met_alarm_name));
        ((TextView) edit.findViewById(R.id.met_alarm_name)).setText("Weekend");
        // The switch turns the alarm off, so after saving nothing is scheduled and the row shows
        // the off state.
        edit.findViewById(R.id.sb_alarm_switch).performClick();
        save(list, edit);
        assertEquals(edit.getString(R.string.alarm_edited_toast), AlarmRingingTest.toastText());
        assertFalse(new Alarm(stored.getId()).isEnabled());
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals("Weekend", text(rows.getChildAt(0), R.id.tv_item_alarm_name));
        assertEquals(list.getString(R.string.alarm_state_off), text(rows.getChildAt(0), R.id.tv_item_alarm_state));

        // A long click shows the row's menu as an AlertDialog list whose first item is delete.
        rows.getChildAt(0).performLongClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(list.getString(R.string.delete), ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        // performItemClick gets the row view, position and id, as a real tap passes them.
        menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0));
        idle();
        assertEquals(list.getString(R.string.alarm_deleted_toast), AlarmRingingTest.toastText());
        assertTrue(Alarm.getAll().isEmpty());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void alarmOfADeletedOwnStationOpensWithTheDefaultStation() {
        RadioSource own = new RadioSource("My Own FM", "http://127.0.0.1:9/own", "http://127.0.0.1:9/own", "", true);
        // Inserted so the station gets an id the alarm can refer to before the station is deleted.
        MyApplication.getDatabase().insert(own);
        new Alarm(0, "Own", true, false, 30, own.getId(), 7, 0, 10).saveDays(new Integer[]{0});
        MyApplication.getDatabase().delete(own); // as the main screen deletes an own station (job 6)

        AlarmSettingsActivity list = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.lv_alarms)).getChildAt(0).performClick();
        Activity edit = openForm(list);
        // The form falls back to the station that AlarmPrefs.getLastStationId names, compared by
        // name.
        assertEquals(new RadioSource(AlarmPrefs.getLastStationId()).getName(), text(edit, R.id.tv_radio_name));
    }
}
