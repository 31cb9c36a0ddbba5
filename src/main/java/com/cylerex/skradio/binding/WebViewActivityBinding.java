/*
 * Inflates or wraps the web view screen's layout and exposes its playback buttons, ad container,
 * station name text and WebView as typed fields. inflate and inflateAttached end in bind, which
 * requires six ids in a fixed order and throws naming the first one that is missing. The
 * ConstraintLayout root is kept for getRootView.
 */
package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.atradio.R;

public final class WebViewActivityBinding {
    private final ConstraintLayout root;
    public final ImageView nextButton;
    public final ImageView playStopButton;
    public final ImageView previousButton;
    public final LinearLayout adLayout;
    /**
     * Holds the view found by tv_radio_name. It reaches the constructor as stationInfo and is
     * stored under this name.
     */
    public final TextView radioName;
    public final WebView webView;

    private WebViewActivityBinding(ConstraintLayout root, ImageView nextButton, ImageView playStopButton, ImageView previousButton, LinearLayout adLayout, TextView stationInfo, WebView webView) {
        this.root = root;
        this.nextButton = nextButton;
        this.playStopButton = playStopButton;
        this.previousButton = previousButton;
        this.adLayout = adLayout;
        this.radioName = stationInfo;
        this.webView = webView;
    }

    public ConstraintLayout getRootView() {
        return this.root;
    }

    public static WebViewActivityBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, (ViewGroup)null, false);
    }

    /**
     * Inflates without attaching so the layout's own root comes back. When attachToParent is true,
     * parent must be non-null for addView.
     */
    public static WebViewActivityBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Nested null checks stop at the first missing view, leaving id set to its id for the error
     * message. For example, a layout lacking wv_site fails only after the five earlier lookups
     * have succeeded, and the message names wv_site.
     */
    public static WebViewActivityBinding bind(View rootView) {
        int id = R.id.iv_next;
        ImageView nextButton = rootView.findViewById(id);
        if (nextButton != null) {
            id = R.id.iv_playstop;
            ImageView playStopButton = rootView.findViewById(id);
            if (playStopButton != null) {
                id = R.id.iv_previous;
                ImageView previousButton = rootView.findViewById(id);
                if (previousButton != null) {
                    id = R.id.ll_ad_layout;
                    LinearLayout adLayout = rootView.findViewById(id);
                    if (adLayout != null) {
                        id = R.id.tv_radio_name;
                        TextView stationInfo = rootView.findViewById(id);
                        if (stationInfo != null) {
                            id = R.id.wv_site;
                            WebView webView = rootView.findViewById(id);
                            if (webView != null) {
                                return new WebViewActivityBinding((ConstraintLayout)rootView, nextButton, playStopButton, previousButton, adLayout, stationInfo, webView);
                            }
                        }
                    }
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
