/*
 * Creates a new alarm using the shared alarm form. onCreate inflates the form, gives the view
 * model a default schedule, then wires observers and listeners, which need the binding to be set
 * first. The save button stores the chosen days, returns RESULT_OK so the alarm list reloads,
 * closes the screen and shows a confirmation toast.
 */
package com.cylerex.skradio.Activities.Alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylerex.atradio.R;
import com.cylerex.skradio.binding.ActivityAlarmFormBinding;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.ThemeUtils;

public class AlarmAddActivity extends BaseAlarmFormActivity {

    @Override
    protected void bindListeners() {
        super.bindListeners();

        binding.btnSave.setOnClickListener(this::onClickCreateAlarm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);
        binding = ActivityAlarmFormBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        AppConstants.setupWindow(getWindow(), getApplicationContext());

        getViewModel().initDefaultSchedule();
        observeViewModel();
        bindListeners();
    }

    public void onClickCreateAlarm(View view) {
        // Removing the listener first means a second tap before the activity closes cannot save
        // again.
        view.setOnClickListener(null);
        getViewModel().saveDays();

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        this.finish();

        showToast(getString(R.string.alarm_created_toast));
    }
}
