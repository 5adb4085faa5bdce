package com.torremex.www.cakeshop.addToBasket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.ordering.CheckOutOrder;
import com.torremex.www.cakeshop.utils.UtilityHelper;

/**
 * One product in AddItemsToBasketWithOptions, titled "Title". The toolbar's basket shows the
 * basket count and opens checkout.
 */
public class AddToBasketActivity extends AppCompatActivity {
    private TextView basketCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_basket);
        Toolbar toolbar = findViewById(R.id.toolbar);
        basketCount = findViewById(R.id.basketCount);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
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
                startActivity(new Intent(AddToBasketActivity.this, CheckOutOrder.class));
            }
        });

        if (savedInstanceState == null) {
            // CheckOutOrder sends no brand extras: the app's own brand stands in.
            String brandName = getIntent().getStringExtra("selectedBrandName");
            getSupportFragmentManager().beginTransaction().add(R.id.container, AddItemsToBasketWithOptions.newInstance(
                    getIntent().getStringExtra("Title"),
                    getIntent().getIntExtra("id", 0),
                    getIntent().getStringExtra("UrlImage"),
                    getIntent().getBooleanExtra("HasOnlineOrdering", true),
                    brandName != null ? brandName : getString(R.string.app_name),
                    String.valueOf(getIntent().getIntExtra("selectedBrandId", 1)))).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checkout may have removed items meanwhile.
        basketCount.setText("" + UtilityHelper.getIntPref("BasketNumber", this));
    }

    /**
     * Called by the fragment after each basket write: adds one to the count when add is true.
     */
    public void setBasketNumber(boolean add) {
        if (add) {
            int count = UtilityHelper.getIntPref("BasketNumber", this) + 1;
            UtilityHelper.putIntPref("BasketNumber", count, this);
            basketCount.setText("" + count);
        }
    }
}
