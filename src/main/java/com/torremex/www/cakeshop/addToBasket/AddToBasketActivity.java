/*
 * Sets the layout and the basket toolbar. Then, on a first creation only, it adds one
 * AddItemsToBasketWithOptions fragment built from the intent extras. After a recreation the
 * fragment manager restores the fragment already added, so adding again would stack a second one.
 */
package com.torremex.www.cakeshop.addToBasket;

import android.os.Bundle;

import com.torremex.www.cakeshop.R;

/**
 * One product in AddItemsToBasketWithOptions, titled "Title".
 */
public class AddToBasketActivity extends BasketActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_basket);
        initBasketToolBar(getIntent().getStringExtra("Title"));

        if (savedInstanceState == null) {
            // CheckOutOrder sends no brand extras: the app's own brand stands in.
            String brandName = getIntent().getStringExtra("selectedBrandName");
            // Missing extras fall back to id 0, online ordering true and brand id 1, which is
            // passed on as the string "1".
            getSupportFragmentManager().beginTransaction().add(R.id.container, AddItemsToBasketWithOptions.newInstance(
                    getIntent().getStringExtra("Title"),
                    getIntent().getIntExtra("id", 0),
                    getIntent().getStringExtra("UrlImage"),
                    getIntent().getBooleanExtra("HasOnlineOrdering", true),
                    brandName != null ? brandName : getString(R.string.app_name),
                    String.valueOf(getIntent().getIntExtra("selectedBrandId", 1)))).commit();
        }
    }
}
