/*
 * Tests the product screen that adds to the basket: the header with its price and quantity
 * stepper, single- and multiple-choice option groups, and refusals when ordering is closed or a
 * required option is missing. It also covers the per-line and whole-basket price limit, replacing
 * a line on re-add, the pager opened from checkout, and the image viewer. Each test reaches the
 * product through a product list, waits until its details load, and reads the basket back as JSON
 * from the App table's Basket row. Globals that Splash would set are filled in before each test.
 */
package com.torremex.www.cakeshop.addToBasket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torremex.www.cakeshop.AppTestBase;
import com.torremex.www.cakeshop.ImageActivity;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.ordering.CheckOutOrder;
import com.torremex.www.cakeshop.ordering.ItemsListActivity;
import com.torremex.www.cakeshop.stepertouch.StepperTouch;
import com.torremex.www.cakeshop.utils.GlobalConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class AddToBasketTest extends AppTestBase {
    /**
     * Shown as the content of the closed-ordering dialog.
     */
    private static final String DESC = "We bake and deliver every day from 10 AM to 11 PM.";
    /** A line as a reorder writes it: no ItemIncludedInTotalPriceLimitation. */
    private static final String REORDERED = "{\"ItemId\":\"132\",\"ItemTotalPrice\":\"70.0\",\"ItemQuantity\":\"2\"}";

    @Before
    public void setUpAsSplash() {
        GlobalConstants.canOrder = true;
        GlobalConstants.canOrderDesc = DESC;
        GlobalConstants.UserLanguage = "en";
    }

    @Test
    public void productShowsHeaderExpandedGroupsAndOptionPrice() {
        // Category 13 lists Chocolate Fudge Cake first; its price starts at 150 before any option
        // is chosen.
        AddToBasketActivity a = open(13, 0);
        ExpandableListView list = list(a);
        assertEquals("Chocolate Fudge Cake", text(list, R.id.title));
        assertEquals("EGP 150.0", text(list, R.id.price));
        assertEquals("Three layers of chocolate sponge and fudge.", text(list, R.id.description).trim());
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Flat rows: header, Size, Small, Medium, Large, Extras, Candles, Greeting card, Extra chocolate.
        for (int row : new int[]{3, 4, 4, 6, 7, 6}) {
            // Clicks Medium, Large twice, Candles, Greeting card and Candles again. Size stays
            // single-choice on Large, while Extras toggle, so Candles ends off and Greeting card
            // on.
            list.performItemClick(null, row, 0);
        }
        assertFalse(checked(list, 0, 1));
        assertTrue(checked(list, 0, 2));
        assertFalse(checked(list, 1, 0));
        assertTrue(checked(list, 1, 1));
        // Both the header and the footer show the total with Large and Greeting card, 240.
        assertEquals("EGP 240.0", text(list, R.id.price));
        assertEquals("EGP 240.0", ((TextView) a.findViewById(R.id.priceFooter)).getText());
    }

    @Test
    public void addIsRefusedWhenClosedOrRequiredGroupEmptyThenStoresOptionLine() throws Exception {
        AddToBasketActivity a = open(13, 0);
        // Closing ordering after the screen has loaded still refuses the add, showing the closed
        // dialog.
        GlobalConstants.canOrder = false;
        add(a);
        MaterialDialog closed = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(DESC, closed.getContentView().getText().toString());
        GlobalConstants.canOrder = true;
        // Ordering is open again, but the required Size group is still empty, so a toast names it
        // and nothing is stored.
        add(a);
        assertEquals(a.getString(R.string.SelectOption_st) + " Size", ShadowToast.getTextOfLatestToast());
        assertNull(basket());
        // Row 2 is Small; the stored line carries the item id and that option's id.
        list(a).performItemClick(null, 2, 0);
        add(a);
        JSONObject line = basket().getJSONObject(0);
        assertEquals("103", line.getString("ItemId"));
        assertEquals("11", line.getJSONArray("itemOptions").getJSONObject(0).getString("optionId"));
        assertEquals("1", ((TextView) a.findViewById(R.id.basketCount)).getText());
    }

    @Test
    public void productWithoutOptionsReplacesItsLineAndPrefillsOnReopen() throws Exception {
        // A prior reordered line that must survive the adds below.
        store("{\"BasketItems\":[" + REORDERED + "]}");
        AddToBasketActivity a = open(15, 0);
        // Stepper child 2 raises the quantity and child 0 lowers it. Two raises take it from 1 to
        // 3, and 3 × 25 gives EGP 75.0.
        stepper(a).getChildAt(2).performClick();
        stepper(a).getChildAt(2).performClick();
        assertEquals("EGP 75.0", text(list(a), R.id.price));
        instructions(a).setText("No nuts");
        add(a);
        // Reopening the same product prefills the quantity and instructions from its stored line.
        a = open(15, 0);
        assertEquals(3, stepper(a).stepper.getValue());
        assertEquals("No nuts", instructions(a).getText().toString());
        stepper(a).getChildAt(0).performClick();
        // Adding again replaces this product's line instead of appending, so the basket keeps two
        // lines, the reordered one first, with this product's quantity now 2.
        add(a);
        JSONArray basket = basket();
        assertEquals(2, basket.length());
        assertEquals("132", basket.getJSONObject(0).getString("ItemId"));
        assertEquals("2", basket.getJSONObject(1).getString("ItemQuantity"));
    }

    @Test
    public void priceLimitRefusesLineOrBasketOverItButNotAReorderedLine() throws Exception {
        // Row 1 of category 21 has a 150 EGP limit. Raising its quantity to 3 puts the line over
        // it, so the add is refused and nothing is stored.
        AddToBasketActivity a = open(21, 1);
        stepper(a).getChildAt(2).performClick();
        stepper(a).getChildAt(2).performClick();
        add(a);
        assertLimitDialog(a);
        assertNull(basket());
        // After the reordered line is seeded, quantity 2 is accepted and appended as a second
        // line.
        store("{\"BasketItems\":[" + REORDERED + "]}");
        stepper(a).getChildAt(0).performClick();
        add(a);
        assertEquals(2, basket().length());
        String before = stored();
        // Cookies would push the basket over the limit, so the dialog shows and the stored text
        // stays unchanged.
        AddToBasketActivity cookies = open(22, 0);
        add(cookies);
        assertLimitDialog(cookies);
        assertEquals(before, stored());
    }

    @Test
    public void pagerFromCheckoutPagesProductsFromTheTappedOne() throws Exception {
        AddToBasketActivity a = open(15, 0);
        add(a);
        // With one line in the basket, the basket button opens checkout, whose footer list offers
        // more products.
        a.findViewById(R.id.basket).performClick();
        CheckOutOrder checkout = Robolectric.buildActivity(CheckOutOrder.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView more = checkout.findViewById(R.id.FooterRecyclerView);
        waitFor(() -> more.getChildCount() > 0);
        more.scrollToPosition(2);
        waitFor(() -> more.findViewHolderForAdapterPosition(2) != null);
        // Position 2 is clicked only once its holder is laid out after scrolling.
        more.findViewHolderForAdapterPosition(2).itemView.performClick();
        AddToBasketPager pager = Robolectric.buildActivity(AddToBasketPager.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
        ExpandableListView list = list(pager);
        assertEquals("Signature Sides", pager.getSupportActionBar().getTitle());
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Chocolate Fudge Cake", text(list, R.id.title));
        // Selecting Small fills the required Size group before the second line is added.
        list.performItemClick(null, 2, 0);
        add(pager);
        assertEquals("2", ((TextView) pager.findViewById(R.id.basketCount)).getText());
    }

    @Test
    public void viewRecreatedOnTheSameFragmentShowsOptionsAndStartingPriceAgain() {
        AddToBasketActivity a = open(13, 0);
        list(a);
        Fragment product = a.getSupportFragmentManager().findFragmentById(R.id.container);
        // The host destroys the view and builds it again on the same fragment.
        a.getSupportFragmentManager().beginTransaction().detach(product).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(product).commitNow();
        ExpandableListView list = list(a);
        // The rebuilt view starts again at 150; Medium (row 3) adds 40, giving 190.
        assertEquals("EGP 150.0", text(list, R.id.price));
        list.performItemClick(null, 3, 0);
        assertTrue(checked(list, 0, 1));
        assertEquals("EGP 190.0", text(list, R.id.price));
    }

    @Test
    public void productWithoutPriceIsStoredWithoutTotalAndCheckedOutWithNone() throws Exception {
        // Holds the backend object's lock while its product data is edited.
        synchronized (backend) {
            for (JsonObject product : backend.products()) {
                if (product.get("Id").getAsInt() == 106) {
                    // Product 106 is given an empty price list, so it has no price at all.
                    product.add("ProductItemPriceModel", new JsonArray());
                }
            }
        }
        // Opened directly by id, without a brand, since the product list is not needed here.
        Intent intent = new Intent(context(), AddToBasketActivity.class).putExtra("Title", "Cupcakes").putExtra("id", 106);
        AddToBasketActivity a = Robolectric.buildActivity(AddToBasketActivity.class, intent).setup().get();
        add(a);
        JSONObject line = basket().getJSONObject(0);
        assertEquals("106", line.getString("ItemId"));
        // A product without a price is stored with no ItemTotalPrice key rather than with a zero.
        assertFalse(line.has("ItemTotalPrice"));
        assertEquals("1", ((TextView) a.findViewById(R.id.basketCount)).getText());
        a.findViewById(R.id.basket).performClick();
        CheckOutOrder checkout = Robolectric.buildActivity(CheckOutOrder.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView subTotal = checkout.findViewById(R.id.subTotal);
        // Checkout then counts that line as 0.0 in the subtotal.
        waitFor(() -> subTotal.getText().toString().endsWith(" 0.0"));
    }

    @Test
    public void productImageOpensImageActivity() {
        AddToBasketActivity a = open(13, 0);
        // The image sits in the list header, which is built at position 0.
        header(list(a)).findViewById(R.id.productImage).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals("Chocolate Fudge Cake", image.getSupportActionBar().getTitle());
        // The intent carries the image URL, and the full-size view uses the transition name image.
        assertTrue(intent.getStringExtra("ImageURL").endsWith("Images/p103.png"));
        assertEquals("image", image.findViewById(R.id.image).getTransitionName());
    }

    /** Opens a row of a leaf category's product list, the way SubFragment opens the list. */
    private AddToBasketActivity open(int category, int row) {
        // The category id goes in as a String and the brand id as an int.
        Intent intent = new Intent(context(), ItemsListActivity.class).putExtra("Title", "Cakes")
                .putExtra("id", "" + category).putExtra("selectedBrandId", 1).putExtra("selectedBrandName", "Cake Shop");
        ItemsListActivity items = Robolectric.buildActivity(ItemsListActivity.class, intent).setup().get();
        ListView listView = items.findViewById(R.id.listview);
        // Rows exist only once the adapter is set from the network answer.
        waitFor(() -> listView.getAdapter() != null);
        // The row index doubles as the item id.
        listView.performItemClick(null, row, row);
        return Robolectric.buildActivity(AddToBasketActivity.class, shadowOf(items).getNextStartedActivity()).setup().get();
    }

    /** The options list of the shown product, once its details arrived. */
    private ExpandableListView list(FragmentActivity a) {
        // A one-slot array lets the polling lambda hand the view out.
        View[] view = new View[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Only a resumed fragment counts, since a pager keeps neighbouring pages alive; if
                // several are resumed, the last one wins.
                if (f.isResumed()) {
                    view[0] = f.getView().findViewById(R.id.listViewOptions);
                }
            }
            // A footer appears only after the details have loaded, so its presence is the
            // readiness signal.
            return view[0] != null && ((ListView) view[0]).getFooterViewsCount() > 0;
        });
        return (ExpandableListView) view[0];
    }

    private static View header(ListView list) {
        // Asks the adapter for position 0 with no view to reuse, so each call builds a fresh
        // header that reflects the current state.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(ListView list, int id) {
        return ((TextView) header(list).findViewById(id)).getText().toString();
    }

    private StepperTouch stepper(FragmentActivity a) {
        return header(list(a)).findViewById(R.id.stepperTouch);
    }

    private TextView instructions(FragmentActivity a) {
        ListView list = list(a);
        // The last adapter position holds the instructions field.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.instructionsEditText);
    }

    private static boolean checked(ExpandableListView list, int group, int child) {
        // Builds a fresh child view so its checked mark is read from the adapter's state.
        return ((CheckedTextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list)).isChecked();
    }

    private void add(FragmentActivity a) {
        // Waits for the product to load before pressing add.
        list(a);
        a.findViewById(R.id.addToCartButton).performClick();
        // The button stays disabled for a second after a write.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void assertLimitDialog(Activity a) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The message ends with the limit, 150.0, and the currency, separated by spaces.
        assertEquals(a.getString(R.string.TotalPriceLimitation_st) + " 150.0 EGP", dialog.getContentView().getText().toString());
        dialog.dismiss();
    }

    private static JSONArray basket() throws Exception {
        // Returns null when no basket row has been stored yet.
        return stored() == null ? null : new JSONObject(stored()).getJSONArray("BasketItems");
    }
}
