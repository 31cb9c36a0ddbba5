package com.cylerex.skradio.UI;

/**
 * Told when a dragged row moves from one position to another.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPos, int toPos);
}
