package com.torremex.www.cakeshop.ordering;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.items.OrderDetailItems;

import java.util.List;

/**
 * Item rows of one past order: image, name, quantity and price in the order's currency.
 */
public class OrderDetailsAdapter extends BaseAdapter {
    private Context context;
    private int resource;
    private List<OrderDetailItems.OrderItem> items;
    private OrderDetailItems details;

    public OrderDetailsAdapter(Context context, int resource, List<OrderDetailItems.OrderItem> items, OrderDetailItems details) {
        this.context = context;
        this.resource = resource;
        this.items = items;
        this.details = details;
    }

    /**
     * Takes the given list and order, which may be the ones already held, and redraws.
     */
    public void restart(List<OrderDetailItems.OrderItem> items, OrderDetailItems details) {
        this.items = items;
        this.details = details;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        OrderDetailItems.OrderItem item = items.get(position);
        // Picasso rejects an empty path; a null one clears the recycled image.
        Picasso.get().load(TextUtils.isEmpty(item.getUrl()) ? null : item.getUrl()).into((ImageView) view.findViewById(R.id.itemImage));
        ((TextView) view.findViewById(R.id.itemName)).setText(item.getName());
        ((TextView) view.findViewById(R.id.itemQuantity)).setText("x " + item.getQuantity());
        ((TextView) view.findViewById(R.id.itemPrice)).setText(details.getCurrencyAbbreviation() + " " + item.getPrice());
        return view;
    }
}
