package com.brivetor.funtv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivetor.funtv.utils.LogUtils;

import java.util.Locale;

/**
 * A play/pause mark, the time played, a seek bar and the total length, in one row. Progress is in
 * milliseconds. Remote keys are handled by the player screens, which move the bar through
 * setProgress; dragging the bar by touch is reported to the OnUserSeekListener.
 */
public class TimedSeekBar extends LinearLayout {

    private static final String TAG = TimedSeekBar.class.getSimpleName();

    private ImageView mPlayPauseMark;
    private TextView mPlayedText;
    private SeekBar mSeekBar;
    private TextView mTotalText;

    private int mMaxSeekableProgress;
    private OnUserSeekListener mOnUserSeekListener;

    public TimedSeekBar(Context context) {
        this(context, null);
    }

    public TimedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);

        mPlayPauseMark = new ImageView(context);
        mPlayPauseMark.setImageResource(android.R.drawable.ic_media_play);
        addView(mPlayPauseMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mPlayedText = newTimeText(context);
        LayoutParams playedParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playedParams.leftMargin = margin;
        addView(mPlayedText, playedParams);

        mSeekBar = new SeekBar(context);
        // Keys stay with the player screen, which moves the bar itself.
        mSeekBar.setFocusable(false);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        LayoutParams barParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        barParams.leftMargin = margin;
        barParams.rightMargin = margin;
        addView(mSeekBar, barParams);

        mTotalText = newTimeText(context);
        addView(mTotalText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newTimeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setText(formatTime(0));
        return text;
    }

    /**
     * 65000 gives "01:05", 3725000 gives "1:02:05".
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // A drag stops at the last point that can be sought.
            if (progress > mMaxSeekableProgress) {
                mSeekBar.setProgress(mMaxSeekableProgress);
                progress = mMaxSeekableProgress;
            }
            mPlayedText.setText(formatTime(progress));
            if (mOnUserSeekListener != null) {
                mOnUserSeekListener.onProgressChanged(TimedSeekBar.this, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mOnUserSeekListener != null) {
                mOnUserSeekListener.onSeekBegin(TimedSeekBar.this, seekBar.getProgress());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mOnUserSeekListener != null) {
                mOnUserSeekListener.onSeekEnd(TimedSeekBar.this, seekBar.getProgress());
            }
        }
    };

    public void setOnUserSeekListener(OnUserSeekListener listener) {
        mOnUserSeekListener = listener;
    }

    /**
     * The length shown and the bar's range are maxProgress; a drag can reach maxSeekableProgress
     * at most.
     */
    public void setMaxProgress(int maxProgress, int maxSeekableProgress) {
        LogUtils.d(TAG, ">> setMaxProgress " + maxProgress + ", " + maxSeekableProgress);
        mMaxSeekableProgress = maxSeekableProgress;
        mSeekBar.setMax(maxProgress);
        mTotalText.setText(formatTime(maxProgress));
        mPlayedText.setText(formatTime(mSeekBar.getProgress()));
    }

    /**
     * Kept within 0..max progress.
     */
    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
        mPlayedText.setText(formatTime(mSeekBar.getProgress()));
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        mSeekBar.setSecondaryProgress(secondaryProgress);
    }

    /**
     * The mark shows the state: the pause sign while paused, the play sign while playing.
     */
    public void updatePlayOrPauseStatus(boolean paused) {
        mPlayPauseMark.setImageResource(paused ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    /**
     * Called by the player screen after it has moved the bar and the video for a key seek, to
     * tell the listener a seek began at progress.
     */
    public void notifyUserSeekBegin(int progress) {
        LogUtils.d(TAG, ">> notifyUserSeekBegin " + progress);
        if (mOnUserSeekListener != null) {
            mOnUserSeekListener.onSeekBegin(this, progress);
        }
    }
}
