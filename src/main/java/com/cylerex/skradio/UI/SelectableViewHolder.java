package com.cylerex.skradio.UI;

/**
 * A row holder that shows when it is picked up for dragging and when it is let go.
 */
public interface SelectableViewHolder {
    void onItemSelected();

    void onItemClear();
}
