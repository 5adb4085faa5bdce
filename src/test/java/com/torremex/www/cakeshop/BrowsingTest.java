/*
 * Drives the browsing screens under Robolectric against the seeded backend: Master's category tabs
 * and paged grids, the offline and empty states with their retry button, and the hop from
 * categories to sub-grids, product lists and the basket screen. It also covers every drawer entry.
 * Each test starts an activity and lets network answers land on the main looper through waitFor.
 * It then opens whatever activity was started last, taken from the shadow's queue of started
 * intents. Counts and names asserted here come from the backend's seed data, which is reset before
 * each test.
 */
package com.torremex.www.cakeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torremex.www.cakeshop.addToBasket.AddToBasketActivity;
import com.torremex.www.cakeshop.branches.Branches;
import com.torremex.www.cakeshop.items.CategoriesItems;
import com.torremex.www.cakeshop.ordering.CheckOutOrder;
import com.torremex.www.cakeshop.ordering.ItemsListActivity;
import com.torremex.www.cakeshop.ordering.OrderHistory;
import com.torremex.www.cakeshop.ordering.SubCatigory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class BrowsingTest extends AppTestBase {

    /** Builds the activity that the given one started last. */
    private static Activity open(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be opened only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A missing class becomes a test failure, and a class that is not an Activity fails
            // asSubclass.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first grid of the activity once it holds n cells. */
    private static GridView grid(Activity activity, int n) {
        // Cells arrive from network callbacks, so this polls until the grid exists and holds
        // exactly n items, failing after ten seconds.
        waitFor(() -> activity.findViewById(R.id.gridview) != null
                && ((GridView) activity.findViewById(R.id.gridview)).getCount() == n);
        return activity.findViewById(R.id.gridview);
    }

    private static String name(GridView grid, int position) {
        return ((CategoriesItems.CategoryModel) grid.getItemAtPosition(position)).getName();
    }

    private static void tap(GridView grid, int position) {
        // A null view with an id equal to the position is enough to fire the grid's item click
        // listener.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void masterShowsCategoryTabsAndItsToolbarOpensCheckoutAndHistory() {
        Master master = startMaster();
        TabLayout tabs = master.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("Desserts", tabs.getTabAt(1).getText());
        assertEquals("Birthday Cakes", name(grid(master, 6), 0));
        assertNotNull(((Toolbar) master.findViewById(R.id.toolbar)).getNavigationIcon());
        master.findViewById(R.id.basket).performClick();
        assertEquals(CheckOutOrder.class, classOf(shadowOf(master).getNextStartedActivity()));
        // Master started with the CheckOutOrder extra starts OrderHistory during its own setup.
        Intent fromOrder = new Intent(context(), Master.class).putExtra("CheckOutOrder", "CheckOutOrder");
        Master again = Robolectric.buildActivity(Master.class, fromOrder).setup().get();
        assertEquals(OrderHistory.class, classOf(shadowOf(again).getNextStartedActivity()));
    }

    @Test
    public void gridAppendsPagesUntilAnEmptyPage() {
        Master master = startMaster();
        GridView grid = grid(master, 6);
        assertEquals("Wedding Cakes", name(grid, 5));
        View progress = ((View) grid.getParent()).findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // The assertion below checks that building the last cell's view again, after the empty
        // page, leaves the progress bar hidden.
        grid.getAdapter().getView(5, null, grid);
        assertEquals(View.GONE, progress.getVisibility());
        // Back from the last tab, the first tab's recreated grid pages through all rows again.
        ViewPager pager = master.findViewById(R.id.pager);
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(0, false);
        // The fragment is found by the tag FragmentPagerAdapter gives it: android:switcher:, the
        // pager id and the position.
        GridView again = master.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                .getView().findViewById(R.id.gridview);
        waitFor(() -> again.getCount() == 6);
        assertEquals("Wedding Cakes", name(again, 5));
    }

    @Test
    public void gridAsksAgainForANextPageThatDidNotArrive() throws Exception {
        // Building the activity offline puts it in the offline state; going online and pressing
        // retry then loads the first page.
        setOnline(false);
        Intent cakes = new Intent(context(), SubCatigory.class).putExtra("id", "1").putExtra("Title", "Cakes");
        SubCatigory sub = Robolectric.buildActivity(SubCatigory.class, cakes).setup().get();
        setOnline(true);
        sub.findViewById(R.id.sendButton).performClick();
        // Offline again, so the first request for page 2 fails before it reaches the network.
        setOnline(false);
        // The first page of this category holds four cells.
        GridView grid = grid(sub, 4);
        View progress = ((View) grid.getParent()).findViewById(R.id.progressBar);
        // Page 2 is asked for offline, then gets a 404 (no body), then a refused connection, then
        // arrives.
        for (String url : new String[]{null, backend.baseUrl() + "none/", "http://127.0.0.1:1/api/", backend.baseUrl()}) {
            if (url != null) {
                setOnline(true);
                // pointAppAt drops the cached Retrofit client, so the next request uses the new
                // base URL.
                pointAppAt(url);
            }
            // Building the view of the last of four cells is what asks for the next page.
            grid.getAdapter().getView(3, null, grid);
            // Each attempt, failed or not, ends with the progress bar hidden again.
            waitFor(() -> progress.getVisibility() == View.GONE);
        }
        // Only the last attempt delivers page 2, taking the grid from four cells to six.
        assertEquals("Cupcakes", name(grid(sub, 6), 4));
    }

    @Test
    public void categoriesOpenSubGridsOrProductListsAndProductsOpenTheBasket() {
        Master master = startMaster();
        GridView top = grid(master, 6);
        // Position 0 has subcategories, so the tap starts SubCatigory.
        tap(top, 0);
        Activity sub = open(master);
        assertTrue(sub instanceof SubCatigory);
        assertEquals("Number Cakes", name(grid(sub, 2), 1));
        // Position 4 is a leaf category, so the tap starts ItemsListActivity instead.
        tap(top, 4);
        Activity list = open(master);
        assertTrue(list instanceof ItemsListActivity);
        ListView products = list.findViewById(R.id.listview);
        // The product list is filled once its request returns; this category holds five products.
        waitFor(() -> products.getAdapter() != null && products.getCount() == 5);
        products.performItemClick(null, 1, 1);
        // Tapping row 1 starts AddToBasketActivity with that product's title and id, plus brand id
        // 1 and the app name as the brand name.
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddToBasketActivity.class, classOf(add));
        assertEquals("Red Velvet Cupcake", add.getStringExtra("Title"));
        assertEquals(107, add.getIntExtra("id", 0));
        assertEquals(1, add.getIntExtra("selectedBrandId", 0));
        assertEquals(context().getString(R.string.app_name), add.getStringExtra("selectedBrandName"));
    }

    @Test
    public void gridShowsOfflineStateWhoseRetryLoadsAndEmptyState() {
        Master master = startMaster();
        tap(grid(master, 6), 0);
        Intent toSub = shadowOf(master).getNextStartedActivity();
        // Going offline only after the tap means the SubCatigory is built with no network.
        setOnline(false);
        SubCatigory sub = Robolectric.buildActivity(SubCatigory.class, toSub).setup().get();
        // Two seconds of looper time let delayed state updates run before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(context().getString(R.string.noIntenetFragmentTitle_st), text(sub, R.id.stateText));
        // Retrying while still offline keeps the network layout on screen.
        sub.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, sub.findViewById(R.id.NetworkLayout).getVisibility());
        setOnline(true);
        // Back online, retry loads the two subcategories and hides the layout.
        sub.findViewById(R.id.sendButton).performClick();
        assertEquals("Kids Cakes", name(grid(sub, 2), 0));
        assertEquals(View.GONE, sub.findViewById(R.id.NetworkLayout).getVisibility());

        ((ViewPager) master.findViewById(R.id.pager)).setCurrentItem(3);
        View empty = master.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
        waitFor(() -> empty.findViewById(R.id.NetworkLayout).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(context().getString(R.string.noItemsFragmentTitle_st),
                ((TextView) empty.findViewById(R.id.stateText)).getText().toString());
        // In the empty state the retry button is INVISIBLE rather than GONE, so it still takes up
        // its space.
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.sendButton).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerItemsOpenTheirScreensTheStoreAndTheWebsiteDialog() {
        Master master = startMaster();
        RecyclerView drawer = master.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // There are eleven adapter items, though screens below covers only positions 0 to 9;
        // position 10 opens the website dialog.
        assertEquals(11, drawer.getAdapter().getItemCount());
        // Indexed by drawer position. Null marks position 8, the store link, which needs a
        // resolvable browser and is tested after the loop.
        Class<?>[] screens = {Master.class, ProfileActivity.class, OrderHistory.class, Branches.class,
                InviteFriends.class, ContactUs.class, TransferPoints.class, ConnectWithUs.class, null,
                ChangeLanguageSettings.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                clickDrawer(master, i);
                Intent next = shadowOf(master).getNextStartedActivity();
                assertEquals(screens[i], classOf(next));
                // Only position 0, Master itself, is started with FLAG_ACTIVITY_CLEAR_TOP.
                assertEquals(i == 0, (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            }
        }
        // A fake browser resolves the store VIEW intent, so the start succeeds once
        // checkActivities(true) makes unresolvable intents throw.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        String store = "https://play.google.com/store/apps/details?id=" + master.getPackageName();
        shadowOf(master.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        shadowOf(master.getApplication()).checkActivities(true);
        clickDrawer(master, 8);
        assertEquals(store, shadowOf(master).getNextStartedActivity().getDataString());
        shadowOf(master.getApplication()).checkActivities(false);

        clickDrawer(master, 10);
        Dialog website = ShadowDialog.getLatestDialog();
        website.findViewById(R.id.btn_dialog).performClick();
        assertFalse(website.isShowing());
        clickDrawer(master, 10);
        // Tapping the website text in a fresh dialog starts a VIEW intent for the site.
        ShadowDialog.getLatestDialog().findViewById(R.id.websiteText).performClick();
        assertEquals("http://www.appstudio.example", shadowOf(master).getNextStartedActivity().getDataString());
    }
}
