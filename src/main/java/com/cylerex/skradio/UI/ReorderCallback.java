/*
 * Connects ItemTouchHelper gestures to an ItemMoveListener so rows can be long-pressed and dragged
 * up or down. Each drag step forwards the source and target adapter positions to the listener.
 * Selection changes highlight or clear the row through SelectableViewHolder.
 */
package com.cylerex.skradio.UI;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ReorderCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener moveListener;

    public ReorderCallback(ItemMoveListener listener) {
        this.moveListener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Every holder this callback sees must implement SelectableViewHolder, or this cast
            // and the one in clearView throw.
            SelectableViewHolder itemViewHolder = (SelectableViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        SelectableViewHolder itemViewHolder = (SelectableViewHolder) viewHolder;
        itemViewHolder.onItemClear();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drag directions are allowed; zero swipe flags permit no swipe direction.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFlags = 0;

        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened, so it keeps dragging from the
        // new position.
        moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // do not enable item swipe for this callback
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on a row starts the drag; nothing calls ItemTouchHelper.startDrag.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

}
