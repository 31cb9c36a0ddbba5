/*
 * Tests the settings screen: the high-quality switch and the boolean it hands back on leaving, the
 * disclaimer and ad-provider dialogs, the privacy link, the two-page report-issue dialog, and the
 * consent rows that depend on the stored ads-removal purchase. Before each test AppHost resets the
 * static view-model factory; open then builds the activity and runs 200 ms so the switches show
 * their stored state. shows walks a view tree for a visible TextView with a given text, and
 * dialogView looks ids up in the most recent dialog, so each lookup follows whichever dialog was
 * opened last.
 */
package com.cylerex.skradio.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.SettingsActivity;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.platform.ads.BannerAdConsentProvider;
import com.cylerex.skradio.utils.AlarmPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the settings screen, and the quality flag it hands back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /** The view-model factory keeps the first test's Application in a static; each test has its own. */
    @Before
    public void freshViewModelFactory() {
        AppHost.forgetOldApplication();
    }

    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppHost.runFor(200); // the switches take their stored state 100 ms after start
        return activity;
    }

    /**
     * The search is depth-first. A matching TextView returns its isShown(), which is true only
     * when it and all its ancestors are visible and attached; a hidden match ends only that
     * branch, and the sibling loop goes on looking for a visible one.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void settingsScreen() {
        SettingsActivity activity = open();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.GONE, activity.findViewById(R.id.sb_beta_testing).getVisibility()); // its link is empty

        // The switch starts off, so one click turns it on; the stored flag changes at once and the
        // caption switches to the "change to low" text.
        activity.findViewById(R.id.sb_quality).performClick();
        assertTrue(AlarmPrefs.isHqSet(activity));
        assertTrue(shows(root, activity.getString(R.string.change_quality_to_low)));

        activity.findViewById(R.id.sb_disclaimer).performClick();
        // The disclaimer dialog is shown on a posted step, so 50 ms of looper time runs before its
        // content is searched.
        AppHost.runFor(50);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.disclaimer)));
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.sb_privacy_policy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_link), privacy.getDataString());

        // Consent applies (ads not removed): personalised ads switch and the providers list show.
        assertTrue(activity.findViewById(R.id.sb_personalized_ads).isShown());
        activity.findViewById(R.id.sb_personalized_ads).performClick();
        // A fresh BannerAdConsentProvider reads the stored choice, which shows the click was saved
        // rather than only shown.
        assertTrue(new BannerAdConsentProvider().isPersonalized(activity));
        activity.findViewById(R.id.sb_ad_providers).performClick();
        AppHost.runFor(100);
        // The providers dialog is filled after 100 ms of looper time; only then is its placeholder
        // text found in the tree.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ad_provider_placeholder)));

        // The screen's own back arrow finishes with RESULT_OK and puts the switch state in
        // "extras_quality", true here because of the earlier click.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("extras_quality", false));
    }

    /** A stored "on" shows on start (switch and caption); turning it off hands back false. */
    @Test
    public void storedQualityShownAndTurnedOff() {
        // The value is stored before open, so the delayed load of the switch state picks it up.
        AlarmPrefs.setHqSet(RuntimeEnvironment.getApplication(), true);
        SettingsActivity activity = open();
        View row = activity.findViewById(R.id.sb_quality);
        assertTrue(((CompoundButton) row.findViewById(R.id.sb_setting_switch)).isChecked());
        assertTrue(shows(row, activity.getString(R.string.change_quality_to_low)));

        row.performClick();
        assertTrue(shows(row, activity.getString(R.string.change_quality_to_high)));
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The fallback given to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the check; only an extra actually set to false passes.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("extras_quality", true));
        assertFalse(AlarmPrefs.isHqSet(activity));
    }

    /** Two pages in one dialog; "understood" closes this dialog even after another one was shown. */
    @Test
    public void reportIssueDialog() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.sb_disclaimer).performClick();
        // The disclaimer dialog stays open under the report dialog; this sets up the final check
        // that "understood" closes only its own dialog.
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.sb_report_issue).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        // The report dialog opens on its first page, ll_choose_issue, with the playback page
        // hidden.
        assertEquals(View.GONE, dialogView(R.id.cl_playback_issue).getVisibility());

        dialogView(R.id.b_playback_issue).performClick();
        assertEquals(View.GONE, dialogView(R.id.ll_choose_issue).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.cl_playback_issue).getVisibility());
        dialogView(R.id.tv_playback_link).performClick();
        assertEquals(activity.getString(R.string.playback_solution_link), shadowOf(activity).getNextStartedActivity().getDataString());
        // This iv_back is found inside the dialog, so it returns to the first page rather than
        // leaving the screen.
        dialogView(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, dialogView(R.id.ll_choose_issue).getVisibility());

        dialogView(R.id.b_other_issue).performClick();
        // "Other issue" starts a mail chooser whose inner intent carries the contact address and
        // the issue_description text as the body.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.contact_email), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.issue_description), mail.getStringExtra(Intent.EXTRA_TEXT));

        dialogView(R.id.b_playback_issue).performClick();
        dialogView(R.id.b_understood).performClick();
        assertFalse(report.isShowing());
        assertTrue(disclaimer.isShowing());
    }

    /** With ads removed (bought), the consent rows stay hidden. */
    @Test
    public void noConsentRowsWhenAdsRemoved() {
        // A stored "1" for ads removal must exist before open, because the consent rows'
        // visibility is decided when the screen starts.
        new AppSetting("key_inapp_ads_removal", "1").save();
        SettingsActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.sb_personalized_ads).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sb_ad_providers).getVisibility());
    }
}
