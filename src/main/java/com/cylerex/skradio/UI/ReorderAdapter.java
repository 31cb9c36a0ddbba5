/*
 * Shows a list of RadioSource names and reorders that list in place as rows are dragged. The list
 * passed to the constructor is the one this class changes and getItems returns, so callers read
 * the new order from it after dragging. Its holders implement SelectableViewHolder, which a drag
 * callback uses to highlight the row being moved.
 */
package com.cylerex.skradio.UI;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.model.RadioSource;

import java.util.Collections;
import java.util.List;

public class ReorderAdapter extends RecyclerView.Adapter<ReorderAdapter.ReorderViewHolder> implements ItemMoveListener {

    private final List<RadioSource> items;

    public ReorderAdapter(List<RadioSource> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ReorderViewHolder holder, int position) {
        RadioSource item = items.get(position);
        holder.getNameText().setText(item.getName());
    }

    @Override
    public ReorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_reorder, parent, false);
        return new ReorderViewHolder(view);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift every item between the two positions by one instead of exchanging
        // the ends: moving 0 to 2 in [A,B,C,D] gives [B,A,C,D] and then [B,C,A,D].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // One move notification matches that shift, so RecyclerView animates a single row moving.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static class ReorderViewHolder extends RecyclerView.ViewHolder implements SelectableViewHolder {
        public TextView nameText;
        public View rowView;

        public ReorderViewHolder(View rootView) {
            super(rootView);
            this.rowView = rootView;
            this.nameText = rootView.findViewById(R.id.tv_radio_name);
        }

        @Override
        public void onItemSelected() {
            rowView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, clearing the grey highlight set when the drag began.
            rowView.setBackgroundColor(0);
        }

        public TextView getNameText() {
            return this.nameText;
        }

    }

    public List<RadioSource> getItems() {
        return items;
    }
}
