/*
 * Inflates or wraps the settings screen's layout and exposes the back button and seven setting
 * rows as typed fields. Five rows are SettingBasic views and two are SettingWithSwitchView views.
 * inflate and inflateAttached both end in bind, which requires ten ids in a fixed order and throws
 * naming the first one that is missing. The ConstraintLayout root is kept for getRootView.
 */
package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.atradio.R;
import com.cylerex.skradio.UI.CustomViews.SettingBasic;
import com.cylerex.skradio.UI.CustomViews.SettingWithSwitchView;

/**
 * Typed holder for the settings screen. It is built only after bind has confirmed that every
 * required view exists, so none of its fields is null.
 */
public final class SettingsActivityBinding {
    private final ConstraintLayout root;
    public final ImageView backButton;
    public final SettingBasic adProvidersSetting;
    public final SettingBasic betaTestingSetting;
    public final SettingBasic disclaimerSetting;
    /**
     * The personalized ads and quality rows use SettingWithSwitchView rather than SettingBasic.
     * bind's findViewById assignment only type-checks if the views with those ids really are that
     * class, otherwise a ClassCastException is thrown.
     */
    public final SettingWithSwitchView personalizedAdsSetting;
    public final SettingBasic privacyPolicySetting;
    public final SettingWithSwitchView qualitySetting;
    public final SettingBasic reportIssueSetting;

    /**
     * Private, so only bind calls it. It stores the root, the back button and the seven setting
     * views. The suggestion text and the top layer view are received but have no field.
     */
    private SettingsActivityBinding(ConstraintLayout root, ImageView backButton, SettingBasic adProvidersSetting, SettingBasic betaTestingSetting, SettingBasic disclaimerSetting, SettingWithSwitchView personalizedAdsSetting, SettingBasic privacyPolicySetting, SettingWithSwitchView qualitySetting, SettingBasic reportIssueSetting, TextView suggestion, View topLayerView) {
        this.root = root;
        this.backButton = backButton;
        this.adProvidersSetting = adProvidersSetting;
        this.betaTestingSetting = betaTestingSetting;
        this.disclaimerSetting = disclaimerSetting;
        this.personalizedAdsSetting = personalizedAdsSetting;
        this.privacyPolicySetting = privacyPolicySetting;
        this.qualitySetting = qualitySetting;
        this.reportIssueSetting = reportIssueSetting;
    }

    public ConstraintLayout getRootView() {
        return this.root;
    }

    public static SettingsActivityBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    /**
     * Inflates without attaching so the layout's own root is returned and cast in bind. When
     * attachToParent is true, parent must be non-null for addView.
     */
    public static SettingsActivityBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Each lookup is nested inside the previous null check, so the first missing view ends the
     * search with id still holding its id. Reordering the checks changes only which id the error
     * names when several are absent.
     */
    public static SettingsActivityBinding bind(View rootView) {
        int id = R.id.iv_back;
        ImageView backButton = rootView.findViewById(id);
        if (backButton != null) {
            id = R.id.sb_ad_providers;
            SettingBasic adProviders = rootView.findViewById(id);
            if (adProviders != null) {
                id = R.id.sb_beta_testing;
                SettingBasic betaTesting = rootView.findViewById(id);
                if (betaTesting != null) {
                    id = R.id.sb_disclaimer;
                    SettingBasic disclaimer = rootView.findViewById(id);
                    if (disclaimer != null) {
                        id = R.id.sb_personalized_ads;
                        SettingWithSwitchView personalizedAds = rootView.findViewById(id);
                        if (personalizedAds != null) {
                            id = R.id.sb_privacy_policy;
                            SettingBasic privacyPolicy = rootView.findViewById(id);
                            if (privacyPolicy != null) {
                                id = R.id.sb_quality;
                                SettingWithSwitchView quality = rootView.findViewById(id);
                                if (quality != null) {
                                    id = R.id.sb_report_issue;
                                    SettingBasic reportIssue = rootView.findViewById(id);
                                    if (reportIssue != null) {
                                        // The same id, tv_alarm_title, is used for the suggestion
                                        // text as on the products screen. It must be present here
                                        // as well for bind to succeed.
                                        id = R.id.tv_alarm_title;
                                        TextView tvSuggestion = rootView.findViewById(id);
                                        if (tvSuggestion != null) {
                                            id = R.id.v_top_layer;
                                            View topLayer = rootView.findViewById(id);
                                            if (topLayer != null) {
                                                return new SettingsActivityBinding((ConstraintLayout) rootView, backButton, adProviders, betaTesting, disclaimer, personalizedAds, privacyPolicy, quality, reportIssue, tvSuggestion, topLayer);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only with id set to the first required id that was not found. getResourceName
        // turns it into package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
