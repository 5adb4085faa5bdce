/*
 * Binds each basket line to a row showing image, name, quantity, total price and a comma-joined
 * list of option names. The delete icon and the image hand the row's position to the listener, and
 * the screen then acts on its own basket list. That list must stay in step with the one given to
 * the constructor.
 */
package com.torremex.www.cakeshop.ordering;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.adapters.RowsAdapter;
import com.torremex.www.cakeshop.items.Basket;

import java.util.List;

/**
 * Basket rows on the checkout screen. Row positions index the list it was given; the delete icon
 * and the product image are reported to the listener.
 */
public class OrderAdapter extends RowsAdapter<Basket.BasketItem> {
    /**
     * Must be set through setListener before any row is tapped, because both click handlers call
     * it directly.
     */
    private OnCustomListClicked listener;

    public interface OnCustomListClicked {
        void OnClickDeleteFromBasket(int position);

        void OnClickProductImage(View v, int position);
    }

    public OrderAdapter(Context context, int resource, List<Basket.BasketItem> items) {
        super(context, resource, items);
    }

    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View view, final int position, Basket.BasketItem item) {
        ImageView itemImage = view.findViewById(R.id.itemImage);
        TextView itemOptions = view.findViewById(R.id.itemOptions);

        // Picasso rejects an empty path; a null one clears the recycled image.
        Picasso.get().load(TextUtils.isEmpty(item.getItemURL()) ? null : item.getItemURL()).into(itemImage);
        ((TextView) view.findViewById(R.id.itemName)).setText(item.getItemName());
        ((TextView) view.findViewById(R.id.itemQuantity)).setText("x " + item.getItemQuantity());
        ((TextView) view.findViewById(R.id.itemPrice)).setText(item.getItemTotalPrice() + " " + item.getItemPriceUnit());

        // Built fresh for each bind, so a recycled row never keeps options from another item.
        String options = "";
        if (item.getItemOptions() != null) {
            for (int i = 0; i < item.getItemOptions().size(); i++) {
                // Example: options Large and Chocolate give "Large, Chocolate"; the separator is
                // added before every name but the first.
                options += (i > 0 ? ", " : "") + item.getItemOptions().get(i).getOptionName();
            }
        }
        itemOptions.setText(options);
        // The options line is hidden when there are no options, including when the list is null,
        // so it takes no space in the row.
        itemOptions.setVisibility(options.isEmpty() ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.deleteItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClickDeleteFromBasket(position);
            }
        });
        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClickProductImage(v, position);
            }
        });
    }
}
