/*
 * Drives the checkout screen through the whole app under Robolectric: each test writes a basket
 * into storage, opens Master from the splash, taps its basket icon and reaches CheckOutOrder once
 * its address spinner and item list have adapters. The helpers read texts, answer the latest
 * MaterialDialog and type promo codes, so the tests only script taps and compare joined label
 * texts and backend state. The tests cover totals, addresses, promo codes, row actions, cancel,
 * placing or refusing an order and the crash handler. They share the backend and the basket
 * storage from AppTestBase, and some change the backend by reflection or by refusing named
 * endpoints.
 */
package com.torremex.www.cakeshop.ordering;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.cakeshop.AppTestBase;
import com.torremex.www.cakeshop.ImageActivity;
import com.torremex.www.cakeshop.Master;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.Splash;
import com.torremex.www.cakeshop.addToBasket.AddToBasketActivity;
import com.torremex.www.cakeshop.addToBasket.AddToBasketPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopbackend.ShopBackend;

public class CheckOutOrderTest extends AppTestBase {
    /** A basket entry as AddItemsToBasketWithOptions writes it. */
    private static String line(int id, String name, String brand, int qty, double price, double total, String options) {
        return String.format("{'ItemId':'%1$s','ItemName':'%2$s','ItemCategoryId':'12','ItemURL':'http://127.0.0.1:1/p%1$s.png',"
                + "'ItemPrice':'%9$s','ItemPriceId':'%1$s1','ItemPriceUnit':'EGP','ItemBrandId':'%3$s','ItemBrandName':'Cake Shop',"
                + "'HasOptions':'%7$s','ItemInstructions':'','ItemQuantity':'%4$s','ItemUniqueId':'%8$s','ItemTotalPrice':' %5$s',"
                + "'ItemIncludedInTotalPriceLimitation':'false','itemOptions':[%6$s]}", id, name, brand, qty, total, options,
                !options.isEmpty(), options.isEmpty() ? "" + id : "7f3c", price);
    }

    /**
     * Two cheesecakes at 120 give the 240 line total that most single-item tests start from.
     */
    private static final String CHEESECAKE = line(101, "Classic Cheesecake", "2", 2, 120.0, 240.0, "");
    /**
     * 150 plus the 40 and 5 option prices gives the 195 total, and the option names become the
     * row's "Medium, Candles" text.
     */
    private static final String FUDGE = line(103, "Chocolate Fudge Cake", "1", 1, 150.0, 195.0,
            "{'optionId':'12','optionPrice':'40.0','optionName':'Medium','optionParentId':1},"
                    + "{'optionId':'21','optionPrice':'5.0','optionName':'Candles','optionParentId':2}");
    /**
     * Order of the totals labels that show(c, TOTALS) joins: subtotal, grand total, tax rate, tax
     * amount, delivery, order total.
     */
    private static final int[] TOTALS = {R.id.subTotal, R.id.grandTotal, R.id.tax, R.id.taxTotal, R.id.delivery, R.id.orderTotal};

    /** Splash -> Master -> its basket icon -> checkout, with the given basket and the addresses loaded. */
    private static CheckOutOrder open(String... lines) {
        // The lines are written with single quotes for readability and turned into valid JSON here
        // before storing.
        store(("{'BasketItems':[" + String.join(",", lines) + "]}").replace('\'', '"'));
        Master master = startMaster();
        master.findViewById(R.id.basket).performClick();
        CheckOutOrder c = next(master, CheckOutOrder.class);
        // The spinner and the item list get their adapters separately, so both must be present
        // before the screen is returned.
        waitFor(() -> c.findViewById(R.id.addressSpinner) != null && ((Spinner) c.findViewById(R.id.addressSpinner)).getAdapter() != null
                && ((ListView) c.findViewById(R.id.listviewCheckOut)).getAdapter() != null);
        return c;
    }

