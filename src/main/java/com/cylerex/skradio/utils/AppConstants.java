package com.cylerex.skradio.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.skradio.UI.ColorKeys;
import com.cylerex.skradio.UI.DividerDecoration;
import com.cylerex.skradio.UI.RadioSearchAdapter;

/**
 * Window and view setup shared by the screens.
 */
public final class AppConstants {

    /**
     * Minimum time between two rate-me prompts: three days in milliseconds.
     */
    public static final long RATE_ME_INTERVAL = 3L * 24 * 60 * 60 * 1000;

    private AppConstants() {
    }

    /**
     * Colours the status bar with the theme's primary dark colour. A light colour gets dark
     * status bar icons where the system allows it (API 23 and later).
     */
    public static void setupWindow(Window window, Context context) {
        int color = ContextCompat.getColor(context, ThemeUtils.getColorRes(ColorKeys.primary_dark_color.toString()));
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (ColorUtils.calculateLuminance(color) > 0.5) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Focuses the field and opens the soft keyboard for it.
     */
    public static void focusView(EditText view, Context context) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setupRecyclerView(RecyclerView recyclerView, RadioSearchAdapter adapter, Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerDecoration(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * True for the two night themes (3 and 4), and for any theme while the system is in night mode.
     */
    public static boolean isNightMode(Context context) {
        int themeId = ThemeUtils.getThemeId();
        if (themeId == 3 || themeId == 4) {
            return true;
        }
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
