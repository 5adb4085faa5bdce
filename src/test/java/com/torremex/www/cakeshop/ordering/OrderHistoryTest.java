/*
 * Tests the order history list and the order details screen, both opened from the "My orders"
 * entry in Master's drawer. Each list row is bound by calling the adapter's getView directly;
 * binding the last row asks for the next page, so reading every row drives paging. Helpers read
 * label texts from the history rows and from the details list's header, items and footer. Other
 * helpers answer the latest MaterialDialog and follow reorder into the checkout screen. The tests
 * change the shared backend by adding orders, clearing its orders by reflection or pointing the
 * app at an unreachable base URL, and compare backend order fields with what the screens show.
 */
package com.torremex.www.cakeshop.ordering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.cakeshop.AppTestBase;
import com.torremex.www.cakeshop.Master;
import com.torremex.www.cakeshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopbackend.ShopBackend;

public class OrderHistoryTest extends AppTestBase {
    /**
     * The first page holds the four newest of the backend's eight orders, newest first; " rate"
     * marks a row whose rate button is visible.
     */
    private static final String PAGE1 = "Order no. 1008 Pending for review|Order no. 1007 Approved|"
            + "Order no. 1006 Your order is in the kitchen|Order no. 1005 Out for delivery|";

    @Test
    public void historyShowsCacheThenPagesToTheEndAndRefreshes() throws Exception {
        Master master = startMaster();
        OrderHistory history = history(master, true);
        ListView list = history.findViewById(R.id.listview);
        SwipeRefreshLayout swipe = history.findViewById(R.id.swipeContainer);
        assertEquals(PAGE1, orders(list)); // binding the last row asks for page 2
        // Binding the last row of page 1 loads page 2, bringing the list to eight rows.
        waitFor(() -> list.getCount() == 8);
        assertEquals(PAGE1 + "Order no. 1004 Order closed rate|Order no. 1003 Order canceled|"
                + "Order no. 1002 Order closed rate|Order no. 1001 Order closed|", orders(list));
        // Page 3 comes back empty, so the refresh spinner stops and binding the rows again
        // requests nothing more.
        waitFor(() -> !swipe.isRefreshing()); // page 3 is empty: paging ends
        orders(list);
        assertFalse(swipe.isRefreshing());
        assertEquals(8, list.getCount());

        addOrder(121, 1, "");
        // Refreshing reloads from page 1, so the list drops back to four rows, now topped by the
        // new order 1009.
        history.onRefresh(); // the swipe's listener
        waitFor(() -> list.getCount() == 4);
        assertTrue(orders(list).startsWith("Order no. 1009 "));

        addOrder(121, 1, "");
        // Only create() is run here, so the cached page is read before the backend's newer answer
        // with 1010 replaces it.
        ListView cached = Robolectric.buildActivity(OrderHistory.class, open(master)).create().get()
                .findViewById(R.id.listview); // the cache shows before the backend answers
        assertEquals("Order no. 1009 ", texts(row(cached, 0), R.id.OrderIdTxt));
        waitFor(() -> texts(row(cached, 0), R.id.OrderIdTxt).equals("Order no. 1010 "));
    }

    @Test
    public void viewOpensDetailsWithHeaderItemsAndFooter() throws Exception {
        ListView list = history(startMaster(), true).findViewById(R.id.listview);
        orders(list);
        waitFor(() -> list.getCount() == 8);
        // Row 7 is the oldest order, 1001.
        View row = row(list, 7);
        OrderDetails details = details(row);
        // The details header repeats the row's id, dates and status.
        assertEquals(texts(row, R.id.OrderIdTxt, R.id.DateTxt, R.id.DeliveryDateTxt, R.id.orderStatusTxt),
                texts(details, R.id.OrderIdTxt, R.id.DateTxt, R.id.DeliveryDateTxt, R.id.orderStatusTxt));
        assertEquals("Order no. 1001 Date: 2024-Jan-05 ", texts(details, R.id.OrderIdTxt, R.id.DateTxt));
        assertEquals(View.GONE, details.findViewById(R.id.RateOrderLayout).getVisibility());
        assertEquals(R.drawable.closed, icon(row.findViewById(R.id.image)));
        assertEquals(R.drawable.closed, icon(details.findViewById(R.id.image)));
        assertEquals("Classic Cheesecake x 1 EGP 120.0 Vanilla Cupcake x 4 EGP 25.0 ",
                texts(details, R.id.itemName, R.id.itemQuantity, R.id.itemPrice));
        // Subtotal 120 + 4 × 25 = 220, a 5 discount gives 215, 14% tax is 30.1 and delivery 15
        // gives 260.1.
        assertEquals("(14%) EGP 15.0 EGP 220.0 Discount EGP 5.0 EGP 215.0 EGP 215.0 EGP 30.1 EGP 260.1 ",
                texts(details, R.id.tax, R.id.delivery, R.id.subTotal, R.id.promoLabel, R.id.promoText,
                        R.id.promoTotal, R.id.grandTotal, R.id.taxTotal, R.id.orderTotal));
    }

