/*
 * Contract for items exposing a canvas-drawing hook, a MetroItemRound, and size.
 */
package com.brivetor.funtv.widget;

import android.graphics.Canvas;

public interface IMetroItemRound {
    public void drawRadious(Canvas canvas);

    public MetroItemRound getRoundImpl();

    public int getWidth();

    public int getHeight();
}
