package com.cylerex.skradio.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.model.RadioSource;
import com.cylerex.skradio.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The station list: favourites, own stations with a row to add one, and all stations with a row
 * to suggest one, each section under a title. Filtered by station name. In the stations-only form
 * (the alarm's station chooser) it lists just the matching stations.
 *
 * The tag of a row, and of the edit icon of an own station, is its ViewHolder.
 */
public class RadioSearchAdapter extends RecyclerView.Adapter<RadioSearchAdapter.ViewHolder> implements Filterable {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_SUGGEST = 1;
    private static final int TYPE_ADD = 2;
    // ListItem takes the title of type 3 rows from their station.
    private static final int TYPE_STATION = 3;

    private final Context context;
    private final List<RadioSource> stations;
    private final View.OnClickListener selectListener;
    private final View.OnClickListener suggestListener;
    private final View.OnClickListener addListener;
    private final View.OnClickListener editListener;
    private final View.OnLongClickListener reorderListener;
    private final boolean stationsOnly;
    private final List<ListItem> favouriteRows = new ArrayList<>();
    private final List<ListItem> ownRows = new ArrayList<>();
    private List<ListItem> items;
    private String query = "";

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The rows are built in publishResults, on the main thread, where the lists change.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            query = constraint == null ? "" : constraint.toString();
            refresh();
        }
    };

    public RadioSearchAdapter(Context context, List<RadioSource> stations, View.OnClickListener selectListener, View.OnClickListener suggestListener,
                              View.OnClickListener addListener, View.OnClickListener editListener, View.OnLongClickListener reorderListener,
                              boolean stationsOnly) {
        this.context = context;
        this.stations = stations;
        this.selectListener = selectListener;
        this.suggestListener = suggestListener;
        this.addListener = addListener;
        this.editListener = editListener;
        this.reorderListener = reorderListener;
        this.stationsOnly = stationsOnly;

        if (!stationsOnly) {
            List<RadioSource> favourites = new ArrayList<>();
            for (RadioSource radio : stations) {
                if (radio.isFavourite()) {
                    favourites.add(radio);
                }
                if (radio.isOwn()) {
                    addOwnRadio(context, radio);
                }
            }
            Collections.sort(favourites, RadioSource.favouriteOrderComparator());
            for (RadioSource radio : favourites) {
                addFavourite(context, radio);
            }
        }
        items = buildItems();
    }

    public RadioSearchAdapter(List<RadioSource> stations, View.OnClickListener selectListener, Context context) {
        this(context, stations, selectListener, null, null, null, null, true);
    }

    /**
     * Adds the station at the end of the favourites; shown after refresh().
     */
    public void addFavourite(Context context, RadioSource radio) {
        favouriteRows.add(new ListItem(TYPE_STATION, radio, ContextCompat.getDrawable(context, R.drawable.ic_heart)));
    }

    public void removeFavourite(RadioSource radio) {
        removeRow(favouriteRows, radio);
    }

    /**
     * Adds the station to the own stations, with an edit icon; shown after refresh(). The caller
     * adds it to the list of all stations.
     */
    public void addOwnRadio(Context context, RadioSource radio) {
        ownRows.add(new ListItem(TYPE_STATION, radio, ContextCompat.getDrawable(context, R.drawable.ui_edit)));
    }

    /**
     * Removes the station from the own stations and the favourites; the caller removes it from the
     * list of all stations.
     */
    public void removeOwnRadio(RadioSource radio) {
        removeRow(ownRows, radio);
        removeRow(favouriteRows, radio);
    }

    /**
     * Rebuilds the rows for the current search text.
     */
    public void refresh() {
        items = buildItems();
        notifyDataSetChanged();
    }

    private static void removeRow(List<ListItem> rows, RadioSource radio) {
        Iterator<ListItem> iterator = rows.iterator();
        while (iterator.hasNext()) {
            if (radio.equals(iterator.next().getData())) {
                iterator.remove();
            }
        }
    }

    private List<ListItem> buildItems() {
        String search = AppUtils.normalize(query);
        List<ListItem> all = new ArrayList<>();
        for (RadioSource radio : stations) {
            if (matches(radio, search)) {
                all.add(new ListItem(TYPE_STATION, radio));
            }
        }
        if (stationsOnly) {
            return all;
        }

        List<ListItem> rows = new ArrayList<>();
        List<ListItem> favourites = new ArrayList<>();
        for (ListItem row : favouriteRows) {
            if (matches((RadioSource) row.getData(), search)) {
                favourites.add(row);
            }
        }
        if (!favourites.isEmpty()) {
            rows.add(new ListItem(TYPE_TITLE, context.getString(R.string.radio_list_favourites)));
            rows.addAll(favourites);
        }

        // The own section always shows, so its add row can always be reached.
        rows.add(new ListItem(TYPE_TITLE, context.getString(R.string.radio_list_own)));
        for (ListItem row : ownRows) {
            if (matches((RadioSource) row.getData(), search)) {
                rows.add(row);
            }
        }
        rows.add(new ListItem(TYPE_ADD, context.getString(R.string.add_radio)));

        if (!all.isEmpty()) {
            rows.add(new ListItem(TYPE_TITLE, context.getString(R.string.radio_list_all)));
            rows.addAll(all);
        }
        rows.add(new ListItem(TYPE_SUGGEST, context.getString(R.string.radio_list_suggest)));
        return rows;
    }

    private static boolean matches(RadioSource radio, String search) {
        return AppUtils.normalize(radio.getName()).contains(search);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType() == TYPE_TITLE ? TYPE_TITLE : TYPE_STATION;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TITLE ? R.layout.item_radio_search_title : R.layout.item_radio_search;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListItem item = items.get(position);
        holder.radio = item.getType() == TYPE_STATION ? (RadioSource) item.getData() : null;
        if (item.getType() == TYPE_TITLE) {
            holder.titleText.setText((String) item.getData());
            return;
        }

        holder.titleText.setText(holder.radio != null ? holder.radio.getName() : (String) item.getData());
        holder.itemView.setOnClickListener(item.getType() == TYPE_SUGGEST ? suggestListener : item.getType() == TYPE_ADD ? addListener : selectListener);
        // Only a row in the favourites section opens the reordering.
        holder.itemView.setOnLongClickListener(favouriteRows.contains(item) ? reorderListener : null);

        holder.iconView.setImageDrawable(item.getIcon());
        holder.iconView.setVisibility(item.getIcon() != null ? View.VISIBLE : View.GONE);
        // In the own section the icon is the edit button; elsewhere it only shows.
        boolean editable = ownRows.contains(item);
        holder.iconView.setOnClickListener(editable ? editListener : null);
        holder.iconView.setClickable(editable);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        // null in section titles
        private final ImageView iconView;
        private RadioSource radio;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            iconView = itemView.findViewById(R.id.iv_icon);
            itemView.setTag(this);
            if (iconView != null) {
                iconView.setTag(this);
            }
        }

        /**
         * The station of this row, or null for the other rows.
         */
        public RadioSource getRadio() {
            return radio;
        }
    }
}
