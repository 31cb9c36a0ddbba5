/*
 * Inflates or wraps the splash screen's layout and checks that its four child views exist. Only
 * the info text and the ConstraintLayout root are kept. inflate and inflateAttached end in bind,
 * which throws naming the first missing id.
 */
package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.atradio.R;

public final class SplashActivityBinding {
    private final ConstraintLayout root;
    public final TextView splashInfo;

    /**
     * Private, so only bind calls it, with all four views already checked as non-null. It keeps
     * only the root and splashInfo.
     */
    private SplashActivityBinding(ConstraintLayout root, ImageView ivCircle, ImageView ivSplashIcon, TextView tvAppName, TextView splashInfo) {
        this.root = root;
        this.splashInfo = splashInfo;
    }

    public ConstraintLayout getRootView() {
        return this.root;
    }

    public static SplashActivityBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, (ViewGroup)null, false);
    }

    public static SplashActivityBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Checks four ids in nested order. The first null leaves id set to that view's id for the
     * error below, so splashInfo is available only if the circle, icon and app name views are also
     * present.
     */
    public static SplashActivityBinding bind(View rootView) {
        int id = R.id.iv_circle;
        ImageView ivCircle = rootView.findViewById(id);
        if (ivCircle != null) {
            id = R.id.iv_splash_icon;
            ImageView ivSplashIcon = rootView.findViewById(id);
            if (ivSplashIcon != null) {
                id = R.id.tv_app_name;
                TextView tvAppName = rootView.findViewById(id);
                if (tvAppName != null) {
                    id = R.id.tv_splash_info;
                    TextView splashInfo = rootView.findViewById(id);
                    if (splashInfo != null) {
                        return new SplashActivityBinding((ConstraintLayout)rootView, ivCircle, ivSplashIcon, tvAppName, splashInfo);
                    }
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
