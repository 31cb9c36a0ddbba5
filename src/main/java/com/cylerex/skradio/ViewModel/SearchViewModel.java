/*
 * Holds the search query in LiveData for observers and decides ad visibility from a lazily created
 * ads-removal setting, where a stored value of 1 hides ads.
 */
package com.cylerex.skradio.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cylerex.skradio.model.AppSetting;

public class SearchViewModel extends AndroidViewModel {

    private final MutableLiveData<String> query = new MutableLiveData<>();
    private AppSetting adsRemovalPref;

    public SearchViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<String> getQuery() {
        return query;
    }

    public void setQuery(String query) {
        // LiveData.setValue must be called on the main thread; observers get the new query right
        // away.
        this.query.setValue(query);
    }

    public boolean displayAds() {
        if (adsRemovalPref == null) {
            adsRemovalPref = new AppSetting("key_inapp_ads_removal");
        }
        return Integer.parseInt(adsRemovalPref.getValue()) != 1;
    }
}
