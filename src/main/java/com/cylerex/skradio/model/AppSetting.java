package com.cylerex.skradio.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylerex.skradio.MyApplication;

/**
 * A stored key/value setting. The value is read when the object is made; a key never saved reads "0", because
 * every caller parses the value as a number.
 */
public class AppSetting {

    private final String key;
    private final String value;

    public AppSetting(String key) {
        this(key, getPreferences().getString(key, "0"));
    }

    public AppSetting(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void save() {
        getPreferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences() {
        return MyApplication.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }
}
