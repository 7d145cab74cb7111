package com.evdenia.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A GridLayoutManager for SuperRecyclerView lists whose adapters change under a running layout:
 * RecyclerView's "Inconsistency detected" IndexOutOfBoundsException is logged instead of
 * crashing, and the next layout pass draws the new items.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentGridLM", "onLayoutChildren: inconsistent adapter", e);
        }
    }
}
