/*
 * Keeps the high-quality stream flag, read from AlarmPrefs when the view model is built and
 * written back on every change through setQualitySetting. It also decides whether ads show, using
 * a lazily created ads-removal setting where a stored value of 1 hides them.
 */
package com.cylerex.skradio.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.cylerex.skradio.utils.AlarmPrefs;
import com.cylerex.skradio.model.AppSetting;

public class AdsSettingsViewModel extends AndroidViewModel {
    private AppSetting adsRemovalPref;
    /**
     * Field initializers run after super(application), so getApplication() is already set when the
     * stored flag is read.
     */
    private boolean highQuality = AlarmPrefs.isHqSet(getApplication());

    public AdsSettingsViewModel(Application application) {
        super(application);
    }

    public boolean setQualitySetting(boolean enabled) {
        highQuality = enabled;

        AlarmPrefs.setHqSet(getApplication(), getQualitySetting());

        return getQualitySetting();
    }

    public boolean getQualitySetting() {
        return highQuality;
    }

    public boolean displayAds() {
        if (adsRemovalPref == null) {
            adsRemovalPref = new AppSetting("key_inapp_ads_removal");
        }
        return Integer.parseInt(adsRemovalPref.getValue()) != 1;
    }
}
