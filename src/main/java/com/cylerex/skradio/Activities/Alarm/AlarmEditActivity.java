/*
 * Edits an existing alarm through the shared form. The alarm id from the "idAlarm" extra is loaded
 * into the view model before observers and listeners are wired. Saving applies the repeat days,
 * returns RESULT_OK so the caller can reload its list, closes the screen and shows a toast.
 */
package com.cylerex.skradio.Activities.Alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylerex.atradio.R;
import com.cylerex.skradio.binding.ActivityAlarmFormBinding;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.ThemeUtils;

public class AlarmEditActivity extends BaseAlarmFormActivity {

    @Override
    protected void bindListeners() {
        super.bindListeners();

        binding.btnSave.setOnClickListener(this::onClickUpdateAlarm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ThemeUtils.applyTheme(this);
        binding = ActivityAlarmFormBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        AppConstants.setupWindow(this.getWindow(), getApplicationContext());

        // A missing extra gives id 0.
        getViewModel().loadSchedule(getIntent().getIntExtra("idAlarm", 0));
        observeViewModel();
        bindListeners();
    }

    public void onClickUpdateAlarm(View view) {
        // The listener is detached first so repeated taps while the screen closes do not apply the
        // update twice.
        view.setOnClickListener(null);

        getViewModel().applyRepeatDays();

        Intent intent = new Intent();
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();

        showToast(getString(R.string.alarm_edited_toast));
    }
}
