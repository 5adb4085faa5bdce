/*
 * Gives a RecyclerView item-tap callbacks. Whenever a row view is attached, it gets a click
 * listener that looks up the row's adapter position at tap time. It forwards that position, with
 * the RecyclerView and the view, to the one listener set afterwards.
 */
package com.torremex.www.cakeshop.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item clicks for a RecyclerView: every row attached to it reports a tap with its adapter
 * position.
 */
public class ItemClickSupport {
    /**
     * Read on every tap without a null check, so it must be set before the first row is clicked.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private ItemClickSupport(final RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved per click, so a row that moved since it was
                        // bound reports its current position.
                        listener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
