/*
 * Lists watch history in a six-column grid. onCreate loads every record from HistoryDBHelper and
 * shows a "no history" tip when there are none. Otherwise it builds a HistoryAdapter whose item
 * clicks open NewAlbumDetailActivity with the record's details and then finish this screen. A
 * MetroViewBorderImpl draws the item_highlight background around the focused cell. onResume
 * reloads the records into the existing adapter.
 */
package com.brivetor.funtv.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivetor.funtv.R;
import com.brivetor.funtv.WrapContentLinearLayoutManager;
import com.brivetor.funtv.detail.NewAlbumDetailActivity;
import com.brivetor.funtv.widget.MetroViewBorderImpl;

import java.util.List;

public class HistoryActivity extends Activity {
    private static final String TAG = HistoryActivity.class.getSimpleName();
    private HistoryDBHelper mHistoryDBHelper;
    private List<History> mHistoryList;
    private RecyclerView mRecyclerView;
    private HistoryAdapter mHistoryAdapter;

    private MetroViewBorderImpl mMetroViewBorderImpl2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Created before the grid is set up, but only attached to the RecyclerView after the
        // adapter is in place.
        mMetroViewBorderImpl2 = new MetroViewBorderImpl<>(this);


        mHistoryDBHelper = new HistoryDBHelper(this);
        mHistoryList = mHistoryDBHelper.getAllHistories();

        mRecyclerView = (RecyclerView) findViewById(R.id.ry_history_detail_list);
        GridLayoutManager gridlayoutManager = new WrapContentLinearLayoutManager(this, 6);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridlayoutManager);
        mRecyclerView.setFocusable(false);
        createData(R.layout.activity_history);

        mMetroViewBorderImpl2.setBackgroundResource(R.drawable.item_highlight);
        mMetroViewBorderImpl2.attachTo(mRecyclerView);
    }

    private void createData(int itemId) {
        TextView tvNoVideos = (TextView) findViewById(R.id.tv_tip_no_history);
        // With no records no adapter is created, so mHistoryAdapter stays null and onResume skips
        // its refresh.
        if (mHistoryList.size() == 0) {
            tvNoVideos.setVisibility(View.VISIBLE);
        } else {
            tvNoVideos.setVisibility(View.GONE);
            mHistoryAdapter = new HistoryAdapter(HistoryActivity.this, mHistoryList);
            mRecyclerView.setAdapter(mHistoryAdapter);
            mRecyclerView.scrollToPosition(0);
            mHistoryAdapter.setOnItemClickListener(new HistoryAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, String url, String name, String albumId, String poster, int lastTime, String videoNumberTitle, int currentPos) {
                    // Keys match what the adapter stored as view tags. "lasttime" carries the play
                    // time and "from" = "history" marks where the request came from.
                    Intent intent = new Intent(HistoryActivity.this, NewAlbumDetailActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("name", name);
                    intent.putExtra("poster", poster);
                    intent.putExtra("vodid", albumId);
                    intent.putExtra("videoNumberTitle", videoNumberTitle);
                    intent.putExtra("lasttime", lastTime);
                    intent.putExtra("currentPos", currentPos);
                    intent.putExtra("from", "history");
                    startActivity(intent);

                    // Finishing means returning from the detail screen does not land back on this
                    // possibly stale list.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate, so the records are queried twice on first show. Later
        // resumes pick up entries written while another screen was active.
        if (mHistoryAdapter != null) {
            mHistoryList = mHistoryDBHelper.getAllHistories();
            mHistoryAdapter.setData(mHistoryList);
            mHistoryAdapter.notifyDataSetChanged();
        }
    }
}
