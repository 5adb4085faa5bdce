/*
 * Decodes the product list once in onCreate, and the adapter then builds a page fragment on demand
 * for each index. FragmentStatePagerAdapter keeps only nearby pages and saves the state of the
 * pages it drops. Every page is given online ordering true, the app name and brand id "1".
 */
package com.torremex.www.cakeshop.addToBasket;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.items.ProductsItems;

import java.util.List;

/**
 * Pages through the products of the "itemsObject" extra (ProductsItems as JSON), one
 * AddItemsToBasketWithOptions each, starting at "position" and titled "CategoryName".
 */
public class AddToBasketPager extends BasketActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_basket_pager);
        ViewPager pager = findViewById(R.id.pager);
        initBasketToolBar(getIntent().getStringExtra("CategoryName"));

        // Final so the anonymous adapter can read it; getCount and getItem share this one list.
        final List<ProductsItems.ProductItem> products = new Gson().fromJson(getIntent().getStringExtra("itemsObject"), ProductsItems.class).getProductItems();
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                ProductsItems.ProductItem item = products.get(position);
                return AddItemsToBasketWithOptions.newInstance(item.getName(), item.getId(), item.getUrl(), true, getString(R.string.app_name), "1");
            }

            @Override
            public int getCount() {
                return products.size();
            }
        });
        // Set after the adapter, because ViewPager clamps the index to its count: position 7 with
        // 5 products opens page 4.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
