/*
 * Lists in-app products, opens a dialog to buy one and restores past purchases. Control runs
 * onCreate, loadProducts, checkBillingSupport, queryProducts, onProductsLoaded, restorePurchases
 * and onRestoredProducts, with callbacks typed as Object and told apart by instanceof or by the
 * strings "true" and "false". The product list is shared by reference with the adapter, so each
 * change to it is followed by a notify call. Two activity-result launchers run the purchase and
 * restore flows that the billing manager hands back as Intents. A purchase marks its item, and
 * ads_removal or full_widget also clear the banner or refresh the home widgets.
 */
package com.cylerex.skradio.Activities;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.UI.HomeWidgetBigProvider;
import com.cylerex.skradio.UI.HomeWidgetProvider;
import com.cylerex.skradio.UI.ProductsAdapter;
import com.cylerex.skradio.UI.SpacingDecoration;
import com.cylerex.skradio.Services.ResultCallback;
import com.cylerex.skradio.ViewModel.ProductsViewModel;
import com.cylerex.skradio.binding.ProductsActivityBinding;
import com.cylerex.skradio.model.ProductItem;
import com.cylerex.skradio.platform.ads.AdConsentProviderFactory;
import com.cylerex.skradio.platform.billing.BillingManager;
import com.cylerex.skradio.platform.billing.BillingManagerFactory;
import com.cylerex.skradio.utils.AppConstants;
import com.cylerex.skradio.utils.AppUtils;
import com.cylerex.skradio.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductsActivity extends AppCompatActivity {

    private ProductsActivityBinding binding;
    private final AdConsentProviderFactory adsLoader = new AdConsentProviderFactory();
    private BillingManager billingClient;
    private List<ProductItem> products;
    private RecyclerView.Adapter adapter;
    private ProductsViewModel viewModel;
    private ActivityResultLauncher<Intent> purchaseLauncher;
    private ActivityResultLauncher<Intent> restoreLauncher;

    /**
     * Created on the first call and reused; the null checks on it elsewhere fail only if the
     * factory returns null.
     */
    private BillingManager getBillingClient() {
        if (billingClient == null) {
            billingClient = new BillingManagerFactory().createBillingManager(this);
        }
        return billingClient;
    }

    private ProductsViewModel getProductsViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(ProductsViewModel.class);
        }
        return viewModel;
    }

    /**
     * Every error path goes to handleResult, which treats a List as restored purchases and an
     * Intent as a flow to launch.
     */
    private ResultCallback getErrorCallback() {
        return this::handleResult;
    }

    /**
     * The ad views are removed and the container hidden, so no empty space is left after
     * ads_removal.
     */
    private void clearBanner() {
        binding.adLayout.removeAllViews();
        binding.adLayout.setVisibility(View.GONE);
    }

    private void showProductList() {
        // The guard covers calls made before initAdapter has created the adapter.
        if (adapter != null) adapter.notifyDataSetChanged();
        binding.swipeRefresh.setRefreshing(false);
        binding.emptyView.setVisibility(View.GONE);
        binding.purchasesList.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    private void onPurchasesRestored(Object result) {
        for (String item : (List<String>)result) {
            onPurchased(item);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void onPurchased(String sku) {
        getProductsViewModel().saveInappPurchase(sku);
        // The purchase is saved first; only full_widget and ads_removal have side effects, while
        // other SKUs just get their item flag set.
        if ("full_widget".equals(sku)) {
            updateWidgets(getApplicationContext());
        } else if ("ads_removal".equals(sku)) {
            clearBanner();
        }
        // Every item whose SKU matches is marked, so duplicate SKUs in the list are all flagged.
        for (ProductItem pItem : products) {
            if (pItem.getSku().equals(sku)) pItem.setPurchased(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void handleResult(Object result) {
        if (result instanceof List) {
            onPurchasesRestored(result);
        } else if (result instanceof Intent) {
            // An Intent from the billing manager is a flow that must run through restoreLauncher;
            // its result comes back in onRestoreActivityResult.
            restoreLauncher.launch((Intent) result);
        }
    }

    private void onClickClose(View view) {
        finish();
    }

    private void onProductClicked(Object productObject) {
        for (ProductItem pItem : products) {
            // The clicked object is compared to each SKU with equals, so the adapter must pass the
            // SKU string; a duplicated SKU opens one dialog per match.
            if (pItem.getSku().equals(productObject)) showProductDialog(pItem);
        }
    }

    private void setupBuyButton() {
        binding.backButton.setOnClickListener(this::onClickClose);
    }

    /**
     * The same list instance is kept so the adapter sees later changes. Clearing on reload avoids
     * duplicate items after a refresh, and the adapter is told at once.
     */
    private void initAdapter() {
        if (products == null) {
            products = new ArrayList<>();
        } else {
            // The list and the adapter are created together on the first call, so the adapter is
            // non-null on every later call.
            products.clear();
            adapter.notifyDataSetChanged();
        }
        if (adapter == null) {
            adapter = new ProductsAdapter(this, products, this::onProductClicked);
        }
    }

    private void setupRecyclerView() {
        binding.purchasesList.setHasFixedSize(true);
        LinearLayoutManager sLayoutManager = new LinearLayoutManager(this);
        binding.purchasesList.setLayoutManager(sLayoutManager);
        binding.purchasesList.addItemDecoration(new SpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.list_item_spacing),
                getResources().getDimensionPixelSize(R.dimen.list_item_spacing)));
        // The adapter must exist here; onCreate calls loadProducts, which creates it, before this
        // method.
        binding.purchasesList.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    private void onProductsLoaded(boolean useFirstInApp, Object productsObject) {
        // A result that is not a List skips adding and restoring, but the list is still shown so
        // the refresh spinner stops.
        if (productsObject instanceof List) {
            for (ProductItem productItem : (List<ProductItem>)productsObject) {
                products.add(productItem);
                // The dialog opens only when asked for and the SKU matches; for example, opened
                // with key_first_inapp_item set to green_theme, that product's dialog appears once
                // it loads.
                if (useFirstInApp &&
                        productItem.getSku().equals(getProductsViewModel().getFirstInappItem())) {
                    showProductDialog(productItem);
                }
            }
            restorePurchases();
            // Sorting runs here and again in onRestoredProducts once purchase flags are set, so
            // purchased items end up last either way.
            sortProducts();
        }
        showProductList();
    }

    private void onRestoreActivityResult(ActivityResult activityResult) {
        // The restore flow's result goes back to the billing manager, which reports the purchases
        // to onRestoreResult.
        getBillingClient().registerResultLauncher(this, activityResult, this::onRestoreResult);

    }

    private void onPurchaseActivityResult(ActivityResult activityResult) {
        getBillingClient().handleActivityResult(activityResult, this::onPurchaseCompleted);
    }

    /**
     * The string "true" means the purchase went through, so the list is emptied, products are
     * reloaded and the first item may open again.
     */
    private void onPurchaseCompleted(Object result) {
        // result must not be null; any value other than "true", such as "false", leaves the list
        // as it is.
        if (result.equals("true")) {
            initAdapter();
            queryProducts(true);
        }
    }

    private void onRestoreResult(Object purchases) {
        if (purchases instanceof List) {
            onPurchasesRestored(purchases);
        }
    }

    private void onRestoredProducts(Object purchases) {
        // A result that is not a List leaves the items and the view unchanged.
        if (purchases instanceof List) {
            //noinspection unchecked
            for (String purchasedItem : (List<String>) purchases) {
                for (ProductItem pItem : products) {
                    if (pItem.getSku().equals(purchasedItem)) pItem.setPurchased(true);
                }
            }
            sortProducts();
            showProductList();
        }
    }

    private void onPurchaseResult(boolean openFirstInapp, Object result) {
        // "true" means billing is supported, so products are queried; "false" shows the list as
        // is; an Intent is launched through purchaseLauncher and the list shown meanwhile; any
        // other value does nothing.
        if (result.equals("true")) {
            queryProducts(openFirstInapp);
        } else if (result.equals("false")) {
            showProductList();
        } else if (result instanceof Intent) {
            purchaseLauncher.launch((Intent) result);
            showProductList();
        }
    }

    private void queryProducts(boolean useFirstInApp) {
        // Requests these six SKUs; showProductDialog has a case for each, and any other SKU gets
        // the not_implemented text.
        List<String> skuList = new ArrayList<>();
        skuList.add("ads_removal");
        skuList.add("green_theme");
        skuList.add("black_theme");
        skuList.add("full_widget");
        skuList.add("full_alarms");
        skuList.add("light_theme");
        getBillingClient().fetchProducts(this, skuList,
                (result) -> onProductsLoaded(useFirstInApp, result), getErrorCallback());
    }

    private void loadProducts(boolean useFirstInApp) {
        initAdapter();
        if (getBillingClient() != null) {
            getBillingClient().checkBillingSupport(this,
                    (result) -> onPurchaseResult(useFirstInApp, result));
        } else {
            showProductList();
        }
    }

    private void restorePurchases() {
        getBillingClient().loadPurchases(this, this::onRestoredProducts, getErrorCallback());
    }

    private void sortProducts() {
        final String sku = getProductsViewModel().getFirstInappItem();
        // Unpurchased items sort before purchased ones, and among items with the same state the
        // first-inapp SKU comes first. For example, A purchased, B unpurchased and C the
        // first-inapp SKU unpurchased gives C, B, A. A null first-inapp SKU matches nothing, and
        // other ties keep their order because Collections.sort is stable.
        Comparator<ProductItem> comparator = (p1, p2) -> {
            if (p1.isPurchased() && !p2.isPurchased())
                return 1;
            else if (!p1.isPurchased() && p2.isPurchased())
                return -1;
            else if (p1.getSku().equals(sku))
                return -1;
            else if (p2.getSku().equals(sku))
                return 1;
            else
                return 0;
        };
        Collections.sort(products, comparator);
    }

    private void showProductDialog(ProductItem product) {
        // No dialog is shown once the activity is finishing, since a dialog needs a live window.
        if (!isFinishing()) {
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_product);
            // The window layout is set after setContentView so the dialog fills the width while
            // its height wraps the content.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.findViewById(R.id.iv_cancel).setOnClickListener((view) -> dialog.dismiss());
            TextView descriptionView = dialog.findViewById(R.id.tv_description);
            TextView titleView = dialog.findViewById(R.id.tv_title);
            ImageView previewView = dialog.findViewById(R.id.iv_preview);
            // Each known SKU sets a title, a description and a preview; ads_removal and unknown
            // SKUs hide the preview.
            switch (product.getSku()) {
                case "ads_removal":
                    titleView.setText(R.string.remove_ads);
                    descriptionView.setText(R.string.inapp_remove_ads_desc);
                    previewView.setVisibility(View.GONE);
                    break;
                case "green_theme":
                    titleView.setText(R.string.get_green_theme);
                    descriptionView.setText(R.string.inapp_green_theme_desc);
                    previewView.setImageResource(2131230925);
                    break;
                case "black_theme":
                    titleView.setText(R.string.get_black_theme);
                    descriptionView.setText(R.string.inapp_dark_theme_desc);
                    previewView.setImageResource(2131230913);
                    break;
                case "light_theme":
                    titleView.setText(R.string.get_light_theme);
                    descriptionView.setText(R.string.inapp_light_theme_desc);
                    previewView.setImageResource(2131231150);
                    break;
                case "full_widget":
                    titleView.setText(R.string.get_full_widget);
                    descriptionView.setText(R.string.inapp_full_widget_desc);
                    previewView.setImageResource(R.drawable.widget_inapp_preview);
                    break;
                case "full_alarms":
                    titleView.setText(R.string.get_full_alarms);
                    descriptionView.setText(R.string.inapp_full_alarms_desc);
                    previewView.setImageResource(2131230817);
                    break;
                default:
                    titleView.setText(R.string.not_implemented);
                    descriptionView.setText(R.string.not_implemented);
                    previewView.setVisibility(View.GONE);
                    break;
            }
            dialog.findViewById(R.id.b_continue).setOnClickListener((view) -> {
                dialog.dismiss();
                // The dialog is dismissed first, then the product's own purchase callback starts
                // the purchase, given null.
                product.getPurchaseCallback().onResult(null);
            });
            dialog.show();
        }
    }

    private void registerLaunchers() {
        // registerForActivityResult must be called before the activity starts, which onCreate
        // satisfies.
        restoreLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onRestoreActivityResult);
        purchaseLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPurchaseActivityResult);
    }

    private void refreshProducts() {
        // When offline, only the spinner is stopped and the current list is left unchanged.
        if (AppUtils.isNetworkAvailable(this)) {
            loadProducts(false);
        } else {
            binding.swipeRefresh.setRefreshing(false);
        }
    }

    public void updateWidgets(Context context) {

        // Two broadcasts are sent, one per widget provider, each with all of that provider's
        // widget ids and the widgetPurchased flag.
        Intent updateIntent = new Intent(context, HomeWidgetBigProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] bigWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                new ComponentName(context, HomeWidgetBigProvider.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, bigWidgetIds);
        updateIntent.putExtra("widgetPurchased", true);
        context.sendBroadcast(updateIntent);

        Intent intent = new Intent(context, HomeWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new
                ComponentName(context, HomeWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra("widgetPurchased", true);
        context.sendBroadcast(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        binding = ProductsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        // When starting offline the empty view is shown, but loadProducts still runs below.
        if (!AppUtils.isNetworkAvailable(this)) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.purchasesList.setVisibility(View.GONE);
        }
        binding.swipeRefresh.setOnRefreshListener(this::refreshProducts);
        AppConstants.setupWindow(getWindow(), getApplicationContext());
        // The SKU is kept in the view model so onProductsLoaded and sortProducts can read it after
        // the intent is handled.
        getProductsViewModel().setFirstInappItem(getIntent().getStringExtra(getString(R.string.key_first_inapp_item)));
        // Passing true lets the first in-app dialog open on first load; a pull-to-refresh passes
        // false.
        loadProducts(true);
        setupRecyclerView();
        setupBuyButton();
        if (getBillingClient() != null) registerLaunchers();

        if (getProductsViewModel().displayAds()) {
            adsLoader.createProvider(this).loadBanner(this, binding.adLayout);
        }
    }
}