    /**
     * Joins each view's text with a trailing '|', so three labels read as "a|b|c|" and callers
     * strip the bars for one label.
     */
    private static String show(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(((TextView) a.findViewById(id)).getText()).append('|');
        return s.toString();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String press(DialogAction action) {
        // The title is read before the click, because the click can close the dialog and the
        // caller still needs to know which dialog it answered.
        String title = dialog().getTitleView().getText().toString();
        dialog().getActionButton(action).performClick();
        waitFor(() -> true);
        return title;
    }

    /** Types a code into the promo dialog and submits it. */
    private static void enterCode(CheckOutOrder c, String code) {
        c.findViewById(R.id.promoEditText).performClick();
        dialog().getInputEditText().setText(code);
        press(DialogAction.POSITIVE);
        // The promo button is enabled again once the code check has finished, so later assertions
        // see the result and not a check still in flight.
        waitFor(() -> c.findViewById(R.id.promoButton).isEnabled());
    }

    private static void choose(CheckOutOrder c, int position) {
        ((Spinner) c.findViewById(R.id.addressSpinner)).setSelection(position);
        waitFor(() -> true);
    }

    @Test
    public void basketIsListedByBrandWithTotalsAndBalance() {
        // Two brands make the list longer than the basket; the fudge cake (brand 1) is listed
        // first and the cheesecake (brand 2) second.
        CheckOutOrder c = open(CHEESECAKE, FUDGE);
        ListView list = c.findViewById(R.id.listviewCheckOut);
        // Two basket lines give three list rows; the linesOpen test shows that clicking the third
        // row starts nothing.
        assertEquals(3, list.getCount());
        assertEquals("Chocolate Fudge Cake|x 1| 195.0 EGP|Medium, Candles|", show(c, R.id.itemName, R.id.itemQuantity, R.id.itemPrice, R.id.itemOptions));
        // Subtotal 240 + 195 = 435, 14% tax is 60.9, and the order total 510.9 includes a further
        // 15 even though no area is chosen yet.
        assertEquals("EGP 435.0|EGP 435.0|(14%)|EGP 60.9|Select your area|EGP 510.9|", show(c, TOTALS));
        assertEquals("EGP 50.0", show(c, R.id.userBalanceTextView).replace("|", ""));
        c.findViewById(R.id.redeemCheckBox).performClick();
        // Redeeming the 50 balance lowers the grand total to 385, tax to 53.9 and the order total
        // to 385 + 53.9 + 15 = 453.9, while the subtotal stays 435.
        assertEquals("EGP 435.0|EGP 385.0|(14%)|EGP 53.9|Select your area|EGP 453.9|", show(c, TOTALS));
    }

    @Test
    public void addressesAreChosenAndANewOneIsAddedAndSelected() {
        CheckOutOrder c = open(CHEESECAKE);
        Spinner spinner = c.findViewById(R.id.addressSpinner);
        // Position 0 is the "Select your area" prompt, so real addresses start at position 1.
        assertEquals("Select your area,Home,Work", spinner.getItemAtPosition(0) + "," + spinner.getItemAtPosition(1) + "," + spinner.getItemAtPosition(2));
        choose(c, 2);
        // Work has free delivery, so the order total is just 240 plus 33.6 tax, and the address
        // line joins city, street and district.
        assertEquals("Free|EGP 273.6|New Cairo , 90th Street, Fifth Settlement|", show(c, R.id.delivery, R.id.orderTotal, R.id.addressTxt));
        choose(c, 1);
        // Home costs 15 delivery: 273.6 + 15 = 288.6.
        assertEquals("EGP 15.0|EGP 288.6|", show(c, R.id.delivery, R.id.orderTotal));

        c.findViewById(R.id.addNewAddress).performClick();
        ShadowActivity.IntentForResult request = shadowOf(c).getNextStartedActivityForResult();
        // Request code 17 is what CheckOutOrder uses to start AddNewAddress, and it is expected
        // again when an order is tapped with no addresses.
        assertEquals(17, request.requestCode);
        AddNewAddress add = Robolectric.buildActivity(AddNewAddress.class, request.intent).setup().get();
        Spinner cities = add.findViewById(R.id.citySpinner);
        // Four city entries must load before one can be selected.
        waitFor(() -> cities.getCount() == 4);
        cities.setSelection(1);
        ((EditText) add.findViewById(R.id.address)).setText("5 Pyramids Road");
        add.findViewById(R.id.save).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Saving without a name fails with the generic error toast and the screen stays open until
        // a name is given.
        assertEquals(add.getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.name)).setText("Gym");
        add.findViewById(R.id.save).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Returning RESULT_OK makes checkout reload its addresses, which adds the new one and
        // selects it.
        shadowOf(c).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> spinner.getCount() == 4);
        assertEquals("Gym", spinner.getSelectedItem());
        // The new Giza address costs 20 delivery.
        assertEquals("EGP 20.0|Giza , 5 Pyramids Road|", show(c, R.id.delivery, R.id.addressTxt));
    }

    @Test
    public void promoCodesAreCheckedAppliedAndCancelled() {
        CheckOutOrder c = open(CHEESECAKE);
        // Each refused code shows its own error text and keeps the discount rows hidden.
        String[][] refused = {{"NOPE", "This promo code is not valid"}, {"OLD15", "This promo code has expired"}, {"USED5", "You already used this promo code"}};
        for (String[] code : refused) {
            enterCode(c, code[0]);
            assertEquals(code[1], show(c, R.id.ErrorPromoText).replace("|", ""));
            assertEquals(View.GONE, c.findViewById(R.id.promoLinear).getVisibility());
        }
        enterCode(c, "SAVE10");
        // SAVE10 on 240 takes 24 off, giving 216; tax 30.24 plus 15 delivery gives 261.24, and the
        // button turns into Cancel.
        assertEquals("Discount(10%)|EGP 24.0|EGP 216.0|EGP 261.24|Cancel|", show(c, R.id.promoLabel, R.id.promoText, R.id.promoTotal, R.id.orderTotal, R.id.promoButton));
        c.findViewById(R.id.promoButton).performClick();
        assertEquals(View.GONE, c.findViewById(R.id.promoLinear).getVisibility());
        // Cancelling restores the earlier 288.6 total and the button reads Use again.
        assertEquals("EGP 288.6|Use|", show(c, R.id.orderTotal, R.id.promoButton));
        enterCode(c, "FLAT20");
        // FLAT20 takes a fixed 20 off, 240 to 220.
        assertEquals("EGP 20.0|EGP 220.0|", show(c, R.id.promoText, R.id.promoTotal));
        c.findViewById(R.id.promoButton).performClick();
        enterCode(c, "BIG50");
        c.findViewById(R.id.checkOutMainButton).performClick();
        // BIG50 is accepted, but ordering then shows a minimum order amount dialog whose message
        // ends with the 300 minimum.
        assertTrue(dialog().getContentView().getText().toString().endsWith("EGP 300.0"));
        assertEquals("Minimum order amount", press(DialogAction.POSITIVE));
    }

    @Test
    public void refusedOrUnansweredCodesChangeNoTotalsAndHoldNoOrderBack() throws Exception {
        // An earlier order using BIG50 makes the backend report that this user already used it.
        addOrder(101, 3, ",\"PromotionCode\":\"BIG50\""); // BIG50 is used now
        CheckOutOrder c = open(CHEESECAKE);
        enterCode(c, "BIG50");
        assertEquals("You already used this promo code|", show(c, R.id.ErrorPromoText));
        c.findViewById(R.id.redeemCheckBox).performClick();
        assertEquals(View.GONE, c.findViewById(R.id.promoLinear).getVisibility());
        // After the refused code the redeemed balance still applies: 240 − 50 = 190.
        assertEquals("EGP 190.0|", show(c, R.id.grandTotal));
        c.findViewById(R.id.checkOutMainButton).performClick();
        // With codes and balance settled, the next check that stops the order is the unselected
        // address.
        assertEquals("Choose your address", press(DialogAction.POSITIVE));
        backend.refuse("Order/CheckPromotionCode");
        enterCode(c, "SAVE10");
        // A refused endpoint and an unreachable base URL give two different error toasts, numbered
        // 1 and 2.
        assertEquals("ServerError 1", ShadowToast.getTextOfLatestToast());
        pointAppAt("http://127.0.0.1:1/api/");
        enterCode(c, "SAVE10");
        assertEquals("ServerError 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderTappedWithoutAddressesOrAddressChosenBeforeSetupData() {
        // With the address request refused the screen still shows its bottom bar, and ordering
        // then stops at the "No address" check.
        backend.refuse("Order/GetUserAddresses");
        store(("{'BasketItems':[" + CHEESECAKE + "]}").replace('\'', '"'));
        Master master = startMaster();
        master.findViewById(R.id.basket).performClick();
        CheckOutOrder c = next(master, CheckOutOrder.class);
        waitFor(() -> c.findViewById(R.id.bottomLayout).getVisibility() == View.VISIBLE);
        c.findViewById(R.id.checkOutMainButton).performClick();
        assertEquals("No address", press(DialogAction.POSITIVE));

        backend.reset();
        // Refusing the setup data while addresses still load shows that choosing an address does
        // not wait for setup data to fill the address line.
        backend.refuse("Order/GetOrderSetupData");
        master.findViewById(R.id.basket).performClick();
        CheckOutOrder early = next(master, CheckOutOrder.class);
        Spinner spinner = early.findViewById(R.id.addressSpinner);
        waitFor(() -> spinner.getAdapter() != null);
        choose(early, 1);
        assertEquals("Cairo , 12 Nile Street, Zamalek|", show(early, R.id.addressTxt));
    }

    @Test
    public void linesOpenTheProductAndImageAndAreDeleted() {
        CheckOutOrder c = open(CHEESECAKE, FUDGE);
        ListView list = c.findViewById(R.id.listviewCheckOut);
        // Clicking the first row opens that product's add-to-basket screen, titled with the fudge
        // cake's name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddToBasketActivity product = Robolectric.buildActivity(AddToBasketActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals("Chocolate Fudge Cake", product.getSupportActionBar().getTitle());
        // The third row opens no screen.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertNull(shadowOf(c).getNextStartedActivity());
        // The image view inside a row opens ImageActivity titled with that line's item name.
        list.getChildAt(1).findViewById(R.id.itemImage).performClick();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals("Classic Cheesecake", image.getSupportActionBar().getTitle());

        list.getChildAt(0).findViewById(R.id.deleteItem).performClick();
        // NEGATIVE keeps the line, so the row count is unchanged.
        assertEquals("Remove item", press(DialogAction.NEGATIVE));
        assertEquals(3, list.getCount());
        list.getChildAt(0).findViewById(R.id.deleteItem).performClick();
        press(DialogAction.POSITIVE);
        assertEquals(2, list.getCount());
        // Deleting also removes the line from the stored basket, so "103" no longer appears in
        // storage.
        assertFalse(stored().contains("103"));
        // With only the cheesecake left the totals match the single-line case: 240, tax 33.6,
        // 288.6.
        assertEquals("EGP 240.0|EGP 240.0|(14%)|EGP 33.6|Select your area|EGP 288.6|", show(c, TOTALS));
        list.getChildAt(0).findViewById(R.id.deleteItem).performClick();
        press(DialogAction.POSITIVE);
        assertEquals(View.VISIBLE, c.findViewById(R.id.emptyText).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.bottomLayout).getVisibility());
        // The Order button is hidden now; its own empty-basket check still refuses.
        c.findViewById(R.id.checkOutMainButton).performClick();
        // Deleting the last line shows the empty text and hides the bottom bar.
        assertEquals("Your basket is empty", press(DialogAction.POSITIVE));
    }

    @Test
    public void addMoreListPagesToItsEndAndOpensThePager() {
        CheckOutOrder c = open(CHEESECAKE);
        RecyclerView more = c.findViewById(R.id.FooterRecyclerView);
        waitFor(() -> more.getAdapter() != null);
        // Each scroll to the end loads the next page of suggestions: 8, 12, 16, then 18; the
        // second 18 shows that paging stops at 18.
        for (int size : new int[]{8, 12, 16, 18, 18}) {
            more.scrollToPosition(more.getAdapter().getItemCount() - 1);
            waitFor(() -> more.getAdapter().getItemCount() == size);
        }
        more.getChildAt(0).performClick();
        Intent intent = shadowOf(c).getNextStartedActivity();
        // After scrolling to the end, the first attached child opens the pager at position 17, the
        // last of the 18 suggestions.
        assertEquals(17, intent.getIntExtra("position", -1));
        AddToBasketPager pager = Robolectric.buildActivity(AddToBasketPager.class, intent).setup().get();
        assertEquals("Signature Sides", pager.getSupportActionBar().getTitle());
    }

    @Test
    public void placedOrderIsStoredEmptiesTheBasketAndLeadsToOrderHistory() {
        CheckOutOrder c = open(CHEESECAKE, FUDGE);
        choose(c, 1);
        c.findViewById(R.id.redeemCheckBox).performClick();
        enterCode(c, "FLAT20");
        // Home delivery 15, balance 50 and FLAT20 on 435: 435 − 20 − 50 = 365, tax 51.1, total 365
        // + 51.1 + 15 = 431.1.
        assertEquals("EGP 431.1|", show(c, R.id.orderTotal));
        c.findViewById(R.id.checkOutMainButton).performClick();
        waitFor(() -> stored().equals("{\"BasketItems\":[]}")); // emptied once the order is accepted
        // The backend's order count goes from eight to nine, and the new order is at index 0.
        assertEquals(9, backend.orders().size());
        JsonObject order = backend.orders().get(0);
        // The sent order carries address id 2, the 431.1 total, the 20 discount and the 50
        // redemption.
        assertEquals("2 431.1 20.0 50.0", order.get("ShippingAddressId") + " " + order.get("TotalAmount") + " "
                + order.get("DiscountAmount") + " " + order.get("RedemptionAmount"));
        // Running the main looper 1.5 seconds ahead lets the success dialog with its "Order
        // history" entry appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        ArrayList<View> found = new ArrayList<>();
        // The entry is found by its text in the dialog's window.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "Order history", View.FIND_VIEWS_WITH_TEXT);
        // Choosing it finishes checkout and starts Master, and Master then starts OrderHistory.
        found.get(0).performClick();
        assertTrue(c.isFinishing());
        Master master = Robolectric.buildActivity(Master.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals(OrderHistory.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelOrderEmptiesTheBasketAndCloses() {
        CheckOutOrder c = open(CHEESECAKE);
        c.findViewById(R.id.cancelMainButton).performClick();
        press(DialogAction.NEGATIVE);
        assertFalse(c.isFinishing());
        c.findViewById(R.id.cancelMainButton).performClick();
        assertEquals("Cancel order", press(DialogAction.POSITIVE));
        assertTrue(c.isFinishing());
        assertEquals("{\"BasketItems\":[]}", stored());
    }

    /** The checks before an order is sent, in the order they run, then an order the backend refuses. */
    @Test
    public void orderChecksStopInTurnAndARefusedOrderKeepsTheBasket() throws Exception {
        // Emptying the backend's address list by reflection makes the order reach the "No address"
        // check; backend.reset() restores it later.
        Field addresses = ShopBackend.class.getDeclaredField("addresses");
        addresses.setAccessible(true);
        ((List<?>) addresses.get(backend)).clear();
        // An item the backend refuses is used so that the last step shows a refused order.
        CheckOutOrder c = open(line(999, "Retired Cake", "1", 1, 80.0, 80.0, ""));
        View order = c.findViewById(R.id.checkOutMainButton);
        setOnline(false);
        enterCode(c, "SAVE10");
        assertEquals("No internet connection", press(DialogAction.POSITIVE));
        order.performClick();
        // A code typed but not applied stops the order before any other check.
        assertEquals("Promo code not applied", press(DialogAction.POSITIVE));
        setOnline(true);
        // Pressing Use applies the typed code once online again.
        c.findViewById(R.id.promoButton).performClick();
        waitFor(() -> show(c, R.id.promoButton).equals("Cancel|"));
        setOnline(false);
        order.performClick();
        assertEquals("No internet connection", press(DialogAction.POSITIVE));
        setOnline(true);
        order.performClick();
        // This check also starts AddNewAddress for result with request code 17.
        assertEquals("No address", press(DialogAction.POSITIVE));
        ShadowActivity.IntentForResult add = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(AddNewAddress.class.getName() + " 17", add.intent.getComponent().getClassName() + " " + add.requestCode);

        backend.reset();
        // After reset the backend has addresses again, and the returned result reloads them; three
        // spinner entries means the prompt plus two addresses.
        shadowOf(c).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor(() -> ((Spinner) c.findViewById(R.id.addressSpinner)).getCount() == 3);
        choose(c, 0);
        order.performClick();
        // The prompt at position 0 counts as no address chosen.
        assertEquals("Choose your address", press(DialogAction.POSITIVE));
        choose(c, 1);
        order.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(c.getString(R.string.SomeWrong_st), ShadowToast.getTextOfLatestToast());
        // The backend still holds only its eight orders, the basket keeps the refused item and no
        // dialog is left showing.
        assertEquals(8, backend.orders().size());
        assertTrue(stored().contains("Retired Cake"));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void crashOnCheckoutReopensSplashFromTheScreen() {
        CheckOutOrder c = open(CHEESECAKE);
        // The default handler is called directly with a test exception; the 10 asserted here is
        // the value refusingExit returns for that call.
        assertEquals(10, refusingExit(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"))));
        Intent splash = shadowOf(c).getNextStartedActivity();
        // The handler starts Splash, passing the crashing screen's class name and a stack trace
        // that contains the exception message.
        assertEquals(Splash.class.getName() + " CheckOutOrder ", splash.getComponent().getClassName() + " " + splash.getStringExtra("ClassName"));
        assertTrue(splash.getStringExtra("StackTrace").contains("boom"));
    }
}
