package com.cylerex.skradio.UI;

import android.content.Context;
import android.util.AttributeSet;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * The station panel of the main screen. Expanded means the first child (the station list) is
 * shown, collapsed means the second child covers it.
 */
public class MySlidingPaneLayout extends SlidingPaneLayout {

    public MySlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expandPanel() {
        openPane();
    }

    public void collapsePanel() {
        closePane();
    }

    public boolean isPanelExpanded() {
        return isOpen();
    }
}
