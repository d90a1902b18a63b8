package com.brivetor.funtv;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivetor.funtv.utils.LogUtils;

/**
 * A GridLayoutManager for lists that network threads change under it. RecyclerView then can throw
 * IndexOutOfBoundsException ("Inconsistency detected") while laying out; that layout pass is
 * dropped and the next one draws the list.
 */
public class WrapContentLinearLayoutManager extends GridLayoutManager {
    private static final String TAG = WrapContentLinearLayoutManager.class.getSimpleName();

    public WrapContentLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.d(TAG, ">> onLayoutChildren e " + e.getMessage());
        }
    }
}
