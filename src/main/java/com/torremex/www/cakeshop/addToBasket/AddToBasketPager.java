package com.torremex.www.cakeshop.addToBasket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.items.ProductsItems;
import com.torremex.www.cakeshop.ordering.CheckOutOrder;
import com.torremex.www.cakeshop.utils.UtilityHelper;

import java.util.List;

/**
 * Pages through the products of the "itemsObject" extra (ProductsItems as JSON), one
 * AddItemsToBasketWithOptions each, starting at "position" and titled "CategoryName". The
 * toolbar's basket shows the basket count and opens checkout.
 */
public class AddToBasketPager extends AppCompatActivity {
    private TextView basketCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_basket_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ViewPager pager = findViewById(R.id.pager);
        basketCount = findViewById(R.id.basketCount);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("CategoryName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.basket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddToBasketPager.this, CheckOutOrder.class));
            }
        });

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
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checkout may have removed items meanwhile.
        basketCount.setText("" + UtilityHelper.getIntPref("BasketNumber", this));
    }

    /**
     * Called by the fragments after each basket write: adds one to the count when add is true.
     */
    public void setBasketNumber(boolean add) {
        if (add) {
            int count = UtilityHelper.getIntPref("BasketNumber", this) + 1;
            UtilityHelper.putIntPref("BasketNumber", count, this);
            basketCount.setText("" + count);
        }
    }
}
