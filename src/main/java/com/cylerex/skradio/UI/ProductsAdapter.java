/*
 * Shows ProductItem rows in a RecyclerView: onCreateViewHolder inflates item_product,
 * onBindViewHolder fills the title and price and sets the tap, and getItemCount follows the list
 * size. The list is held by reference, so the owner's later changes appear once it notifies the
 * adapter.
 */
package com.cylerex.skradio.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerex.atradio.R;
import com.cylerex.skradio.Services.ResultCallback;
import com.cylerex.skradio.model.ProductItem;

import java.util.List;

/**
 * One row per product with its title and its price, or "owned" once bought. A tap hands the
 * product's SKU to the callback.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    private final Context context;
    /**
     * Not copied; the owner must not change it without notifying the adapter.
     */
    private final List<ProductItem> products;
    private final ResultCallback onClick;

    public ProductsAdapter(Context context, List<ProductItem> products, ResultCallback onClick) {
        this.context = context;
        this.products = products;
        this.onClick = onClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductItem product = products.get(position);
        holder.titleText.setText(product.getTitle());
        // A bought product shows the owned text in place of its price.
        holder.priceText.setText(product.isPurchased() ? context.getString(R.string.product_owned) : product.getPrice());
        // The lambda captures this bind's product; a recycled holder gets a new listener on its
        // next bind.
        holder.itemView.setOnClickListener(v -> onClick.onResult(product.getSku()));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView priceText;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_product_title);
            priceText = itemView.findViewById(R.id.tv_product_price);
        }
    }
}
