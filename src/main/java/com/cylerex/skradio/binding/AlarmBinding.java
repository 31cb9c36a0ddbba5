/*
 * Wraps the ringing-alarm layout: inflate builds the views without a parent and bind collects the
 * stop and postpone buttons, the station, song and message texts, the logo and the ad container. A
 * binding exists only if every one of them was found, so its public fields are never null;
 * otherwise bind throws naming the missing ID.
 */
package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.atradio.R;

/**
 * Binds R.layout.alarm, the screen of a ringing alarm.
 */
public final class AlarmBinding {
    private final ConstraintLayout root;
    /**
     * Checked as Button in bind but exposed as View, so only View methods are reachable here.
     */
    public final View stopButton;
    public final View postponeButton;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView messageView;
    public final View logo;
    /**
     * Container the caller fills, for example with an ad view.
     */
    public final LinearLayout adLayout;

    private AlarmBinding(ConstraintLayout root, View stopButton, View postponeButton, TextView titleView, TextView subtitleView, TextView messageView, View logo, LinearLayout adLayout) {
        this.root = root;
        this.stopButton = stopButton;
        this.postponeButton = postponeButton;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.messageView = messageView;
        this.logo = logo;
        this.adLayout = adLayout;
    }

    public ConstraintLayout getRootView() {
        return this.root;
    }

    /**
     * Inflates without a parent.
     */
    public static AlarmBinding inflate(LayoutInflater inflater) {
        // Without a parent the root's XML layout parameters are not applied; the caller adds the
        // root to its screen.
        View root = inflater.inflate(R.layout.alarm, null, false);
        return bind(root);
    }

    /**
     * Checks the seven required views in order; the first one missing is named in the exception.
     */
    public static AlarmBinding bind(View rootView) {
        // The order of lookups only decides which missing ID is reported when several are absent.
        int id = R.id.b_stop_alarm;
        Button stopButton = rootView.findViewById(id);
        if (stopButton != null) {
            id = R.id.b_postpone_alarm;
            Button postponeButton = rootView.findViewById(id);
            if (postponeButton != null) {
                id = R.id.tv_alarm_radio;
                TextView titleView = rootView.findViewById(id);
                if (titleView != null) {
                    id = R.id.tv_alarm_song;
                    TextView subtitleView = rootView.findViewById(id);
                    if (subtitleView != null) {
                        id = R.id.tv_alarm_message;
                        TextView messageView = rootView.findViewById(id);
                        if (messageView != null) {
                            id = R.id.iv_logo;
                            ImageView logo = rootView.findViewById(id);
                            if (logo != null) {
                                id = R.id.ll_ad_layout;
                                LinearLayout adLayout = rootView.findViewById(id);
                                // Reached only when all seven lookups succeeded.
                                if (adLayout != null) {
                                    // The root of alarm must be a ConstraintLayout, or this cast
                                    // throws.
                                    return new AlarmBinding((ConstraintLayout) rootView, stopButton, postponeButton, titleView, subtitleView, messageView, logo, adLayout);
                                }
                            }
                        }
                    }
                }
            }
        }

        // id still holds the ID whose lookup failed; if iv_logo is missing, the message names it
        // even when ll_ad_layout is missing too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
