package com.cylerex.skradio.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cylerex.atradio.R;

/**
 * Binds R.layout.layout_play_controls, the station pager included in activity_main: the pager,
 * its two arrows and the song title.
 */
public final class LayoutPlayControlsBinding {
    public final ViewPager pager;
    public final View leftArrow;
    public final View rightArrow;
    public final TextView titleText;

    private LayoutPlayControlsBinding(ViewPager pager, View leftArrow, View rightArrow, TextView titleText) {
        this.pager = pager;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.titleText = titleText;
    }

    /**
     * rootView is the included layout. All four IDs must exist below it; the first one missing is
     * named in the thrown exception.
     */
    public static LayoutPlayControlsBinding bind(View rootView) {
        int id = R.id.vp_radios;
        ViewPager pager = rootView.findViewById(id);
        if (pager != null) {
            id = R.id.iv_left_arrow;
            ImageView leftArrow = rootView.findViewById(id);
            if (leftArrow != null) {
                id = R.id.iv_right_arrow;
                ImageView rightArrow = rootView.findViewById(id);
                if (rightArrow != null) {
                    id = R.id.tv_song_title;
                    TextView titleText = rootView.findViewById(id);
                    if (titleText != null) {
                        return new LayoutPlayControlsBinding(pager, leftArrow, rightArrow, titleText);
                    }
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
