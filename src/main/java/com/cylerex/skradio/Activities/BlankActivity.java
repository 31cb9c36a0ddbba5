package com.cylerex.skradio.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that closes as soon as it is created; started after an alarm ends.
 */
public class BlankActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BlankActivity.class);
        // Callers are receivers and the application, which have no task of their own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
