/*
 * Binds each ProductItem of the held list, in list order, to an order_details_items row showing
 * image, name and price, with the row's quantity view hidden. The list is read live, so changes to
 * it show only after the owner notifies the adapter.
 */
package com.torremex.www.cakeshop.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.items.ProductsItems;

import java.util.List;

/**
 * Horizontal "also added" products shown under the checkout basket. Taps are handled by the screen
 * through ItemClickSupport.
 */
public class AddMoreAdapter extends RecyclerView.Adapter<AddMoreAdapter.ViewHolder> {
    private List<ProductsItems.ProductItem> items;
    private Context context;

    public AddMoreAdapter(List<ProductsItems.ProductItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        TextView itemName, itemPrice;

        ViewHolder(View v) {
            super(v);
            itemImage = v.findViewById(R.id.itemImage);
            itemName = v.findViewById(R.id.itemName);
            itemPrice = v.findViewById(R.id.itemPrice);
            // Hidden once per holder, so a recycled row stays hidden on every rebind.
            v.findViewById(R.id.itemQuantity).setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself, while parent still
        // supplies its layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.order_details_items, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductsItems.ProductItem item = items.get(position);
        // Picasso rejects an empty path; a null one clears the recycled image.
        Picasso.get().load(TextUtils.isEmpty(item.getUrl()) ? null : item.getUrl()).into(holder.itemImage);
        holder.itemName.setText(item.getName());
        // Price and abbreviation are joined by one space: a price that prints as "5" with "USD"
        // shows "5 USD". A null abbreviation prints as "null".
        holder.itemPrice.setText(item.getPrice() + " " + item.getCurrencyAbbreviation());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
