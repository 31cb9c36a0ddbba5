/*
 * Binds SettingsItem rows into a single title layout with a divider. The list is taken by
 * reference through setItems. Each bind applies visibility through row height, then sets the title
 * and click listener, and hides the divider when the following item is type 3.
 */
package com.cylerex.skradio.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.atradio.R;

import java.util.List;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private List<SettingsItem> items;

    public TitleAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so binding is not reached before setItems.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        SettingsItem item = items.get(position);
        TitleViewHolder holder = (TitleViewHolder) holder_;

        // After this increment, position indexes the following item. For the last row it equals
        // the size, so the check below fails and the divider stays visible: with size 4, binding 3
        // gives 4.
        position++;

        // A hidden item is collapsed to zero height rather than removed. Holders are recycled, so
        // a visible item gets the row's own height back.
        ViewGroup.LayoutParams params = holder_.itemView.getLayoutParams();
        params.height = item.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        // itemView and rowView are the same root view, so these params are changed and set back on
        // that view.
        holder.getRowView().setLayoutParams(params);

        holder.getTitleText().setText(item.getTitle());
        // A null listener from a type-3 item clears any listener left on the recycled row.
        holder.getRowView().setOnClickListener(item.getListener());
        // hide the divider when the next item is of type 3, show it otherwise
        if (position < items.size() && items.get(position) != null && items.get(position).getType() == 3) {
            holder.getDividerView().setVisibility(View.INVISIBLE);
        } else {
            holder.getDividerView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View view = inflater.inflate(R.layout.item_title_settings, container, false);
        return new TitleViewHolder(view);
    }

    public void setItems(List<SettingsItem> list) {
        // Keeps the caller's list reference; this method does not notify the adapter.
        items = list;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        final TextView titleText;
        final View dividerView;
        final View rowView;

        TitleViewHolder(View rootView) {
            super(rootView);
            titleText = rootView.findViewById(R.id.tv_item_title);
            dividerView = rootView.findViewById(R.id.v_divider);
            rowView = rootView;
        }

        View getDividerView() {
            return dividerView;
        }

        TextView getTitleText() {
            return titleText;
        }

        View getRowView() {
            return rowView;
        }
    }
}
