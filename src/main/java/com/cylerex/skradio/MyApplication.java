/*
 * Keeps a static application context and one RadioDatabase, both set when the framework constructs
 * the Application; before that, both getters return null.
 */
package com.cylerex.skradio;

import android.app.Application;
import android.content.Context;

import com.cylerex.skradio.data.RadioDatabase;

public class MyApplication extends Application {

    private static Context appContext;
    private static RadioDatabase database;

    public MyApplication(){
        appContext = this;
        database = new RadioDatabase(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static RadioDatabase getDatabase() {
        return database;
    }
}
