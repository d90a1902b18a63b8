/*
 * Builds its two text views in code rather than from a layout file, both white, and exposes only
 * setters for their texts.
 */
package com.brivetor.funtv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row: a title on the left and a total (such as a count of titles) on the right.
 */
public class TitleBar extends LinearLayout {

    private TextView mTitleText;
    private TextView mTotalText;

    public TitleBar(Context context) {
        // Passes null attrs, so both constructors build the same views.
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setTextSize(28);
        mTitleText.setSingleLine(true);
        // Width 0 with weight 1 gives the title all the width the total leaves free, so a long
        // title is cut to one line and the total stays in view.
        addView(mTitleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTotalText = new TextView(context);
        mTotalText.setTextColor(Color.WHITE);
        mTotalText.setTextSize(20);
        // The total takes only its own text width, sitting at the right end.
        addView(mTotalText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setTextTotal(String total) {
        mTotalText.setText(total);
    }
}
