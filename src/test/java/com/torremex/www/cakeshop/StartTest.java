/*
 * Launches the app through Splash and waits until Master shows its tabs and a first grid of six
 * categories. It prints the title, the tab names and the category names, then checks both lists
 * against the backend's seed data.
 */
package com.torremex.www.cakeshop;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.android.material.tabs.TabLayout;
import com.torremex.www.cakeshop.items.CategoriesItems;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app against the backend stand-in as its host does and prints what the
 * user then sees on Master (run it alone with `mvn -B test -Dtest=StartTest`).
 */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsMastersTabsAndCategories() throws Exception {
        Master master = startMaster();
        final TabLayout tabs = master.findViewById(R.id.tabs);
        // Tabs and cells arrive through network answers, so both the tab count and the cell count
        // are polled.
        waitFor(() -> tabs.getTabCount() > 0 && master.findViewById(R.id.gridview) != null
                && ((GridView) master.findViewById(R.id.gridview)).getCount() == 6);
        GridView grid = master.findViewById(R.id.gridview);

        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a null tab text into the word null instead of throwing.
            tabNames.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        List<String> categories = new ArrayList<>();
        ListAdapter cells = grid.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            categories.add(((CategoriesItems.CategoryModel) cells.getItem(i)).getName());
        }
        System.out.println("Master: " + master.getSupportActionBar().getTitle());
        System.out.println("Tabs: " + tabNames);
        System.out.println("Categories of " + tabNames.get(0) + ": " + categories);

        // Comparing each list's toString checks the order as well as the names.
        assertEquals("[Cakes, Desserts, Drinks, Seasonal]", tabNames.toString());
        assertEquals("[Birthday Cakes, Cheesecakes, Chocolate Cakes, Fruit Cakes, Cupcakes, Wedding Cakes]",
                categories.toString());
    }
}
