/*
 * Runs a launch-and-capture pass rather than a check, and it asserts nothing. Before the first
 * activity starts, it registers a MusicService for bindService calls. It then keeps launching
 * whatever activity the current one starts, until the activity in front is named MainActivity or
 * ten seconds pass. The output is the list of visible texts and a PNG of the decor view.
 */
package com.cylerex.skradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity as Android would, follows the
 * activities it starts until the main screen shows, prints the screen's visible texts and writes
 * target/screenshot.png. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Holds the activity in front; it is a field because the wait lambda replaces it, and a lambda
     * cannot reassign a local.
     */
    private Activity activity;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.bindMusicService();
        activity = AppHost.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Each poll launches at most one newly started activity, then checks whether the main
        // screen is in front; the result is ignored, so a timeout still captures whatever screen
        // is showing.
        AppHost.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = AppHost.launch(next);
            return activity.getClass().getSimpleName().equals("MainActivity");
        }, 10000);
        // An extra second of looper and real time lets the main screen's delayed work settle
        // before the capture.
        AppHost.runFor(1000);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // Both sides are at least 1 pixel because createBitmap rejects a zero size, e.g. when the
        // decor view was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A hidden view and its whole subtree are skipped, and empty texts are not printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
