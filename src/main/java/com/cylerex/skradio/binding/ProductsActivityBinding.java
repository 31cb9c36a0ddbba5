/*
 * Inflates or wraps the products screen's layout and exposes its back button, ad container, list,
 * swipe-to-refresh container and empty-state text as typed fields. inflate and inflateAttached
 * both end in bind. bind requires seven ids to be found in a fixed order and throws naming the
 * first one that is missing. The ConstraintLayout root is kept for getRootView.
 */
package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylerex.atradio.R;

public final class ProductsActivityBinding {
    private final ConstraintLayout root;
    public final ImageView backButton;
    public final LinearLayout adLayout;
    public final RecyclerView purchasesList;
    public final SwipeRefreshLayout swipeRefresh;
    public final TextView emptyView;

    /**
     * Private, so only bind calls it, with every argument already checked as non-null. It stores
     * the root and five views. The suggestion text and the top layer view are received but not
     * kept.
     */
    private ProductsActivityBinding(ConstraintLayout root, ImageView backButton, LinearLayout adLayout, RecyclerView purchasesList, SwipeRefreshLayout swipeRefresh, TextView suggestion, TextView emptyView, View topLayerView) {
        this.root = root;
        this.backButton = backButton;
        this.adLayout = adLayout;
        this.purchasesList = purchasesList;
        this.swipeRefresh = swipeRefresh;
        this.emptyView = emptyView;
    }

    public ConstraintLayout getRootView() {
        return this.root;
    }

    public static ProductsActivityBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, null, false);
    }

    /**
     * Inflates without attaching so the layout's own root comes back. When attachToParent is true,
     * parent must be non-null for the addView call.
     */
    public static ProductsActivityBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_products, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Nested null checks stop at the first missing view, leaving id set to that view's id for the
     * error below. Binding succeeds only when all seven ids are present.
     */
    public static ProductsActivityBinding bind(View rootView) {
        int id = R.id.iv_back;
        ImageView backButton = rootView.findViewById(id);
        if (backButton != null) {
            id = R.id.ll_ad_layout;
            LinearLayout adLayout = rootView.findViewById(id);
            if (adLayout != null) {
                id = R.id.rv_purchases;
                RecyclerView purchasesList = rootView.findViewById(id);
                if (purchasesList != null) {
                    id = R.id.srl_purchases;
                    SwipeRefreshLayout swipeRefresh = rootView.findViewById(id);
                    if (swipeRefresh != null) {
                        // The suggestion text is looked up by the id tv_alarm_title. That id must
                        // exist in this layout for bind to succeed, even though no field keeps the
                        // view.
                        id = R.id.tv_alarm_title;
                        TextView tvSuggestion = rootView.findViewById(id);
                        if (tvSuggestion != null) {
                            id = R.id.tv_empty_view;
                            TextView tvEmptyView = rootView.findViewById(id);
                            if (tvEmptyView != null) {
                                id = R.id.v_top_layer;
                                View topLayer = rootView.findViewById(id);
                                if (topLayer != null) {
                                    return new ProductsActivityBinding((ConstraintLayout) rootView, backButton, adLayout, purchasesList, swipeRefresh, tvSuggestion, tvEmptyView, topLayer);
                                }
                            }
                        }
                    }
                }
            }
        }

        // id is the first required id that was not found, and getResourceName turns it into a
        // readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
