/*
 * onCreate wires the four tiles to onClick, puts a focus frame on the root layout, and starts a
 * loader whose result reaches showIndex through mLoaderCallbacks on the main thread. mIndexLayout
 * is the one piece of state that the loader callbacks and showIndex share: showIndex rebuilds it
 * and onLoaderReset empties it. AppManager.checkUpdate is started here, and it builds its url from
 * AppManager.HOST and sToken, so both must be set before this screen is created.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetor.funtv.detail.NewAlbumDetailActivity;
import com.brivetor.funtv.home.network.AppTabsGsonLoader;
import com.brivetor.funtv.lastupdate.LastActivity;
import com.brivetor.funtv.model.DisplayItem;
import com.brivetor.funtv.model.GenericAlbum;
import com.brivetor.funtv.model.GenericSubjectItem;
import com.brivetor.funtv.utils.ImageUtils;
import com.brivetor.funtv.utils.LogUtils;
import com.brivetor.funtv.widget.MetroViewBorderImpl;

/**
 * Home screen: four tiles open the on-demand, live, latest-updates and user-center screens, and a
 * row below shows the home index, each item opening its album detail. With the "autolive" setting
 * on, live TV opens as soon as the screen is created.
 */
public class HomeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Through initLoader, a recreated activity reconnects to the loader already kept under this id
     * instead of starting a second load.
     */
    private static final int LOADER_ID = 0;

    private MetroViewBorderImpl<View> mMetroViewBorderImpl;
    /**
     * Row of index tiles; only showIndex adds to it.
     */
    private LinearLayout mIndexLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, which otherwise returns null.
        setContentView(R.layout.activity_home);
        findViewById(R.id.tv_home_vod).setOnClickListener(this);
        findViewById(R.id.tv_home_live).setOnClickListener(this);
        findViewById(R.id.tv_home_last).setOnClickListener(this);
        findViewById(R.id.tv_home_user).setOnClickListener(this);
        mIndexLayout = (LinearLayout) findViewById(R.id.ll_home_index);

        // Focus is placed first so the frame shows on the first tile from the start.
        findViewById(R.id.tv_home_vod).requestFocus();
        mMetroViewBorderImpl = new MetroViewBorderImpl<>(this);
        mMetroViewBorderImpl.setBackgroundResource(R.drawable.border_color);
        mMetroViewBorderImpl.attachTo((ViewGroup) findViewById(R.id.ll_home_root));

        // Field initializers run before onCreate, so mLoaderCallbacks is already set here.
        getLoaderManager().initLoader(LOADER_ID, null, mLoaderCallbacks);
        // Runs asynchronously; once a newer package has downloaded, it is left in
        // AppManager.sUpdateFile and sUpdateContent for the user center to offer.
        AppManager.checkUpdate();

        SharedPreferences sp = getSharedPreferences("iptv", MODE_PRIVATE);
        // A missing key reads as false, so live TV opens on its own only after the setting has
        // been saved as true.
        if (sp.getBoolean("autolive", false)) {
            LogUtils.d(TAG, ">> onCreate autolive");
            startActivity(new Intent(this, LiveActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the four tiles register this listener; index tiles have their own.
        switch (v.getId()) {
            case R.id.tv_home_vod:
                startActivity(new Intent(this, VodActivity.class));
                break;
            case R.id.tv_home_live:
                startActivity(new Intent(this, LiveActivity.class));
                break;
            case R.id.tv_home_last:
                startActivity(new Intent(this, LastActivity.class));
                break;
            case R.id.tv_home_user:
                startActivity(new Intent(this, UserCenterActivity.class));
                break;
            default:
                break;
        }
    }

    private LoaderManager.LoaderCallbacks<GenericSubjectItem<DisplayItem>> mLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<GenericSubjectItem<DisplayItem>>() {
                @Override
                public Loader<GenericSubjectItem<DisplayItem>> onCreateLoader(int id, Bundle args) {
                    return new AppTabsGsonLoader(HomeActivity.this, null);
                }

                @Override
                public void onLoadFinished(Loader<GenericSubjectItem<DisplayItem>> loader,
                                           GenericSubjectItem<DisplayItem> data) {
                    LogUtils.d(TAG, ">> onLoadFinished " + data);
                    // data may be null; showIndex checks it before reading.
                    showIndex(data);
                }

                @Override
                public void onLoaderReset(Loader<GenericSubjectItem<DisplayItem>> loader) {
                    // The loader's data is no longer valid, so the tiles built from it are
                    // dropped.
                    mIndexLayout.removeAllViews();
                }
            };

    /**
     * One tile per item, in index order; the text under each poster names its category. A failed
     * load leaves the row empty.
     */
    private void showIndex(GenericSubjectItem<DisplayItem> data) {
        // Clearing first makes a second delivery replace the row rather than add to it.
        mIndexLayout.removeAllViews();
        if (data == null || data.data == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // The albums' items are flattened into one row: albums of 3 and 2 items give 5 tiles, and
        // the first three are labelled with the first album's title.
        for (GenericAlbum<DisplayItem> album : data.data) {
            for (final DisplayItem item : album.items) {
                // The tile is not attached yet: the parent only supplies layout params, and
                // addView attaches the tile once it is filled.
                View tile = inflater.inflate(R.layout.detail_list_item, mIndexLayout, false);
                ((TextView) tile.findViewById(R.id.tv_title)).setText(item.title);
                ((TextView) tile.findViewById(R.id.tv_desc)).setText(album.title);
                ImageUtils.displayImage((ImageView) tile.findViewById(R.id.iv_image), item.poster);
                // Focusable so the D-pad can move onto each tile.
                tile.setFocusable(true);
                tile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeActivity.this, NewAlbumDetailActivity.class);
                        // Each listener captures its own final item, so a click opens that tile's
                        // id.
                        intent.putExtra("vodid", item.id);
                        startActivity(intent);
                    }
                });
                mIndexLayout.addView(tile);
            }
        }
    }
}
