package com.torremex.www.cakeshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.android.material.tabs.TabLayout;
import com.torremex.www.cakeshop.items.CategoriesItems;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app against the backend stand-in as its host does and prints what the
 * user then sees on Master (run it alone with `mvn -B test -Dtest=StartTest`).
 */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsMastersTabsAndCategories() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        final Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        waitFor(() -> splash.isFinishing());
        Master master = Robolectric.buildActivity(Master.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        final TabLayout tabs = master.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() > 0);
        final GridView grid = master.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);

        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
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

        assertEquals("[Cakes, Desserts, Drinks, Seasonal]", tabNames.toString());
        assertEquals("[Birthday Cakes, Cheesecakes, Chocolate Cakes, Fruit Cakes, Cupcakes, Wedding Cakes]",
                categories.toString());
    }
}
