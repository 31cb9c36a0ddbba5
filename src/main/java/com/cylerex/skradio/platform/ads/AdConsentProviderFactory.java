package com.cylerex.skradio.platform.ads;

import android.app.Activity;

public class AdConsentProviderFactory {

    /**
     * The ad network is not served here, so every screen gets the placeholder banner provider.
     */
    public AdConsentProvider createProvider(Activity activity) {
        return new BannerAdConsentProvider();
    }
}
