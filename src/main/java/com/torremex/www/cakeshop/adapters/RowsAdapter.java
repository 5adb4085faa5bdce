package com.torremex.www.cakeshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the app's list and grid adapters: one row of the given layout per item of the list it
 * holds. Subclasses fill a row in bind.
 */
public abstract class RowsAdapter<T> extends BaseAdapter {
    protected Context context;
    private int resource;
    protected List<T> items;

    protected RowsAdapter(Context context, int resource, List<T> items) {
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    /**
     * Takes the given list, which may be the one already held and grown in place, and redraws.
     */
    public void restart(List<T> items) {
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
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        bind(view, position, items.get(position));
        return view;
    }

    protected abstract void bind(View view, int position, T item);
}