    @Test
    public void detailsShowEveryStatusAndFooterRules() throws Exception {
        // Two new orders push the history to ten, so these two become rows 0 and 1 and the list of
        // eight ends at the canceled order.
        addOrder(121, 1, ",\"PromotionCode\":\"FLAT20\""); // discount reaches the subtotal
        addOrder(101, 1, ",\"DeductFromBalance\":\"true\"");
        ListView list = history(startMaster(), true).findViewById(R.id.listview);
        orders(list);
        waitFor(() -> list.getCount() == 8);
        String statuses = "";
        int[] icons = new int[8];
        for (int i = 0; i < 8; i++) {
            OrderDetails details = details(row(list, i));
            statuses += texts(details, R.id.orderStatusTxt);
            icons[i] = icon(details.findViewById(R.id.image));
            if (i == 0) { // 120 less a redeemed balance of 50, no discount
                // Redeeming 50 of 120 leaves 70; 14% tax is 9.8 and 70 + 9.8 + 15 delivery gives
                // 94.8.
                assertEquals("EGP 120.0 EGP 70.0 EGP 50.0 Redeemed EGP 9.8 EGP 94.8 ",
                        texts(details, R.id.subTotal, R.id.grandTotal, R.id.userBalanceTextView,
                                R.id.balanceLabelTextView, R.id.taxTotal, R.id.orderTotal));
            } else if (i == 1) { // FLAT20 on 20: grand total 0 and "EGP 0.0" as in checkout
                // A 20 discount on a 20 subtotal leaves 0, so tax is 0 and the order total is the
                // 15 delivery alone.
                assertEquals("EGP 20.0 EGP 20.0 EGP 0.0 EGP 0.0 EGP 15.0 ", texts(details, R.id.subTotal,
                        R.id.promoText, R.id.promoTotal, R.id.grandTotal, R.id.orderTotal));
            }
        }
        // Each status maps to its own icon, and the three pending orders share one.
        assertEquals("Pending for review Pending for review Pending for review Approved "
                + "Your order is in the kitchen Out for delivery Order closed Order canceled ", statuses);
        assertArrayEquals(new int[]{R.drawable.pending_for_review, R.drawable.pending_for_review,
                R.drawable.pending_for_review, R.drawable.approved, R.drawable.order_is_cooked,
                R.drawable.delivery_icon, R.drawable.closed, R.drawable.canceled}, icons);
    }

    @Test
    public void rateFromRowAndFromDetailsMarksOrderRated() throws Exception {
        ListView list = history(startMaster(), true).findViewById(R.id.listview);
        orders(list);
        waitFor(() -> list.getCount() == 8);
        // Row 4 is order 1004, which still shows its rate button.
        row(list, 4).findViewById(R.id.RateOrderLayout).performClick();
        rate(4, " Tasty ");
        waitFor(() -> row(list, 4).findViewById(R.id.RateOrderLayout).getVisibility() == View.GONE);
        assertEquals(4.0, order(1004).get("RateValue").getAsDouble(), 0);
        // The feedback typed with spaces around it is stored trimmed.
        assertEquals("Tasty", order(1004).get("CustomerFeedback").getAsString());
        assertTrue(order(1004).get("IsRated").getAsBoolean());

        // Row 6 is order 1002; rating it from details with no feedback still marks it rated.
        OrderDetails details = details(row(list, 6));
        View rate = details.findViewById(R.id.RateOrderLayout);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        rate(5, "");
        waitFor(() -> rate.getVisibility() == View.GONE);
        assertTrue(order(1002).get("IsRated").getAsBoolean());
    }

