package com.cylerex.skradio.platform.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.cylerex.skradio.Services.ResultCallback;
import com.cylerex.skradio.UI.SettingsItem;

import java.util.List;

/**
 * Ad network and ad consent as the screens use them. Callers decide whether ads are shown at all
 * (the ads removal purchase); a provider only fills the ad layout it is given.
 */
public interface AdConsentProvider {

    /**
     * Puts a banner into adLayout.
     */
    void loadBanner(Activity activity, LinearLayout adLayout);

    /**
     * Puts a banner into adLayout, personalized or not as the user chose.
     */
    void showAds(Activity activity, LinearLayout adLayout, Boolean personalized);

    /**
     * Delivers "showConsentDialog" while the user has not chosen yet, then "true" (personalized)
     * or "false" (not personalized).
     */
    void requestConsent(Activity activity, ResultCallback callback);

    /**
     * Delivers "true" when consent applies to this user, so the consent settings are shown.
     */
    void loadConsentStatus(Activity activity, ResultCallback callback);

    boolean isPersonalized(Context context);

    void setPersonalized(Context context, boolean personalized);

    /**
     * The ad providers as settings rows, for TitleAdapter.
     */
    List<SettingsItem> listProviders(Context context);
}
