/*
 * Tracks in-app purchase state through stored AppSetting entries. It reads whether the ads removal
 * item is owned and records each purchased item. It also keeps the first in-app item name in
 * memory.
 */
package com.cylerex.skradio.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.cylerex.skradio.model.AppSetting;

public class ProductsViewModel extends AndroidViewModel {

    private AppSetting adsPreference;
    private String firstInappItem;

    public ProductsViewModel(Application application) {
        super(application);
    }

    public boolean displayAds() {
        if (adsPreference == null)
            adsPreference = new AppSetting("key_inapp_ads_removal");
        // Ads are shown unless the stored value parses to 1. For example,
        // saveInappPurchase("ads_removal") writes "1" under this same key.
        return Integer.parseInt(adsPreference.getValue()) != 1;
    }

    public String getFirstInappItem() {
        return firstInappItem;
    }

    public void saveInappPurchase(String sku) {
        AppSetting appSetting = new AppSetting("key_inapp_" + sku, "1");
        appSetting.save();
    }

    public void setFirstInappItem(String firstInappItem) {
        this.firstInappItem = firstInappItem;
    }
}
