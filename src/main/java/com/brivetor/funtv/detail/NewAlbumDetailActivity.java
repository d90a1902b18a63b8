/*
 * Shows one video album's detail page on a focus-driven screen and lets the user play it, pick an
 * episode or jump to a related title. onCreate reads the intent extras, may offer a resume dialog
 * for a history entry, and wires focus listeners on the four buttons. It then fires two requests:
 * a login whose token gates the album-detail request, and an untokened related-videos request.
 * Both responses are parsed on the OkHttp thread by the parser, which fills shared lists and posts
 * the UI work back with runOnUiThread. Focus on each button swaps the right side between the
 * summary, the episode grid and the related grid.
 */
package com.brivetor.funtv.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.PlayActivity;
import com.brivetor.funtv.R;
import com.brivetor.funtv.VodEpisodeInfo;
import com.brivetor.funtv.detail.widget.AutoLayoutManager;
import com.brivetor.funtv.widget.MetroViewBorderImpl;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.ImageUtils;
import com.brivetor.funtv.utils.LogUtils;
import com.brivetor.funtv.widget.GlobalDialog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NewAlbumDetailActivity extends Activity {

    private static final String TAG = NewAlbumDetailActivity.class.getSimpleName();
    /**
     * Album-detail endpoint; requestAlbumInfoData appends the token and the vodid as query
     * parameters.
     */
    private static final String URL = AppManager.HOST + "//api/app/2.0/vodinfo";
    /**
     * onCreate appends the album id directly to this prefix.
     */
    private static final String RECOMMEND_URL = AppManager.HOST + "//api/app/2.0/relatedvods?vodid=";
    private static final String TOKEN_URL = AppManager.HOST + "/api/app/2.0/userlogin?username=testuser&mac_address=02:00:00:00:00:01";
    /**
     * Type codes handed to the parser, which picks the matching parse method.
     */
    private static final int ALBUM_DETAIL = 1;
    private static final int RECOMMEND_LIST = 2;
    private Button mFavor;
    private Button mPlay;
    private Button mSelect;
    private Button mRelatedVods;
    private FrameLayout mChooseLayout;
    private LinearLayout mMainLayout;
    private LinearLayout mRightLayout;
    private LinearLayout mSummeryLayout;
    private ImageView mPostImg;
    private TextView mAlbumName;
    private TextView mAlbumTime;
    private TextView mActor;
    private TextView mType;
    private TextView mScore;
    private TextView mAlbumInfo;
    private GridView mGridView;
    private RecyclerView mRecyclerView;
    private View mEpisodeView;
    private View mVodRelatedView;
    private EpisodeAdapter mAdapter;
    private String mAlbumId;
    private String mFrom;
    private String mHistoryUrl;
    private String mHistoryAlbumId;
    private String mHistroyName;
    private String mHistoryPoster;
    private int mHistoryLastTime;
    private String mHistoryVideoNumberTitle;
    private int mHistoryCurrentPos;
    private String mUserName;
    private String mHostName;
    private MetroViewBorderImpl mMetroViewBorderImpl;
    /**
     * Written on the network thread and read on the UI thread. It is cleared before each album
     * parse and then gets at most one entry, so index 0 is the only album ever read.
     */
    private final List<AlbumInfo> mAlbumInfoList = new CopyOnWriteArrayList<>();
    /**
     * The same list object is given to RecommendListAdapter in createData. The recommend parser
     * refills it in place instead of replacing it.
     */
    private final List<DetailInfo> mDetailInfoList = new CopyOnWriteArrayList<>();
    /**
     * Indexed by grid position in EpisodeAdapter and in the episode click handler.
     */
    private List<VodEpisodeInfo> mEpisodeList = new CopyOnWriteArrayList<>();
    /**
     * One instance reused for every episode click; its fields are overwritten before each
     * PlayActivity launch.
     */
    private final DetailInfo mDetailInfo = new DetailInfo();
    /**
     * Static views of the instance lists, left null until the first successful album parse. Static
     * callers must wait for that.
     */
    private static List<AlbumInfo> mAlbumInfoListDelegate;
    private static List<VodEpisodeInfo> mEpisodeListDelegate;

    /**
     * Runs on the OkHttp callback thread, not the UI thread. Both branches hand their result back
     * to the UI thread: the album-detail one to fill the screen, the recommend one to redraw the
     * related panel.
     */
    private OldAlbumDetailActivity.onProcessor parser = new OldAlbumDetailActivity.onProcessor() {
        @Override
        public void OnParserJsonString(String json, int type) {
            switch (type) {
                case ALBUM_DETAIL:
                    parseAlbumDetailJson(json);
                    break;
                case RECOMMEND_LIST:
                    parseRecommendListJson(json);
                    break;
                // Unknown type codes are dropped without parsing.
                default:
                    break;
            }
        }
    };

    /**
     * Triggered only by focus on the related-videos button; builds the related panel the first
     * time and re-shows it after that.
     */
    private OnDataFinishedListener mOnRecommendLoadListener = new OnDataFinishedListener() {
        @Override
        public void updateUI() {
            loadRealtedVodsData();
        }
    };

    /**
     * Run on the UI thread after an album parse. It fills the summary from the first album entry,
     * then picks the button layout from the episode count.
     */
    private OldAlbumDetailActivity.OnDataFinishedListener mOnDataFinishedListener = new OldAlbumDetailActivity.OnDataFinishedListener() {

        @Override
        public void updateUI() {
            if (mAlbumInfoList.size() > 0) {
                mAlbumName.setText(mAlbumInfoList.get(0).getName());
                mAlbumTime.setText("上映: " + mAlbumInfoList.get(0).getYear() + "/" + mAlbumInfoList.get(0).getRegion());
                // Without an actor value the actor line keeps whatever text the layout gave it.
                if (mAlbumInfoList.get(0).getActor() != null) {
                    mActor.setText("主演: " + mAlbumInfoList.get(0).getActor());
                }
                mType.setText("类型: " + mAlbumInfoList.get(0).getAlbumType());
                mAlbumInfo.setText(mAlbumInfoList.get(0).getDesc());
                mScore.setText("评分: " + mAlbumInfoList.get(0).getScore());
                // The poster is decoded at the 186dp by 278dp dimension resources, converted to
                // whole pixels by getDimen.
                ImageUtils.displayImage(mPostImg, mAlbumInfoList.get(0).getPoster(), getDimen(R.dimen.dimen_186dp), getDimen(R.dimen.dimen_278dp));
		    }
			if (mAlbumInfoList.size() > 0) {
		        // More than one item means a series: Play is hidden and focus runs Favor, Select,
		        // Related. A count of 1, or one left unset, takes the movie branch instead, where
		        // Select is hidden and focus runs Favor, Play, Related.
		        if (mAlbumInfoList.get(0).getItemscount() > 1) {
                    mPlay.setVisibility(View.GONE);
                    mFavor.setNextFocusDownId(R.id.tv_select_video);
                    mSelect.setNextFocusDownId(R.id.tv_related_vods);
                    // Pointing Related's down-focus at itself stops the D-pad from moving focus
                    // below it.
                    mRelatedVods.setNextFocusDownId(R.id.tv_related_vods);
                    mRelatedVods.setNextFocusRightId(R.id.ry_recommend_list);
                    mRelatedVods.setNextFocusUpId(R.id.tv_select_video);
                    mSelect.setNextFocusUpId(R.id.tv_add_favorite);
		        } else {
                    mSelect.setVisibility(View.GONE);
                    mFavor.setNextFocusDownId(R.id.tv_play_movie);
                    mPlay.setNextFocusDownId(R.id.tv_related_vods);
                    mRelatedVods.setNextFocusDownId(R.id.tv_related_vods);
                    mRelatedVods.setNextFocusUpId(R.id.tv_play_movie);
                    mPlay.setNextFocusUpId(R.id.tv_add_favorite);
		        }
		    }
        }
    };

    /**
     * Called on the network thread. The list is cleared and rebuilt, and then an already-built
     * recommend panel is told on the UI thread to show the new items.
     */
    private void parseRecommendListJson(String content) {
        // The body must be a JSON array of objects; each one is cast to JSONObject and read for
        // id, poster and name.
        JSONArray jsonArray = JSON.parseArray(content);
        mDetailInfoList.clear();
        for (int i = 0; i < jsonArray.size(); i++) {
            DetailInfo info = new DetailInfo();
            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
            String id = jsonObj.getString("id");
            String url = jsonObj.getString("poster");
            String title = jsonObj.getString("name");
            info.setPoster(url);
            info.setId(id);
            info.setTitle(title);
            mDetailInfoList.add(info);
            Log.d(TAG, "parseJson mDetailInfoList " + mDetailInfoList.size());
        }
        // Logging only; the list is not changed here.
        for (int j = 0; j < mDetailInfoList.size(); j++) {
            Log.d(TAG, "parseJson mDetailInfoList : " + j + "content : " + mDetailInfoList.get(j).toString());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The recycler view exists only once the related panel has been built. Before that
                // nothing needs notifying, because loadRealtedVodsData later builds the adapter
                // over this same, already-filled list.
                if (mRecyclerView != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Focus on Favor returns to the summary view by hiding both right-hand panels.
     */
    private View.OnFocusChangeListener mOnFavorFocusChangListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (mEpisodeView != null) {
                    mEpisodeView.setVisibility(View.GONE);
                }
                if (mVodRelatedView != null) {
                    mVodRelatedView.setVisibility(View.GONE);
                }
                showMainLayout();
            }
        }
    };

    /**
     * Focus on Select shows the episode grid in place of the summary and related panel.
     */
    private View.OnFocusChangeListener mOnSelectFocusChangListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (mVodRelatedView != null) {
                    mVodRelatedView.setVisibility(View.GONE);
                }
                hideMainLayout();
				handleEpisode();
                // Focus is requested back on Select after the grid is shown, so the button keeps
                // focus while the grid appears.
                mSelect.requestFocus();
            }
        }
    };

    /**
     * Focus on Related hides the episodes and summary and shows the related grid.
     */
    private View.OnFocusChangeListener mOnVodRelatedFocusChangListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (mEpisodeView != null) {
                    mEpisodeView.setVisibility(View.GONE);
                }
                hideMainLayout();
				mOnRecommendLoadListener.updateUI();
            }
        }
    };

    /**
     * Focus on Play also opens the episode grid, the same as Select but without re-requesting
     * focus.
     */
    private View.OnFocusChangeListener mOnPlayFocusChangListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (mVodRelatedView != null) {
                    mVodRelatedView.setVisibility(View.GONE);
                }
                hideMainLayout();
                handleEpisode();
            }
        }
    };

    /**
     * Builds the related panel once, as a five-column vertical grid added to the right-hand
     * layout. Later calls only make it visible again.
     */
    private void loadRealtedVodsData() {
        if (mVodRelatedView == null) {
            mVodRelatedView = LayoutInflater.from(this).inflate(R.layout.vodrelated_layout, null);
            mRecyclerView = (RecyclerView) mVodRelatedView.findViewById(R.id.ry_recommend_list);
            GridLayoutManager gridlayoutManager = new AutoLayoutManager(this, 5);
            gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridlayoutManager);
            createData(mRecyclerView, R.layout.detail_list_item);
            mRightLayout.addView(mVodRelatedView);
        } else {
            mVodRelatedView.setVisibility(View.VISIBLE);
        }
        // The highlight border is re-attached to the recycler view on every call, so it follows
        // the grid each time the panel opens.
        mMetroViewBorderImpl.setBackgroundResource(R.drawable.item_highlight);
        mRecyclerView.setFocusable(false);
        mMetroViewBorderImpl.attachTo(mRecyclerView);
    }

    /**
     * Binds a RecommendListAdapter over mDetailInfoList with the given item layout and starts
     * scrolled to the top.
     */
    private void createData(RecyclerView recyclerView, int id) {
        RecommendListAdapter adapter = new RecommendListAdapter(this, mDetailInfoList, id);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        adapter.setOnItemClickListener(new RecommendListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                // Opens a fresh detail page with the clicked item's string as vodid and finishes
                // this one, so moving between related titles does not stack detail pages.
                Intent intent = new Intent(NewAlbumDetailActivity.this, NewAlbumDetailActivity.class);
                intent.putExtra("vodid", data);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Called on the network thread. A response whose code is "105" is skipped after the list has
     * been cleared, so the album list stays empty and no UI update is posted.
     */
    private void parseAlbumDetailJson(String content) {
        JSONObject jason = JSONObject.parseObject(content);
        AlbumInfo info = new AlbumInfo();
        mAlbumInfoList.clear();
        LogUtils.d(TAG, ">> jason=" + jason);
        if (!jason.getString("code").equals("105")) {
            String name = jason.getString("name");
            String score = jason.getString("rank");
            String year = jason.getString("year");
            String region = jason.getString("region");
            String type = jason.getString("tags");
            String desc = jason.getString("abstract");
            String poster = jason.getString("poster");
            String category = jason.getString("category");
            String actor = jason.getString("actor");
            String itemscount = jason.getString("itemscount");
            JSONArray vodlist = jason.getJSONArray("vodlist");
            info.setName(name);
            info.setAlbumType(type);
            info.setPoster(poster);
            info.setRegion(region);
            info.setDesc(desc);
            info.setYear(year);
            info.setScore(score);
            info.setCategory(category);
            info.setActor(actor);
            // An empty or missing count leaves AlbumInfo's own default, which sends the focus
            // setup down the single-item branch.
            if (!TextUtils.isEmpty(itemscount)) {
                info.setItemscount(Integer.parseInt(itemscount));
            }
            if (null != vodlist) {
                // The raw array is serialised and parsed again so fastjson maps each element to a
                // VodEpisodeInfo.
                List<VodEpisodeInfo> vodlist2 = JSON.parseArray(vodlist.toString(),
                        VodEpisodeInfo.class);
				// Episodes are stored in reverse order of the response
				for (int k = vodlist2.size() - 1; k >= 0; k--) {
                    mEpisodeList.add(vodlist2.get(k));
				}
                // The static delegate shares this list instance, so later additions to mEpisodeList
                // are visible through getVodEpisodeInfoList().
                mEpisodeListDelegate = mEpisodeList;
                // Logs the episodes in response order, the reverse of how they were stored.
                for (int j = 0; j < vodlist2.size(); j++) {
                    String title = vodlist2.get(j).getTitle();
                    String url = vodlist2.get(j).getUrl();
                    Log.d(TAG, ">> parseAlbumDetailJson title=" + title + ", url=" + url);
                }
            } else {
                LogUtils.d(TAG, ">> vodlist is null , why ?");
            }
            // The album is added only after the episodes are stored, so the UI update posted next
            // sees both.
            mAlbumInfoList.add(info);
            mAlbumInfoListDelegate = mAlbumInfoList;
            Log.d(TAG, ">> parseAlbumDetailJson albumInfo " + info.toString());
            // Text views must be touched on the UI thread, so the summary update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, ">> performData");
                    mOnDataFinishedListener.updateUI();
                }
            });
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail2);
        mMetroViewBorderImpl = new MetroViewBorderImpl(this);
        // These extras come from a history entry and are reused as-is to resume playback.
        mFrom = getIntent().getStringExtra("from");
        mHistoryUrl = getIntent().getStringExtra("url");
        mHistroyName = getIntent().getStringExtra("name");
        mHistoryAlbumId = getIntent().getStringExtra("vodid");
        mHistoryPoster = getIntent().getStringExtra("poster");
        mHistoryLastTime = getIntent().getIntExtra("lasttime", 0);
        mHistoryVideoNumberTitle = getIntent().getStringExtra("videoNumberTitle");
        mHistoryCurrentPos = getIntent().getIntExtra("currentPos", 0);
        // The vodid extra is the only source of the album id for both requests; if it is null, no
        // detail request is sent.
        mAlbumId = mHistoryAlbumId;
        mChooseLayout = (FrameLayout) findViewById(R.id.rl_choose_layout);
        // Only a history launch shows the resume dialog. mFrom is cleared so the check is not
        // repeated.
        if (mFrom != null && mFrom.equals("history")) {
            mFrom = null;
            GlobalDialog dialog = new GlobalDialog(this);
            dialog.setOnItemPlayListener(new GlobalDialog.OnItemPlayListener() {
                @Override
                public void onPlay() {
                    // Resume playback from the stored episode and time; the position goes out as a
                    // string under videoNo.
                    Intent intent = new Intent(NewAlbumDetailActivity.this,
                            PlayActivity.class);
                    intent.putExtra("url", mHistoryUrl);
                    intent.putExtra("name", mHistroyName);
                    intent.putExtra("poster", mHistoryPoster);
                    intent.putExtra("vodid", mHistoryAlbumId);
                    intent.putExtra("lastEpisodeNo", mHistoryVideoNumberTitle);
                    intent.putExtra("lasttime", mHistoryLastTime);
                    // Concatenating with an empty string turns the int position into its decimal
                    // text, for example 3 becomes "3".
                    intent.putExtra("videoNo", "" + mHistoryCurrentPos);
                    startActivity(intent);
                }
            });
            dialog.show();
        }
        mMainLayout = (LinearLayout) findViewById(R.id.ll_album_main_layout);
        mRightLayout = (LinearLayout) findViewById(R.id.ll_album_right_layout);
        mSummeryLayout = (LinearLayout) findViewById(R.id.ll_album_summery_layout);
        mFavor = (Button) findViewById(R.id.tv_add_favorite);
        mPlay = (Button) findViewById(R.id.tv_play_movie);
        mSelect = (Button) findViewById(R.id.tv_select_video);
        mRelatedVods = (Button) findViewById(R.id.tv_related_vods);
        mFavor.setFocusable(true);
        mFavor.setOnFocusChangeListener(mOnFavorFocusChangListener);
        mPlay.setOnFocusChangeListener(mOnPlayFocusChangListener);
        mSelect.setOnFocusChangeListener(mOnSelectFocusChangListener);
        mRelatedVods.setOnFocusChangeListener(mOnVodRelatedFocusChangListener);
        mPostImg = (ImageView) findViewById(R.id.iv_img_post);
        mAlbumName = (TextView) findViewById(R.id.tv_album_name);
        mAlbumTime = (TextView) findViewById(R.id.tv_album_time);
        mActor = (TextView) findViewById(R.id.tv_album_actor);
        mType = (TextView) findViewById(R.id.tv_album_type);
        mScore = (TextView) findViewById(R.id.tv_album_score);
        mAlbumInfo = (TextView) findViewById(R.id.tv_album_detail_content);
        // The login URL is built from the stored user name and host plus the device MAC address.
        SharedPreferences preferences = getSharedPreferences("iptv", MODE_PRIVATE);
        mUserName = preferences.getString("username", "");
        mHostName = preferences.getString("host", "");
        String url = String.format(mHostName
                        + "/api/app/2.0/userlogin?username=%s&mac_address=%s", mUserName,
                AppManager.getMacAddr());
        LogUtils.d(TAG, ">> onCreate url " + url);
        // The album request needs the token, so it is chained after a successful login instead of
        // being sent alongside it. If the login fails or returns no token, the album details never
        // load.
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
                        Log.d(TAG, "detailInfo : content received");
                        // The token is kept in a shared static on AppManager and read by
                        // requestAlbumInfoData.
                        AppManager.sToken = JSONObject.parseObject(content).getString("token");
                        Log.d(TAG, "token received");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestAlbumInfoData();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unsuccessful response is closed without reading its body.
                    response.close();
                }
            }
        });
        // Sent right away, in parallel with the login. It uses AppManager.HOST rather than the
        // stored host and carries no token.
        String recommendUrl = RECOMMEND_URL + mAlbumId;
        Log.d(TAG, ">> recommendUrl " + recommendUrl);
        HttpUtils.asyncGet(recommendUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, ">> onFailure : e" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String content = response.body().string();
                        Log.d(TAG, "recommendInfo : content" + content);
                        // Parsed on this callback thread; the parser posts the list refresh to the
                        // UI thread itself.
                        parser.OnParserJsonString(content, RECOMMEND_LIST);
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
     * Runs on the UI thread once the token is stored; the request itself and its parsing happen
     * off it.
     */
    private void requestAlbumInfoData() {
        Log.d(TAG, ">> id " + mAlbumId);
        if (mAlbumId != null) {
            String url = URL + "?token=" + AppManager.sToken + "&vodid=" + mAlbumId;
            // The logged URL leaves out the token.
            Log.d(TAG, ">> url " + URL + "?vodid=" + mAlbumId);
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
                        response.close();
                    }
                }
            });
        }
    }
	
	/**
	 * Builds the episode grid the first time it is needed and shows it again afterwards. The
	 * adapter and the panel are created together, so the panel is added to the layout only once.
	 */
	private void handleEpisode() {
        if (mEpisodeView == null) {
            mEpisodeView = LayoutInflater.from(this).inflate(R.layout.episode_layout, null);
            mGridView = (GridView) mEpisodeView.findViewById(R.id.result_grid);
        } else {
            mEpisodeView.setVisibility(View.VISIBLE);
        }
        if (mAdapter == null) {
            mAdapter = new EpisodeAdapter(this);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Filled on each click from the first album entry, then passed with the
                    // episode URL and grid position to PlayActivity.
                    mDetailInfo.setId(mAlbumId);
                    mDetailInfo.setTitle(mAlbumInfoList.get(0).getName());
                    mDetailInfo.setPoster(mAlbumInfoList.get(0).getPoster());
                    // Position indexes mEpisodeList directly; getCount keeps it within that list's
                    // size.
                    PlayActivity.activityStart(NewAlbumDetailActivity.this, mEpisodeList.get(position).getUrl(),
                            mAlbumInfoList.get(0).getName(), position, mDetailInfo);
                }
            });
            mRightLayout.addView(mEpisodeView);
        } else {
            // A repeat open refreshes the grid in case the album data arrived after the first
            // build.
            mAdapter.notifyDataSetChanged();
        }
        // Left/right focus links whichever of Play or Select is visible with the grid. With Select
        // hidden (a single-item album) Play pairs with the grid; otherwise Select does.
        if (mSelect.getVisibility() == View.GONE) {
            mPlay.setNextFocusRightId(R.id.result_grid);
            mGridView.setNextFocusLeftId(R.id.tv_play_movie);
        } else {
            mSelect.setNextFocusRightId(R.id.result_grid);
            mGridView.setNextFocusLeftId(R.id.tv_select_video);
        }
    }

    /**
     * The summary panes are hidden as a pair so the right-hand panels can take their space.
     */
    private void hideMainLayout() {
        mMainLayout.setVisibility(View.GONE);
        mSummeryLayout.setVisibility(View.GONE);
    }
    private void showMainLayout() {
        mMainLayout.setVisibility(View.VISIBLE);
        mSummeryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the first album entry; throws if no album has been parsed yet because the delegate is
     * still null.
     */
    public static AlbumInfo getAlbumInfo() {
        return mAlbumInfoListDelegate.get(0);
    }

    /**
     * Returns the live episode list, or null before any album with a vodlist has been parsed.
     */
    public static List<VodEpisodeInfo> getVodEpisodeInfoList() {
        return mEpisodeListDelegate;
    }

    /**
     * getDimension returns pixels as a float; the cast drops the fraction, for example 186.75
     * becomes 186.
     */
    private int getDimen(int dimen) {
        return (int) getResources().getDimension(dimen);
    }

    /**
     * Grid adapter over the episode list, with its count limited by the album's item count.
     */
    class EpisodeAdapter extends BaseAdapter {
        private Context mContext;

        public EpisodeAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Positions run from 0 to itemscount - 1, and getView and the click handler use them
            // to index mEpisodeList. So the count goes no higher than the episodes the list holds.
            return mAlbumInfoList.size() > 0 ? Math.min(mAlbumInfoList.get(0).getItemscount(), mEpisodeList.size()) : 0;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both just the position; callers look the episode up in mEpisodeList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Needs an Activity context for its inflater, so the adapter may only be built from an
            // Activity.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            ViewHolder viewHolder;
            // Recycled views keep their holder in the tag, so the title view is looked up only
            // once per inflated cell.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.episode_item, null);
                viewHolder.videoTitle = (TextView) convertView.findViewById(R.id.album_play_grid_text);
                viewHolder.resultContainer = (LinearLayout) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String title = mEpisodeList.get(position).getTitle();
            // An episode with no title is labelled "1".
            if (TextUtils.isEmpty(title)) {
                title = "1";
            }
            viewHolder.videoTitle.setText(title);
            return convertView;
        }

        /**
         * Caches the cell's views; resultContainer is the cell's root layout.
         */
        private class ViewHolder {
            LinearLayout resultContainer;
            TextView videoTitle;
        }
    }

    /**
     * Callback used for the related-videos listener; its updateUI builds or re-shows the related
     * panel.
     */
    public interface OnDataFinishedListener {
        void updateUI();
    }
}
