/*
 * Robolectric tests that drive the main screen through its station list, dialogs, pager, info rows
 * and alarm label, then check what followed: stored stations, toasts, started intents, the
 * clipboard, scheduled alarms and the media session's queue. Every test except
 * stringDistanceCountsEdits calls start first. start fills the server, service and activity
 * fields, and the view helpers (row, pages, text, started) read them. Its runnable runs before the
 * service is bound and the screen launched, so stations and favourites changed there are already
 * present when the queue and list first load. tearDown resets the shared full-alarm setting so one
 * test's purchase does not leak into the next.
 */
package com.cylerex.skradio.stations;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.Alarm.AlarmSettingsActivity;
import com.cylerex.skradio.Activities.MainActivity;
import com.cylerex.skradio.Activities.ProductsActivity;
import com.cylerex.skradio.Activities.WebViewActivity;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.MyApplication;
import com.cylerex.skradio.Services.MusicService;
import com.cylerex.skradio.StreamServer;
import com.cylerex.skradio.model.Alarm;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.utils.AlarmPrefs;
import com.cylerex.skradio.utils.text.StringDistance;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7, 8, 9 and 12 on the main screen, then the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /**
     * Robolectric's application, used as the context for the media controller, the clipboard, the
     * alarm manager and permission grants; unlike the three fields below, it exists before start
     * runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until start runs, so tearDown must check it.
     */
    private StreamServer server;
    private MainActivity activity;
    private MusicService service;

    @After
    public void tearDown() {
        // stringDistanceCountsEdits never calls start, which leaves the server null here.
        if (server != null) server.close();
        // quickAlarmIsSetAndCancelled saves "1" for this key; writing "0" after each test keeps
        // the bought-alarms path off for whichever test runs next.
        new AppSetting("key_inapp_full_alarms", "0").save();
    }

    /** Stations at the local stream, then the test's own changes, then the service and the main screen, panel open. */
    private void start(Runnable prepare) throws Exception {
        // stationInfoRowsAct later waits until the song title shows this same text.
        server = new StreamServer("Artist - Song");
        AppHost.stationsAt(server.url("/s"));
        // Runs after the stations point at the local stream but before the service and activity
        // exist, so database changes made here shape the first queue and list.
        prepare.run();
        service = AppHost.bindMusicService();
        activity = (MainActivity) AppHost.launch(new Intent(app, MainActivity.class));
        // Lets the launched screen settle before the toolbar tap that opens the panel.
        AppHost.runFor(300);
        activity.findViewById(R.id.t_main_toolbar).performClick();
    }

    /** The titles in the queue the service's media session publishes, as a controller sees them. */
    private List<String> queueTitles() {
        // A new controller on the session token on each call, so the titles are the queue as
        // currently published; order is kept, which the favourite tests compare against.
        return new MediaControllerCompat(app, service.getSessionToken()).getQueue().stream()
                .map(item -> item.getDescription().getTitle().toString()).collect(Collectors.toList());
    }

    /**
     * Each named station becomes a favourite, with its favourite order taken from its place among
     * the arguments, counting from 1; for example, favourites("A", "B") gives A order 1 and B
     * order 2. Unnamed stations are not touched, and names that match no station are ignored.
     */
    private static void favourites(String... names) {
        for (RadioSource source : RadioSource.loadAll()) {
            // indexOf gives -1 for a station not named, so order 0 means skip it.
            int order = Arrays.asList(names).indexOf(source.getName()) + 1;
            if (order == 0) continue;
            source.setFavourite(true);
            source.setFavouriteOrder(order);
            MyApplication.getDatabase().update(source);
        }
    }

    /** The station list's first row showing this text, or null. */
    private View row(String title) {
        // Only rows near the viewport have view holders, so each position is scrolled to the top
        // and laid out before its holder is read; otherwise findViewHolderForAdapterPosition would
        // return null.
        RecyclerView list = activity.findViewById(R.id.rv_radios);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            layout(list);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) return row;
        }
        // Callers rely on null to prove that a deleted or renamed station's row is gone.
        return null;
    }

    /**
     * Measures at the view's current size with EXACTLY and lays it out at the same bounds. This
     * forces a layout pass without changing its geometry, because after a scroll or a touch move
     * nothing else lays the list out in these tests.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static MaterialDialog dialog() {
        // Runs the host briefly first so that a dialog shown by a posted step exists before the
        // latest one is taken; the cast fails if that dialog is not a MaterialDialog.
        AppHost.runFor(50);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText field(MaterialDialog dialog, int id) {
        return dialog.getCustomView().findViewById(id);
    }

    private static String toast() {
        // Reads only the most recent toast, so each assertion checks the message left by the
        // action just before it.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private String text(int id, Object... args) {
        return activity.getString(id, args);
    }

    private static List<String> names(List<RadioSource> sources) {
        return sources.stream().map(RadioSource::getName).collect(Collectors.toList());
    }

    private List<String> pages() {
        ViewPager pager = activity.findViewById(R.id.vp_radios);
        return names(((MainActivity.RadioPagerAdapter) pager.getAdapter()).getRadios());
    }

    private Intent started() {
        // Each call consumes one started intent, so the tests read it right after the action that
        // started it, in the same order.
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---- Jobs

    /** Job 6: an own station is added, edited and deleted from the station list. */
    @Test
    public void ownStationIsAddedEditedAndDeleted() throws Exception {
        start(() -> { });
        // The add entry is itself a row in the station list, found by its label.
        row(text(R.string.add_radio)).performClick();
        MaterialDialog add = dialog();
        field(add, R.id.met_radio_name).setText("My Radio");
        field(add, R.id.met_url).setText("http://127.0.0.1:1/a");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(add.isShowing());
        assertEquals("My Radio " + text(R.string.own_add), toast());
        assertEquals(Arrays.asList("My Radio"), names(RadioSource.loadOwn()));
        // The single URL field sets both quality URLs. The add step checks the high-quality one,
        // the edit step the low-quality one, and ownStationNameChecks checks the high-quality one
        // after an edit.
        assertEquals("http://127.0.0.1:1/a", RadioSource.loadOwn().get(0).getHighQualityUrl());

        // Tapping the icon on an own station's row opens the same dialog, filled in for editing.
        row("My Radio").findViewById(R.id.iv_icon).performClick();
        MaterialDialog edit = dialog();
        assertEquals("My Radio", field(edit, R.id.met_radio_name).getText().toString());
        field(edit, R.id.met_radio_name).setText("My Radio 2");
        field(edit, R.id.met_url).setText("http://127.0.0.1:1/b");
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("My Radio 2 " + text(R.string.own_edit), toast());
        assertEquals(Arrays.asList("My Radio 2"), names(RadioSource.loadOwn()));
        assertEquals("http://127.0.0.1:1/b", RadioSource.loadOwn().get(0).getLowQualityUrl());
        // Confirms that the list was rebound with the new name, not just that the database
        // changed.
        assertNull("the list still shows the old name", row("My Radio"));

        row("My Radio 2").findViewById(R.id.iv_icon).performClick();
        // The neutral button of the edit dialog deletes the station.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("My Radio 2 " + text(R.string.own_remove), toast());
        assertTrue(RadioSource.loadOwn().isEmpty());
        assertNull(row("My Radio 2"));
    }

    /** Job 7: a near name is offered and selected; an unknown one goes on to the website step and an e-mail. */
    @Test
    public void suggestedStationIsSelectedOrMailed() throws Exception {
        start(() -> { });
        row(text(R.string.radio_list_suggest)).performClick();
        MaterialDialog suggest = dialog();
        // Compared without case, "Kronehit Lov" is one insertion from "KRONEHIT Love". Compared
        // with case, seven capitals plus that insertion would make 8, well past the 3-edit limit
        // that didYouMeanThreshold pins.
        field(suggest, R.id.met_radio_name).setText("Kronehit Lov");
        suggest.findViewById(R.id.b_next).performClick();
        assertEquals(text(R.string.did_you_mean, "KRONEHIT Love"), ((TextView) suggest.findViewById(R.id.tv_did_you_mean)).getText().toString());
        suggest.findViewById(R.id.b_yes).performClick();
        // Selecting a station updates the pager through posted work, so the host runs before the
        // pager is read.
        AppHost.runFor(300);
        assertFalse(suggest.isShowing());
        assertEquals(text(R.string.radio_selected), toast());
        assertEquals("the pager shows the chosen station", "KRONEHIT Love", pages().get(((ViewPager) activity.findViewById(R.id.vp_radios)).getCurrentItem()));

        row(text(R.string.radio_list_suggest)).performClick();
        suggest = dialog();
        // No station is within 3 edits of this name, so the dialog moves on to the website step
        // instead of offering a match.
        field(suggest, R.id.met_radio_name).setText("Zyxwvut Qqq");
        suggest.findViewById(R.id.b_next).performClick();
        assertEquals(View.VISIBLE, suggest.findViewById(R.id.ll_suggest_website).getVisibility());
        field(suggest, R.id.met_website).setText("https://zyx.example/");
        suggest.findViewById(R.id.b_finish).performClick();
        assertFalse(suggest.isShowing());
        // The started intent wraps the mail intent in EXTRA_INTENT, so the mail intent is read
        // from there.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(text(R.string.add_radio_request), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text(R.string.radio) + ": Zyxwvut Qqq\n" + text(R.string.website) + ": https://zyx.example/",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Job 8: long press on a favourite, drag, OK: the order is stored and the service's queue follows it. */
    @Test
    public void favouritesAreReordered() throws Exception {
        start(() -> favourites("Antenne Kaernten", "Radio FM4", "Orange 94.0"));
        // Favourites set before the service was bound already appear as its queue, in favourite
        // order.
        assertEquals(Arrays.asList("Antenne Kaernten", "Radio FM4", "Orange 94.0"), queueTitles());
        row("Antenne Kaernten").performLongClick();
        MaterialDialog reorder = dialog();
        // Drags the first entry (Antenne Kaernten) one row down, past Radio FM4, which gives the
        // order asserted below.
        drag((RecyclerView) reorder.getCustomView(), 0, +1);
        reorder.getActionButton(DialogAction.POSITIVE).performClick();
        // The reorder reaches the service's queue through posted work, so the host runs before the
        // queue is compared.
        AppHost.runFor(300);
        List<String> order = Arrays.asList("Radio FM4", "Antenne Kaernten", "Orange 94.0");
        assertEquals(order, names(RadioSource.loadFavourites()));
        assertEquals(order, queueTitles());
    }

    /** Job 9: the info dialog opens the website in the app, opens and copies the stream, copies the song, mails, shares. */
    @Test
    public void stationInfoRowsAct() throws Exception {
        start(() -> { });
        activity.findViewById(R.id.iv_play_control).performClick();
        TextView song = activity.findViewById(R.id.tv_song_title);
        // The title arrives only after playback has read the stream, so it is polled with a bound
        // of 10000 rather than checked at once.
        assertTrue(AppHost.waitUntil(() -> "Artist - Song".contentEquals(song.getText()), 10000));
        activity.findViewById(R.id.iv_info).performClick();
        MaterialDialog info = dialog();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        // A tap on the stream row opens the stream URL with ACTION_VIEW; a long press on it copies
        // the URL and toasts.
        info.findViewById(R.id.sb_url).performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url("/s"), open.getDataString());
        info.findViewById(R.id.sb_url).performLongClick();
        assertEquals(server.url("/s"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text(R.string.value_copied), toast());
        // A long press on the song row replaces the clip with the title shown on the main screen.
        info.findViewById(R.id.sb_song).performLongClick();
        assertEquals(song.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        info.findViewById(R.id.sb_contact_us).performClick();
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // With no station chosen, the dialog refers to Antenne Kaernten, so its name fills the
        // subject and share templates.
        assertEquals(text(R.string.radio_info_request_subject, "Antenne Kaernten"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        info.findViewById(R.id.sb_share).performClick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the start is compared, because the share text goes on past the formatted template.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(R.string.share_radio_text, "Antenne Kaernten")));

        // The website row comes last because it closes the dialog, as the assertion after it
        // shows; every row before it needs the dialog still open.
        info.findViewById(R.id.sb_website).performClick();
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.antenne.at/kaernten/", web.getStringExtra("extra_url"));
        assertFalse(info.isShowing());
        // Toggles playback again and lets it settle before tearDown closes the server.
        activity.findViewById(R.id.iv_play_control).performClick();
        AppHost.runFor(300);
    }

    /** Job 12: without full alarms the picker sets one scheduled alarm and a second tap cancels it; bought, the list opens. */
    @Test
    public void quickAlarmIsSetAndCancelled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A stored last time of 07:30 means the picker opens on 07:30, so pressing OK alone sets
        // that time.
        start(() -> AlarmPrefs.setLastAlarmTime(app, 7, 30));
        TextView label = activity.findViewById(R.id.tv_alarm_text);
        label.performClick();
        AppHost.runFor(100);
        TimePickerDialog picker = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("RadioStartTimepicker");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppHost.runFor(100);
        assertEquals(1, Alarm.getAll().size());
        assertEquals("07:30", label.getText().toString());
        assertEquals(text(R.string.alarm_set_for, "07:30"), toast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        // 7 * 60 + 30 = 450 minutes past midnight; comparing minutes of the day checks hour and
        // minute in one assertion.
        assertEquals(7 * 60 + 30, ring.get(Calendar.HOUR_OF_DAY) * 60 + ring.get(Calendar.MINUTE));
        // The trigger must lie ahead, so when 07:30 has already passed today it must fall on a
        // later day.
        assertTrue(ring.getTimeInMillis() > System.currentTimeMillis());

        label.performClick();
        // With an alarm set, a second tap asks for confirmation, and the positive button cancels
        // both the stored alarm and the scheduled one.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Alarm.getAll().isEmpty());
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(text(R.string.no_time), label.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_enhancements);
        assertEquals(ProductsActivity.class.getName(), started().getComponent().getClassName());
        // After this, the same label tap opens the full alarm settings instead of the quick
        // picker.
        new AppSetting("key_inapp_full_alarms", "1").save();
        label.performClick();
        assertEquals(AlarmSettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    // ---- Rules

    /** Edit distance: each insertion, deletion and substitution counts one; null reads as empty. */
    @Test
    public void stringDistanceCountsEdits() {
        StringDistance distance = new StringDistance();
        // kitten to sitting is k→s, e→i and an inserted g, giving 3; flaw to lawn drops f and adds
        // n, giving 2.
        assertEquals(3, distance.compare("kitten", "sitting").getDistance());
        assertEquals(2, distance.compare("flaw", "lawn").getDistance());
        assertEquals(0, distance.compare("radio", "radio").getDistance());
        assertEquals(3, distance.compare("", "abc").getDistance());
        // null counts like the empty string, so it takes 2 insertions to reach "ab".
        assertEquals(2, distance.compare(null, "ab").getDistance());
    }

    /** "Did you mean" offers a station up to 3 edits away with "radio" left out; 4 is too far; under 3 letters stays put. */
    @Test
    public void didYouMeanThreshold() throws Exception {
        start(() -> MyApplication.getDatabase().insert(new RadioSource("Qwertzuiop", "http://127.0.0.1:1/q", "http://127.0.0.1:1/q", "", true)));
        // Without "radio", "qwertzuxyz" differs from "qwertzuiop" in x/i, y/o and z/p, giving 3,
        // so it is offered. "Qwertzwxyz" adds w/u, giving 4, so it goes to the website step. "ab"
        // is under 3 letters, so the dialog stays on the name step.
        String[] typed = {"Radio Qwertzuxyz", "Qwertzwxyz", "ab"};
        // step[i] is the panel that must be visible after typed[i] is submitted.
        int[] step = {R.id.ll_suggest_question, R.id.ll_suggest_website, R.id.ll_suggest_radio_name};
        for (int i = 0; i < typed.length; i++) {
            row(text(R.string.radio_list_suggest)).performClick();
            MaterialDialog suggest = dialog();
            field(suggest, R.id.met_radio_name).setText(typed[i]);
            suggest.findViewById(R.id.b_next).performClick();
            assertEquals(typed[i], View.VISIBLE, suggest.findViewById(step[i]).getVisibility());
            if (i == 0) {
                assertEquals(text(R.string.did_you_mean, "Qwertzuiop"), ((TextView) suggest.findViewById(R.id.tv_did_you_mean)).getText().toString());
            }
            // Dismissing the dialog lets the next round's dialog() pick up a fresh one.
            suggest.dismiss();
        }
    }

    /** Both fields are required (both errors at once), a name in use is refused, an edit may keep its own name. */
    @Test
    public void ownStationNameChecks() throws Exception {
        start(() -> { });
        row(text(R.string.add_radio)).performClick();
        MaterialDialog add = dialog();
        // With both fields empty, one press sets both errors, not only the first.
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(text(R.string.field_required), field(add, R.id.met_radio_name).getError());
        assertEquals(text(R.string.field_required), field(add, R.id.met_url).getError());
        // The supplied stations already include Radio FM4, so the name is refused: the dialog
        // stays open and nothing is saved.
        field(add, R.id.met_radio_name).setText("Radio FM4");
        field(add, R.id.met_url).setText("http://127.0.0.1:1/x");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(text(R.string.already_exists), field(add, R.id.met_radio_name).getError());
        assertTrue(add.isShowing());
        assertTrue(RadioSource.loadOwn().isEmpty());
        field(add, R.id.met_radio_name).setText("Mine");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList("Mine"), names(RadioSource.loadOwn()));

        row("Mine").findViewById(R.id.iv_icon).performClick();
        MaterialDialog edit = dialog();
        field(edit, R.id.met_url).setText("http://127.0.0.1:1/y");
        // Keeping the station's own name is accepted on edit; the duplicate check does not count
        // the station being edited.
        edit.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(edit.isShowing());
        assertEquals("http://127.0.0.1:1/y", RadioSource.loadOwn().get(0).getHighQualityUrl());
    }

    /** Deleting the selected own station, the only favourite and first in the list, selects the next station. */
    @Test
    public void deletingTheOnlyFavouriteSelectsAnotherStation() throws Exception {
        start(() -> MyApplication.getDatabase().insert(new RadioSource("A Radio", "http://127.0.0.1:1/a", "http://127.0.0.1:1/a", "", true)));
        // Tapping the row selects the new station, and the pager then holds only it.
        row("A Radio").performClick();
        assertEquals(Arrays.asList("A Radio"), pages());
        row("A Radio").findViewById(R.id.iv_icon).performClick();
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        // After the delete, the pager holds just the first station in the stored list.
        assertEquals(Arrays.asList(RadioSource.loadAll().get(0).getName()), pages());
    }

    /** Dragging a favourite up puts it before its neighbour; the pager and the list's favourites follow the stored order. */
    @Test
    public void favouritesOrderAfterReorder() throws Exception {
        start(() -> favourites("Antenne Kaernten", "Radio FM4", "Orange 94.0"));
        row("Radio FM4").performLongClick();
        MaterialDialog reorder = dialog();
        // In the reorder list, position 2 is Orange 94.0; moving it up one puts it before Radio
        // FM4.
        drag((RecyclerView) reorder.getCustomView(), 2, -1);
        reorder.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.runFor(300);
        List<String> order = Arrays.asList("Antenne Kaernten", "Orange 94.0", "Radio FM4");
        assertEquals(order, names(RadioSource.loadFavourites()));
        assertEquals(order, pages());
        RecyclerView list = activity.findViewById(R.id.rv_radios);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        layout(list);
        List<String> shown = new ArrayList<>();
        // The favourites are expected at list positions 1 to 3, in stored order; position 0 is not
        // checked.
        for (int i = 1; i <= 3; i++) {
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        assertEquals(order, shown);
    }

    /** Long-presses the row at position and drags it one row down (+1) or up (-1), as a finger does. */
    private static void drag(RecyclerView list, int position, int direction) {
        layout(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Every event keeps this down time so the touch stream reads as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waits past the long-press timeout so that ItemTouchHelper starts the drag before any
        // move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // A quarter row at a time up to a row and a quarter: past the neighbour, short of the list's edge (where
        // ItemTouchHelper starts auto-scrolling, which never ends under Robolectric's looper).
        for (int i = 0; i < 5; i++) {
            // For a row 100 px high, y goes from the centre at top+50 to top+175, past the
            // neighbour's centre at top+150.
            y += direction * row.getHeight() / 4f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            // Idling and laying out after each move lets the swap take effect before the next move
            // is measured.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            layout(list);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Releases the row, then idles so the drop animation and the drag-end callbacks finish
        // before the dialog's OK is pressed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
