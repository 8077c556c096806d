package com.branedex.ding.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Despite the name, this is a linear layout manager; it only changes how layout failures and the
 * overridden supportsPredictiveItemAnimations() behave.
 */
public class MyGridLayoutManager extends LinearLayoutManager {
    public MyGridLayoutManager(final Context context) {
        super(context);
    }

    public MyGridLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler, final RecyclerView.State state) {
        // Errors during layout are logged instead of crashing the list.
        try {
            // Any exception thrown while laying out children is printed and swallowed, so the list
            // may be left partly laid out rather than crashing.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