    @Test
    public void reorderFromRowThenFromDetailsReplacesTheBasket() throws Exception {
        OrderHistory history = history(startMaster(), true);
        ListView list = history.findViewById(R.id.listview);
        row(list, 0).findViewById(R.id.ReOrderLayout).performClick();
        ok();
        // Reordering order 1008 opens checkout with just its items.
        assertEquals("Blueberry Cheesecake x 1 ", basket(history));

        OrderDetails details = details(row(list, 1));
        details.findViewById(R.id.ReOrderLayout).performClick();
        ok();
        // The second reorder's basket holds only order 1007's items, so a reorder replaces the
        // basket rather than adding to it.
        assertEquals("Iced Latte x 2 Chocolate Chip Cookies x 1 ", basket(details));
    }

    @Test
    public void offlineAtOpenDialogClosesHistoryAndDetails() throws Exception {
        Master master = startMaster();
        ListView list = history(master, true).findViewById(R.id.listview);
        setOnline(false);
        // Opening details offline shows a dialog whose OK finishes the details screen.
        OrderDetails details = view(row(list, 0));
        ok();
        assertTrue(details.isFinishing());

        OrderHistory history = history(master, false);
        // Offline, history still shows the cached first page before its dialog closes it.
        assertEquals(PAGE1, orders(history.findViewById(R.id.listview))); // the cached page
        ok();
        assertTrue(history.isFinishing());
    }

    @Test
    public void emptyHistoryShowsTheEmptyText() throws Exception {
        java.lang.reflect.Field orders = ShopBackend.class.getDeclaredField("orders");
        orders.setAccessible(true);
        ((List<?>) orders.get(backend)).clear(); // a user with no orders: the stand-in has no API for it
        OrderHistory history = history(startMaster(), false);
        View empty = history.findViewById(R.id.emptyText);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // With no orders the list gets no adapter at all and only the empty text shows.
        assertNull(((ListView) history.findViewById(R.id.listview)).getAdapter());
    }

