/*
 * Runs a full-screen alarm: it starts the alarm in the view model using the schedule id from the
 * launching intent, then mirrors the model's title, subtitle and status text into the views
 * through LiveData observers. Stop and back both stop the alarm, postpone only dismisses it, and
 * each path closes the screen and starts the splash screen when the app is not otherwise running.
 * Window flags keep the screen on and show it over the lock screen, and a banner ad loads only
 * when the view model allows it.
 */
package com.cylerex.skradio.Activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Services.AlarmActionsReceiver;
import com.cylerex.skradio.ViewModel.AlarmViewModel;
import com.cylerex.skradio.binding.AlarmBinding;
import com.cylerex.skradio.platform.ads.AdConsentProviderFactory;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.ThemeUtils;

import es.dmoral.toasty.Toasty;

public class AlarmActivity extends AppCompatActivity {

    private AlarmBinding binding;
    private final AdConsentProviderFactory adsLoader = new AdConsentProviderFactory();
    private AlarmViewModel viewModel;
    private Toast toast;

    /**
     * Fetched from a ViewModelProvider scoped to this activity, so later calls and a recreated
     * activity get the same instance.
     */
    private AlarmViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(AlarmViewModel.class);
        }
        return viewModel;
    }

    private void setupClickListeners(){
        binding.stopButton.setOnClickListener(this::onClickStopRadio);
        binding.postponeButton.setOnClickListener(this::onClickPostpone);
    }

    private void showTitle(String title){
        binding.titleView.setText(title);
    }

    private void showSubtitle(String subtitle){
        // A null or empty subtitle hides the view with GONE so it takes no space; a later
        // non-empty value shows it again.
        if (TextUtils.isEmpty(subtitle)) {
            binding.subtitleView.setVisibility(View.GONE);
        } else {
            binding.subtitleView.setVisibility(View.VISIBLE);
            binding.subtitleView.setText(subtitle);
        }
    }

    private void showMessage(String message){
        binding.messageView.setText(message);
    }

    private void finishAndOpenSplash(){
        // The activity finishes first; the splash is then started in a fresh task, with the flags
        // clearing any old task.
        finish();
        if (!AppUtils.isAppRunning(this)) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    //********** MAIN VIEW CLICKS AND ACTIONS **********//

    private void turnOffAlarm(){
        // The toast is shown before the alarm is stopped and the screen closed.
        showToast(this.getString(R.string.alarm_turned_off));
        getViewModel().stopAlarm();
        finishAndOpenSplash();
    }

    private void showToast(String message){
        // The previous toast is cancelled so quick repeated actions replace the message instead of
        // queueing several.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toasty.normal(this, message);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the stop button: the alarm is stopped, not left ringing.
        super.onBackPressed();
        turnOffAlarm();
    }

    @SuppressWarnings("unused")
    public void onClickPostpone(View view) {
        // Calls the superclass directly, skipping the override, so postponing dismisses the alarm
        // instead of stopping it.
        super.onBackPressed();
        getViewModel().dismiss();
        int postponeMinutes = getViewModel().getPostponeMinutes();
        // A toast appears only for a positive delay; for 5 the plural minutes string with 5 is put
        // into alarm_postponed_minutes, and 0 or less shows nothing.
        if (postponeMinutes > 0) {
            showToast(getString(R.string.alarm_postponed_minutes,
                    getResources().getQuantityString(R.plurals.minutes, postponeMinutes, postponeMinutes)));
        }
        finishAndOpenSplash();
    }

    @SuppressWarnings("unused")
    public void onClickStopRadio(View view) {
        // Goes through the overridden onBackPressed so stop and back share one path.
        onBackPressed();
    }

    //********** LIFECYCLE **********//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        binding = AlarmBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        // The alarm notification is cleared once this screen is shown.
        AlarmActionsReceiver.cancelNotification(this);

        // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift between
        // themes.
        binding.logo.setVisibility(ThemeUtils.isDefaultTheme() ? View.VISIBLE : View.INVISIBLE);
        // A TextView runs a marquee only while it is selected, so the three text views are marked
        // selected here.
        binding.messageView.setSelected(true);
        binding.titleView.setSelected(true);
        binding.subtitleView.setSelected(true);
        // This is the framework action bar, which can be null under an AppCompat theme, hence the
        // check.
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
        }

        Window window = getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        AppConstants.setupWindow(window, getApplicationContext());

        // Falls back to -1 when the intent has no id_schedule extra; the value is passed to the
        // view model as is.
        int alarmId = getIntent().getIntExtra("id_schedule", -1);
        getViewModel().startAlarm(alarmId);
        // LiveData gives an observer its latest value when it becomes active, so values set by
        // startAlarm before these observers are added still reach the views.
        getViewModel().getTitle().observe(this, this::showTitle);
        getViewModel().getSubtitle().observe(this, this::showSubtitle);
        getViewModel().getStatusText().observe(this, this::showMessage);

        setupClickListeners();

        if (getViewModel().displayAds()) {
            adsLoader.createProvider(this).loadBanner(this, binding.adLayout);
        }
    }
}
