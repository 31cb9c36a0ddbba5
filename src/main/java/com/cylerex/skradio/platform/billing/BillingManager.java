package com.cylerex.skradio.platform.billing;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResult;

import com.cylerex.skradio.Services.ResultCallback;

import java.util.List;

/**
 * In-app purchases through the app store. Purchases are reported as a List of product ids (skus).
 */
public interface BillingManager {

    /**
     * Delivers "true" or "false", or an Intent the caller launches when the user has to act first.
     */
    void checkBillingSupport(Activity activity, ResultCallback callback);

    /**
     * Reads the result of the Intent from checkBillingSupport and delivers "true" or "false".
     */
    void handleActivityResult(ActivityResult result, ResultCallback callback);

    /**
     * Reads the result of a purchase Intent and delivers the List of purchased skus.
     */
    void registerResultLauncher(Activity activity, ActivityResult result, ResultCallback callback);

    /**
     * Delivers a List of ProductItem for the skus to onProducts. Purchases started from those
     * items, and errors, go to onError as a List of purchased skus or an Intent to launch.
     */
    void fetchProducts(Activity activity, List<String> skus, ResultCallback onProducts, ResultCallback onError);

    /**
     * Delivers the List of owned skus to onPurchased, or a List or Intent to onError.
     */
    void loadPurchases(Activity activity, ResultCallback onPurchased, ResultCallback onError);

    /**
     * Delivers the List of owned skus.
     */
    void restorePurchases(Context context, ResultCallback callback);

    void dispose();
}
