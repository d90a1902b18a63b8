package com.brivetor.funtv.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Rounds the corners of an IMetroItemRound: its drawRadious clips the canvas through here before
 * the item draws.
 */
public class MetroItemRound {
    private final IMetroItemRound mItem;
    private final float mRadius;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public MetroItemRound(IMetroItemRound item, float radius) {
        mItem = item;
        mRadius = radius;
    }

    public void clipRound(Canvas canvas) {
        mRect.set(0, 0, mItem.getWidth(), mItem.getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
    }
}
