/*
 * Shows a six-column grid of recently updated albums fetched once from the last-update endpoint.
 * onCreate sets up the grid and fires an asynchronous GET. A successful body goes through the
 * parser field to parseLastUpdateJson, which refills mLastUpdateList and then posts createData and
 * the focus-border setup to the UI thread. createData either shows the no-updates tip or builds a
 * LastUpdateAdapter over that same list, and a click opens the album detail screen with the item
 * id.
 */
package com.brivetor.funtv.lastupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.R;
import com.brivetor.funtv.WrapContentLinearLayoutManager;
import com.brivetor.funtv.detail.NewAlbumDetailActivity;
import com.brivetor.funtv.widget.MetroViewBorderImpl;
import com.brivetor.funtv.model.LastAlbum;
import com.brivetor.funtv.utils.HttpUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LastActivity extends Activity {
    private static final String TAG = LastActivity.class.getSimpleName();
    private static final String LAST_UPDATE_URL = AppManager.HOST + "/api/app/2.0/lastupdate";
    private MetroViewBorderImpl mMetroViewBorderImpl2;
    private RecyclerView mRecyclerView;
    private LastUpdateAdapter mAdapter;
    /**
     * Shared by reference with the adapter and written from the response callback while the UI
     * thread may read it; copy-on-write lets each read see a whole list rather than a half-written
     * one.
     */
    private List<LastAlbum> mLastUpdateList = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last);
        mMetroViewBorderImpl2 = new MetroViewBorderImpl<>(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.ry_movie_detail_list);
        GridLayoutManager gridlayoutManager = new WrapContentLinearLayoutManager
                (this, 6);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridlayoutManager);
        // The grid itself takes no focus, so key focus goes to item views; the adapter requests
        // focus on the first item when it binds.
        mRecyclerView.setFocusable(false);

        // On failure only a log line is written: createData never runs, so neither the grid nor
        // the no-updates tip appears.
        HttpUtils.asyncGet(LAST_UPDATE_URL, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d(TAG, ">> onFailure : e" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String content;
                    try {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once here.
                        content = response.body().string();
                        Log.d(TAG, "lastupdate : content" + content);
                        // Parse errors such as ClassCastException are not IOException, so they
                        // pass this catch.
                        parser.OnParserJsonString(content);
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
     * An empty list, including one where every entry was dropped for a bad id or category, shows
     * only the tip; otherwise a new adapter is set on each call and the grid returns to the top.
     */
    private void createData(final int layoutId) {
        TextView tvNoVideos = (TextView) findViewById(R.id.tv_tip_no_update);
        if (mLastUpdateList.size() == 0) {
            tvNoVideos.setVisibility(View.VISIBLE);
        } else {
            tvNoVideos.setVisibility(View.GONE);
            mAdapter = new LastUpdateAdapter(this, mLastUpdateList);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.scrollToPosition(0);
            mAdapter.setOnItemClickListener(new LastUpdateAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, String data) {
                    Intent intent = new Intent(LastActivity.this, NewAlbumDetailActivity.class);
                    // data is the id the adapter took from the item's tag, so an album with id 42
                    // arrives here as "42".
                    intent.putExtra("vodid", data);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Expects a top-level JSON array of objects, and clears the list first so a repeat call
     * replaces rather than appends. Example: {"id":"42","category":"3"} adds an album with id 42
     * and category 3, while "id":"abc" skips that entry.
     */
    private void parseLastUpdateJson(String content) {
        JSONArray jsonArray = JSON.parseArray(content);
        mLastUpdateList.clear();
        for (int i = 0; i < jsonArray.size(); i++) {
            LastAlbum info = new LastAlbum();
            JSONObject jsonObj = (JSONObject) jsonArray.get(i);
            String id = jsonObj.getString("id");
            String url = jsonObj.getString("poster");
            String title = jsonObj.getString("name");
            String actor = jsonObj.getString("actor");
            String totalsize = jsonObj.getString("totalsize");
            String tags = jsonObj.getString("tags");
            String category = jsonObj.getString("category");
            String year = jsonObj.getString("year");
            String region = jsonObj.getString("region");

            info.setPoster(url);
            // id and category must be numeric strings. An entry where either is missing or not a
            // number is left out, and the rest of the list is still shown.
            try {
                info.setId(Long.parseLong(id));
                info.setName(title);
                info.setActor(actor);
                info.setCategoryid(Integer.parseInt(category));
                info.setYear(year);
                info.setTags(tags);
                info.setTotalSize(totalsize);
                info.setRegion(region);
                mLastUpdateList.add(info);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "parseJson mLastUpdateList " + mLastUpdateList.size());
        // Views may only be touched on the UI thread; the adapter is set before the border is
        // attached to the grid.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, ">> performData");
                createData(R.layout.activity_last);
                mMetroViewBorderImpl2
                        .setBackgroundResource(R.drawable.item_highlight);
                mMetroViewBorderImpl2
                        .attachTo(mRecyclerView);
            }
        });
    }

    public interface StrProcessor {
        void OnParserJsonString(String src);
    }

    /**
     * Initialized when the activity object is constructed, before onCreate starts the request, so
     * the callback always finds it set.
     */
    private StrProcessor parser = new StrProcessor() {
        @Override
        public void OnParserJsonString(String src) {
            parseLastUpdateJson(src);
        }
    };
}
