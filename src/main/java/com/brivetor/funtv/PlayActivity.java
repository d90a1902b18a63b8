/*
 * Full-screen TV player that first asks the server for a pre-roll ad and plays it for its
 * countdown. It then plays the main video, or starts the main video at once when there is no ad,
 * the request fails or the response is unsuccessful. A second request replaces the episode list in
 * parallel. Playback runs through IjkVideoView, and a main-looper MyHandler refreshes the seek bar
 * each second. Remote keys drive seeking, play/pause, an episode grid and an exit dialog.
 * mVideoUrl, mCurrentVideoPosition, mLastTime, mIsAd and videoNo are shared by auto-advance, grid
 * selection, the history write in onPause and the resume after onStop and onRestart. mIsAd stays
 * true until initVideo runs, and while it is true every key press is swallowed.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.detail.DetailInfo;
import com.brivetor.funtv.detail.NewAlbumDetailActivity;
import com.brivetor.funtv.detail.OldAlbumDetailActivity;
import com.brivetor.funtv.history.HistoryDBHelper;
import com.brivetor.funtv.ijkplayer.media.IjkVideoView;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.LogUtils;
import com.brivetor.funtv.view.OnUserSeekListener;
import com.brivetor.funtv.view.TimedSeekBar;
import com.brivetor.funtv.widget.ExitDialog;
import com.brivetor.funtv.widget.MyCountDownTime;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayActivity extends Activity {

    private static final String TAG = PlayActivity.class.getSimpleName();

    /**
     * The session token is appended as the last query value by initBeforeAd.
     */
    private static final String BEFORE_AD_URL = AppManager.HOST + "/api/app/2.0/ads?token=";

    /**
     * Type tags passed to parser.OnParserJsonString to pick the JSON branch; they are not handler
     * message codes.
     */
    private static final int BEFORE_AD = 1;
    private static final int ALBUM_DETAIL = 2;
    /**
     * requestAlbumInfoData appends the token and vodid query parameters to this base.
     */
    private static final String URL = AppManager.HOST + "//api/app/2.0/vodinfo";

    private IjkVideoView mVideoView;
    private TextView mAlbumNameText;
    private LinearLayout mTopLayout;
    private RelativeLayout mVideoViewLayout;
    private RelativeLayout mLoadingLayout;
    private TextView mLoadingText;
    private TextView mTextClock;
    private TimedSeekBar mSeekBar;
    private RelativeLayout mVodLayout;
    private RelativeLayout mRootView;
    private TextView mCountDownTime;
    private TextView mAdFlag;
    private GridView mGridView;

    private String mAlbumName;
    private String mAlbumId;

    /**
     * Replaced by the intent's "url" in onCreate, and later by an episode URL on completion or
     * grid selection; initVideo and the error retry both open whatever it holds at that moment.
     */
    private String mVideoUrl = "";
    /**
     * Only ever incremented, so the retry budget is shared by every episode played in this
     * activity.
     */
    private int mRetryTimes = 0;
    /**
     * Holds the signed step in ms from the last delaySeekTo, not an absolute position; -1 means no
     * step recorded, which getLastPosition treats as a fallback case.
     */
    private int mLastSeekTo = -1;
    /**
     * Counts steps since the current key went down and selects the held-key multiplier in
     * getSeekStep.
     */
    private int mMultiSeekNum = 0;
    /**
     * Starts true, so keys are blocked from creation until initVideo clears it; onStop and
     * onRestart also test it to avoid saving or reopening an ad.
     */
    private boolean mIsAd = true;
    /**
     * Multiplier for the episode-grid hide delay: 1 * 10000 gives 10 s.
     */
    private int mActionTimes = 1;

    private EpisodeAdapter mAdapter;
    private List<VodEpisodeInfo> mEpisodeList;
    /**
     * Cursor in the episode grid, which can move without changing playback; mCurrentVideoPosition
     * below is the episode actually playing.
     */
    private int mCurrentPosition;
    private String mPoster;
    private View mEpisodeView;
    private int mCurrentVideoPosition;
    /**
     * Resume point in ms for the next prepare; set from the intent or by onStop, and zeroed
     * whenever another episode starts.
     */
    private int mLastTime;

    private MyHandler mHandler;
    /**
     * Video duration in ms, set on prepare; it bounds seeks and sizes the held-key step.
     */
    private int mMaxProgress;
    private int mMaxSeekableProgress;
    private OnUserSeekListener mUserSeekListener;

    private static final int NORMAL_PROGRESS = 1;
    private static final int SEEKTO_PROGRESS = 2;

    /**
     * Bounds and steps in ms for remote seeking; getSeekStep clamps every step into
     * [SEEK_STEP_MIN, SEEK_STEP_MAX].
     */
    private static final int SEEK_STEP_MAX = 1000 * 180; // 180s
    private static final int SEEK_STEP_THRESHOLD = 1000 * 300; // 300s
    private static final int SEEK_STEP_LONG = 1000 * 20; // 20s
    private static final int SEEK_STEP_SHORT = 1000 * 5; // 5s
    private static final int SEEK_STEP_MIN = 1000 * 5;

    private int mProgress;
    private HistoryDBHelper mHistoryDb;
    /**
     * Episode label written to history; null tells onPause to take the current episode's title
     * instead.
     */
    private String videoNo;
    /**
     * Title of the episode last watched, from the intent; back resolves it to a videoNo, and
     * starting another episode clears it.
     */
    private String mHistoryEpisodeNo;


    /**
     * Reads before_play.total and plays before_play.item.url when it is at least 1. All view work
     * goes through runOnUiThread, so it runs on the main thread whichever thread delivers the HTTP
     * response.
     */
    private void parseAdJson(String content) {
        JSONObject jason = JSONObject.parseObject(content);
        JSONObject jsonObj = jason.getJSONObject("before_play");

        // getInteger gives an Integer, so a missing total fails on unboxing before either branch
        // runs.
        int total = jsonObj.getInteger("total");
        //没有广告
        if (total < 1) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            initNormalVideo();
                        }
                    }
            );

        } else {
            //有广告
            JSONObject beforeAd = jsonObj.getJSONObject("item");
            final String src = beforeAd.getString("url");
            final String downTime = beforeAd.getString("countdown");
            Log.d(TAG, ">> parseBeforeADJson src=" + src + ", downTime=" + downTime);
            runOnUiThread(new Runnable() {
                public void run() {
                    hidePanel();
                    mLoadingLayout.setVisibility(View.GONE);

                    mAdFlag.setVisibility(View.VISIBLE);
                    mCountDownTime.setVisibility(View.VISIBLE);
                    // countdown is in seconds: "5" gives a 5000 ms timer ticking every 1000 ms
                    // into mCountDownTime; a non-numeric value throws NumberFormatException here.
                    MyCountDownTime countDownTime = new MyCountDownTime(Integer.parseInt(downTime) * 1000, 1000L, mCountDownTime);
                    countDownTime.start();

                    // The native library is loaded before the first URI is set; initVideo repeats
                    // the same pair for the main video.
                    IjkMediaPlayer.loadLibrariesOnce(null);
                    IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                    mVideoView.setVideoURI(Uri.parse(src));
                    mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer arg0) {
                            LogUtils.d(TAG, ">> onPrepared beforead ");
                            mVideoView.start();

                        }
                    });
                    // Keeps remote keys blocked for the whole ad.
                    mIsAd = true;
                    // The switch is timed by the countdown, not by the ad ending: after downTime
                    // seconds the ad is stopped and the main video opens, whatever the ad's own
                    // length. onDestroy removes this runnable if the screen closes first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoView.stopPlayback();
                            initNormalVideo();
                        }
                    }, Integer.parseInt(downTime) * 1000);
                }
            });
        }
    }

    /**
     * Routes a response body to the ad or album parser by its type tag; it runs on whichever
     * thread calls it, here the HTTP callback.
     */
    private OldAlbumDetailActivity.onProcessor parser = new OldAlbumDetailActivity.onProcessor() {

        @Override
        public void OnParserJsonString(String content, int type) {
            switch (type) {
                case BEFORE_AD:
                    parseAdJson(content);
                    break;
                case ALBUM_DETAIL:
                    parseAlbumDetailJson(content);
                    break;
            }
        }
    };

    /**
     * Any code other than "105" is read as an episode list. Entries are stored in reverse, so a
     * vodlist of [a, b, c] gives c, b, a, and that list replaces the one mEpisodeList held.
     */
    private void parseAlbumDetailJson(String content) {
        JSONObject jason = JSONObject.parseObject(content);

        // Creating the list here keeps mEpisodeList non-null even when the response carries code
        // "105".
        if (mEpisodeList == null) {
            mEpisodeList = new ArrayList<>();
        }
        LogUtils.d(TAG, ">> jason=" + jason);
        // A response without "code" gives null here, and equals then throws.
        String code = jason.getString("code");
        if (!code.equals("105")) {
            JSONArray vodlist = jason.getJSONArray("vodlist");
            // The array is serialised back to text so fastjson can bind each entry to
            // VodEpisodeInfo.
            List<VodEpisodeInfo> vodlist2 = JSON.parseArray(vodlist.toString(), VodEpisodeInfo.class);
            List<VodEpisodeInfo> episodes = new ArrayList<>();
            for (int k = vodlist2.size() - 1; k >= 0; k--) {
                episodes.add(vodlist2.get(k));
            }
            // Assigning a new list, rather than clearing and refilling, leaves the list obtained
            // from the detail screen unmodified.
            mEpisodeList = episodes;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHandler must exist before initBeforeAd, because the ad branch posts its countdown
        // runnable to it, and initView must run before any callback touches a view.
        setContentView(R.layout.activity_play);

        mHistoryDb = new HistoryDBHelper(this);
        mHandler = new MyHandler(this);
        initView();
        initBeforeAd();

        mVideoUrl = getIntent().getStringExtra("url");
        mAlbumName = getIntent().getStringExtra("name");
        mAlbumId = getIntent().getStringExtra("vodid");
        mPoster = getIntent().getStringExtra("poster");
        mLastTime = getIntent().getIntExtra("lasttime", 0);
        if (getIntent().getStringExtra("videoNo") != null) {
            LogUtils.d(TAG, ">> onCreate videoNo " + getIntent().getStringExtra("videoNo"));
            // The extra is a decimal index string, as activityStart writes it; anything
            // non-numeric throws NumberFormatException.
            mCurrentVideoPosition = Integer.parseInt(getIntent().getStringExtra("videoNo"));
        }
        mHistoryEpisodeNo = getIntent().getStringExtra("lastEpisodeNo");

        // The detail screen's list serves until the album request below replaces it with its own.
        mEpisodeList = NewAlbumDetailActivity.getVodEpisodeInfoList();

        requestAlbumInfoData();

    }


    /**
     * Does nothing when no vodid was passed; on failure or an unsuccessful response only a log
     * line is written, so the list from the detail screen stays.
     */
    private void requestAlbumInfoData() {
        Log.d(TAG, ">> id "+mAlbumId);
        if (mAlbumId != null) {
            String url = URL + "?" + "token=" + AppManager.sToken
                    + "&" + "vodid=" + mAlbumId;
            Log.d(TAG, ">> url "+url);
            HttpUtils.asyncGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, ">> onFailure : e" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String content = response.body().string();
                            Log.d(TAG, "albumInfo : content" + content);
                            parser.OnParserJsonString(content, ALBUM_DETAIL);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Closing the unsuccessful response releases its connection; on success,
                        // reading the body with string() consumes and closes it.
                        response.close();
                    }
                }
            });
        }
    }



    /**
     * Entry point for the main video after the ad, or instead of it. Views are looked up again,
     * the seek listener is wired, and the loading layout stays visible until the info listener in
     * initVideo hides it.
     */
    private void initNormalVideo() {
        initView();
        mSeekBar.setOnUserSeekListener(mSeekListener);
        mSeekBar.setVisibility(View.VISIBLE);
        // The clock text is set only here, so it shows the time the main video started and is not
        // refreshed.
        mTextClock.setText(getDateFormate());
        mLoadingLayout.setVisibility(View.VISIBLE);
        mAdFlag.setVisibility(View.GONE);
        mCountDownTime.setVisibility(View.GONE);
        mLoadingText.setText("全力加载中...");
        mAlbumNameText.setText(mAlbumName);
        initVideo();
        // The panel shown just above is hidden again; key presses bring it back.
        hidePanel();
    }

    /**
     * Every failure path falls back to mNormalVideoRunnable, so the main video starts with or
     * without an ad. Grid selection calls this again, so each picked episode gets its own ad
     * request.
     */
    private void initBeforeAd() {
        String url = BEFORE_AD_URL + AppManager.sToken;
        HttpUtils.asyncGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, ">> onFailure : e" + e.getMessage());
                // Without an ad the main video starts as it does after one.
                runOnUiThread(mNormalVideoRunnable);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String content = response.body().string();
                        Log.d(TAG, "beforead : content" + content);
                        parser.OnParserJsonString(content, BEFORE_AD);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(mNormalVideoRunnable);
                    }
                } else {
                    response.close();
                    runOnUiThread(mNormalVideoRunnable);
                }
            }
        });
    }

    private void initView() {
        mVideoView = findViewById(R.id.videoview);
        mAlbumNameText = findViewById(R.id.tv_title);
        mTopLayout = findViewById(R.id.ll_player_top_layout);
        mVideoViewLayout = findViewById(R.id.fl_videoview);
        mLoadingLayout = findViewById(R.id.rl_loading);
        mLoadingText = findViewById(R.id.tv_load_msg);
        mTextClock = findViewById(R.id.tv_time);
        mSeekBar = findViewById(R.id.seekbar);
        mCountDownTime = findViewById(R.id.ad_countdown);
        mAdFlag = findViewById(R.id.ad_flag);
        mVodLayout = findViewById(R.id.rl_episode_layout);
        mRootView = findViewById(R.id.rl_player_root);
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
     * Shows the panel and hides it 3 s later. Earlier hide runnables are not removed, so a hide
     * posted by an earlier call can fire less than 3 s after the latest one.
     */
    private void showOrHidePanel() {
        mSeekBar.setVisibility(View.VISIBLE);
        mTopLayout.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePanel();
            }
        }, 3000);
    }

    private void notifyProgress() {
        LogUtils.d(TAG, ">> notifyProgress position " + mVideoView.getCurrentPosition());
        // Progress is in ms, the same unit as the maximum set from getDuration.
        mSeekBar.setProgress(mVideoView.getCurrentPosition());
    }

    private String getDateFormate() {
        Calendar c = Calendar.getInstance();
        // 24-hour hours and minutes, for example 21:05.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(c.getTime());
    }

    /**
     * Sets the main video's URI and listeners on the shared mVideoView. The listeners stay
     * attached after an ad or a retry reopens the view with another URI.
     */
    public void initVideo() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));

        // On prepare, the seek bar range becomes the video duration in ms, playback resumes at
        // mLastTime if one was passed, and progress refreshes start one second later and repeat
        // every second. The removeMessages call keeps only one refresh pending.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            public void onPrepared(IMediaPlayer arg0) {
                mMaxProgress = mVideoView.getDuration();
                LogUtils.d(TAG, ">> onPrepared mMaxProgress " + mMaxProgress);
                mSeekBar.setMaxProgress(mMaxProgress, mMaxProgress);
                mSeekBar.setProgress(0);
                // The secondary progress is a fixed 30, not derived from buffering.
                mSeekBar.setSecondaryProgress(30);
                if (mLastTime > 0) {
                    mVideoView.seekTo(mLastTime);
                }
                mVideoView.start();
                mHandler.removeMessages(NORMAL_PROGRESS);
                mHandler.sendEmptyMessageDelayed(NORMAL_PROGRESS, UPDATE_DELAY_TIME);
                mSeekBar.updatePlayOrPauseStatus(false);
            }

        });
        // Cleared as soon as the main video is requested rather than on prepare, so keys work
        // while it is still loading.
        mIsAd = false;
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    //暂停播
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        break;
                    //开始播
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        mLoadingLayout.setVisibility(View.GONE);
                        break;

                }
                // Returning false leaves the info event to any other handling in the view.
                return false;
            }
        });


        // Example: with three episodes and mCurrentVideoPosition 1, index 2 plays next with its
        // URL; at index 2 there is no next one and the same URL opens again.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer arg0) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mVideoView.stopPlayback();
                if (mEpisodeList.size() > 1 && mCurrentVideoPosition + 1 < mEpisodeList.size()) {
                    mVideoUrl = mEpisodeList.get(mCurrentVideoPosition + 1).getUrl();
                    mCurrentVideoPosition = mCurrentVideoPosition + 1;
                    mCurrentPosition = mCurrentVideoPosition;
                    LogUtils.d(TAG, ">> onCompletion title " + mEpisodeList.get(mCurrentVideoPosition).getTitle());
                    LogUtils.d(TAG, ">> onCompletion item checkedPosition " + mCurrentPosition);
                    mLastTime = 0;//解决播下未集需要续播问题
                    mHistoryEpisodeNo = null;
                    // Cleared so the next onPause records the new episode's title rather than the
                    // old label.
                    videoNo = null;
                }
                // The last episode, played again, also starts at 0.
                mLastTime = 0;
                mVideoView.setVideoURI(Uri.parse(mVideoUrl));
            }
        });

        // Example: errors arrive with mRetryTimes at 0 through 5, and each reopens mVideoUrl and
        // raises the count; the seventh error, at 6, shows the blocking dialog whose button
        // finishes the activity.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (mRetryTimes > CONNECTION_TIMES) {
                    new AlertDialog.Builder(PlayActivity.this)
                            .setMessage("节目暂时不能播放")
                            .setPositiveButton(R.string.VideoView_error_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    mRetryTimes++;
                    mVideoView.stopPlayback();
                    //释放，重新播放
                    mVideoView.release(true);
                    mVideoView.setVideoURI(Uri.parse(mVideoUrl));
                }
                return false;
            }
        });
    }

    /**
     * Errors allowed before giving up; the test in onError is strictly greater, so six retries
     * happen.
     */
    private static final int CONNECTION_TIMES = 5;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Delay in ms both before the first progress refresh and between refreshes.
     */
    private static final int UPDATE_DELAY_TIME = 1000;
    /**
     * Paired by index with TIME_PERIODS, and both hold 11 entries. Example: a 1500 s video first
     * falls under 1800 at index 5, giving 20.
     */
    private static final int SEEK_STEP_VALUES[] = {1, 2, 5, 10, 15, 20, 25, 50, 70, 100, 130};
    /**
     * Upper bounds in seconds of video length for each SEEK_STEP_VALUES entry.
     */
    private static final int TIME_PERIODS[] = {10, 30, 60, 600, 1200, 1800, 2400, 3600, 5400, 7200, 8000};

    /**
     * History is written on every pause. Once videoNo is set it is reused until another episode
     * starts. Otherwise it becomes the current episode's title, or "0" when that title is null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DetailInfo info = new DetailInfo();
        info.setPoster(mPoster);
        info.setId(mAlbumId);
        info.setTitle(mAlbumName);
        LogUtils.d(TAG, ">> onPause mAlbumId " + mAlbumId + ", videoNo " + videoNo);
        if (videoNo != null) {
            // The recorded resume point is the player's current position in ms at pause time.
            mHistoryDb.addHistory(info, videoNo, mCurrentVideoPosition, mVideoView.getCurrentPosition(), mVideoUrl);
        } else {
            // Requires mEpisodeList to be non-null and to have an entry at mCurrentVideoPosition.
            videoNo = mEpisodeList.get(mCurrentVideoPosition).getTitle();
            LogUtils.d(TAG, ">> onPause videoNo is null , videoNo " + videoNo);
            if (videoNo == null) {
                videoNo = "0";
            }
            mHistoryDb.addHistory(info, videoNo, mCurrentVideoPosition, mVideoView.getCurrentPosition(), mVideoUrl);
        }
    }

    /**
     * The player is released unless background play is enabled. Outside the ad its position is
     * kept, and onRestart opens the same episode again there.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!mVideoView.isBackgroundPlayEnabled()) {
            if (!mIsAd) {
                // Taken before stopPlayback, while the player still reports the position.
                mLastTime = mVideoView.getCurrentPosition();
            }
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
        // Pairs with native_profileBegin, which initVideo and the ad branch call.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Runs only after onStop, so the first start opens the player once. While the ad runs nothing
     * is opened here: its countdown starts the main video.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!mIsAd && !mVideoView.isBackgroundPlayEnabled()) {
            initVideo();
        }
    }

    /**
     * Pending ad, panel and progress runnables are dropped so none runs for a finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the player with the URL, name, episode index as a string, and the album id and poster.
     * No lasttime or lastEpisodeNo is passed, so playback from this entry starts at 0. SINGLE_TOP
     * reuses an instance already on top instead of stacking a new one.
     */
    public static void activityStart(Context context, String videoPath, String albumName, int currentPosition, DetailInfo detailInfo) {
        String position = currentPosition + "";
        Intent intent = new Intent(context, PlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", videoPath);
        intent.putExtra("name", albumName);
        intent.putExtra("videoNo", position);
        intent.putExtra("vodid", detailInfo.getId());
        intent.putExtra("poster", detailInfo.getPoster());
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Grid adapter for the episode picker; the context must be an Activity, because getView casts
     * it to inflate rows.
     */
    class EpisodeAdapter extends BaseAdapter {
        private Context mContext;

        public EpisodeAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * The count comes from album info, while getView indexes mEpisodeList, so the count must
         * not exceed the size of that list.
         */
        @Override
        public int getCount() {
            return NewAlbumDetailActivity.getAlbumInfo().getItemscount();
        }

        @Override
        public Object getItem(int position) {
            // The item is just its position; callers use the index into mEpisodeList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.episode_item,
                        null);
                viewHolder.videoTitle = (TextView) convertView
                        .findViewById(R.id.album_play_grid_text);
                // The row's root is cast to LinearLayout, so episode_item must have a LinearLayout
                // root.
                viewHolder.resultContainer = (LinearLayout) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows keep their holder, so only the title changes per position.
            String title = mEpisodeList.get(position).getTitle();
            if (TextUtils.isEmpty(title)) {
                // An empty or null title is shown as "1".
                title = "1";
            }

            viewHolder.videoTitle.setText(title);

            return convertView;
        }

        private class ViewHolder {
            TextView videoTitle;
            LinearLayout resultContainer;
        }
    }

    /**
     * Routes remote keys. While the grid (mVodLayout) is hidden, left and right seek and the
     * centre keys toggle play/pause; while it is shown, left and right move the cursor and centre
     * plays the checked episode. Menu toggles the grid and back opens the exit dialog.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils.d(TAG, ">> dispatchKeyEvent keyCode " + (event.getKeyCode()) + ", action " + event.getAction());

        new Throwable().fillInStackTrace();
        int code = event.getKeyCode();
        // Only key downs are swallowed during the ad; ups still reach default dispatch below.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mIsAd) {
            return true;
        }
        boolean handled = true;
        boolean isFirstDownEvent = true;
        // A first down means ACTION_DOWN with repeat count 0; held keys produce repeats with
        // higher counts.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            isFirstDownEvent = false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (code) {
                case KeyEvent.KEYCODE_BACK:
                    if (isFirstDownEvent) {
                        if (mVodLayout.getVisibility() == View.VISIBLE) {
                            mVodLayout.setVisibility(View.GONE);
                        }
                        if (mHistoryEpisodeNo != null) {
                            // The last matching title wins, and no match falls back to index 0.
                            // Example: titles ["3","2","1"] with history "2" give index 1 and
                            // videoNo "2".
                            int tempPosition = 0;
                            for (int k = 0; k < mEpisodeList.size(); k++) {
                                if (mHistoryEpisodeNo.equals(mEpisodeList.get(k).getTitle())) {
                                    tempPosition = k;
                                }
                            }
                            LogUtils.d(TAG, "add history videoNo=" + tempPosition);
                            videoNo = mEpisodeList.get(tempPosition).getTitle();
                        }
                        ExitDialog dialog = new ExitDialog(this);
                        dialog.setOnItemExitListener(new ExitDialog.OnItemExitListener() {
                            @Override
                            public void onExit() {
                                finish();
                            }
                        });
                        dialog.show();
                        return handled;
                    }
                    // Removing and re-posting restarts the 10 s grid-hide timer on every repeat.
                    mHandler.removeCallbacks(mTimeRunnable);
                    mHandler.postDelayed(mTimeRunnable, mActionTimes * 10000);
                    handled = super.dispatchKeyEvent(event);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    mHandler.removeCallbacks(mTimeRunnable);
                    mHandler.postDelayed(mTimeRunnable, mActionTimes * 10000);
                    if (mVodLayout.getVisibility() != View.VISIBLE) {
                        notifyProgress();
                        doSeekEvent(event);
                        return handled;
                    }

                    // The cursor stops at 0 and does not wrap.
                    if (mCurrentPosition == 0) {
                        mCurrentPosition = 0;
                    } else {
                        mCurrentPosition--;
                    }
                    // Selection, checked state and scroll are all moved, because the centre key
                    // later reads the checked position.
                    mGridView.setSelection(mCurrentPosition);
                    mGridView.setItemChecked(mCurrentPosition, true);
                    mGridView.smoothScrollToPosition(mCurrentPosition);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    mHandler.removeCallbacks(mTimeRunnable);
                    mHandler.postDelayed(mTimeRunnable, mActionTimes * 10000);
                    if (mVodLayout.getVisibility() != View.VISIBLE) {
                        notifyProgress();
                        doSeekEvent(event);
                        return handled;
                    }

                    // The cursor stops at the adapter's last index, which comes from the album's
                    // item count.
                    if (mCurrentPosition == (mAdapter.getCount() - 1)) {
                        mCurrentPosition = mAdapter.getCount() - 1;
                    } else {
                        mCurrentPosition++;
                    }
                    mGridView.setSelection(mCurrentPosition);
                    mGridView.setItemChecked(mCurrentPosition, true);
                    mGridView.smoothScrollToPosition(mCurrentPosition);
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    mHandler.removeCallbacks(mTimeRunnable);
                    mHandler.postDelayed(mTimeRunnable, mActionTimes * 10000);
                    if (mVodLayout.getVisibility() != View.VISIBLE) {
                        showPanel();
                        notifyProgress();
                        updatePlayOrPauseStatus();
                        return handled;
                    }
                    LogUtils.d(TAG, ">> onClick item position " + mCurrentPosition);
                    // The checked item, set by handleEpisode or the arrows, decides the episode,
                    // not mCurrentPosition's previous value.
                    mCurrentPosition = mGridView.getCheckedItemPosition();
                    LogUtils.d(TAG, ">> onClick item checkedPosition " + mCurrentPosition);
                    // Guards the case where the album's item count is larger than the loaded list.
                    if (mCurrentPosition >= mEpisodeList.size()) {
                        LogUtils.d(TAG, ">> onClick item mCurrentPosition > mEpisodeList.size(), so why?");
                        return handled;
                    }

                    mVideoUrl = mEpisodeList.get(mCurrentPosition).getUrl();
                    mVideoView.stopPlayback();
                    mLastTime = 0;//解决播下未集需要续播问题
                    mHistoryEpisodeNo = null;
                    videoNo = null;
                    // The chosen episode goes through the ad request again; initNormalVideo later
                    // opens the mVideoUrl set above.
                    initBeforeAd();
                    mVodLayout.setVisibility(View.GONE);
                    mCurrentVideoPosition = mCurrentPosition;
                    LogUtils.d(TAG, ">> onItemClick position " + mCurrentVideoPosition);
                    break;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
                    // Only the first press toggles the grid; held repeats fall through to default
                    // dispatch.
                    if (isFirstDownEvent) {
                        hidePanel();
                        handleEpisode();
                        return handled;
                    }
                    mHandler.removeCallbacks(mTimeRunnable);
                    mHandler.postDelayed(mTimeRunnable, mActionTimes * 10000);
                    handled = super.dispatchKeyEvent(event);
                    break;
                default:
                    handled = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            // Key ups and other actions go to the framework unchanged.
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Pausing leaves the panel as showPanel left it; resuming shows it for 3 s.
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
     * Maps left and rewind to a backward step, right and fast-forward to a forward step; a nonzero
     * repeat count marks a held key.
     */
    private boolean doSeekEvent(KeyEvent event) {
        boolean handled = true;
        int keycode = event.getKeyCode();
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekToRight(false, event.getRepeatCount() != 0);
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seekToRight(true, event.getRepeatCount() != 0);
                handled = true;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A first press shows the panel for 3 s and resets mMultiSeekNum, so a following hold starts
     * at the smallest multiplier; while held the panel stays up.
     */
    private void seekToRight(boolean forward, boolean isContinuousPressing) {
        LogUtils.d(TAG, ">> seekToRight(" + forward + ")");

        //连续拖动时不隐藏进度条
        if (isContinuousPressing) {
            showPanel();
        } else {
            showOrHidePanel();
            mMultiSeekNum = 0;
        }

        final int step = getSeekStep(forward, isContinuousPressing);
        delaySeekTo(step);

        LogUtils.d(TAG, "<< seekToRight() seek to " + step);
    }

    /**
     * Example for a 2 h video (7,200,000 ms): a single press gives 20,000 ms. Held steps give
     * 72,000 for the first four, 144,000 for the next five, then 288,000, which is clamped to
     * 180,000. A 60 s video gives 5,000 for a press, and its held step of 600 is raised to 5,000.
     * Backward steps are negated.
     */
    private int getSeekStep(boolean forward, boolean isContinuousPressing) {
        LogUtils.d(TAG, "getSeekStep(" + forward + ")");
        // 片长超过长视频时间阈值时，使用长视频的步长步进
        final int baseStep = (mMaxProgress >= SEEK_STEP_THRESHOLD) ? SEEK_STEP_LONG : SEEK_STEP_SHORT;
        // 连续按下按扭时，步长为总时长的1/100，按次数加倍
        final int baseContinuousStep = mMaxProgress / 100;
        // mMultiSeekNum counts the seeks since the key went down; seekToRight resets it on each new
        // press.
        int stepValue;
        if (!isContinuousPressing) {
            stepValue = baseStep;
        } else if (mMultiSeekNum < 5) {
            stepValue = baseContinuousStep;
        } else if (mMultiSeekNum < 10) {
            stepValue = baseContinuousStep * 2;
        } else {
            stepValue = baseContinuousStep * 4;
        }
        // 限制步进范围
        stepValue = Math.min(Math.max(stepValue, SEEK_STEP_MIN), SEEK_STEP_MAX);
        if (!forward) {
            stepValue = -stepValue;
        }
        LogUtils.d(TAG, "getSeekStep() return " + stepValue);
        return stepValue;
    }

    private void delaySeekTo(final int seekTo) {
        LogUtils.d(TAG, "delaySeekTo(" + seekTo + ")");
        // Each step raises the counter that getSeekStep uses to grow held steps.
        mMultiSeekNum++;
        mLastSeekTo = seekTo;
        if (mUserSeekListener != null) {
            mUserSeekListener.onProgressChanged(null, mLastSeekTo);
        }
        // Replaces any pending SEEKTO_PROGRESS, so only the last step in a burst leaves a message,
        // one second later.
        notifyListenerSeekTo();
        LogUtils.d(TAG, "delaySeekTo mLastSeekTo (" + mLastSeekTo + ")");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The target is the seek bar's progress plus the signed step. One outside [0,
                // mMaxProgress] is dropped, not clamped: progress 10,000 with step -20,000 gives
                // -10,000 and nothing moves.
                int progress = mSeekBar.getProgress();
                int seek = progress + mLastSeekTo;
                if (seek >= 0 && seek <= mMaxProgress) {
                    mSeekBar.setProgress(seek);
                    mVideoView.seekTo(seek);
                    mSeekBar.notifyUserSeekBegin(seek);
                }
            }
        });
    }


    private void notifyListenerSeekTo() {
        LogUtils.d(TAG, "notifyListenerSeekTo() mLastSeekTo=" + mLastSeekTo);
        mHandler.removeMessages(SEEKTO_PROGRESS);
        mHandler.sendEmptyMessageDelayed(SEEKTO_PROGRESS, 1000);
    }


    public int getLastPosition() {
        LogUtils.d(TAG, ">> getLastPosition() begin. mIsSeeking=" + mIsSeeking
                + ", mLastSeekTo=" + mLastSeekTo);
        // With no step recorded, mProgress is used, and it is stored so later calls return the
        // same value.
        if (mLastSeekTo < 0) {
            mLastSeekTo = mProgress;
        }
        LogUtils.d(TAG, "<< getLastPosition() end. mIsSeeking=" + mIsSeeking
                + ", mLastSeekTo=" + mLastSeekTo);
        return mLastSeekTo;
    }

    /**
     * Acts only when either maximum changes: it resets the seek state and recomputes the tick
     * interval. onPrepared sets mMaxProgress directly and calls the seek bar's method, not this
     * one.
     */
    public void setMaxProgress(int maxProgress, int maxSeekableProgress) {
        LogUtils.d(TAG, "setMaxProgress(" + maxProgress + ", " + maxSeekableProgress
                + ") mMaxProgress=" + mMaxProgress + ", mMaxSeekableProgress="
                + mMaxSeekableProgress);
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
     * Default interval, kept when the video is shorter than one second.
     */
    private int mSeekProgressValue = 10;
    // 是否正在滑动（无论哪种方式）
    private boolean mIsSeeking = false;

    private void initSeekProgress() {
        // Integer division: 1999 ms becomes 1 s, and anything under 1000 ms becomes 0, which skips
        // the table.
        int videoLen = mMaxProgress / 1000; // 视频长度，秒
        LogUtils.d(TAG, "initSeekProgress: videoLen=" + videoLen);
        if (videoLen != 0) {
            // 找到视频长度适合的刻度值
            for (int i = 0; i < TIME_PERIODS.length; i++) {
                if (videoLen < TIME_PERIODS[i]) {
                    mSeekProgressValue = SEEK_STEP_VALUES[i];
                    break;
                }
            }
            // 如果超过最大值，取最大值
            int maxPeriod = TIME_PERIODS[TIME_PERIODS.length - 1];
            // The loop finds no index for lengths of 8000 s or more, so those take the last value,
            // 130.
            if (videoLen >= maxPeriod) {
                mSeekProgressValue = SEEK_STEP_VALUES[SEEK_STEP_VALUES.length - 1];
            }
        }
        LogUtils.d(TAG, "initSeekProgress: calculated progress interval=" + mSeekProgressValue);
    }


    /**
     * Toggles the grid, inflating it and attaching the adapter on first use only, then points the
     * cursor at the playing episode and gives the grid focus. A 10 s hide is posted without
     * removing earlier ones.
     */
    private void handleEpisode() {
        LogUtils.d(TAG, ">> handleEpisode mCurrentVideoPosition " + mCurrentVideoPosition);
        if (mVodLayout.getVisibility() == View.VISIBLE) {
            mVodLayout.setVisibility(View.GONE);
        } else {
            mVodLayout.setVisibility(View.VISIBLE);
        }
        if (mEpisodeView == null) {
            mEpisodeView = LayoutInflater.from(this).inflate(R.layout.episode_layout, null);
            mGridView = (GridView) mEpisodeView.findViewById(R.id.result_grid);
        } else {
            mEpisodeView.setVisibility(View.VISIBLE);
        }
        if (mAdapter == null) {
            mAdapter = new EpisodeAdapter(this);
            mGridView.setAdapter(mAdapter);
            // Added only together with the first adapter, so the episode view is attached to
            // mVodLayout once.
            mVodLayout.addView(mEpisodeView);
        } else {
            // Later openings refresh rows, because mEpisodeList may have been replaced by the
            // album request.
            mAdapter.notifyDataSetChanged();
        }
        mGridView.setSelection(mCurrentVideoPosition);
        mGridView.setItemChecked(mCurrentVideoPosition, true);
        mCurrentPosition = mCurrentVideoPosition;
        mGridView.requestFocus();
        mHandler.postDelayed(mTimeRunnable, mActionTimes * 10000);
    }

    /**
     * Messages run on the main looper. Through the weak reference, messages arriving after the
     * activity is collected are dropped. Only NORMAL_PROGRESS is acted on, and it comes again a
     * second later.
     */
    private static class MyHandler extends Handler {

        WeakReference<PlayActivity> mWeakContext = null;//持有弱引用PlayActivity,GC回收时会被回收掉.

        public MyHandler(PlayActivity playActivity) {
            super(Looper.getMainLooper());//获取当前主线程的looper,creates a Handler using the Looper for the main thread
            mWeakContext = new WeakReference<PlayActivity>(playActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PlayActivity context = mWeakContext.get();
            if (context != null) {
                switch (msg.what) {
                    case NORMAL_PROGRESS:
                        context.notifyProgress();
                        // Re-posting from inside the handler keeps one refresh per second;
                        // initVideo's removeMessages and onDestroy's clear stop duplicates and
                        // stray runs.
                        sendEmptyMessageDelayed(NORMAL_PROGRESS, UPDATE_DELAY_TIME);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Forwards the seek bar's user seeks to mUserSeekListener, when one is set.
     */
    private final OnUserSeekListener mSeekListener = new OnUserSeekListener() {

        @Override
        public void onSeekBegin(View seekView, int progress) {
            if (mUserSeekListener != null) mUserSeekListener.onSeekBegin(seekView, progress);
        }

        @Override
        public void onSeekEnd(View seekView, int progress) {
            if (mUserSeekListener != null) mUserSeekListener.onSeekEnd(seekView, progress);
        }

        @Override
        public void onProgressChanged(View seekView, int progress) {
            if (mUserSeekListener != null) mUserSeekListener.onProgressChanged(seekView, progress);
        }
    };

    /**
     * Hides the episode grid; key handlers remove and re-post it, so the grid stays while keys
     * keep coming.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mVodLayout.setVisibility(View.GONE);
        }
    };

    /**
     * One shared instance is posted by every fallback path of initBeforeAd.
     */
    private Runnable mNormalVideoRunnable = new Runnable() {
        @Override
        public void run() {
            initNormalVideo();
        }
    };


}
