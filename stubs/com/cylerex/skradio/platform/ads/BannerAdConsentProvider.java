// Stand-in for the ad network and its consent SDK (banner ads, consent form, ad provider list),
// which are not served here. The banner is a plain "Ad" label; the consent choice is kept in
// SharedPreferences.
package com.cylerex.skradio.platform.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Services.ResultCallback;
import com.cylerex.skradio.UI.SettingsItem;

import java.util.ArrayList;
import java.util.List;

public class BannerAdConsentProvider implements AdConsentProvider {

    private static final String PREFS_NAME = "ad_consent";
    private static final String KEY_PERSONALIZED = "personalized";

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces whatever adLayout holds with the placeholder banner.
     */
    @Override
    public void loadBanner(Activity activity, LinearLayout adLayout) {
        TextView banner = new TextView(activity);
        banner.setText(R.string.ad_banner_placeholder);
        banner.setGravity(Gravity.CENTER);
        adLayout.removeAllViews();
        adLayout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Personalized or not, the placeholder banner is the same.
     */
    @Override
    public void showAds(Activity activity, LinearLayout adLayout, Boolean personalized) {
        loadBanner(activity, adLayout);
    }

    @Override
    public void requestConsent(Activity activity, ResultCallback callback) {
        if (getPrefs(activity).contains(KEY_PERSONALIZED)) {
            callback.onResult(String.valueOf(isPersonalized(activity)));
        } else {
            callback.onResult("showConsentDialog");
        }
    }

    /**
     * Consent always applies to the stand-in's users.
     */
    @Override
    public void loadConsentStatus(Activity activity, ResultCallback callback) {
        callback.onResult("true");
    }

    /**
     * False until the user chose personalized ads.
     */
    @Override
    public boolean isPersonalized(Context context) {
        return getPrefs(context).getBoolean(KEY_PERSONALIZED, false);
    }

    @Override
    public void setPersonalized(Context context, boolean personalized) {
        getPrefs(context).edit().putBoolean(KEY_PERSONALIZED, personalized).apply();
    }

    @Override
    public List<SettingsItem> listProviders(Context context) {
        List<SettingsItem> providers = new ArrayList<>();
        providers.add(new SettingsItem(1, context.getString(R.string.ad_provider_placeholder), null, null));
        return providers;
    }
}
