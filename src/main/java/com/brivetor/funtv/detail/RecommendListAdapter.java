package com.brivetor.funtv.detail;

import android.content.Context;

import java.util.List;

/**
 * The grid of titles related to an album: the same grid as a channel's titles, each item showing
 * a title and its poster, a click reporting the item's id.
 */
public class RecommendListAdapter extends DetailListAdapter {

    public RecommendListAdapter(Context context, List<DetailInfo> dataset, int layoutId) {
        super(context, dataset, layoutId);
    }
}
