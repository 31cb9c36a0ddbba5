package com.cylerex.skradio.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerex.atradio.R;
import com.cylerex.skradio.MyApplication;

/**
 * The five app themes: 1 ocean (default), 2 forest, 3 night amoled, 4 night lcd, 5 daylight. The
 * chosen id is kept in the app preferences, so it holds across starts.
 */
public final class ThemeUtils {

    private static final String KEY_THEME_ID = "theme_id";
    private static final int DEFAULT_THEME_ID = 1;
    /**
     * Colour resource prefixes, indexed by theme id - 1. Theme colours are named prefix_key, e.g.
     * ocean_primary_regular_color.
     */
    private static final String[] THEME_NAMES = {"ocean", "forest", "night_amoled", "night_lcd", "daylight"};
    private static final int[] THEME_STYLES = {R.style.AppTheme_Ocean, R.style.AppTheme_Forest, R.style.AppTheme_NightAmoled,
            R.style.AppTheme_NightLcd, R.style.AppTheme_Daylight};

    private ThemeUtils() {
    }

    /**
     * Must run before the layout is inflated; views that already exist keep their old theme.
     */
    public static void applyTheme(AppCompatActivity activity) {
        activity.setTheme(THEME_STYLES[getThemeId() - 1]);
    }

    /**
     * Colour resource id of the given ColorKeys name in the current theme, falling back to the
     * ocean colour when the current theme has none of that name.
     */
    public static int getColorRes(String colorKey) {
        Context context = MyApplication.getAppContext();
        int id = context.getResources().getIdentifier(THEME_NAMES[getThemeId() - 1] + "_" + colorKey, "color", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(THEME_NAMES[0] + "_" + colorKey, "color", context.getPackageName());
        }
        return id;
    }

    public static boolean isDefaultTheme() {
        return getThemeId() == DEFAULT_THEME_ID;
    }

    public static void setThemeId(int themeId) {
        AlarmPrefs.getPrefs(MyApplication.getAppContext()).edit().putInt(KEY_THEME_ID, themeId).apply();
    }

    /**
     * The stored id, or the default when none or an unknown id is stored.
     */
    static int getThemeId() {
        int id = AlarmPrefs.getPrefs(MyApplication.getAppContext()).getInt(KEY_THEME_ID, DEFAULT_THEME_ID);
        return id >= 1 && id <= THEME_NAMES.length ? id : DEFAULT_THEME_ID;
    }
}
