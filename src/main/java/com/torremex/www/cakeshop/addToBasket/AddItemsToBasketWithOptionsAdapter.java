/*
 * Maps the product's option groups to list groups and each group's option items to children. Both
 * are looked up in item on every call rather than copied. Group and child views are inflated fresh
 * each time, and convertView is ignored. A child's check mark is taken from its OptionItem, so a
 * toggle appears only after the list is told to redraw.
 */
package com.torremex.www.cakeshop.addToBasket;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.torremex.www.cakeshop.items.AddToBasketNetworkItems;

/**
 * Option groups of one product, with their option items as check (type 1) or radio (type 2) rows.
 * The checked state is read from the shared option objects that the screen toggles.
 */
public class AddItemsToBasketWithOptionsAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    /**
     * Held by reference, so the counts follow its lists as they stand at each call.
     */
    private AddToBasketNetworkItems item;

    public AddItemsToBasketWithOptionsAdapter(Activity activity, AddToBasketNetworkItems item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public int getGroupCount() {
        return item.getProductItemOptions().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return item.getProductItemOptions().get(groupPosition).getOptionItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return item.getProductItemOptions().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return item.getProductItemOptions().get(groupPosition).getOptionItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are plain positions, which shift whenever the lists change.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        view.setText(item.getProductItemOptions().get(groupPosition).getOptionLable());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The row kind follows the group's type, so rows are not reused across groups.
        int layout = item.getProductItemOptions().get(groupPosition).getOptionType() == 1
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
        AddToBasketNetworkItems.OptionItem option = (AddToBasketNetworkItems.OptionItem) getChild(groupPosition, childPosition);
        CheckedTextView view = (CheckedTextView) activity.getLayoutInflater().inflate(layout, parent, false);
        // The name is followed by two spaces, a plus sign and the price, e.g. "Nuts" at 2.0 shows
        // "Nuts  +2.0". A whole double price such as 2 still prints as 2.0.
        view.setText(option.getName() + "  +" + option.getPrice());
        view.setChecked(option.getIsSelected());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child taps reach the list's child-click listener, where the screen
        // toggles the selection.
        return true;
    }
}
