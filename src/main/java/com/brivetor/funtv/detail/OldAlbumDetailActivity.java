/*
 * Shows one video's detail screen. onCreate reads the "vodid" extra and fires two asynchronous
 * HTTP GETs, one for the detail record and one for related titles, and hands each response body to
 * the parser callback tagged ALBUM_DETAIL or RECOMMEND_LIST. The parse methods run on the network
 * callback thread, fill mAlbumInfoList or mDetailInfoList, then post to the UI thread. There the
 * matching OnDataFinishedListener either fills the text views and poster or builds the six-column
 * recommendation grid. Tapping a recommendation starts a new instance of this activity for that id
 * and finishes the current one.
 */
package com.brivetor.funtv.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.R;
import com.brivetor.funtv.detail.widget.AutoLayoutManager;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.ImageUtils;
import com.brivetor.funtv.utils.LogUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OldAlbumDetailActivity extends Activity {
    private static final String TAG = OldAlbumDetailActivity.class.getSimpleName();

    /**
     * Detail endpoint; onCreate appends the token and vodid query parameters to it.
     */
    private static final String URL = AppManager.HOST + "//api/app/2.0/vodinfo";
    /**
     * Ends in "vodid=" so the id is appended directly, e.g. id 123 gives ...relatedvods?vodid=123.
     */
    private static final String RECOMMEND_URL = AppManager.HOST + "//api/app/2.0/relatedvods?vodid=";

    private ImageView mPostImg;
    private TextView mAlbumName;
    private TextView mAlbumScore;
    private TextView mAlbumDesc;
    private TextView mReleaseYear;
    private TextView mAlbumType;
    private Button mPlayButton;
    private Button mSelectEpisodeList;

    /**
     * Filled on the OkHttp callback thread and read on the UI thread, so copy-on-write lists are
     * used; parseAlbumDetailJson clears before adding, so the album list holds at most one entry
     * after each parse.
     */
    private final List<AlbumInfo> mAlbumInfoList = new CopyOnWriteArrayList<>();
    private final List<DetailInfo> mDetailInfoList = new CopyOnWriteArrayList<>();

    /**
     * Tags passed with each response body so the parser routes it to the matching parse method;
     * any other value is ignored.
     */
    private static final int ALBUM_DETAIL = 0x01;
    private static final int RECOMMEND_LIST = 0x02;

    /**
     * Single dispatch point for both network responses; it runs on whatever thread the HTTP
     * callback uses, so the parse methods must post UI work themselves.
     */
    private onProcessor parser = new onProcessor() {
        @Override
        public void OnParserJsonString(String content, int type) {
            switch (type) {
                case ALBUM_DETAIL:
                    parseAlbumDetailJson(content);
                    break;
                case RECOMMEND_LIST:
                    parseRecommendListJson(content);
                    break;
                default:
                    break;
            }
        }
    };

    public interface onProcessor {
        void OnParserJsonString(String content, int type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        mPostImg = (ImageView) findViewById(R.id.iv_post_img);
        mAlbumName = (TextView) findViewById(R.id.tv_album_name);
        mAlbumScore = (TextView) findViewById(R.id.tv_score);
        mAlbumDesc = (TextView) findViewById(R.id.tv_desc_info);
        mReleaseYear = (TextView) findViewById(R.id.tv_desc_year);
        mAlbumType = (TextView) findViewById(R.id.tv_desc_type);
        mPlayButton = (Button) findViewById(R.id.bt_play);
        mSelectEpisodeList = (Button) findViewById(R.id.bt_select_episodelist);

        // Hidden until the detail response reports category "2", at which point the detail
        // listener shows it.
        mSelectEpisodeList.setVisibility(View.GONE);

        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        String id = getIntent().getStringExtra("vodid");
        Log.d(TAG, ">> id " + id);

        // The detail request is sent only when the extra is present, e.g. id 123 gives URL +
        // "?token=" + sToken + "&vodid=123".
        if (id != null) {
            String url = URL + "?token=" + AppManager.sToken + "&vodid=" + id;
            Log.d(TAG, ">> url " + url);

            HttpUtils.asyncGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, ">> onFailure : e" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // On success body().string() reads the whole body; on failure the response is
                    // closed so its connection is released.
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

        // Built by plain concatenation and sent whatever the detail branch did, so both requests
        // run in parallel and may finish in either order.
        String recommendUrl = RECOMMEND_URL + id;
        Log.d(TAG, ">> recommendUrl " + recommendUrl);

        HttpUtils.asyncGet(recommendUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, ">> onFailure : e" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same handling as the detail callback, but the body is routed to the
                // recommendation parser.
                if (response.isSuccessful()) {
                    try {
                        String content = response.body().string();
                        Log.d(TAG, "recommendInfo : content" + content);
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
     * Runs on the UI thread after recommendations are parsed; each call creates a new six-column
     * vertical layout manager and a new adapter.
     */
    private void loadDataForRecyclerViewGridLayout() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ry_recommend_list);
        GridLayoutManager gridlayoutManager = new AutoLayoutManager(this, 6);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridlayoutManager);
        recyclerView.setFocusable(true);
        createData(recyclerView, R.layout.detail_list_item);
    }

    /**
     * The adapter receives the live mDetailInfoList. A click's data is the item id, which becomes
     * the new screen's "vodid". finish() keeps repeated taps from stacking detail screens.
     */
    private void createData(RecyclerView recyclerView, int itemId) {
        RecommendListAdapter adapter = new RecommendListAdapter(OldAlbumDetailActivity.this, mDetailInfoList, itemId);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        adapter.setOnItemClickListener(new RecommendListAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                Intent intent = new Intent(OldAlbumDetailActivity.this, OldAlbumDetailActivity.class);
                intent.putExtra("vodid", data);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Invoked via runOnUiThread once mDetailInfoList is filled.
     */
    private OnDataFinishedListener mOnRecommendLoadListener = new OnDataFinishedListener() {
        @Override
        public void updateUI() {
            loadDataForRecyclerViewGridLayout();
        }
    };

    /**
     * Uses only the first album entry and does nothing when the list is empty. Score is shown raw,
     * and the poster is sized from the 186dp by 278dp dimensions.
     */
    private OnDataFinishedListener mOnDataFinishedListener = new OnDataFinishedListener() {
        @Override
        public void updateUI() {
            if (mAlbumInfoList.size() > 0) {
                mAlbumName.setText(mAlbumInfoList.get(0).getName());
                mReleaseYear.setText("上映: " + mAlbumInfoList.get(0).getYear() + "/" + mAlbumInfoList.get(0).getRegion());
                mAlbumType.setText("类型: " + mAlbumInfoList.get(0).getAlbumType());
                mAlbumDesc.setText("简介: " + mAlbumInfoList.get(0).getDesc());
                mAlbumScore.setText(mAlbumInfoList.get(0).getScore());

                if (mAlbumInfoList.get(0).getCategory().equals("2")) {
                    mSelectEpisodeList.setVisibility(View.VISIBLE);
                }

                ImageUtils.displayImage(mPostImg, mAlbumInfoList.get(0).getPoster(), getDimen(R.dimen.dimen_186dp), getDimen(R.dimen.dimen_278dp));
            }
        }
    };

    public interface OnDataFinishedListener {
        public void updateUI();
    }

    /**
     * Expects a top-level JSON array of objects carrying "id", "poster" and "name". The list is
     * cleared first, so each response replaces the previous recommendations.
     */
    private void parseRecommendListJson(String content) {
        LogUtils.d(TAG, ">> parseRecommendListJson content=" + content);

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

        for (int j = 0; j < mDetailInfoList.size(); j++) {
            Log.d(TAG, "parseJson mDetailInfoList : " + j + "content : " + mDetailInfoList.get(j).toString());
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, ">> update recommend ui");
                mOnRecommendLoadListener.updateUI();
            }
        });
    }

    /**
     * Expects a single JSON object. Server keys are renamed on the way in: "rank" becomes score,
     * "tags" becomes the type and "abstract" becomes the description.
     */
    private void parseAlbumDetailJson(String content) {
        LogUtils.d(TAG, ">> parseAlbumDetailJson content=" + content);


        JSONObject jason = JSONObject.parseObject(content);

        AlbumInfo info = new AlbumInfo();
        mAlbumInfoList.clear();

        String name = jason.getString("name");
        String score = jason.getString("rank");
        String year = jason.getString("year");
        String region = jason.getString("region");
        String type = jason.getString("tags");
        String desc = jason.getString("abstract");
        String poster = jason.getString("poster");
        String category = jason.getString("category");
        String actor = jason.getString("actor");

        info.setName(name);
        info.setAlbumType(type);
        info.setPoster(poster);
        info.setRegion(region);
        info.setDesc(desc);
        info.setYear(year);
        info.setScore(score);
        info.setCategory(category);
        info.setActor(actor);

        mAlbumInfoList.add(info);
        Log.d(TAG, ">> parseAlbumDetailJson albumInfo " + info.toString());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, ">> performData");
                mOnDataFinishedListener.updateUI();
            }
        });
    }

    /**
     * getDimension returns pixels as a float and the cast truncates, e.g. 186.75 becomes 186.
     */
    private int getDimen(int dimen) {
        return (int) getResources().getDimension(dimen);
    }
}
