package com.brivetor.funtv.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.brivetor.funtv.utils.LogUtils;

/**
 * Countdown that writes the remaining whole seconds into a TextView on each tick.
 */
public class MyCountDownTime extends CountDownTimer {

    private static final String TAG = MyCountDownTime.class.getSimpleName();
    private TextView mTextView;
    /**
     * @param millisInFuture    The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public MyCountDownTime(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * onTick writes to this TextView, so use this constructor when ticks will fire.
     */
    public MyCountDownTime(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        LogUtils.d(TAG, ">> onTick " + millisUntilFinished);

        // Integer division truncates, so 4999 ms shows 4 and 5000 ms shows 5.
        mTextView.setText("广告倒计时( " + millisUntilFinished / 1000L+" )秒");
    }

    @Override
    public void onFinish() {
        LogUtils.d(TAG, ">> onFinish ");
    }
}
