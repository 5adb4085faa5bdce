package com.torremex.www.cakeshop.ordering;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.adapters.RowsAdapter;
import com.torremex.www.cakeshop.items.OrderDetailItems;

import java.util.List;

/**
 * Item rows of one past order: image, name, quantity and price in the order's currency.
 */
public class OrderDetailsAdapter extends RowsAdapter<OrderDetailItems.OrderItem> {
    private OrderDetailItems details;

    public OrderDetailsAdapter(Context context, int resource, List<OrderDetailItems.OrderItem> items, OrderDetailItems details) {
        super(context, resource, items);
        this.details = details;
    }

    /**
     * Takes the given list and order, which may be the ones already held, and redraws.
     */
    public void restart(List<OrderDetailItems.OrderItem> items, OrderDetailItems details) {
        this.details = details;
        restart(items);
    }

    @Override
    protected void bind(View view, int position, OrderDetailItems.OrderItem item) {
        // Picasso rejects an empty path; a null one clears the recycled image.
        Picasso.get().load(TextUtils.isEmpty(item.getUrl()) ? null : item.getUrl()).into((ImageView) view.findViewById(R.id.itemImage));
        ((TextView) view.findViewById(R.id.itemName)).setText(item.getName());
        ((TextView) view.findViewById(R.id.itemQuantity)).setText("x " + item.getQuantity());
        ((TextView) view.findViewById(R.id.itemPrice)).setText(details.getCurrencyAbbreviation() + " " + item.getPrice());
    }
}
