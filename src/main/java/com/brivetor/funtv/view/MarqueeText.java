package com.brivetor.funtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivetor.funtv.utils.LogUtils;

/**
 * One line of text that, once startScroll is called, runs in from the right edge, out past the
 * left edge, and starts again, until stopScroll.
 */
public class MarqueeText extends TextView {

    private static final String TAG = MarqueeText.class.getSimpleName();

    private static final int STEP_PIXELS = 2;
    private static final int STEP_DELAY_MS = 20;

    private int mScrollX;
    private boolean mScrolling = false;

    public MarqueeText(Context context) {
        this(context, null);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    /**
     * Starts the text again from the right edge.
     */
    public void startScroll() {
        LogUtils.d(TAG, ">> startScroll");
        removeCallbacks(mScrollRunnable);
        mScrolling = true;
        mScrollX = -getWidth();
        post(mScrollRunnable);
    }

    public void stopScroll() {
        LogUtils.d(TAG, ">> stopScroll");
        mScrolling = false;
        removeCallbacks(mScrollRunnable);
        scrollTo(0, 0);
    }

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mScrolling) {
                return;
            }
            mScrollX += STEP_PIXELS;
            // Once the whole text has left on the left, it comes in again on the right.
            if (mScrollX > getPaint().measureText(getText().toString())) {
                mScrollX = -getWidth();
            }
            scrollTo(mScrollX, 0);
            postDelayed(this, STEP_DELAY_MS);
        }
    };
}
