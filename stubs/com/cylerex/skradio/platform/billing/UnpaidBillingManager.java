// Stand-in for the app store's billing library, which is not served here. Billing is supported,
// every product can be listed, and every purchase ends unpaid: no sku is ever owned unless a test
// puts it in ownedSkus.
package com.cylerex.skradio.platform.billing;

import android.app.Activity;
import android.content.Context;

import androidx.activity.result.ActivityResult;

import com.cylerex.skradio.Services.ResultCallback;
import com.cylerex.skradio.model.ProductItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnpaidBillingManager implements BillingManager {

    /**
     * Skus reported as owned. Empty, and only tests add to it.
     */
    public static final Set<String> ownedSkus = new HashSet<>();

    private static List<String> getOwnedSkus() {
        return new ArrayList<>(ownedSkus);
    }

    @Override
    public void checkBillingSupport(Activity activity, ResultCallback callback) {
        callback.onResult("true");
    }

    @Override
    public void handleActivityResult(ActivityResult result, ResultCallback callback) {
        callback.onResult(result.getResultCode() == Activity.RESULT_OK ? "true" : "false");
    }

    @Override
    public void registerResultLauncher(Activity activity, ActivityResult result, ResultCallback callback) {
        callback.onResult(getOwnedSkus());
    }

    /**
     * Each product's purchase closes at once as if the user cancelled, and its result goes to
     * onError like any purchase result.
     */
    @Override
    public void fetchProducts(Activity activity, List<String> skus, ResultCallback onProducts, ResultCallback onError) {
        List<ProductItem> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(new ProductItem(sku, sku, "-", result ->
                    registerResultLauncher(activity, new ActivityResult(Activity.RESULT_CANCELED, null), onError)));
        }
        onProducts.onResult(products);
    }

    @Override
    public void loadPurchases(Activity activity, ResultCallback onPurchased, ResultCallback onError) {
        onPurchased.onResult(getOwnedSkus());
    }

    @Override
    public void restorePurchases(Context context, ResultCallback callback) {
        callback.onResult(getOwnedSkus());
    }

    @Override
    public void dispose() {
    }
}
