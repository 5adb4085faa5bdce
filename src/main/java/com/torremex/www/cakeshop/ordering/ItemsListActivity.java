/*
 * Lists the products of one category, loaded a page at a time. loadPage() asks for the current
 * page. The first non-empty answer becomes items and builds the adapter on its list, and later
 * pages are appended to that same list. The adapter's bind() calls loadPage() again when it draws
 * the last row and no request is running. The loading flag and currentPage are the state shared
 * between these two paths. Tapping a row reads the product at the same position in items and
 * forwards its name, id, image and the brand extras.
 */
package com.torremex.www.cakeshop.ordering;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torremex.www.cakeshop.BaseActivity;
import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.adapters.RowsAdapter;
import com.torremex.www.cakeshop.addToBasket.AddToBasketActivity;
import com.torremex.www.cakeshop.items.ProductsItems;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.utils.UtilityHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Products of one leaf category ("id" extra, a String), paged: the next page is asked for when the
 * last row is shown. A tap opens the product in AddToBasketActivity.
 */
public class ItemsListActivity extends BaseActivity {
    private ListView listview;
    private ProductsItems items;
    private RowsAdapter<ProductsItems.ProductItem> adapter;
    private int id;
    /**
     * Advances only after a non-empty page, so a failed request does not skip a page.
     */
    private int currentPage = 1;
    /**
     * Set while a page is requested. It stays set after an empty page or a failure, which ends
     * paging.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_list);
        listview = findViewById(R.id.listview);
        initToolBar(getIntent().getStringExtra("Title"));
        // The extra is parsed as a String; a missing or non-numeric value throws
        // NumberFormatException before anything loads.
        id = Integer.parseInt(getIntent().getStringExtra("id"));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The row position indexes items directly, which works because the adapter shows
                // that same list in the same order.
                ProductsItems.ProductItem item = items.getProductItems().get(position);
                Intent intent = new Intent(ItemsListActivity.this, AddToBasketActivity.class);
                intent.putExtra("Title", item.getName());
                intent.putExtra("id", item.getId());
                intent.putExtra("UrlImage", item.getUrl());
                intent.putExtra("HasOnlineOrdering", true);
                // Falls back to brand id 1 when the caller passed none.
                intent.putExtra("selectedBrandId", getIntent().getIntExtra("selectedBrandId", 1));
                intent.putExtra("selectedBrandName", getIntent().getStringExtra("selectedBrandName"));
                startActivity(intent);
            }
        });
        loadPage();
    }

    private void loadPage() {
        // Set before the request so that redrawing the last row while it runs does not start a
        // second request for the same page.
        loading = true;
        RetrofitClient.getInstance(this).getAPIWorker().getCategoryItemsByCity(id, currentPage).enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                // A null body, a null list or an empty page all leave loading true and currentPage
                // unchanged.
                if (response.body() != null && response.body().getProductItems() != null && !response.body().getProductItems().isEmpty()) {
                    // items is null only until the first page arrives, so the adapter is created
                    // once.
                    if (items == null) {
                        items = response.body();
                        setAdapter();
                    } else {
                        // The adapter holds this same list, so it shows the appended rows.
                        items.getProductItems().addAll(response.body().getProductItems());
                        adapter.notifyDataSetChanged();
                    }
                    // Example: after pages 1 and 2 succeed, currentPage is 3 and the next last-row
                    // bind asks for page 3.
                    currentPage++;
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
                UtilityHelper.showToast(ItemsListActivity.this, getString(R.string.SomeWrong_st));
            }
        });
    }

    private void setAdapter() {
        adapter = new RowsAdapter<ProductsItems.ProductItem>(this, R.layout.order_details_items, items.getProductItems()) {
            @Override
            protected void bind(View view, int position, ProductsItems.ProductItem item) {
                Picasso.get().load(item.getUrl()).into((ImageView) view.findViewById(R.id.itemImage));
                ((TextView) view.findViewById(R.id.itemName)).setText(item.getName());
                view.findViewById(R.id.itemQuantity).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.itemPrice)).setText(item.getCurrencyAbbreviation() + " " + item.getPrice());
                // Example: with 10 rows, drawing position 9 while idle requests the next page;
                // drawing it again during that request does nothing.
                if (position == getCount() - 1 && !loading) {
                    loadPage();
                }
            }
        };
        listview.setAdapter(adapter);
    }
}
