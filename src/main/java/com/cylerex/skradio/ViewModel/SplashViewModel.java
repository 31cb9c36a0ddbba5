/*
 * Runs the splash screen: it counts launches, starts the radio loader and posts isLoaded to the
 * observed loading state once both flags, isRadiosLoaded and isInappsRefreshed, are true. The
 * purchase restore needs loaded radios and IAP support, so it starts from whichever of
 * onRadiosUpdated or setIAPSupported comes second. If setIAPSupported is never called, the state
 * stays at isLoading or isUpdating.
 */
package com.cylerex.skradio.ViewModel;

import android.app.Application;
import android.os.Handler;
import android.os.SystemClock;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cylerex.skradio.platform.billing.BillingManager;
import com.cylerex.skradio.platform.billing.BillingManagerFactory;
import com.cylerex.skradio.model.LoadingState;
import com.cylerex.skradio.loader.RadioLoadListener;
import com.cylerex.skradio.loader.RadioLoaderCallback;
import com.cylerex.skradio.loader.tasks.RadioLoader;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.model.RadioEvents;

/**
 * VM for splash screen
 */

public class SplashViewModel extends AndroidViewModel implements RadioLoadListener {

    private final static int MIN_SPLASH_TIME = 400;
    private BillingManager iap;
    private boolean isIAPSupported;
    private boolean isInappsRefreshed;
    private boolean isRadiosLoaded;
    private final long splashBegin = SystemClock.elapsedRealtime();
    private final MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();

    public SplashViewModel(Application application) {
        super(application);
        loadingState.setValue(LoadingState.isLoading);
        AppSetting appSetting = new AppSetting("key_total_launches");
        int launches = Integer.parseInt(appSetting.getValue());
        AppSetting lastLaunch = new AppSetting("key_last_launch");
        long timeOfLastLaunch = Long.parseLong(lastLaunch.getValue());
        // A stored 0 means no launch time was saved yet. The first launch time is written once and
        // kept on later launches.
        if (timeOfLastLaunch == 0) {
            lastLaunch = new AppSetting("key_last_launch", String.valueOf(System.currentTimeMillis()));
            lastLaunch.save();
        }
        // the launch counter wraps around every 10 launches
        appSetting = new AppSetting("key_total_launches", String.valueOf((launches + 1) % 10));
        appSetting.save();
        // Loading starts 100 ms after construction, on the looper of the thread that built the
        // model.
        new Handler().postDelayed(
                this::initApplication, 100
        );
    }

    private void onInappPurchasesRefreshed(Object obj) {
        isInappsRefreshed = true;
        updateLoadedState();
    }

    private BillingManager getIAP() {
        if (iap == null)
            iap = new BillingManagerFactory().createBillingManager(getApplication());
        return iap;
    }

    private void initApplication() {
        RadioLoader loader = new RadioLoader();
        loader.load(new RadioLoaderCallback(this, getApplication(), MIN_SPLASH_TIME));
    }

    private void updateInappPurchases() {
        if (getIAP() != null) {
            getIAP().restorePurchases(getApplication(), this::onInappPurchasesRefreshed);
        }
    }

    private void updateLoadedState() {
        // postValue can be called from any thread and delivers the value on the main thread.
        if (isRadiosLoaded && isInappsRefreshed)
            loadingState.postValue(LoadingState.isLoaded);
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public long getSplashBegin() {
        return splashBegin;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // getIAP creates the billing manager if none exists yet, so here one can be built just to
        // be disposed.
        if (getIAP() != null)
            getIAP().dispose();
    }

    @Override
    public void onRadiosUpdated() {
        RadioEvents.refresh();
        // If support was reported before the radios loaded, the restore starts here. Otherwise
        // setIAPSupported later starts it or marks purchases done.
        if (isIAPSupported) updateInappPurchases();
        isRadiosLoaded = true;
        updateLoadedState();
    }

    public void setIAPSupported(boolean iapSupported) {
        isIAPSupported = iapSupported;
        if (iapSupported && isRadiosLoaded)
            updateInappPurchases();
        else if (!iapSupported) {
            isInappsRefreshed = true;
            updateLoadedState();
        }
    }

    @Override
    public void showUpdatingRadiosInfo() {
        loadingState.postValue(LoadingState.isUpdating);
    }
}
