/*
 * Binds each past order to a row with its number, its date and time from CreationDate, and a
 * status icon and text. OrderDetails.showStatus sets the status views, so these rows look the same
 * as the header of the details screen. The view, rate and reorder taps pass the row's position to
 * the listener. Drawing the last row calls owner.loadMore(), which is how further pages are
 * requested.
 */
package com.torremex.www.cakeshop.ordering;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.adapters.RowsAdapter;
import com.torremex.www.cakeshop.items.OrderHistoryItems;

import java.util.List;

/**
 * Order history rows, laid out like the header of OrderDetails. Binding the last row asks the
 * screen for the next page; the view, rate and reorder buttons are reported to the listener.
 */
public class OrderHistoryAdapter extends RowsAdapter<OrderHistoryItems.UserOrder> {
    /**
     * The screen that owns the list, used only to ask it for more orders.
     */
    private OrderHistory owner;
    /**
     * Must be set before any tap, because every button handler calls it directly.
     */
    private OnCustomListClicked listener;

    public interface OnCustomListClicked {
        void OnClickViewOrder(int position);

        void OnClickRateOrder(int position);

        void onClickReorder(int position);
    }

    public OrderHistoryAdapter(Context context, int resource, List<OrderHistoryItems.UserOrder> items, OrderHistory owner) {
        super(context, resource, items);
        this.owner = owner;
    }

    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View view, final int position, OrderHistoryItems.UserOrder order) {
        ImageView image = view.findViewById(R.id.image);
        TextView orderStatusTxt = view.findViewById(R.id.orderStatusTxt);
        // Passed to showStatus along with the status views and also given its own tap handler
        // below, so its visibility follows the order's status and rated flag.
        View RateOrderLayout = view.findViewById(R.id.RateOrderLayout);

        ((TextView) view.findViewById(R.id.OrderIdTxt)).setText(context.getString(R.string.OrderNumber_st) + " " + order.getId());
        ((TextView) view.findViewById(R.id.DateTxt)).setText(context.getString(R.string.CreationDate_st) + " " + OrderDetails.setCorrectDate(order.getCreationDate()));
        ((TextView) view.findViewById(R.id.DeliveryDateTxt)).setText(context.getString(R.string.CreationTime_st) + " " + OrderDetails.setCorrectTimeZone(order.getCreationDate()));
        OrderDetails.showStatus(context, order.getStatus(), order.getIsRated(), image, orderStatusTxt, RateOrderLayout);

        view.findViewById(R.id.ViewOrderLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClickViewOrder(position);
            }
        });
        RateOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClickRateOrder(position);
            }
        });
        view.findViewById(R.id.ReOrderLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickReorder(position);
            }
        });

        // Fires each time the last row is bound, including when it is drawn again on scrolling, so
        // owner.loadMore() can be called more than once for the same page.
        if (position == items.size() - 1) {
            owner.loadMore();
        }
    }
}
