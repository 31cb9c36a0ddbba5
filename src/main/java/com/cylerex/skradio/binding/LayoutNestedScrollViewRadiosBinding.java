package com.cylerex.skradio.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.atradio.R;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Binds R.layout.layout_nested_scroll_view_radios, the station list included in activity_main: the
 * list, the search field and its clear button.
 */
public final class LayoutNestedScrollViewRadiosBinding {
    public final RecyclerView radioList;
    public final MaterialEditText searchField;
    public final View clearButton;

    private LayoutNestedScrollViewRadiosBinding(RecyclerView radioList, MaterialEditText searchField, View clearButton) {
        this.radioList = radioList;
        this.searchField = searchField;
        this.clearButton = clearButton;
    }

    /**
     * rootView is the included layout. All three IDs must exist below it; the first one missing is
     * named in the thrown exception.
     */
    public static LayoutNestedScrollViewRadiosBinding bind(View rootView) {
        int id = R.id.rv_radios;
        RecyclerView radioList = rootView.findViewById(id);
        if (radioList != null) {
            id = R.id.met_radio_search;
            MaterialEditText searchField = rootView.findViewById(id);
            if (searchField != null) {
                id = R.id.iv_clear;
                ImageView clearButton = rootView.findViewById(id);
                if (clearButton != null) {
                    return new LayoutNestedScrollViewRadiosBinding(radioList, searchField, clearButton);
                }
            }
        }

        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
