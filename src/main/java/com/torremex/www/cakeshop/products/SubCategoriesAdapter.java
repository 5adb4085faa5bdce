package com.torremex.www.cakeshop.products;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.items.CategoriesItems;

import java.util.List;

/**
 * Category grid cells. Binding the last cell asks the fragment for the next page; taps are handled
 * by the fragment.
 */
public class SubCategoriesAdapter extends BaseAdapter {
    private Activity activity;
    private int resource;
    private List<CategoriesItems.CategoryModel> items;
    private SubFragment fragment;

    public SubCategoriesAdapter(Activity activity, int resource, List<CategoriesItems.CategoryModel> items, SubFragment fragment, String brandName, int brandId) {
        this.activity = activity;
        this.resource = resource;
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * Takes the given list, which may be the one already held and grown in place, and redraws.
     */
    public void restart(List<CategoriesItems.CategoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(resource, parent, false);
        ((TextView) view.findViewById(R.id.name)).setText(items.get(position).getName());
        if (position == items.size() - 1) {
            fragment.loadMore();
        }
        return view;
    }
}
