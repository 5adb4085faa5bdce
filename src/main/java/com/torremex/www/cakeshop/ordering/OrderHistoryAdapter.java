package com.torremex.www.cakeshop.ordering;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.adapters.RowsAdapter;
import com.torremex.www.cakeshop.items.OrderHistoryItems;
import com.torremex.www.cakeshop.utils.UtilityHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Order history rows, laid out like the header of OrderDetails. Binding the last row asks the
 * screen for the next page; the view, rate and reorder buttons are reported to the listener.
 */
public class OrderHistoryAdapter extends RowsAdapter<OrderHistoryItems.UserOrder> {
    private OrderHistory owner;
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
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView orderStatusTxt = (TextView) view.findViewById(R.id.orderStatusTxt);
        View RateOrderLayout = view.findViewById(R.id.RateOrderLayout);

        ((TextView) view.findViewById(R.id.OrderIdTxt)).setText(context.getString(R.string.OrderNumber_st) + " " + order.getId());
        ((TextView) view.findViewById(R.id.DateTxt)).setText(context.getString(R.string.CreationDate_st) + " " + formatDate(order.getCreationDate(), "yyyy-MMM-dd", false));
        ((TextView) view.findViewById(R.id.DeliveryDateTxt)).setText(context.getString(R.string.CreationTime_st) + " " + formatDate(order.getCreationDate(), "h:mm a", true));
        // Same status display as OrderDetails: only a closed (6), unrated order can be rated.
        RateOrderLayout.setVisibility(View.GONE);
        switch (order.getStatus()) {
            case 1:
                Picasso.get().load(R.drawable.pending_for_review).into(image);
                orderStatusTxt.setText(context.getString(R.string.PendingForReview_st));
                break;
            case 2:
                Picasso.get().load(R.drawable.approved).into(image);
                orderStatusTxt.setText(context.getString(R.string.Approved_st));
                break;
            case 3:
                Picasso.get().load(R.drawable.order_is_cooked).into(image);
                orderStatusTxt.setText(context.getString(R.string.OrderInKitchen_st));
                break;
            case 4:
                Picasso.get().load(R.drawable.delivery_icon).into(image);
                orderStatusTxt.setText(context.getString(R.string.OrderReadyForDelivery_st));
                break;
            case 5:
                Picasso.get().load(R.drawable.canceled).into(image);
                orderStatusTxt.setText(context.getString(R.string.OrderIsCanceled_st));
                break;
            case 6:
                if (!order.getIsRated())
                    RateOrderLayout.setVisibility(View.VISIBLE);

                Picasso.get().load(R.drawable.closed).into(image);
                orderStatusTxt.setText(context.getString(R.string.OrderIsClosed_st));
                break;
        }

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

        if (position == items.size() - 1) {
            owner.loadMore();
        }
    }

    /**
     * Formats a server date ("yyyy-MM-ddTHH:mm:ss") as OrderDetails does: an unparsable date shows
     * the current time, and the time of day is shifted by the device's whole-hour offset.
     */
    private String formatDate(String date, String pattern, boolean addOffset) {
        if (date == null) return "";
        long time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault()).parse(date.replace("T", " ").trim()).getTime();
            if (addOffset)
                time += TimeUnit.HOURS.toMillis(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
        } catch (ParseException ex) {
            time = System.currentTimeMillis();
        }
        return UtilityHelper.convertDate(String.valueOf(time), pattern);
    }
}
