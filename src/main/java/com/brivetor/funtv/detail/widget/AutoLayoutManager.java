package com.brivetor.funtv.detail.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid of the album detail screens' related titles.
 */
public class AutoLayoutManager extends GridLayoutManager {

    public AutoLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
