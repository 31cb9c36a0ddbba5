/*
 * Inflates or wraps the main screen's layout and exposes its views, along with two nested bindings
 * for included sub-layouts, as typed fields. inflate delegates to inflateAttached, which inflates
 * the layout without attaching it, optionally adds it to a parent, and then calls bind. bind looks
 * up each required view in a fixed nested order and throws naming the first missing id. One
 * guideline is looked up outside that chain. The result keeps the ConstraintLayout root for
 * getRootView, and no field changes after construction.
 */
package com.cylerex.skradio.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.cylerex.atradio.R;
import com.cylerex.skradio.UI.MySlidingPaneLayout;
import com.github.zagum.switchicon.SwitchIconView;
import com.google.android.material.slider.Slider;

/**
 * Typed holder for the main screen. It is built only through inflate, inflateAttached or bind, and
 * all of them end in bind's checks.
 */
public final class MainActivityBinding {
    /**
     * The inflated root, cast to ConstraintLayout in bind. It is private so callers read it
     * through getRootView, for example to hand to setContentView.
     */
    private final ConstraintLayout root;
    public final ImageView ivFrequency;
    public final ImageView ivHeart;
    public final ImageView ivInfo;
    public final ImageView ivPlayControl;
    public final ImageView ivPlayControlIcon;
    /**
     * These two fields are bindings rather than views. Each wraps the root of an included
     * sub-layout that bind found by id, and they give access to that sub-layout's own children.
     */
    public final LayoutNestedScrollViewRadiosBinding nestedScrollRadios;
    public final LayoutPlayControlsBinding playControlsLayout;
    public final MySlidingPaneLayout slidingPanel;
    public final Slider volumeSlider;
    public final SwitchIconView alarmSwitch;
    public final SwitchIconView timerSwitch;
    public final TextView alarmText;
    public final TextView timerText;
    public final LinearLayout adLayout;

    /**
     * Private, so only bind calls it, with every required view already checked. It stores fifteen
     * of the values it receives. The background image and the guideline are passed in but have no
     * field.
     */
    private MainActivityBinding(ConstraintLayout root, ImageView ivFrequency, ImageView ivHeart, ImageView ivInfo, ImageView ivMainControlsBackground, ImageView ivPlayControl, ImageView ivPlayControlIcon, LayoutNestedScrollViewRadiosBinding nestedScrollRadios, LayoutPlayControlsBinding playControlsLayout, LinearLayout adLayout, Guideline guideline, MySlidingPaneLayout slidingPanel, Slider volumeSlider, SwitchIconView alarmSwitch, SwitchIconView timerSwitch, TextView alarmText, TextView timerText) {
        this.root = root;
        this.ivFrequency = ivFrequency;
        this.ivHeart = ivHeart;
        this.ivInfo = ivInfo;
        this.ivPlayControl = ivPlayControl;
        this.ivPlayControlIcon = ivPlayControlIcon;
        this.nestedScrollRadios = nestedScrollRadios;
        this.playControlsLayout = playControlsLayout;
        this.slidingPanel = slidingPanel;
        this.volumeSlider = volumeSlider;
        this.alarmSwitch = alarmSwitch;
        this.timerSwitch = timerSwitch;
        this.alarmText = alarmText;
        this.timerText = timerText;
        this.adLayout = adLayout;
    }

    /**
     * Returns the same root passed to bind, which is the view inflated in inflateAttached when
     * that path is used.
     */
    public ConstraintLayout getRootView() {
        return this.root;
    }

