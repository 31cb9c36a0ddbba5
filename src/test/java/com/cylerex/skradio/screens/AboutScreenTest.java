/*
 * Drives the about screen through one Robolectric test. It checks the version label and the hidden
 * link button, then clicks share, store and email in turn, reading each resulting intent from the
 * activity's shadow, and finally checks that a touch closes the screen. The store URL is read once
 * from AppUtils and reused as the expected value for both the share text and the store intent.
 */
package com.cylerex.skradio.screens;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.AboutActivity;
import com.cylerex.skradio.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: the about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void aboutScreen() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their click listeners are attached before any check runs.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        String store = AppUtils.getStoreUrl(activity);
        assertEquals("7.7", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.b_facebook).getVisibility()); // its link is empty

        activity.findViewById(R.id.b_share).performClick();
        // getNextStartedActivity hands out started intents one at a time, oldest first, so each
        // click must be followed by exactly one read, in click order; a skipped read would make
        // later checks see an earlier click's intent.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button starts a chooser, and the real SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text) + "\n\n" + store, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.b_store).performClick();
        Intent storeIntent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, storeIntent.getAction());
        assertEquals(store, storeIntent.getDataString());

        activity.findViewById(R.id.b_email).performClick();
        // The email button also wraps its intent in a chooser; the SENDTO intent's mailto data
        // keeps the address in its scheme-specific part.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.contact_email), mail.getData().getSchemeSpecificPart());
        // The subject is the app name followed by the same version shown in tv_version, e.g.
        // "<app_name> (7.7)".
        assertEquals(activity.getString(R.string.app_name) + " (7.7)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertFalse(activity.isFinishing());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) with no matching UP is enough: the next assertion shows
        // the activity starts finishing on the down event itself.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(activity.isFinishing());
    }
}
