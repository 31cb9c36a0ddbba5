/*
 * Shows the settings screen: a streaming quality switch, links to external pages, a disclaimer, an
 * issue-report dialog and, for users who see ads, a personalized-ads switch and a provider list.
 * onCreate applies the theme and binds the layout. setupViews then reads the stored quality from
 * the view model, wires every row and asks the consent provider for its status; a "true" answer is
 * the only thing that reveals the consent rows. The view model, consent provider and analytics
 * logger are created lazily on first use and cached in fields. Closing through finish hands the
 * current quality back to the caller.
 */
package com.cylerex.skradio.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.cylerex.atradio.R;
import com.cylerex.skradio.UI.AppDialog;
import com.cylerex.skradio.UI.TitleAdapter;
import com.cylerex.skradio.ViewModel.AdsSettingsViewModel;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.ThemeUtils;
import com.cylerex.skradio.platform.ads.AdConsentProvider;
import com.cylerex.skradio.platform.ads.AdConsentProviderFactory;
import com.cylerex.skradio.platform.analytics.AnalyticsLogger;
import com.cylerex.skradio.platform.analytics.AnalyticsLoggerFactory;
import com.cylerex.skradio.binding.SettingsActivityBinding;

public class SettingsActivity extends AppCompatActivity {

    private SettingsActivityBinding binding;
    private AdsSettingsViewModel viewModel;
    /**
     * Holds the last dialog shown by any of the three dialog methods; onClickDismissDialog
     * dismisses whatever is stored here.
     */
    private MaterialDialog dialog;
    private AdConsentProvider consentManager;
    private AnalyticsLogger analytics;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        binding = SettingsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        AppConstants.setupWindow(getWindow(), getApplicationContext());

