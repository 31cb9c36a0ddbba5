/*
 * Starts the app. It applies the theme and closes itself if it was launched again on top of a
 * running task; otherwise it asks the billing manager whether in-app purchases work and stores the
 * answer in the view model. The billing answer may be "true", "false" or an Intent. An Intent is
 * launched through an activity-result launcher, and the billing manager turns its result into a
 * second true/false answer. A LiveData loading state drives the screen: loaded opens MainActivity,
 * updating shows an info text and error shows an error.
 */
package com.cylerex.skradio.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cylerex.atradio.R;
import com.cylerex.skradio.ViewModel.SplashViewModel;
import com.cylerex.skradio.model.LoadingState;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.ThemeUtils;
import com.cylerex.skradio.platform.analytics.AnalyticsLoggerFactory;
import com.cylerex.skradio.platform.billing.BillingManager;
import com.cylerex.skradio.platform.billing.BillingManagerFactory;
import com.cylerex.skradio.binding.SplashActivityBinding;

public class SplashActivity extends AppCompatActivity {

    private SplashViewModel viewModel;

    private ActivityResultLauncher<Intent> launcher;

    private BillingManager consentChecker;

    private SplashActivityBinding binding;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        binding = SplashActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        getViewModel().getLoadingState().observe(this, this::onLoadingStateChanged);

        // A second launcher instance on top of an existing task is simply closed
        if (!isTaskRoot() && getIntent() != null && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        AppConstants.setupWindow(getWindow(), getApplicationContext());

        // With no billing manager the purchase check is skipped and purchases are marked
        // unsupported. Otherwise the launcher is registered before the check, because
        // registerForActivityResult must run before the activity starts, and the Intent branch of
        // onBillingResult needs the launcher.
        if (getConsentChecker() != null) {
            registerLauncher();
            checkConsent();
        } else {
            getViewModel().setIAPSupported(false);
        }
    }

    private void checkConsent() {
        getConsentChecker().checkBillingSupport(this, this::onBillingResult);
    }

    private BillingManager getConsentChecker() {
        if (consentChecker == null) {
            BillingManagerFactory factory = new BillingManagerFactory();
            consentChecker = factory.createBillingManager(this);
        }
        return consentChecker;
    }

    private SplashViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        }
        return viewModel;
    }

    /**
     * "true" and "false" set the flag directly. An Intent is handed to the launcher, and the flag
     * is set later by onIapResult once the launched screen returns. Any other value changes
     * nothing.
     */
    private void onBillingResult(Object billingResult) {
        if (billingResult.equals("true")) {
            getViewModel().setIAPSupported(true);
        } else if (billingResult.equals("false")) {
            getViewModel().setIAPSupported(false);
        } else if (billingResult instanceof Intent) {
            launcher.launch((Intent) billingResult);
        }
    }

    /**
     * Receives the billing manager's reading of the launched screen's result; values other than
     * "true" or "false" leave the flag as it was.
     */
    private void onIapResult(Object iapResult) {
        if (iapResult.equals("true")) {
            getViewModel().setIAPSupported(true);
        } else if (iapResult.equals("false")) {
            getViewModel().setIAPSupported(false);
        }
    }

    private void onLoadingStateChanged(LoadingState loadingState) {
        switch (loadingState) {
            case isLoaded:
                AnalyticsLoggerFactory analyticsFactory = new AnalyticsLoggerFactory();
                // The elapsed time is divided by 1000L with integer division and logged as a
                // string; for example, a difference of 3500 gives "3".
                analyticsFactory.createLogger(this).logStringEvent(this, "splash_time", "total_time", String.valueOf((SystemClock.elapsedRealtime() - getViewModel().getSplashBegin()) / 1000L));
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case isUpdating:
                binding.splashInfo.setText(R.string.splash_info);
                break;
            case isError:
                AppUtils.showError(this);
                break;
        }
    }

    private void onActivityResult(ActivityResult result) {
        getConsentChecker().handleActivityResult(result, this::onIapResult);
    }

    private void registerLauncher() {
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResult);
    }
}