    /**
     * Inflates with no parent and without attaching. With a null parent, LayoutInflater cannot
     * turn the root's layout_ attributes into layout params, which is the usual case for a view
     * later passed to setContentView.
     */
    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return inflateAttached(inflater, (ViewGroup)null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null, because it is used directly in addView.
     * With a parent given, the root gets layout params built from that parent's type even when it
     * is not attached.
     */
    public static MainActivityBinding inflateAttached(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attach set to false and added by hand below. This way
        // inflate returns the layout's own root rather than the parent, which is what bind and the
        // ConstraintLayout cast need.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * Each required lookup is nested inside the previous null check, so id ends up holding the
     * first id that could not be found. The two included layouts are found by id like plain views
     * and then bound in turn, so a failure inside them comes from their own bind.
     */
    public static MainActivityBinding bind(View rootView) {
        int id = R.id.iv_frequency;
        ImageView ivFrequency = rootView.findViewById(id);
        if (ivFrequency != null) {
            id = R.id.iv_heart;
            ImageView ivHeart = rootView.findViewById(id);
            if (ivHeart != null) {
                id = R.id.iv_info;
                ImageView ivInfo = rootView.findViewById(id);
                if (ivInfo != null) {
                    id = R.id.iv_main_controls_background;
                    ImageView ivMainControlsBackground = rootView.findViewById(id);
                    if (ivMainControlsBackground != null) {
                        id = R.id.iv_play_control;
                        ImageView ivPlayControl = rootView.findViewById(id);
                        if (ivPlayControl != null) {
                            id = R.id.iv_play_control_icon;
                            ImageView ivPlayControlIcon = rootView.findViewById(id);
                            if (ivPlayControlIcon != null) {
                                id = R.id.layout_nested_scroll_view_radios;
                                // btv is reused for both included layout roots. Each one is handed
                                // to its binding's bind straight after its null check, before the
                                // variable is overwritten.
                                View btv = rootView.findViewById(id);
                                if (btv != null) {
                                    // This runs before the rest of the lookups, so an error from
                                    // the nested bind surfaces before any later id in this method
                                    // is checked.
                                    LayoutNestedScrollViewRadiosBinding nestedScrollRadios = LayoutNestedScrollViewRadiosBinding.bind(btv);
                                    id = R.id.layout_play_controls;
                                    btv = rootView.findViewById(id);
                                    if (btv != null) {
                                        LayoutPlayControlsBinding playControlsLayout = LayoutPlayControlsBinding.bind(btv);
                                        id = R.id.ll_ad_layout;
                                        LinearLayout adLayout = rootView.findViewById(id);
                                        if (adLayout != null) {
                                            // Unlike every other lookup here, this one has no null
                                            // check and does not update id. A layout without
                                            // main_guideline still binds, with a null guideline
                                            // passed to the constructor, and a missing guideline
                                            // never appears in the error message.
                                            Guideline mainGuideline = rootView.findViewById(R.id.main_guideline);

                                            id = R.id.mspl_sliding_panel;
                                            MySlidingPaneLayout slidingPanel = rootView.findViewById(id);
                                            if (slidingPanel != null) {
                                                id = R.id.s_volume_component;
                                                Slider volumeSlider = rootView.findViewById(id);
                                                if (volumeSlider != null) {
                                                    id = R.id.siv_alarm;
                                                    SwitchIconView alarmSwitch = rootView.findViewById(id);
                                                    if (alarmSwitch != null) {
                                                        id = R.id.siv_timer;
                                                        SwitchIconView timerSwitch = rootView.findViewById(id);
                                                        if (timerSwitch != null) {
                                                            id = R.id.tv_alarm_text;
                                                            TextView alarmText = rootView.findViewById(id);
                                                            if (alarmText != null) {
                                                                id = R.id.tv_timer_text;
                                                                TextView timerText = rootView.findViewById(id);
                                                                if (timerText != null) {
                                                                    // Reached only when every checked lookup succeeded.
                                                                    // The cast requires the layout's root to be a
                                                                    // ConstraintLayout, and a different root type fails
                                                                    // here with a ClassCastException.
                                                                    return new MainActivityBinding((ConstraintLayout)rootView, ivFrequency, ivHeart, ivInfo, ivMainControlsBackground, ivPlayControl, ivPlayControlIcon, nestedScrollRadios, playControlsLayout, adLayout, mainGuideline, slidingPanel, volumeSlider, alarmSwitch, timerSwitch, alarmText, timerText);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // id still holds the first required id that was not found, for example R.id.ll_ad_layout
        // if only that view is absent. getResourceName turns it into package:type/entry for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
