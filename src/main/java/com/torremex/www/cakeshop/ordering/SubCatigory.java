/*
 * Shows one more level of categories by placing a SubFragment in the container. The fragment gets
 * the numeric category id parsed from the "id" extra and the brand name and id from the intent,
 * and the toolbar shows the "Title" extra.
 */
package com.torremex.www.cakeshop.ordering;

import android.os.Bundle;

import com.torremex.www.cakeshop.BaseActivity;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.products.SubFragment;

/**
 * One more category level: a SubFragment for the "id" extra (a String), titled "Title".
 */
public class SubCatigory extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_catigory);
        initToolBar(getIntent().getStringExtra("Title"));

        // Only on first creation: after recreation the fragment manager brings back the fragment
        // already added, and adding another would stack two.
        if (savedInstanceState == null) {
            // parseInt throws if "id" is missing or not a number; the brand id falls back to 1
            // when absent.
            getSupportFragmentManager().beginTransaction().add(R.id.container, SubFragment.newInstance(
                    Integer.parseInt(getIntent().getStringExtra("id")),
                    getIntent().getStringExtra("selectedBrandName"),
                    getIntent().getIntExtra("selectedBrandId", 1))).commit();
        }
    }
}