        setupViews();
    }

    /**
     * Runs for the close button and, through the default back handling, for system back. Either
     * way the caller gets RESULT_OK with the current quality under "extras_quality", even when the
     * quality was not changed.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("extras_quality", getViewModel().getQualitySetting());
        setResult(RESULT_OK, data);
        super.finish();
    }

    public void onClickBetaTesting(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.beta_testing_link)));
        startActivity(browserIntent);
    }

    public void onClickDisclaimer(View view) {
        AppDialog ab = new AppDialog(this);
        ab.title(R.string.disclaimer_title);
        ab.content(R.string.disclaimer);
        ab.positiveText(R.string.back);
        ab.onPositive((dialog, which) -> dialog.dismiss());

        dialog = ab.show();
        AppUtils.showDialog(dialog);
    }

    public void onClickPrivacyPolicy(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
        startActivity(browserIntent);
    }

    /**
     * Builds a two-pane dialog. It opens on the choice pane; the playback button swaps to the
     * playback-help pane and the back arrow swaps back. The other-issue button starts an email,
     * and the understood button closes the dialog.
     */
    public void onClickReportIssue(View view) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View issueView = inflater.inflate(R.layout.dialog_report_issue, null);

        LinearLayout llChooseIssue = issueView.findViewById(R.id.ll_choose_issue);
        ConstraintLayout clPlaybackIssue = issueView.findViewById(R.id.cl_playback_issue);

        // The starting pane is set explicitly, so the dialog opens on the choice regardless of the
        // visibility declared in the layout file.
        llChooseIssue.setVisibility(View.VISIBLE);
        clPlaybackIssue.setVisibility(View.GONE);

        Button bPlaybackIssue = issueView.findViewById(R.id.b_playback_issue);
        Button bOtherIssue = issueView.findViewById(R.id.b_other_issue);
        Button bUnderstood = issueView.findViewById(R.id.b_understood);
        TextView linkSolution = issueView.findViewById(R.id.tv_playback_link);
        ImageView ivBack = issueView.findViewById(R.id.iv_back);

        bPlaybackIssue.setOnClickListener(clickedView -> {
            llChooseIssue.setVisibility(View.GONE);
            clPlaybackIssue.setVisibility(View.VISIBLE);
        });

        bOtherIssue.setOnClickListener(this::onClickEmailIssue);
        bUnderstood.setOnClickListener(this::onClickDismissDialog);

        ivBack.setOnClickListener(clickedView -> {
            llChooseIssue.setVisibility(View.VISIBLE);
            clPlaybackIssue.setVisibility(View.GONE);
        });

        linkSolution.setOnClickListener(this::onClickPlaybackSolution);

        AppDialog ab = new AppDialog(this);
        ab.customView(issueView, true);

        dialog = ab.show();
        AppUtils.showDialog(dialog);
    }

    private void setupViews() {
        // A checked switch means high quality, so the caption offers the opposite: true shows the
        // change-to-low text and false shows the change-to-high text.
        boolean isHighQuality = getViewModel().getQualitySetting();
        binding.qualitySetting.setDefaultValue(isHighQuality);
        binding.qualitySetting.setCaption(getString(isHighQuality ? R.string.change_quality_to_low : R.string.change_quality_to_high));
        // The listener is attached only after the initial value and caption are set, so setting
        // them does not pass through onQualityToggled.
        binding.qualitySetting.setOnCheckedChangeListener((qualitySwitch, isChecked) -> this.onQualityToggled(qualitySwitch, isChecked));
        binding.backButton.setOnClickListener(this::onClickClose);
        binding.disclaimerSetting.setOnClickListener(this::onClickDisclaimer);
        binding.privacyPolicySetting.setOnClickListener(this::onClickPrivacyPolicy);
        binding.reportIssueSetting.setOnClickListener(this::onClickReportIssue);
        // The beta testing row is hidden when its link string resource is empty.
        binding.betaTestingSetting.setVisibility(TextUtils.isEmpty(getString(R.string.beta_testing_link)) ? View.GONE : View.VISIBLE);
        binding.betaTestingSetting.setOnClickListener(this::onClickBetaTesting);

        // The consent rows start hidden and appear only through setupConsentSection. A user
        // without ads, or one whose consent answer is not "true", never sees them.
        setConsentVisibility(false);
        if (getViewModel().displayAds()) {
            getConsentManager().loadConsentStatus(this, this::onAdConsentResult);
        }
    }

    /**
     * Forwards the new state straight to the consent provider and keeps no local copy;
     * setupConsentSection reads the initial state back from the provider.
     */
    private void onConsentToggled(CompoundButton consentSwitch, boolean isChecked) {
        getConsentManager().setPersonalized(this, isChecked);
    }

    /**
     * Lists the consent provider's ad providers in a RecyclerView shown inside a dialog. The
     * method takes a View so it can be passed directly as the row's click listener.
     */
    private void showAdProviders(View view) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(this).inflate(R.layout.dialog_providers, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TitleAdapter adapter = new TitleAdapter(this);
        adapter.setItems(getConsentManager().listProviders(this));
        recyclerView.setAdapter(adapter);

        AppDialog ab = new AppDialog(this);
        ab.title(R.string.ad_providers);
        ab.customView(recyclerView, true);
        ab.positiveText(R.string.ok);

        dialog = ab.show();
        AppUtils.showDialog(dialog);
    }

    /**
     * Stores the new value through the view model, then refreshes the caption with the same rule
     * used in setupViews.
     */
    private void onQualityToggled(CompoundButton qualityToggle, boolean isChecked) {
        getViewModel().setQualitySetting(isChecked);
        binding.qualitySetting.setCaption(getString(isChecked ? R.string.change_quality_to_low : R.string.change_quality_to_high));
    }

    private void onClickClose(View view) {
        finish();
    }

    /**
     * The consent status arrives as an Object. Only a value equal to the string "true" shows the
     * consent section; any other value, null included, leaves it hidden.
     */
    private void onAdConsentResult(Object consentResult) {
        if ("true".equals(consentResult)) {
            setupConsentSection();
        }
    }

    private void onClickPlaybackSolution(View view) {
        getAnalytics().logEvent(this, "playback_solution");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playback_solution_link)));
        startActivity(browserIntent);
    }

    private void onClickEmailIssue(View view) {
        AppUtils.sendEmail(this,  getString(R.string.app_name) + " (7.7)", getString(R.string.issue_description), getString(R.string.send_via_email));
    }

    /**
     * Dismisses the dialog currently held in the field, which is the report-issue dialog when this
     * is called from its understood button.
     */
    private void onClickDismissDialog(View view) {
        dialog.dismiss();
    }

    private void setupConsentSection() {
        setConsentVisibility(true);
        // The switch starts from the provider's stored choice, and its listener is attached
        // afterwards, as with the quality switch.
        binding.personalizedAdsSetting.setDefaultValue(getConsentManager().isPersonalized(this));
        binding.personalizedAdsSetting.setCaption(getString(R.string.consent_go_to_settings));
        binding.personalizedAdsSetting.setOnCheckedChangeListener((toggle, isChecked) -> this.onConsentToggled(toggle, isChecked));
        binding.adProvidersSetting.setOnClickListener(this::showAdProviders);
    }

    private void setConsentVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        binding.personalizedAdsSetting.setVisibility(visibility);
        binding.adProvidersSetting.setVisibility(visibility);
    }

    /**
     * Creates the provider through a new factory on the first call and reuses it for the rest of
     * this activity instance.
     */
    private AdConsentProvider getConsentManager() {
        if (consentManager == null) {
            AdConsentProviderFactory factory = new AdConsentProviderFactory();
            consentManager = factory.createProvider(this);
        }
        return consentManager;
    }

    private AnalyticsLogger getAnalytics() {
        if (analytics == null) {
            AnalyticsLoggerFactory factory = new AnalyticsLoggerFactory();
            analytics = factory.createLogger(this);
        }
        return analytics;
    }

    /**
     * ViewModelProvider scopes the view model to this activity, so the same instance and its
     * quality setting survive configuration changes; the field only caches it.
     */
    private AdsSettingsViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(AdsSettingsViewModel.class);
        }
        return viewModel;
    }
}
