package com.torremex.www.cakeshop.addToBasket;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torremex.www.cakeshop.BaseActivity;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.ordering.CheckOutOrder;
import com.torremex.www.cakeshop.utils.UtilityHelper;

/**
 * Base of the screens that host AddItemsToBasketWithOptions: the toolbar's basket shows the
 * "BasketNumber" count and opens checkout.
 */
public class BasketActivity extends BaseActivity {
    private TextView basketCount;

    /**
     * Titles the toolbar and wires its basket; called after setContentView.
     */
    protected void initBasketToolBar(CharSequence title) {
        initToolBar(title);
        basketCount = findViewById(R.id.basketCount);
        findViewById(R.id.basket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BasketActivity.this, CheckOutOrder.class));
            }
        });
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
