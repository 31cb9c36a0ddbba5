/*
 * Adds fixed left, right and bottom spacing around every list item, and top spacing above the
 * first item only.
 */
package com.cylerex.skradio.UI;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalMargin;
    private final int verticalMargin;

    public SpacingDecoration(int horizontalMargin, int verticalMargin) {
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = horizontalMargin;
        outRect.right = horizontalMargin;

        int position = parent.getChildAdapterPosition(view);
        // Putting a top offset only on position 0 keeps the gap between rows at one
        // verticalMargin: with 8, the first row gets 8 above and each row 8 below, not 16 between
        // rows.
        if (position == 0) {
            outRect.top = verticalMargin;
        }
        outRect.bottom = verticalMargin;
    }

}
