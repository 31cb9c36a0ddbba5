/*
 * Tests the in-app products screen against UnpaidBillingManager, whose static ownedSkus set
 * decides which skus billing reports as owned. open launches ProductsActivity through AppHost,
 * optionally naming a requested sku, and lets 100 ms of looper time pass so billing results and
 * layout are done. rows reads the laid-out RecyclerView rows as "sku=price" strings, and pull
 * performs a real drag before calling the refresh listener by reflection. The tests cover the
 * purchase dialog, row order (owned last, requested first), purchase flags stored in AppSetting,
 * refresh online and offline, and a purchase result coming back from the store's screen.
 */
package com.cylerex.skradio.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Activities.ProductsActivity;
import com.cylerex.skradio.AppHost;
import com.cylerex.skradio.model.AppSetting;
import com.cylerex.skradio.platform.billing.UnpaidBillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: the products screen with the billing stand-in (unpaid unless a test says owned). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp") // tall enough that every product row is laid out
public class ProductsScreenTest {

    /**
     * ownedSkus is static and outlives each test, so it must be emptied here; otherwise a sku
     * marked owned in one test would reorder rows and change stored flags in the next.
     */
    @After
    public void clearOwned() {
        UnpaidBillingManager.ownedSkus.clear();
    }

    /**
     * A null sku leaves the extra out entirely; with a sku, the screen opens that sku's dialog at
     * start and puts it first in its group, as productsScreen and ownedLastRequestedFirst check.
     */
    private static ProductsActivity open(String requested) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, ProductsActivity.class);
        if (requested != null) intent.putExtra(context.getString(R.string.key_first_inapp_item), requested);
        ProductsActivity activity = (ProductsActivity) AppHost.launch(intent);
        // Running the looper for 100 ms lets the queued billing replies and the list layout
        // finish, so rows() sees filled rows.
        AppHost.runFor(100);
        return activity;
    }

    /** Rows as shown, "sku=price". */
    private static List<String> rows(ProductsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_purchases);
        List<String> rows = new ArrayList<>();
        // Only children that were laid out are counted, which is why the class asks for a tall
        // screen; on a short one, rows below the fold would be missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_product_title)).getText() + "="
                    + ((TextView) row.findViewById(R.id.tv_product_price)).getText());
        }
        return rows;
    }

    /** Pulls the list down; the listener is called as the layout does when its spinner animation ends (not drawn here). */
    private static void pull(ProductsActivity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.srl_purchases);
        long t = SystemClock.uptimeMillis();
        // The drag starts at y=10, makes twenty moves 40 px apart and releases at y=810; the 800
        // px pull is far past the layout's trigger distance, so it is refreshing on release.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 810, 0));
        assertTrue(layout.isRefreshing());
        // The layout calls its listener only when its spinner animation ends, which never runs
        // here, so the private mListener field is read by reflection and onRefresh is called
        // directly; the following 100 ms lets the reload finish.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        AppHost.runFor(100);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void productsScreen() throws Exception {
        // Requesting "full_alarms" opens that product's dialog at start, with its title and
        // preview image.
        ProductsActivity activity = open("full_alarms");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.get_full_alarms), text(dialog, R.id.tv_title));
        ImageView preview = dialog.findViewById(R.id.iv_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(R.drawable.preview_full_alarms, shadowOf(preview.getDrawable()).getCreatedFromResId());
        // With nothing owned, every price shows "-" and the requested sku leads; the other five
        // follow in billing order.
        assertEquals(Arrays.asList("full_alarms=-", "ads_removal=-", "green_theme=-", "black_theme=-", "full_widget=-",
                "light_theme=-"), rows(activity));
        assertEquals(activity.getString(R.string.ad_banner_placeholder),
                ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.ll_ad_layout)).getChildAt(0)).getText());

        // Buy: the stand-in answers unpaid, so nothing becomes owned and the app's purchase check stays off.
        dialog.findViewById(R.id.b_continue).performClick();
        AppHost.runFor(100);
        assertFalse(dialog.isShowing());
        assertEquals("full_alarms=-", rows(activity).get(0));
        // The flag stays "0" because the purchase flow answered unpaid; restoredPurchaseIsStored
        // shows the same key turning "1" when a sku is reported owned.
        assertEquals("0", new AppSetting("key_inapp_full_alarms").getValue());
        assertTrue(activity.findViewById(R.id.ll_ad_layout).isShown());

        // A tap on a row opens its dialog.
        ((RecyclerView) activity.findViewById(R.id.rv_purchases)).getChildAt(3).performClick();
        assertEquals(activity.getString(R.string.get_black_theme), text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        ShadowDialog.getLatestDialog().dismiss();

        // Pull to refresh reloads from billing: an item the store now reports owned moves last; no dialog reopens.
        Dialog before = ShadowDialog.getLatestDialog();
        UnpaidBillingManager.ownedSkus.add("green_theme");
        pull(activity);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.srl_purchases)).isRefreshing());
        // green_theme leaves third place and moves last, its price replaced by the owned text; the
        // others keep their relative order.
        assertEquals(Arrays.asList("full_alarms=-", "ads_removal=-", "black_theme=-", "full_widget=-", "light_theme=-",
                "green_theme=" + activity.getString(R.string.product_owned)), rows(activity));
    }

    /** Owned items go last, the requested one leads its group (also among the owned), the rest keep the billing order. */
    @Test
    public void ownedLastRequestedFirst() {
        // Both calls share the same owned skus: with "light_theme" requested it leads the owned
        // group, and with no request the owned pair falls back to billing order, ads_removal
        // before light_theme.
        String owned = RuntimeEnvironment.getApplication().getString(R.string.product_owned);
        UnpaidBillingManager.ownedSkus.addAll(Arrays.asList("ads_removal", "light_theme"));
        assertEquals(Arrays.asList("green_theme=-", "black_theme=-", "full_widget=-", "full_alarms=-",
                "light_theme=" + owned, "ads_removal=" + owned), rows(open("light_theme")));
        assertEquals(Arrays.asList("green_theme=-", "black_theme=-", "full_widget=-", "full_alarms=-",
                "ads_removal=" + owned, "light_theme=" + owned), rows(open(null)));
    }

    /** A purchase flow that reports owned skus (a restore) stores them and removes the banner; the next visit shows none. */
    @Test
    public void restoredPurchaseIsStored() {
        // ads_removal is marked owned before the screen opens, so the purchase flow run by
        // green_theme's continue button reports it; the screen then stores "1" for ads_removal and
        // hides the banner.
        UnpaidBillingManager.ownedSkus.add("ads_removal");
        ProductsActivity activity = open("green_theme");
        ShadowDialog.getLatestDialog().findViewById(R.id.b_continue).performClick();
        assertEquals("1", new AppSetting("key_inapp_ads_removal").getValue());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_ad_layout).getVisibility());
        // A second screen opened afterwards adds no banner child at all, so the stored flag is
        // read at startup.
        assertEquals(0, ((android.view.ViewGroup) open(null).findViewById(R.id.ll_ad_layout)).getChildCount());
    }

    /** A purchase the store's own screen reports done (not the stand-in's flow) reloads the products: each once. */
    @Test
    @SuppressWarnings("unchecked")
    public void completedPurchaseListsEachProductOnce() throws Exception {
        ProductsActivity activity = open(null);
        // purchaseLauncher is private; launching it records a started activity, and receiveResult
        // answers that activity with RESULT_OK as the store's own screen would. After the reload
        // the adapter must hold 6 items, one per product, not duplicates on top of the first load.
        Field launcher = ProductsActivity.class.getDeclaredField("purchaseLauncher");
        launcher.setAccessible(true);
        ((ActivityResultLauncher<Intent>) launcher.get(activity)).launch(new Intent("store.purchase"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        AppHost.runFor(100);
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_purchases)).getAdapter().getItemCount());
    }

    /** Offline, a pull only stops the spinner: billing is not asked again. */
    @Test
    public void offlineRefreshDoesNothing() throws Exception {
        ProductsActivity activity = open(null);
        // Clearing the active network makes the app see no connection from here on, while the
        // already loaded list stays.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        UnpaidBillingManager.ownedSkus.add("green_theme");
        pull(activity);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.srl_purchases)).isRefreshing());
        // green_theme is still unowned at index 1, its billing place, which shows the pull did not
        // reload from billing even though ownedSkus now lists it.
        assertEquals("green_theme=-", rows(activity).get(1));
    }
}
