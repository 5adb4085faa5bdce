package com.torremex.www.cakeshop.products;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.adapters.RowsAdapter;
import com.torremex.www.cakeshop.items.CategoriesItems;

import java.util.List;

/**
 * Category grid cells. Binding the last cell asks the fragment for the next page; taps are handled
 * by the fragment.
 */
public class SubCategoriesAdapter extends RowsAdapter<CategoriesItems.CategoryModel> {
    private SubFragment fragment;

    public SubCategoriesAdapter(Activity activity, int resource, List<CategoriesItems.CategoryModel> items, SubFragment fragment, String brandName, int brandId) {
        super(activity, resource, items);
        this.fragment = fragment;
    }

    @Override
    protected void bind(View view, int position, CategoriesItems.CategoryModel item) {
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        if (position == items.size() - 1) {
            fragment.loadMore();
        }
    }
}