    @Test
    public void loadsThatFailOrFindNoNetworkStopSpinningAndPagingGoesOn() throws Exception {
        Master master = startMaster();
        pointAppAt("http://127.0.0.1:1/api/");
        OrderHistory failed = history(master, false);
        SwipeRefreshLayout swipe = failed.findViewById(R.id.swipeContainer);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A load from an unreachable URL shows the generic error toast and stops the spinner.
        assertEquals(failed.getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        setOnline(false);
        swipe.setRefreshing(true); // the user's pull
        failed.onRefresh();
        // Refreshing offline clears a spinner the user started, without a request.
        assertFalse(swipe.isRefreshing());

        setOnline(true);
        pointAppAt(backend.baseUrl());
        OrderHistory history = history(master, true);
        ListView list = history.findViewById(R.id.listview);
        SwipeRefreshLayout paging = history.findViewById(R.id.swipeContainer);
        setOnline(false);
        // The page 2 request fails offline and then again against an unreachable URL; after each,
        // binding the last row asks again, and the third try reaches eight rows.
        orders(list); // the last row asks for page 2 while offline
        setOnline(true);
        pointAppAt("http://127.0.0.1:1/api/");
        orders(list);
        waitFor(() -> !paging.isRefreshing());
        pointAppAt(backend.baseUrl());
        orders(list);
        waitFor(() -> list.getCount() == 8);

        java.lang.reflect.Field orders = ShopBackend.class.getDeclaredField("orders");
        orders.setAccessible(true);
        ((List<?>) orders.get(backend)).clear();
        OrderHistory emptied = Robolectric.buildActivity(OrderHistory.class, open(master)).create().get();
        // The cached first page shows first, then the empty answer replaces it with the empty text
        // and drops the adapter.
        assertEquals(4, ((ListView) emptied.findViewById(R.id.listview)).getCount()); // page 1 from the cache
        waitFor(() -> emptied.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        assertNull(((ListView) emptied.findViewById(R.id.listview)).getAdapter());
    }

    @Test
    public void reorderWhoseFetchFailsStaysWithAMessageAndTheBasket() throws Exception {
        store("{\"BasketItems\":[{\"ItemId\":\"132\"}]}");
        OrderHistory history = history(startMaster(), true);
        ListView list = history.findViewById(R.id.listview);
        pointAppAt("http://127.0.0.1:1/api/");
        row(list, 0).findViewById(R.id.ReOrderLayout).performClick();
        ok();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(history.getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
        // A failed reorder opens no checkout, leaves no spinner or progress bar and keeps the
        // stored basket as it was.
        assertNull(shadowOf(history).getNextStartedActivity());
        assertFalse(((SwipeRefreshLayout) history.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals(View.GONE, history.findViewById(R.id.progressBar).getVisibility());
        assertEquals("{\"BasketItems\":[{\"ItemId\":\"132\"}]}", stored());
    }

    /** "My orders" in Master's drawer. */
    private static Intent open(Master master) {
        RecyclerView drawer = master.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // The drawer entry at adapter position 2 opens OrderHistory.
        drawer.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(master).getNextStartedActivity();
        assertEquals(OrderHistory.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static OrderHistory history(Master master, boolean loaded) {
        OrderHistory history = Robolectric.buildActivity(OrderHistory.class, open(master)).setup().get();
        if (loaded) {
            // When loaded is true, waits until the first page or the cache has given the list
            // rows.
            waitFor(() -> ((ListView) history.findViewById(R.id.listview)).getCount() > 0);
        }
        return history;
    }

    private static OrderDetails view(View row) {
        row.findViewById(R.id.ViewOrderLayout).performClick();
        return next((Activity) row.getContext(), OrderDetails.class);
    }

    private static OrderDetails details(View row) {
        OrderDetails details = view(row);
        // More than two rows means the item rows have arrived along with the header and footer.
        waitFor(() -> ((ListView) details.findViewById(R.id.listview)).getCount() > 2);
        return details;
    }

    private static View row(ListView list, int i) {
        // Passing a null convertView makes the adapter build and bind a fresh row each call, which
        // is also what triggers paging on the last row.
        return list.getAdapter().getView(i, null, list);
    }

    /** Binds every row, as scrolling to the end does. */
    private static String orders(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            s.append(texts(row, R.id.OrderIdTxt, R.id.orderStatusTxt).trim())
                    .append(row.findViewById(R.id.RateOrderLayout).getVisibility() == View.VISIBLE ? " rate|" : "|");
        }
        return s.toString();
    }

    /** The given views' texts in the screen's list: item rows for itemName, else its header or footer. */
    private static String texts(Activity activity, int... ids) {
        // Checkout and details keep their rows in lists with different ids.
        ListView list = activity.findViewById(activity instanceof OrderDetails ? R.id.listview : R.id.listviewCheckOut);
        // For item texts the wrapped adapter is used, so only item rows are read; other ids are
        // looked up in the full adapter, which includes header and footer.
        Adapter rows = ids[0] == R.id.itemName ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
                : list.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            // Only rows that contain the first id are read, so each id set picks out its own row
            // kind.
            if (row.findViewById(ids[0]) != null) s.append(texts(row, ids));
        }
        return s.toString();
    }

    private static String texts(View view, int... ids) {
        StringBuilder s = new StringBuilder();
        // Each text is followed by a space, so "a b " comes from two labels.
        for (int id : ids) s.append(((TextView) view.findViewById(id)).getText()).append(' ');
        return s.toString();
    }

    private static int icon(ImageView image) {
        waitFor(() -> image.getDrawable() != null);
        // Compares images by the drawable resource the bitmap was decoded from.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static String basket(Activity from) {
        // Reorder starts checkout only after its fetch returns, so this waits for the started
        // activity first.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        CheckOutOrder checkout = next(from, CheckOutOrder.class);
        waitFor(() -> ((ListView) checkout.findViewById(R.id.listviewCheckOut)).getAdapter() != null);
        return texts(checkout, R.id.itemName, R.id.itemQuantity);
    }

    private static void ok() {
        // Idling first lets the dialog appear, and idling after lets the click's work run.
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void rate(int stars, String feedback) {
        View view = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) view.findViewById(R.id.FeedBackEdit)).setText(feedback);
        ok();
    }

    private static JsonObject order(int id) {
        // Returns null when no backend order has that id.
        for (JsonObject o : backend.orders()) if (o.get("Id").getAsInt() == id) return o;
        return null;
    }
}
