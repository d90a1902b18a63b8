/*
 * Plays one network video stream full screen through Vitamio's VideoView, taking the stream URL
 * and title from the launching intent, and drives it from remote-control keys. initVideo wires the
 * player callbacks: preparing starts playback and a once-a-second handler loop that copies the
 * play position into the TimedSeekBar, info codes toggle the loading overlay, completion reloads
 * the same stream, and errors retry before a blocking dialog. dispatchKeyEvent turns OK and
 * play/pause keys into a play toggle, and arrow and rewind/forward keys into steps from
 * getSeekStep that delaySeekTo adds to the seek bar's progress. The duration in mMaxProgress
 * bounds every seek and sizes its step, while mMultiSeekNum counts the seeks made within one key
 * hold.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivetor.funtv.detail.AlbumInfo;
import com.brivetor.funtv.utils.LogUtils;
import com.brivetor.funtv.view.OnUserSeekListener;
import com.brivetor.funtv.view.TimedSeekBar;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VitamioPlayerActivity extends Activity {
    private final static String TAG = VitamioPlayerActivity.class.getSimpleName();
    /**
     * Message code for the position loop run by MyHandler; each one reposts itself after
     * UPDATE_DELAY_TIME.
     */
    private static final int NORMAL_PROGRESS = 1;
    private static final int SEEKTO_PROGRESS = 2;
    private static final int CONNECTION_TIMES = 5;
    private static final int UPDATE_DELAY_TIME = 1000;
    /**
     * The step and limit values below are milliseconds, the same unit as the VideoView position
     * and mMaxProgress.
     */
    private static final int SEEK_STEP_SHORT = 5000;
    private static final int SEEK_STEP_LONG = 20000;
    /**
     * Durations under this (five minutes) use the short single-press step, longer ones the long
     * step.
     */
    private static final int SEEK_STEP_THRESHOLD = 300000;
    private static final int SEEK_STEP_MAX = 180000;
    private static final int SEEK_STEP_MIN = 5000;

    private MyHandler mHandler;
    private TimedSeekBar mSeekBar;
    private VideoView mVideoView;

    private LinearLayout mTopLayout;
    private TextView mAlbumNameText;
    private TextView mTextClock;
    private RelativeLayout mVideoViewLayout;
    private RelativeLayout mLoadingLayout;
    private TextView mLoadingText;

    // video url path
    private String mVideoUrl = "";
    private String mAlbumName;
    // connetting times
    private int mRetryTimes = 0;

    /**
     * Holds the signed step of the latest seek, not an absolute position; -1 is the unset value
     * that getLastPosition replaces with mProgress.
     */
    private int mLastSeekTo = -1;
    private int mMultiSeekNum = 0;

    private int mProgress;
    /**
     * Video duration in milliseconds, set when the player is prepared; it is 0 until then, so
     * early seeks use the minimum step.
     */
    private int mMaxProgress;
    private int mMaxSeekableProgress;
    /**
     * Forwards seek-bar events to mUserSeekListener, and drops them while that listener is null.
     */
    private final OnUserSeekListener mSeekListener = new OnUserSeekListener() {
        @Override
        public void onSeekBegin(View v, int progress) {
            if (mUserSeekListener != null) mUserSeekListener.onSeekBegin(v, progress);
        }

        @Override
        public void onSeekEnd(View v, int progress) {
            if (mUserSeekListener != null) mUserSeekListener.onSeekEnd(v, progress);
        }

        @Override
        public void onProgressChanged(View v, int progress) {
            if (mUserSeekListener != null) mUserSeekListener.onProgressChanged(v, progress);
        };
    };
    // 进度条的间隔，该值根据我们的VOD节目总时长设置。共分10个区间和1个尾数区间,Progress间隔递增
    private final static int TIME_PERIODS[] = {10, 30, 60, 600, 1200, 1800,
            2400, 3600, 5400, 7200, 8000};
    // Seek间隔,随节目时长递增
    private static final int SEEK_STEP_VALUES[] = {1, 2, 5, 10, 15, 20, 25, 50,
            70, 100, 130};

    /**
     * Progress interval picked by initSeekProgress from TIME_PERIODS and SEEK_STEP_VALUES; it
     * stays at this value when the duration is under one second.
     */
    private int mSeekProgressValue = 10;

    private boolean mIsSeeking = false;
    private OnUserSeekListener mUserSeekListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play2);

        // When "url" is present, the title is read from "name" as well, so a caller that sets only
        // the URL gets a null title.
        mVideoUrl = "http://203.0.113.10:8060/01/01.mp4";
        mAlbumName = "鬼吹灯之精绝古城";
        // The fixed stream and title above are kept only for a start without a "url" extra.
        if (getIntent().getStringExtra("url") != null) {
            mVideoUrl = getIntent().getStringExtra("url");
            mAlbumName = getIntent().getStringExtra("name");
        }

        mHandler = new MyHandler(this);

        // initView must run first, because every later line here uses the views it looks up.
        initView();
        mSeekBar.setOnUserSeekListener(mSeekListener);
        mSeekBar.setVisibility(View.VISIBLE);

        mTextClock.setText(getDateFormate());
        mLoadingText.setText("全力加载中...");
        mAlbumNameText.setText(mAlbumName);
        initVideo();
        // The seek bar was just made visible, but this hides it and the top bar, so playback
        // starts with no panel until a key shows it.
        hidePanel();
    }

    private void initView() {
        mVideoView = (VideoView) findViewById(R.id.videoview);
        mAlbumNameText = (TextView) findViewById(R.id.tv_title);
        mTopLayout = (LinearLayout) findViewById(R.id.ll_player_top_layout);
        mVideoViewLayout = (RelativeLayout) findViewById(R.id.fl_videoview);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        mLoadingText = (TextView) findViewById(R.id.tv_load_msg);
        mTextClock = (TextView) findViewById(R.id.tv_time);
        mSeekBar = (TimedSeekBar) findViewById(R.id.seekbar);
    }

    private void hidePanel() {
        mSeekBar.setVisibility(View.GONE);
        mTopLayout.setVisibility(View.GONE);
    }

    private void showPanel() {
        mSeekBar.setVisibility(View.VISIBLE);
        mTopLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Always shows the panel and posts a hide for three seconds later; hides posted by earlier
     * calls are not removed and still run on their own schedule.
     */
    private void showOrHidePanel() {
        mSeekBar.setVisibility(View.VISIBLE);
        mTopLayout.setVisibility(View.VISIBLE);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePanel();
            }
        }, 3000); // 3秒后隐藏
    }

    /**
     * Seeks are computed from the bar's progress, so this sync must run before doSeekEvent so that
     * steps start from the real play position.
     */
    private void notifyProgress() {
        LogUtils.d(TAG, ">> notifyProgress position " + mVideoView.getCurrentPosition());
        mSeekBar.setProgress((int) mVideoView.getCurrentPosition());
    }

    /**
     * Returns the current wall-clock time as hours and minutes; it is read once in onCreate, so
     * the clock text shows when the activity started.
     */
    private String getDateFormate() {

        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        return df.format(c.getTime());
    }

    /**
     * Runs on the main looper so that the view updates in handleMessage happen on the UI thread.
     * The weak reference lets a pending delayed message fire without keeping a finished activity
     * alive; once it is collected, the message does nothing and the loop stops.
     */
    private static class MyHandler extends Handler {
        WeakReference<VitamioPlayerActivity> mWeakContext;

        public MyHandler(VitamioPlayerActivity context) {
            super(Looper.getMainLooper());
            mWeakContext = new WeakReference<VitamioPlayerActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            VitamioPlayerActivity context = mWeakContext.get();
            if (context != null) {

                // Only NORMAL_PROGRESS acts, and comes again a second later; SEEKTO_PROGRESS and
                // other codes are dropped.
                switch (msg.what) {
                    case NORMAL_PROGRESS:
                        context.notifyProgress();
                        sendEmptyMessageDelayed(NORMAL_PROGRESS, UPDATE_DELAY_TIME);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Sets the stream URI and registers all player callbacks; it relies on initView having already
     * filled mVideoView, mSeekBar and mLoadingLayout.
     */
    public void initVideo() {
        Vitamio.isInitialized(getApplication());
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.setHardwareDecoder(true);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // The duration in milliseconds becomes both the bar's maximum and its seekable
                // maximum, and it also bounds every seek in delaySeekTo.
                mMaxProgress = (int) mVideoView.getDuration();

                LogUtils.d(TAG, ">> onPrepared mMaxProgress " + mMaxProgress);

                mSeekBar.setMaxProgress(mMaxProgress, mMaxProgress);
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(30);
                // 开始播放

                mVideoView.start();

                // Clearing pending messages before sending keeps a single position loop running
                // when a reload after completion or an error calls onPrepared again.
                mHandler.removeMessages(NORMAL_PROGRESS);
                mHandler.sendEmptyMessageDelayed(NORMAL_PROGRESS,
                        UPDATE_DELAY_TIME);

                mSeekBar.updatePlayOrPauseStatus(false);
            }
        });

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Code 701 shows the loading overlay and codes 700, 702 and 901 hide it; returning
                // false leaves the view's own info handling in place.
                switch (what) {
                    case 700:
                    case 702:
                    case 901:
                        // 隐藏loading
                        mLoadingLayout.setVisibility(View.GONE);
                        break;
                    case 701:
                        // 开始缓存，暂停播放
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                return false;
            }

        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Showing the overlay and setting the same URI again restarts the stream, so
                // onPrepared starts playback from zero and the video loops with no end screen.
                mLoadingLayout.setVisibility(View.VISIBLE);

                mVideoView.stopPlayback() ;
                mVideoView.setVideoURI(Uri.parse(mVideoUrl));

            }
        });

        // 处理播放异常
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Six reloads are tried (counter 0 through 5) and the dialog shows on the seventh
                // error. The counter is never reset, so errors add up across loops. The dialog
                // cannot be cancelled; only its button leaves, finishing the activity. Either way
                // the error is handled here, so the view shows no dialog of its own.
                if (mRetryTimes > CONNECTION_TIMES) {
                    new AlertDialog.Builder(VitamioPlayerActivity.this)
                            .setMessage("节目暂时不能播放")
                            .setPositiveButton(R.string.VideoView_error_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int whichButton) {
                                            VitamioPlayerActivity.this.finish();
                                        }
                                    }).setCancelable(false).show();
                } else {
                    mRetryTimes++;
                    mVideoView.stopPlayback() ;
                    mVideoView.setVideoURI(Uri.parse(mVideoUrl));
                }

                return true;

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts the player with the stream URL and the album's name as the title; album must not be
     * null because its name is read here.
     */
    public static void activityStart(Context context, String url,
                                     AlbumInfo album) {
        Intent intent = new Intent(context, VitamioPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", album.getName());
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only key-down events are handled, repeats included, and the repeat count tells seeks which
     * mode to use. Consumed keys never reach the superclass; their key-up events and every other
     * key go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils.d(TAG,
                ">> dispatchKeyEvent keyCode " + event.getKeyCode() + ", action " + event.getAction());
        new Throwable().fillInStackTrace();
        int code = event.getKeyCode();
        boolean consumed = false;
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {

        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The bar's progress is synced to the player before the step is added, so the seek
                // starts from the current play position.
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    consumed = true;
                    notifyProgress();
                    doSeekEvent(event);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER: // OK
                case KeyEvent.KEYCODE_ENTER:
                // The panel is shown before the toggle; a pause leaves it visible, while a resume
                // schedules the three-second hide through showOrHidePanel.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {

                    // 只处理Key down,不处理Key up
                    consumed = true;
                    showPanel();
                    notifyProgress();
                    updatePlayOrPauseStatus();
                    break;
                }
                default:
                    break;
            }
        }
        return (consumed ? true : super.dispatchKeyEvent(event));
    }

    /**
     * Flips between playing and paused from the view's current state; the seek bar gets true for
     * paused and false for playing.
     */
    private void updatePlayOrPauseStatus() {

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mSeekBar.updatePlayOrPauseStatus(true);
        } else {
            mVideoView.start();
            showOrHidePanel();
            mSeekBar.updatePlayOrPauseStatus(false);
        }
    }

    /**
     * Left and rewind go backward, right and fast-forward go forward, and a repeat count above
     * zero marks a held key.
     */
    private boolean doSeekEvent(KeyEvent event) {
        boolean consumed = true;
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekToRight(false, event.getRepeatCount() != 0);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seekToRight(true, event.getRepeatCount() != 0);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A fresh press resets mMultiSeekNum and schedules the panel to hide, while a held key keeps
     * the panel shown; the step is always worked out after the reset.
     */
    private void seekToRight(boolean forward, boolean isContinuousPressing) {
        LogUtils.d(TAG, ">> seekToRight(" + forward + ")");

        if (isContinuousPressing) {
            showPanel();
        } else {
            showOrHidePanel();
            mMultiSeekNum = 0;
        }
        int step = getSeekStep(forward, isContinuousPressing);
        delaySeekTo(step);

        LogUtils.d(TAG, "<< seekToRight() seek to " + step);
    }

    /**
     * Single presses use a fixed step and held keys use one percent of the duration, doubling
     * after five seeks and doubling again after ten, clamped to between 5 and 180 seconds. For a
     * 600000 ms video a press gives 20000 ms, and a hold gives 6000, then 12000, then 24000.
     */
    private int getSeekStep(boolean forward, boolean isContinuousPressing) {
        LogUtils.d(TAG, "getSeekStep(" + forward + ")");
        int seekStep = 0;

        if (mMaxProgress < SEEK_STEP_THRESHOLD) {
            seekStep = SEEK_STEP_SHORT;
        } else {
            seekStep = SEEK_STEP_LONG;
        }

        // With durations under 500000 ms this is below SEEK_STEP_MIN, so the clamp turns every
        // held step into 5000 ms; for example, 120000 / 100 = 1200 becomes 5000.
        int shuttleStep = (mMaxProgress / 100);

        int step = 0;
        if (!isContinuousPressing) {
            step = seekStep;
        } else if (mMultiSeekNum < 5) {
            step = shuttleStep;
        } else if (mMultiSeekNum < 10) {
            step = 2 * shuttleStep;
        } else {
            step = 4 * shuttleStep;
        }
        step = Math.max(step, SEEK_STEP_MIN);
        step = Math.min(step, SEEK_STEP_MAX);

        // The size is clamped before the sign is applied, so backward steps run from -180000 to
        // -5000.
        step = forward ? step : -step;
        LogUtils.d(TAG, "getSeekStep() return " + step);
        return step;
    }

    private void delaySeekTo(int seekTo) {
        LogUtils.d(TAG, "delaySeekTo(" + seekTo + ")");
        // The counter grows on every seek, single presses included, and seekToRight resets it on
        // each new press, so the 2x and 4x tiers of getSeekStep last for one key hold.
        mMultiSeekNum++;

        mLastSeekTo = seekTo;

        if (mUserSeekListener != null) {
            mUserSeekListener.onProgressChanged(null, mLastSeekTo);
        }

        notifyListenerSeekTo();
        LogUtils.d(TAG, "delaySeekTo mLastSeekTo (" + mLastSeekTo + ")");
        // The seek runs later on the main looper and reads mLastSeekTo then, so a newer step that
        // arrives before it runs replaces this one. Targets outside 0 to mMaxProgress are dropped
        // instead of clamped; at 3000 ms a -5000 step does nothing.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                int progress = mSeekBar.getProgress() + mLastSeekTo;
                if (progress >= 0 && progress <= mMaxProgress) {

                    mSeekBar.setProgress(progress);
                    mVideoView.seekTo(progress);

                    mSeekBar.notifyUserSeekBegin(progress);

                }

            }
        });
    }

    /**
     * Removing the pending message before sending again leaves at most one SEEKTO_PROGRESS queued,
     * due one second after the latest seek.
     */
    private void notifyListenerSeekTo() {
        LogUtils.d(TAG, "notifyListenerSeekTo() " + "mLastSeekTo=" + mLastSeekTo);
        mHandler.removeMessages(SEEKTO_PROGRESS);
        mHandler.sendEmptyMessageDelayed(SEEKTO_PROGRESS, UPDATE_DELAY_TIME);
    }

    /**
     * When no seek step is held (the -1 sentinel), mProgress is stored into mLastSeekTo and
     * returned, so later calls return that same value.
     */
    public int getLastPosition() {
        LogUtils.d(TAG, ">> getLastPosition() begin. " + "mIsSeeking=" + mIsSeeking + ", "
                + "mLastSeekTo=" + mLastSeekTo);

        if (mLastSeekTo < 0) {
            mLastSeekTo = mProgress;

        }
        LogUtils.d(TAG, "<< getLastPosition() end. " + "mIsSeeking=" + mIsSeeking + ", "
                + "mLastSeekTo=" + mLastSeekTo);
        return mLastSeekTo;
    }

    /**
     * Resetting happens only when either limit changes; repeating the same values keeps the
     * current seek state and interval.
     */
    public void setMaxProgress(int maxProgress, int maxSeekableProgress) {
        LogUtils.d(TAG,
                "setMaxProgress(" + maxProgress + ", " + maxSeekableProgress + ") "
                        + "mMaxProgress=" + mMaxProgress + ", " + "mMaxSeekableProgress=" + mMaxSeekableProgress);
        if (mMaxProgress != maxProgress
                || mMaxSeekableProgress != maxSeekableProgress) {
            mLastSeekTo = -1;
            mMultiSeekNum = 0;
            mIsSeeking = false;

            mMaxProgress = maxProgress;
            mMaxSeekableProgress = maxSeekableProgress;
            initSeekProgress();
        }
    }

    /**
     * 初始化进度条/快退快进的间隔。
     */
    private void initSeekProgress() {

        int videoLen = mMaxProgress / 1000;

        LogUtils.d(TAG, "initSeekProgress: videoLen=" + videoLen);

        if (videoLen != 0) {
            for (int i = 0; i < TIME_PERIODS.length; i++) {
                if (videoLen < TIME_PERIODS[i]) {
                    mSeekProgressValue = SEEK_STEP_VALUES[i];
                    break;
                }
            }

            // Lengths at or past the last period match nothing in the loop, so they get the
            // largest interval; 9000 s gives 130.
            int maxPeriod = TIME_PERIODS[TIME_PERIODS.length - 1];
            if (videoLen >= maxPeriod) {
                mSeekProgressValue = SEEK_STEP_VALUES[SEEK_STEP_VALUES.length - 1];

            }
        }
        LogUtils.d(TAG, "initSeekProgress: " + "calculated progress interval="
                + mSeekProgressValue);
    }

}
