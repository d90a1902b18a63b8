/*
 * Plays live TV streams full-screen and lets the user change channel with remote keys or an
 * on-screen two-level menu. onCreate logs in with the saved user name and the device MAC address
 * and stores the returned token. Only after that does it request the channel list and the caption
 * ads, while playback of the last saved channel starts at once. The channel JSON fills a group map
 * for the menu and two flat lists of URLs and names, whose positions give channel numbers (index
 * plus one). Digit entry, D-pad zapping and menu clicks all end in initVideo, which also saves the
 * channel for the next launch. One main-looper Handler runs the menu auto-hide, the channel banner
 * timeout and the caption ad chain.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.detail.LiveItemAdapter;
import com.brivetor.funtv.detail.LiveSubItemAdapter;
import com.brivetor.funtv.detail.OldAlbumDetailActivity;
import com.brivetor.funtv.ijkplayer.media.IjkVideoView;
import com.brivetor.funtv.model.CaptionAd;
import com.brivetor.funtv.model.ParentChannel;
import com.brivetor.funtv.model.SubChannel;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.LogUtils;
import com.brivetor.funtv.view.MarqueeText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveActivity extends Activity{
	private static final String TAG = LiveActivity.class.getSimpleName();
	/**
	 * Flag values passed to parser.OnParserJsonString: LIVE_CHANNEL selects the channel-list
	 * parser and CAPTIONAL_AD selects the caption ad parser.
	 */
	private static final int LIVE_CHANNEL = 1;
	private static final int CAPTIONAL_AD = 3;
	/**
	 * Both endpoints take the login token as the query value, so they are requested only after
	 * AppManager.sToken is set in onCreate's login callback.
	 */
	private static final String LIVE_URL = AppManager.HOST + "//api/app/2.0/livechannels?token=";
	private static final String CAPTIONAL_AD_URL = AppManager.HOST + "/api/app/2.0/ads?token=";
	/**
	 * Milliseconds after which mMenuPanelHideRunnable hides the channel menus; most menu-related
	 * keys restart this timer.
	 */
	private static final int AUTO_HIDE_TIME = 3000;
	/**
	 * Retry limit for onError: reloads happen while mRetryTimes is 0 to 5, so a failing stream is
	 * reopened at most six times per initVideo call.
	 */
	private static final int CONNECTION_TIMES = 5;
	private int mRetryTimes = 0;
	private RelativeLayout mLoadingLayout;
	private TextView mLoadingText;
	private TextView mNumberTextView;
	private TextView mChannelNumberText;
	private TextView mChannelNameText;
	private GridView mRecycleViewMenu;
	private GridView mRecycleSubView;
	private LiveSubItemAdapter mSubItemAdapter;
	private IjkVideoView mVideoView;
	/**
	 * Shared by the menu hide timer, the channel banner timeout and the caption ad chain;
	 * onDestroy removes everything queued on it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mVideoUrl;
	private View mSplitView;
	/**
	 * Top-level channel groups in JSON order; this same list instance is handed to
	 * LiveItemAdapter.
	 */
	private final List<ParentChannel> mParentChannelList = new CopyOnWriteArrayList<>();
	private List<SubChannel> mSubChannelList;
	/**
	 * Channels of each group keyed by the group's position as a string ("0", "1", ...), which is
	 * the same key notifySubItemChanged builds from the focused group.
	 */
	private Map<String, List<SubChannel>> mMap = new HashMap<String, List<SubChannel>>();
	/**
	 * Flat URL and name lists across all groups in JSON order; position i is channel number i + 1,
	 * and the two lists stay the same length because they are cleared together and every channel
	 * adds to both.
	 */
	private List<String> mDataUrlList = new ArrayList<>();
	private List<String> mDataNameList = new ArrayList<>();
	/**
	 * Caption ads from the last response whose total was at least 1; only the first five are ever
	 * scheduled.
	 */
	private List<CaptionAd> mCaptionAdList = new CopyOnWriteArrayList<>();
	private boolean mIsNumberSelectChannel;// set while a channel number is being typed
	/**
	 * Zero-based position of the current channel in mDataUrlList; because it is static, every
	 * instance of this activity shares it.
	 */
	private static int mIndex = 0;
	/**
	 * Digits typed so far during number entry; null or empty means nothing has been typed yet.
	 */
	private String mTempNumber;
	private String mChannelNumber;
	private String mChannelName;
    private String mHostName;
    private String mUserName;

	/**
	 * Routes a response body to the parser chosen by the flag, and ignores any other flag value.
	 * It runs on the caller's thread, which here is inside the HTTP callbacks.
	 */
	private OldAlbumDetailActivity.onProcessor parser = new OldAlbumDetailActivity.onProcessor() {
		@Override
		public void OnParserJsonString(String msg,int flag) {
			switch (flag){
				case LIVE_CHANNEL:
					parseLiveChannelJson(msg);
					break;
				case CAPTIONAL_AD:
					parseCaptionAdJson(msg);
					break;
			}
		}
	};

	private MarqueeText mCustomMarqueeText;
	/**
	 * Rebuilds the group list, mMap and the flat URL and name lists from a JSON array of groups,
	 * each with an id, a name and a channels array. Group and channel ids must be numeric strings,
	 * or Integer.parseInt throws. Example: groups of 3 and 2 channels give flat positions 0 to 4,
	 * so the first channel of the second group is channel number 4 at index 3.
	 */
	private void parseLiveChannelJson(String msg) {
		JSONArray jsonArray = JSON.parseArray(msg);
		// Clearing first makes a second response replace the previous channels instead of
		// appending to them.
		mParentChannelList.clear();
		mDataUrlList.clear();
		mDataNameList.clear();
		for (int i=0; i< jsonArray.size(); i++){
			ParentChannel info = new ParentChannel();
			// A fresh list per group gives each mMap entry and each ParentChannel its own
			// channels; after the loop mSubChannelList refers to the last group.
			mSubChannelList = new CopyOnWriteArrayList<SubChannel>();
			JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			String id = jsonObj.getString("id");
			String name = jsonObj.getString("name");
			info.setId(Integer.parseInt(id));
			info.setName(name);
			JSONArray data = jsonObj.getJSONArray("channels");
			mSubChannelList.clear();
			for (int j=0; j< data.size(); j++){
				SubChannel subInfo = new SubChannel();
				JSONObject jsonSub = (JSONObject) data.get(j);
				String subid = jsonSub.getString("id");
				String subtitle = jsonSub.getString("channel");
				String groupid = jsonSub.getString("groups");
				String suburl = jsonSub.getString("url");
				// strip the 10.0.0.200 host from the stream url
				String suburl2 = suburl.replace("10.0.0.200","");
				subInfo.setId(Integer.parseInt(subid));
				subInfo.setName(subtitle);
				subInfo.setGroupId(groupid);

				subInfo.setUrl(suburl2);
				mDataUrlList.add(suburl2);
				mDataNameList.add(subtitle);

				mSubChannelList.add(subInfo);
			}
			for(int k=0;k<mSubChannelList.size();k++){
				LogUtils.d(TAG, "parseJson mSubChannelList " + k +  ", name=" + mSubChannelList.get(k).getName() );
			}

			// The map is keyed by index and is not cleared here, so a key is replaced only when
			// the new response has a group at that position.
			mMap.put(i+"",mSubChannelList);
			for(Map.Entry<String, List<SubChannel>> entry : mMap.entrySet()){
				LogUtils.d(TAG, "parseJson mMap " + Integer.toHexString(hashCode()));
				LogUtils.d(TAG, "parseJson Key = " + entry.getKey() + ", Value = " + entry.getValue());
			}
			info.setSubChannelList(i,mSubChannelList);
			mParentChannelList.add(info);
			LogUtils.d(TAG, "parseJson mParentChannelList " + mParentChannelList.size());
		}
		for (int k = 0; k < mDataUrlList.size(); k++) {
			LogUtils.d(TAG, "parseJson mDataUrlList item " + mDataUrlList.get(k));
		}
		LogUtils.d(TAG, "parseJson mDataUrlList.size " + mDataUrlList.size());
	}

	/**
	 * Reads captionad.total. When total is at least 1, it replaces mCaptionAdList with the items
	 * (playtimes, content, interval) and starts a chain on the UI thread that shows each ad in
	 * turn. When total is below 1, the old list is kept and nothing is shown.
	 */
	private void parseCaptionAdJson(String msg) {
		JSONObject onject = JSONObject.parseObject(msg);
		JSONObject captionadObject = onject.getJSONObject("captionad");

		int total = captionadObject.getInteger("total");

		if (total>=1) {
			JSONArray jsonArray = JSONObject.parseArray(captionadObject.getString("items"));

			mCaptionAdList.clear();
			for (int i = 0; i < jsonArray.size(); i++) {
				CaptionAd info = new CaptionAd();
				JSONObject jsonObj = (JSONObject) jsonArray.get(i);
				int playTimes = jsonObj.getInteger("playtimes");
				String content = jsonObj.getString("content");
				long interval = jsonObj.getLong("interval");
	
				info.setPlaytimes(playTimes);
				info.setContent(content);
				info.setInterval(interval);

				mCaptionAdList.add(info);
				Log.d(TAG, "parseJson mCaptionAdList "+ mCaptionAdList.size());
			}
			// Each step shows one ad and schedules the next after playtimes times interval
			// seconds; for example, playtimes 3 and interval 20 give 3*20*1000L = 60000 ms. When
			// no next ad exists, the marquee is stopped and hidden.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The first ad is shown immediately, with no delay.
					start(mCaptionAdList.get(0).getContent());
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mCaptionAdList.size()>1) {
								start(mCaptionAdList.get(1).getContent());
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mCaptionAdList.size()>2) {
											start(mCaptionAdList.get(2).getContent());
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													if (mCaptionAdList.size()>3) {
														start(mCaptionAdList.get(3).getContent());
														mHandler.postDelayed(new Runnable() {
															@Override
															public void run() {
																if (mCaptionAdList.size()>4) {
																	start(mCaptionAdList.get(4).getContent());
																	mHandler.postDelayed(new Runnable() {
																		@Override
																		public void run() {
																			// After the fifth ad's time runs out, the marquee is
																			// hidden whatever the list size.
																			mCustomMarqueeText.stopScroll();
																			mCustomMarqueeText.setVisibility(View.GONE);
																		}
																	},mCaptionAdList.get(4).getPlaytimes()*mCaptionAdList.get(4).getInterval()*1000L);
																} else {
																	mCustomMarqueeText.stopScroll();
																	mCustomMarqueeText.setVisibility(View.GONE);
																}
															}
														},mCaptionAdList.get(3).getPlaytimes()*mCaptionAdList.get(3).getInterval()*1000L);
													} else {
														mCustomMarqueeText.stopScroll();
														mCustomMarqueeText.setVisibility(View.GONE);
													}
												}
											},mCaptionAdList.get(2).getPlaytimes()*mCaptionAdList.get(2).getInterval()*1000L);
										} else {
											mCustomMarqueeText.stopScroll();
											mCustomMarqueeText.setVisibility(View.GONE);
										}
									}
								},mCaptionAdList.get(1).getPlaytimes()*mCaptionAdList.get(1).getInterval()*1000L);
							} else {
								mCustomMarqueeText.stopScroll();
								mCustomMarqueeText.setVisibility(View.GONE);
							}
						}
					},mCaptionAdList.get(0).getPlaytimes()*mCaptionAdList.get(0).getInterval()*1000L);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);

		// Login parameters come from the "iptv" preferences; missing keys read as empty strings.
		SharedPreferences userSettings = getSharedPreferences("iptv",MODE_PRIVATE);
		mUserName = userSettings.getString("username","");
		mHostName = userSettings.getString("host","");

		String url = String.format(mHostName + "/api/app/2.0/userlogin?username=%s&mac_address=%s", mUserName, AppManager.getMacAddr());
		LogUtils.d(TAG, ">> onCreate url " + url);
		HttpUtils.asyncGet(url, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG,">> onFailure : e" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// On success the token is stored globally before initData and initCaptionAd run,
				// because both append AppManager.sToken to their URLs. A non-success status only
				// closes the response, so no channels or ads are loaded.
				if(response.isSuccessful()){
					String content = null;
					try {
						content = response.body().string();
						LogUtils.d(TAG, "detailInfo : content" + content);
						AppManager.sToken = JSONObject.parseObject(content).getString("token");
						LogUtils.d(TAG, "token : " + AppManager.sToken);
						// Both requests start from the UI thread once the token is set; their
						// bodies arrive later through parser.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initData();
								initCaptionAd();
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					response.close();
				}
			}
		});

		// View setup runs right after the login request is queued, without waiting for it, so the
		// saved channel starts playing before the channel list exists.
		mVideoView = (IjkVideoView)findViewById(R.id.videoview);
		mChannelNumberText = (TextView)findViewById(R.id.tv_live_number);
		mChannelNameText = (TextView)findViewById(R.id.tv_live_name);
		mLoadingLayout = (RelativeLayout)findViewById(R.id.rl_loading);
		mLoadingText = (TextView)findViewById(R.id.tv_load_msg);
		mCustomMarqueeText = (MarqueeText) findViewById(R.id.tv_captional_ad);
		mLoadingText.setText("全力加载中...");
		mNumberTextView = (TextView)findViewById(R.id.tv_number_channel);

		// Restores the last channel that initVideo wrote; empty values fall back to a built-in
		// stream, the name "CCTV-1" and number 1.
		SharedPreferences sharedPreferences = getSharedPreferences("iptv", MODE_PRIVATE);
		String liveUrl = sharedPreferences.getString("liveurl","");
		String channelName = sharedPreferences.getString("channelName","");
		String channelNumber = sharedPreferences.getString("channelNumber","");
		LogUtils.d(TAG, ">> onCreate liveUrl " + liveUrl);
		if(TextUtils.isEmpty(liveUrl) && liveUrl.length() == 0){
			mVideoUrl = "http://220.248.175.231:6610/001/2/ch00000090990000001022/index.m3u8?virtualDomain=001.live_hls.zte.com";
		} else {
			mVideoUrl = liveUrl;
		}

		if (TextUtils.isEmpty(channelName) && channelName.length() == 0){
			mChannelName = "CCTV-1";
		} else {
			mChannelName = channelName;
		}

		if (TextUtils.isEmpty(channelNumber) && channelNumber.length() == 0) {
			mChannelNumber = "1";
		} else {
			mChannelNumber = channelNumber;
		}

		// Channel number 1 maps to index 0; the saved number must be a numeric string for
		// parseInt.
		mIndex = Integer.parseInt(mChannelNumber) - 1;

		LogUtils.d(TAG, ">> onCreate mVideoUrl " + mVideoUrl);
		// Order matters here: loadSubMenuItem assigns mRecycleSubView before the next-focus call
		// uses it, and showHelpInfo needs the banner views found above.
		initVideo(mVideoUrl);
		loadParentMenuItem();
		loadSubMenuItem();
		mRecycleSubView.setNextFocusLeftId(R.id.ry_live_item);
		showHelpInfo();
		LogUtils.d(TAG,">> onCreate mChannelName " + mChannelName + ", mChannelNumber " + mChannelNumber);
		// Schedules the first auto-hide, so the menus are hidden 3 s after start.
		mHandler.postDelayed(mMenuPanelHideRunnable, AUTO_HIDE_TIME);
	}

	/**
	 * Shows one caption ad and starts it scrolling; an empty text shows a fixed placeholder and
	 * does not start scrolling.
	 */
	private void start(String text) {
		LogUtils.d(TAG, ">> mCustomMarqueeText start！！");
		if(!TextUtils.isEmpty(text)){
			mCustomMarqueeText.setText(text);
			mCustomMarqueeText.startScroll();
		} else {
			mCustomMarqueeText.setText("未知");
		}
	}

	/**
	 * Fetches the caption ad JSON with the current token and hands a successful body to
	 * parseCaptionAdJson through parser; network failures are only logged.
	 */
	private void initCaptionAd() {
		String url = CAPTIONAL_AD_URL + AppManager.sToken;
		HttpUtils.asyncGet(url, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG,">> onFailure : e" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(response.isSuccessful()){
					String content = null;
					try {
						content = response.body().string();
						Log.d(TAG, "captionad : content" + content);

						parser.OnParserJsonString(content, CAPTIONAL_AD);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					response.close();
				}
			}
		});
	}

	/**
	 * Fetches the channel groups with the current token. A successful body goes to
	 * parseLiveChannelJson through parser, a non-success status just closes the response, and
	 * network errors are only logged.
	 */
	private void initData() {
		String url = LIVE_URL + AppManager.sToken;
		LogUtils.d(TAG, ">> initData() url " + url);
		HttpUtils.asyncGet(url, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG,">> onFailure : e" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(response.isSuccessful()){
					String content = null;
					try {
						content = response.body().string();
						Log.d(TAG, "livechannel : content" + content);

						parser.OnParserJsonString(content, LIVE_CHANNEL);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					response.close();
				}
			}
		});
	}

	/**
	 * Switches playback to url and saves url, mChannelNumber and mChannelName to preferences, so
	 * onCreate resumes this channel; callers therefore set the number and name before calling.
	 * Each call installs the listeners again, replacing the previous ones.
	 */
	private void initVideo(String url) {
		LogUtils.d(TAG, ">> initVideo url=" + url);
		// The native libraries are loaded once per process; native_profileBegin is paired with
		// native_profileEnd in onStop.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		mVideoView.setVideoURI(Uri.parse(url));
		// Each new channel gets a fresh retry budget for onError.
		mRetryTimes = 0;

		SharedPreferences settings = getSharedPreferences("iptv", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("liveurl",url);
		editor.putString("channelNumber",mChannelNumber);
		editor.putString("channelName",mChannelName);
		editor.commit();

		mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				LogUtils.d(TAG,">> onPrepared ");
				// Starts playback only when it is not already playing, so a repeated prepare does
				// not restart it.
				if (!mVideoView.isPlaying()) {
					mVideoView.start();
				}
			}
		});

		mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				// The loading overlay shows while buffering and hides when buffering ends or the
				// first video frame renders.
				switch (what){

					case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
						mLoadingLayout.setVisibility(View.VISIBLE);
						break;
					case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
					case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						mLoadingLayout.setVisibility(View.GONE);
						break;
				}
				return false;
			}
		});

		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				LogUtils.d(TAG, ">> onCompletion ");
				// When a stream ends, the loading overlay stays visible and the player is
				// released; nothing here reopens it.
				mLoadingLayout.setVisibility(View.VISIBLE);
				mVideoView.stopPlayback();
				mVideoView.release(true);
			}
		});
		mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				LogUtils.d(TAG, ">> onError what " + what + ", extra " + extra);
				// Reopens mVideoUrl while mRetryTimes is 0 to 5; after that the counter keeps
				// rising and errors are only logged.
				if(mRetryTimes <= CONNECTION_TIMES) {
					mVideoView.stopPlayback();
					mVideoView.release(true);
					mVideoView.setVideoURI(Uri.parse(mVideoUrl));
				}
				mRetryTimes++;
				return false;
			}
		});
	}

	private void loadParentMenuItem() {
	    mRecycleViewMenu = (GridView) findViewById(R.id.ry_live_item);
		mSplitView = findViewById(R.id.sub_menu_item_split);
		createOptionItemData(mRecycleViewMenu);
	}

	/**
	 * Up and down next-focus ids point at the grid itself, so the D-pad cannot leave the channel
	 * grid vertically.
	 */
	private void loadSubMenuItem() {
		mRecycleSubView = (GridView) findViewById(R.id.ry_sub_item);
		createSubItemData(mRecycleSubView);
		mRecycleSubView.setNextFocusDownId(R.id.ry_sub_item);
		mRecycleSubView.setNextFocusUpId(R.id.ry_sub_item);
	}

	/**
	 * Toggles the menus. If the group grid is visible, both grids are hidden. Otherwise the video
	 * view gives up focus and becomes non-focusable so focus can land in the grids. Either way the
	 * hide timer restarts.
	 */
	private void showMenuIfNeed() {
	    LogUtils.d(TAG,">> showMenuIfNeed ");
        if (mRecycleViewMenu.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
			mVideoView.clearFocus();
			mVideoView.setFocusable(false);
            mRecycleViewMenu.setVisibility(View.VISIBLE);
			mSplitView.setVisibility(View.VISIBLE);
            showSubMenu();
        }
		// Removing first keeps only one hide pending at a time.
		mHandler.removeCallbacks(mMenuPanelHideRunnable);
		mHandler.postDelayed(mMenuPanelHideRunnable, AUTO_HIDE_TIME);
    }

	private Runnable mMenuPanelHideRunnable = new Runnable() {
		@Override
		public void run() {
			hideMenuPanel();
		}
	};

    /**
     * Hides both grids and the divider without clearing focus; the timer and the Back key use it.
     */
    private void hideMenuPanel() {
		mRecycleSubView.setVisibility(View.GONE);
		mRecycleViewMenu.setVisibility(View.GONE);
		mSplitView.setVisibility(View.GONE);
	}

    private void showSubMenu() {
        LogUtils.d(TAG,">> showSubMenu ");
        mRecycleSubView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike hideMenuPanel, this also clears focus from both grids.
     */
    private void hideMenu() {
        mRecycleViewMenu.setVisibility(View.GONE);
		mSplitView.setVisibility(View.GONE);
		mRecycleViewMenu.clearFocus();
        hideSubMenu();
    }

    private void hideSubMenu() {
        mRecycleSubView.setVisibility(View.GONE);
        mRecycleSubView.clearFocus();
    }

	/**
	 * Shows the channel banner for 7 s from the latest call. Numbers below 10 get two leading
	 * zeros ("5" becomes "005"), numbers below 100 get one ("42" becomes "042"), others none.
	 */
	private void showHelpInfo() {
		final LinearLayout helpLayout = (LinearLayout) findViewById(R.id.ll_help_layout);
		helpLayout.setVisibility(View.VISIBLE);
		if (mChannelName != null && mChannelNumber != null) {
			mChannelNameText.setText(mChannelName);
			if (Integer.parseInt(mChannelNumber) < 10) {
				mChannelNumberText.setText("00"+mChannelNumber);
			} else if (Integer.parseInt(mChannelNumber) < 100) {
				mChannelNumberText.setText("0"+mChannelNumber);
			} else {
				mChannelNumberText.setText(mChannelNumber);
			}

		}
		// helpLayout serves as the token, so this cancels only the earlier banner timeout, and the
		// new postAtTime restarts the window.
		mHandler.removeCallbacksAndMessages(helpLayout);
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				helpLayout.setVisibility(View.GONE);
			}
		}, helpLayout, SystemClock.uptimeMillis() + 7*1000);
    }

    /**
     * The group adapter receives mParentChannelList, which parseLiveChannelJson fills after the
     * channel response arrives.
     */
    private void createOptionItemData(GridView recyclerView) {
        final LiveItemAdapter adapter = new LiveItemAdapter(this,mParentChannelList);
		adapter.setOnParentFocusChangedListener(mParentFocusChangedListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * When a group gains focus, the channel grid's adapter is pointed at that group's list from
     * mMap; a group that has not loaded yet yields null.
     */
    private LiveItemAdapter.OnParentFocusChangedListener mParentFocusChangedListener = new LiveItemAdapter.OnParentFocusChangedListener(){

		@Override
		public void notifySubItemChanged(boolean hasFocus,int currentGroup) {
			LogUtils.d(TAG,"notifySubItemChanged isFocused " + hasFocus + ", position " + currentGroup);
			if(hasFocus) {
				List<SubChannel> list = mMap.get("" + currentGroup);
				mSubItemAdapter.setDataSet(list);
				mSubItemAdapter.notifyDataSetChanged();
			}
		}
	};

    /**
     * Builds the channel grid adapter. Channel changes come from its OnSubItemClickListener, while
     * the grid's own item click only logs.
     */
    private void createSubItemData(GridView recyclerView) {
        mSubItemAdapter = new LiveSubItemAdapter(this);
        mSubItemAdapter.setOnSubItemClickListener(mOnSubItemClickListener);
        mSubItemAdapter.setOnSubFocusChangedListener(mSubFocusChangedListener);
		recyclerView.setAdapter(mSubItemAdapter);
		recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtils.d(TAG,">> onFocusChange hasFocus " + hasFocus);
				// When the grid itself takes focus, it makes itself non-focusable and passes focus
				// to its first visible child, so a cell rather than the grid holds focus. With no
				// child, nothing gets focus.
				if (hasFocus){
					recyclerView.setFocusable(false);
					recyclerView.clearFocus();
					if (recyclerView.getChildAt(0) != null) {
						recyclerView.getChildAt(0).requestFocus();
					}
				}
			}
		});
		recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.d(TAG,">> onItemClick position " + position);
			}
		});
    }

    /**
     * Keeps the grid's selection and checked state on the focused cell and scrolls it to 70dp from
     * the top. At position 0 it removes the up-focus self-link set in loadSubMenuItem, so Up can
     * leave the grid.
     */
    private LiveSubItemAdapter.OnSubFocusChangedListener mSubFocusChangedListener = new LiveSubItemAdapter.OnSubFocusChangedListener() {

		@Override
		public void notifyItemChanged(boolean isFocused,int position) {
			LogUtils.d(TAG, ">> notifyItemChanged position " + position);
			mRecycleViewMenu.clearFocus();
			mRecycleSubView.setSelection(position);
			mRecycleSubView.setItemChecked(position,true);
			if (position >= 0){
				mRecycleSubView.smoothScrollToPositionFromTop(position, (int) getResources().getDimension(R.dimen.dimen_70dp));
			}
			if(position == 0){
				mRecycleSubView.setNextFocusUpId(View.NO_ID);
			}
		}
	};

	/**
	 * Plays the clicked channel. The URL comes from the click, while the channel number and mIndex
	 * come from the name's position in mDataNameList: with duplicate names the last match wins,
	 * and with no match both stay unchanged.
	 */
	private LiveSubItemAdapter.OnSubItemClickListener mOnSubItemClickListener = new LiveSubItemAdapter.OnSubItemClickListener() {


		@Override
		public void OnSubItemClick(int position,String url,String name) {
			mVideoView.stopPlayback();
			mChannelName = name;
			for(int i=0;i<mDataNameList.size();i++){
				if(name.equals(mDataNameList.get(i))){
					mChannelNumber = String.valueOf(i+1);
					mIndex  = i;
				}
			}

			Log.d(TAG,">> OnSubItemClick position " + mChannelNumber + ", url " + url + ", name " + name);
			mVideoUrl = url;
			initVideo(mVideoUrl);
			showHelpInfo();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		if(!mVideoView.isBackgroundPlayEnabled()) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
			mVideoView.stopBackgroundPlay();
		}
		IjkMediaPlayer.native_profileEnd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending hide and caption-ad runnables, which hold the views.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		LogUtils.d(TAG, ">> dispatchKeyEvent keyCode " + event.getKeyCode() + ", action " + event.getAction());
		final int code = event.getKeyCode();
		// A held key repeats with repeatCount above 0, and those repeats are ignored for digits,
		// zapping and opening the menu.
		final boolean isFirstDownEvent = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (code) {
					case KeyEvent.KEYCODE_BACK:
					// The first Back press with the channel grid open hides the menus and is
					// consumed; otherwise the timer restarts and the default Back handling runs.
					if (isFirstDownEvent && mRecycleSubView.getVisibility() == View.VISIBLE) {
						hideMenuPanel();
						return handled;
					}
					mHandler.removeCallbacks(mMenuPanelHideRunnable);
					mHandler.postDelayed(mMenuPanelHideRunnable, AUTO_HIDE_TIME);
					break;

					// Zero can only extend an existing number that does not start with 0; on an
					// empty buffer it shows a toast and adds nothing, though number mode is still
					// set.
					case KeyEvent.KEYCODE_0:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;

						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "0";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					// Digits 1 to 9 start a new number on an empty buffer or append to an existing
					// one; for example, 1 then 2 gives "12", which mNumberTextView shows.
					case KeyEvent.KEYCODE_1:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)){
							if (mTempNumber.length()>0 && !mTempNumber.startsWith("0")){
								mTempNumber = mTempNumber + "1";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "1";
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					case KeyEvent.KEYCODE_2:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "2";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "2";
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					case KeyEvent.KEYCODE_3:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "3";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "3";
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					case KeyEvent.KEYCODE_4:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "4";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "4";
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					case KeyEvent.KEYCODE_5:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "5";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "5";
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					case KeyEvent.KEYCODE_6:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "6";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "6";
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					case KeyEvent.KEYCODE_7:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "7";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "7";
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					case KeyEvent.KEYCODE_8:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "8";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "8";
						}
						mNumberTextView.setText(mTempNumber);
					}
					break;

					case KeyEvent.KEYCODE_9:
					if(isFirstDownEvent){
						mIsNumberSelectChannel = true;
						if (!TextUtils.isEmpty(mTempNumber)) {
							if (mTempNumber.length() > 0 && !mTempNumber.startsWith("0")) {
								mTempNumber = mTempNumber + "9";
							} else {
								Toast.makeText(this,"暂无以0开头的频道",Toast.LENGTH_LONG).show();
							}
						} else {
							mTempNumber = "9";
						}
						mNumberTextView.setText(mTempNumber);
					}

					break;

					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
					// With the menu hidden and no number typed, Enter opens the menu.
					if (isFirstDownEvent && mRecycleViewMenu.getVisibility() != View.VISIBLE && !mIsNumberSelectChannel) {
						showMenuIfNeed();
						return handled;
					}
					if (mIsNumberSelectChannel){
						// An empty buffer, or one longer than nine digits, becomes 0, so parseInt
						// never sees a value that overflows int. Example: "12" with 30 channels
						// plays index 11, while "45" with 30 channels is rejected.
						int channelNumber = TextUtils.isEmpty(mTempNumber) || mTempNumber.length() > 9 ? 0 : Integer.parseInt(mTempNumber);
						// Valid numbers run from 1 to the channel count. Before the channel list
						// loads that count is 0, so every number is rejected with a toast.
						if(channelNumber<=mDataNameList.size() && channelNumber > 0) {
							mVideoView.stopPlayback();
							mVideoUrl = mDataUrlList.get(channelNumber - 1);
							mChannelNumber = String.valueOf(channelNumber);
							mChannelName =  mDataNameList.get(channelNumber - 1);
							mIndex = channelNumber - 1;
							initVideo(mVideoUrl);
							showHelpInfo();
							mIsNumberSelectChannel = false;
							// The buffer and flag are reset after a switch, so the next digit
							// starts a new number.
							mTempNumber = null;
							mNumberTextView.setText("");
							return handled;
						} else {
							mIsNumberSelectChannel = false;
							mTempNumber = null;
							mNumberTextView.setText("");
							Toast.makeText(this,"暂无当前频道",Toast.LENGTH_LONG).show();
						}

					}
					// A rejected number, or Enter with the menu open, falls through to restart the
					// hide timer and then reaches the default dispatch.
					mHandler.removeCallbacks(mMenuPanelHideRunnable);
					mHandler.postDelayed(mMenuPanelHideRunnable, AUTO_HIDE_TIME);
					break;
					// Up zaps only while the menu is hidden; with the menu open it restarts the
					// hide timer and is passed on for grid navigation.
					case KeyEvent.KEYCODE_DPAD_UP:
						if (isFirstDownEvent && mRecycleViewMenu.getVisibility() != View.VISIBLE) {
							// "updown" reverses the channel direction of the D-pad
							boolean isUpDown = getSharedPreferences("iptv",MODE_PRIVATE).getBoolean("updown",false);
							LogUtils.d(TAG, ">> KEYCODE_DPAD_UP isUpDown " + isUpDown);
							if (isUpDown) {
								mIndex++;
								LogUtils.d(TAG, ">> KEYCODE_DPAD_UP has downUp mIndex " + mIndex);
								if (mIndex < 0){
									mIndex = mDataUrlList.size()-1;
								}
								if (mIndex >= mDataUrlList.size()) {
									mIndex = 0;
								}
								if (mDataUrlList.size() > 0) {
									mVideoView.stopPlayback();
									mVideoUrl = mDataUrlList.get(mIndex);
									mChannelNumber = String.valueOf(mIndex + 1);
									mChannelName = mDataNameList.get(mIndex);
									initVideo(mVideoUrl);
									showHelpInfo();
								}
								return handled;
							}
							// By default Up goes to the previous channel and wraps from index 0 to
							// the last; for example, with 20 channels index 0 becomes 19, which is
							// channel 20. With an empty list nothing plays.
							mIndex--;
							LogUtils.d(TAG, ">> KEYCODE_DPAD_UP mIndex " + mIndex);
							if (mIndex < 0){
								mIndex = mDataUrlList.size()-1;
							}
							if (mIndex >= mDataUrlList.size()) {
								mIndex = 0;
							}
							if (mDataUrlList.size() > 0) {
								mVideoView.stopPlayback();
								mVideoUrl = mDataUrlList.get(mIndex);
								mChannelNumber = String.valueOf(mIndex + 1);
								mChannelName = mDataNameList.get(mIndex);
								initVideo(mVideoUrl);
								showHelpInfo();
							}
							return handled;
						}
						mHandler.removeCallbacks(mMenuPanelHideRunnable);
						mHandler.postDelayed(mMenuPanelHideRunnable, AUTO_HIDE_TIME);
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (isFirstDownEvent && mRecycleViewMenu.getVisibility() != View.VISIBLE) {
							boolean isUpDown = getSharedPreferences("iptv",MODE_PRIVATE).getBoolean("updown",false);
							LogUtils.d(TAG, ">> KEYCODE_DPAD_DOWN isUpDown " + isUpDown);
							if (isUpDown) {
								mIndex--;
								LogUtils.d(TAG, ">> KEYCODE_DPAD_DOWN has downUp mIndex " + mIndex);
								if (mIndex < 0){
									mIndex = mDataUrlList.size()-1;
								}
								if (mIndex >= mDataUrlList.size()) {
									mIndex = 0;
								}
								if (mDataUrlList.size() > 0) {
									mVideoView.stopPlayback();
									mVideoUrl = mDataUrlList.get(mIndex);
									mChannelNumber = String.valueOf(mIndex + 1);
									mChannelName = mDataNameList.get(mIndex);
									initVideo(mVideoUrl);
									showHelpInfo();
								}
								return handled;
							}
							// By default Down goes to the next channel and wraps from the last
							// index back to 0.
							mIndex++;
							LogUtils.d(TAG, ">> KEYCODE_DPAD_DOWN mIndex " + mIndex);
							if (mIndex < 0){
								mIndex = mDataUrlList.size()-1;
							}
							if (mIndex >= mDataUrlList.size()) {
								mIndex = 0;
							}
							if (mDataUrlList.size() > 0) {
								mVideoView.stopPlayback();
								mVideoUrl = mDataUrlList.get(mIndex);
								mChannelNumber = String.valueOf(mIndex + 1);
								mChannelName = mDataNameList.get(mIndex);
								initVideo(mVideoUrl);
								showHelpInfo();
							}
							return handled;
						}
						mHandler.removeCallbacks(mMenuPanelHideRunnable);
						mHandler.postDelayed(mMenuPanelHideRunnable, AUTO_HIDE_TIME);
						break;
					default:
						break;
			}
		}

		// Keys not consumed above, including digits and menu navigation, go to the default
		// dispatch.
		handled = super.dispatchKeyEvent(event);
		return handled;
	}
}
