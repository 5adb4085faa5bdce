/*
 * Sets up the home screen in onCreate. The toolbar becomes the action bar, and the drawer and
 * basket button are wired. A brand-category request is then sent when isConnectedDialog allows it.
 * That request's callback calls setTabs, which fills pager and tabs, so both fields are assigned
 * before the request goes out. openOrderHistory runs from onCreate on a first creation and from
 * onNewIntent for each later intent.
 */
package com.torremex.www.cakeshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torremex.www.cakeshop.items.CategoriesItems;
import com.torremex.www.cakeshop.ordering.CheckOutOrder;
import com.torremex.www.cakeshop.ordering.OrderHistory;
import com.torremex.www.cakeshop.products.SubFragment;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.utils.Dialogs;
import com.torremex.www.cakeshop.utils.DrawerInit;
import com.torremex.www.cakeshop.utils.UtilityHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home: the drawer, and one tab per category of brand 1, each a SubFragment. The toolbar's basket
 * opens checkout; the "CheckOutOrder" extra goes on to the order history.
 */
public class Master extends AppCompatActivity {
    /**
     * Assigned in onCreate and read later by setTabs from inside the network callback.
     */
    private ViewPager pager;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        Toolbar toolbar = findViewById(R.id.toolbar);
        pager = findViewById(R.id.pager);
        tabs = findViewById(R.id.tabs);
        // setSupportActionBar has to run first, because getSupportActionBar returns the action bar
        // of the toolbar installed here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        new DrawerInit(null, 0).initDrawer(this, toolbar);

        findViewById(R.id.basket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Master.this, CheckOutOrder.class));
            }
        });

        // A recreated screen gets a non-null bundle, so the launch intent's extra does not open
        // the order history a second time.
        if (savedInstanceState == null) {
            openOrderHistory(getIntent());
        }

        if (Dialogs.isConnectedDialog(this, false)) {
            RetrofitClient.getInstance(this).getAPIWorker().getBrandCategories(1, 1).enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    // Retrofit also calls onResponse for HTTP errors, with a null body. That case,
                    // like a null category list, leaves the pager empty and shows no toast.
                    if (response.body() != null && response.body().getCategoryModel() != null) {
                        setTabs(response.body().getCategoryModel());
                    }
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    UtilityHelper.showToast(Master.this, getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openOrderHistory(intent);
    }

    private void openOrderHistory(Intent intent) {
        // Only whether the extra is present is checked; its value is never read.
        if (intent.getStringExtra("CheckOutOrder") != null) {
            startActivity(new Intent(Master.this, OrderHistory.class));
        }
    }

    private void setTabs(final List<CategoriesItems.CategoryModel> categories) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible tab's fragment resumed
        // while the others stay merely started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Tab positions match list indexes one to one: tab 0 shows categories.get(0).
                return SubFragment.newInstance(categories.get(position).getId(), getString(R.string.app_name), 1);
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).getName();
            }
        });
        // Called after setAdapter, so the tabs are built from getCount and getPageTitle.
        tabs.setupWithViewPager(pager);
    }
}
