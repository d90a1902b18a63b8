/*
 * Shows one channel's videos in a five-column grid beside a menu of the channel's tags, with a
 * filter panel for region, tag, year and order. onCreate fetches the tag list. parseTagJson fills
 * mTagList, builds the menu and starts the first listing. Every later listing, whether from a menu
 * row's focus or a filter click, goes through fetchTagData, and parseJson fills mDetailInfoList
 * page by page and rebuilds the grid on the main thread. The filter panel edits the shared query
 * string mTempUrl one parameter at a time, hideFilterLayout resets it, and the mListing counter
 * drops answers of superseded listings.
 */
package com.brivetor.funtv.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.R;
import com.brivetor.funtv.WrapContentLinearLayoutManager;
import com.brivetor.funtv.widget.MetroViewBorderImpl;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.LogUtils;
import com.brivetor.funtv.view.TitleBar;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads two extras from its starting Intent: "id" goes into every request URL as the category, and
 * "name" becomes the title bar text. Parsing runs inside the network callbacks, and every view
 * change is handed to the main thread through runOnUiThread or mHandler.
 */
public class DetailListActivity extends Activity {

    private static final String TAG = DetailListActivity.class.getSimpleName();
    /**
     * Base of the channel listing URL. parseTagJson appends the channel id and "&order=new" to
     * this field itself when the tag list arrives, and fetches the result as the first listing.
     * Menu rows and filter buttons build their own URLs and never read this field.
     */
    private String URL = AppManager.HOST + "/api/app/2.0/vodlist?category=";
    /**
     * Type codes given to the parser: DETAIL_LIST sends a body to parseJson, and CATEGORY_LIST_TAG
     * sends it to parseTagJson.
     */
    private static final int DETAIL_LIST = 1;
    private static final int CATEGORY_LIST_TAG = 2;
    /**
     * Tag-list URL. onCreate appends mChannelId to this field once, just before the single request
     * for the channel's tags.
     */
    private String TAG_URL = AppManager.HOST + "/api/app/2.0/categorytags?category=";
    /**
     * Items the grid shows, and the list each new adapter is built on. A first page clears it and
     * refills it, and a later page only appends. Because it is a CopyOnWriteArrayList, an append
     * from a callback never throws ConcurrentModificationException in a reader that is iterating
     * over it.
     */
    private final List<DetailInfo> mDetailInfoList = new CopyOnWriteArrayList<>();
    /**
     * Counts the listings fetchTagData has asked for. A page answer, first or later, of an earlier
     * listing than the newest is dropped, so it cannot add to the list emptied for the new one.
     */
    private volatile int mListing;
    /**
     * Index 0 is always the "全部" entry that parseTagJson puts first, and the server's tags follow
     * from index 1. The tag menu indexes this list by adapter position, and the filter panel reads
     * indexes 1 to 10 for its ten tag buttons, showing only those the list has.
     */
    private final List<String> mTagList = new CopyOnWriteArrayList<>();
    /**
     * Main-looper handler used for the delayed page requests and the delayed menu fetches. Nothing
     * in this class removes its posts, so every posted runnable still runs after a newer listing
     * starts, and mListing decides whether the answers it brings count.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private TitleBar mTitleBar;
    private RelativeLayout mRootView;
    /**
     * Channel id from the Intent extra "id". Every listing URL built here carries it as the
     * category parameter.
     */
    private String mChannelId;
    /**
     * Container for the filter panel. Its visibility is the open or closed state that the Back key
     * checks. Each open adds a new panel view to it and then removes the older ones.
     */
    private RelativeLayout mFilterLayout;
    /**
     * Header row placed above the tag rows. The filter panel's area row sends focus up to its
     * tv_menu_title, and focusing that title hides the panel.
     */
    private View mHeaderView;

    /**
     * One-method callback that runs on the main thread once data is ready. One instance rebuilds
     * the grid and the other builds the tag menu.
     */
    public interface OnDataFinishedListener {
        void onPerformData();
    }

    /**
     * Hands a response body to a parser by type. isLooper marks a first page, whose parse clears
     * the list and schedules the later pages. newUrl is the URL those later pages are built from,
     * and callers pass null when it is not needed.
     */
    public interface StrProcessor {
        void OnParserJsonString(String content, boolean isLooper, int type, String newUrl);
    }

    // 数据加载完毕的回调接口
    private OnDataFinishedListener mOnDataFinishedListener;

    /**
     * Builds the tag menu. parseTagJson runs it once, after mTagList is filled.
     */
    private OnDataFinishedListener mOnTAGFinishedListener;

    /**
     * Every response body passes through this dispatcher. The follow-up page requests in parseJson
     * pass isLooper false and a null URL, so a later page never schedules more pages.
     */
    private StrProcessor parser = new StrProcessor() {

        @Override
        public void OnParserJsonString(String content, boolean isLooper, int type, String newUrl) {

            switch (type) {
                case DETAIL_LIST:
                    parseJson(content, isLooper, newUrl);
                    break;
                case CATEGORY_LIST_TAG:
                    parseTagJson(content, isLooper);
                default:

                    break;

            }
        }
    };

    private MetroViewBorderImpl mMetroViewBorderImpl;
    /**
     * Focus border for the grid. It is given the item_highlight drawable and attached to the
     * RecyclerView again on every grid rebuild.
     */
    private MetroViewBorderImpl mMetroViewBorderImpl2;

    /**
     * URL produced by the last click on a specific year. Those clicks set it to the same value as
     * mTempUrl. The order buttons start from it when mTempUrl is empty and it is not.
     * hideFilterLayout empties it.
     */
    private String mYearTempUrl;
    private String mOrderTempUrl;
    /**
     * Query being built by the filter panel. It starts empty. The first click sets it to the bare
     * channel URL, plus that click's own parameter where it has one. Each later click adds, swaps
     * or removes one parameter (region, tag, year or order) and then fetches the result. These
     * URLs carry no order parameter until an order button adds one.
     */
    private String mTempUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detaillist);

        mRootView = (RelativeLayout) findViewById(R.id.root_view);

        mFilterLayout = (RelativeLayout) findViewById(R.id.rl_filter_layout);

        // The title bar shows the name. The id goes into the tags URL here and into every listing
        // URL later.
        mChannelId = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("name");

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(title);

        mMetroViewBorderImpl = new MetroViewBorderImpl(this);
        mMetroViewBorderImpl2 = new MetroViewBorderImpl(this);

        // Rebuilds the whole grid. parseJson runs it after each page it parses, so a listing of
        // four pages rebuilds the grid four times.
        mOnDataFinishedListener = new OnDataFinishedListener() {
            @Override
            public void onPerformData() {
                loadDataForRecyclerViewGridLayout();
            }
        };

        // Builds the left-hand tag menu from mTagList. parseTagJson runs it once, before it
        // fetches the first listing.
        mOnTAGFinishedListener = new OnDataFinishedListener() {

            @Override
            public void onPerformData() {
                loadRecyclerViewMenuItem();
            }
        };
        TAG_URL = TAG_URL + mChannelId;

        // This request is the only thing onCreate starts. On success, parseTagJson builds the menu
        // and then fetches the first listing. On failure only a log line is written, and on an
        // unsuccessful status the response is only closed, so neither the menu nor the grid is
        // ever filled.
        HttpUtils.asyncGet(TAG_URL, new Callback() {

            @Override
            public void onFailure(Call arg0, IOException e) {

                Log.d(TAG, ">> onFailure : e" + e.getMessage());
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {

                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body at once. If that read fails partway, the
                        // catch only prints the stack trace and nothing is parsed.
                        String content = response.body().string();
                        Log.d(TAG, "categorytags : content" + content);
                        parser.OnParserJsonString(content, false, CATEGORY_LIST_TAG, null);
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
     * Turns the tag JSON array into mTagList, then on the main thread builds the menu and starts
     * the channel's first listing. The list is rebuilt from scratch on each call.
     */
    private void parseTagJson(String content, boolean isLooper) {

        // parse data
        JSONArray jason = JSONObject.parseArray(content);

        LogUtils.d(TAG, ">> parseTagJson jason=" + jason.toJSONString());

        // Clearing before the add keeps "全部" at index 0, which the menu rows and the filter
        // buttons both rely on.
        mTagList.clear();
        mTagList.add("全部");
        // With an empty array the list holds only "全部". The menu then shows that entry alone, and
        // the filter panel shows none of its tag buttons.
        for (int i = 0; i < jason.size(); i++) {
            mTagList.add(jason.get(i).toString());
        }

        LogUtils.d(TAG, ">> parseTagJson mTagList=" + mTagList.size());

        // The menu is built in the same main-thread runnable, just before the first listing
        // request goes out. The tag rows therefore exist before any page can be shown.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, ">> performData");
                mOnTAGFinishedListener.onPerformData();

                // The field grows by assignment. With channel id 12 it becomes the base plus
                // "12&order=new". Since parseTagJson runs once per onCreate, the field is extended
                // once.
                URL = URL + mChannelId + "&order=new";
                fetchTagData(URL);

            }
        });
    }

    /**
     * Fetches the first page of a listing from url and parses it as a first page. The list is
     * replaced, and later pages are requested by adding "&page=" to this same url. Every tag
     * change and filter click goes through here, and each call starts a new listing: the answers of
     * earlier ones are dropped.
     */
    private void fetchTagData(final String url) {
        Log.d(TAG, ">> fetchTagData : url " + url);
        // The number is taken before the request goes out, so the callback can compare it with
        // mListing. Example: a menu row starts listing 3, a filter click then starts listing 4,
        // and listing 3's answer arrives afterwards; 3 differs from 4, so that response is closed
        // unread.
        final int listing = ++mListing;
        HttpUtils.asyncGet(url, new Callback() {

            @Override
            public void onFailure(Call arg0, IOException e) {

                Log.d(TAG, ">> onFailure : e" + e.getMessage());
            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {

                // A stale answer and an unsuccessful status take the same path: the body is closed
                // and nothing is parsed.
                if (response.isSuccessful() && listing == mListing) {
                    try {
                        String content = response.body().string();
                        // isLooper true and the URL make parseJson treat this body as a first
                        // page. It clears the list and requests the remaining pages from this same
                        // URL.
                        parser.OnParserJsonString(content, true, DETAIL_LIST, url);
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
     * Parses one page. It reads items, total and pages, and shows the total in the title bar. On a
     * first page it then schedules the requests for pages 2 and up and clears the list. Last, it
     * adds this page's items and asks the main thread to rebuild the grid. total and pages arrive
     * as strings and are read with Integer.parseInt.
     */
    private void parseJson(String content, boolean isLooper, final String newUrl) {

        // parse data
        JSONObject jason = JSONObject.parseObject(content);
        // items is an array of objects. Only id, poster and name are read from each one.
        JSONArray data = jason.getJSONArray("items");

        // Every page sets the title to "共" + total + "部" again. Example: a total of "37" shows
        // 共37部.
        final int totalCount = Integer.parseInt(jason.getString("total"));
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTitleBar.setTextTotal("共" + String.valueOf(totalCount) + "部");
            }
        });
        // pages is the page count. With pages 4, the loop below requests pages 2, 3 and 4. With
        // pages 0 or 1 the loop body never runs, so nothing more is requested.
        final int pageCount = Integer.parseInt(jason.getString("pages"));
        if (isLooper) {

            // The later pages go out only after 500 ms on the main looper, while the clear below
            // runs right away on this thread. So pages 2 and up are appended to the freshly
            // emptied list and are not wiped by it. Their responses can come back in any order,
            // and their items are appended in the order they arrive, not in page order. They are
            // dropped once another listing has been asked for.
            final int listing = mListing;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // j starts at 2 because this response is page 1. Example: newUrl
                    // ".../vodlist?category=12&order=new" with pages 3 gives requests for
                    // "...&order=new&page=2" and "...&order=new&page=3".
                    for (int j = 2; j <= pageCount; j++) {
                        final String url = newUrl + "&page=" + j;
                        HttpUtils.asyncGet(url, new Callback() {

                            @Override
                            public void onFailure(Call arg0, IOException e) {

                                Log.d(TAG, ">> onFailure : e" + e.getMessage());
                            }

                            @Override
                            public void onResponse(Call arg0, Response response) throws IOException {

                                // Same stale check as in fetchTagData, against the listing number
                                // taken when the first page was parsed.
                                if (response.isSuccessful() && listing == mListing) {
                                    try {
                                        String content = response.body().string();
                                        // A null URL and isLooper false: this page is only
                                        // appended and the grid rebuilt, and no further pages are
                                        // scheduled.
                                        parser.OnParserJsonString(content, false, DETAIL_LIST, null);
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
            }, 500);
        }

        // Only a first page clears the list. Without this, a new listing would keep the previous
        // listing's items ahead of its own.
        if (isLooper) {
            mDetailInfoList.clear();
        }

        // Each item becomes a DetailInfo holding id, poster and title. An empty items array adds
        // nothing, and on a first page that leaves the list empty, so the rebuilt grid shows the
        // no-videos tip.
        for (int i = 0; i < data.size(); i++) {

            DetailInfo info = new DetailInfo();

            JSONObject jsonObj = (JSONObject) data.get(i);
            String id = jsonObj.getString("id");
            String url = jsonObj.getString("poster");
            String title = jsonObj.getString("name");
            info.setPoster(url);
            info.setId(id);
            info.setTitle(title);
            mDetailInfoList.add(info);
        }
        // Every page, first or later, triggers a full grid rebuild through
        // mOnDataFinishedListener.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mOnDataFinishedListener.onPerformData();
            }
        });

    }

    /**
     * Finds the ListView that serves as the tag menu and fills it from mTagList.
     */
    private void loadRecyclerViewMenuItem() {
        ListView listView = (ListView) findViewById(R.id.ry_menu_item);
        createOptionItemData(listView);

    }

    /**
     * Rebuilds the grid from scratch on each call: a new layout manager, then a new adapter over
     * mDetailInfoList, then the focus border set up again. parseJson calls it after every page, so
     * a listing of three pages builds three adapters in turn.
     */
    private void loadDataForRecyclerViewGridLayout() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.ry_detail_list);
        // WrapContentLinearLayoutManager is used here as a GridLayoutManager with span count 5, so
        // the vertical grid places five items per row.
        GridLayoutManager gridlayoutManager = new WrapContentLinearLayoutManager(DetailListActivity.this, 5);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridlayoutManager);
        // The RecyclerView itself is made non-focusable, so it does not take focus as a whole;
        // only its child views can.
        recyclerView.setFocusable(false);
        createData(recyclerView, R.layout.detail_list_item);

        // The highlight drawable and attachTo run on every rebuild, so the border follows the
        // RecyclerView's newest adapter.
        mMetroViewBorderImpl2.setBackgroundResource(R.drawable.item_highlight);
        mMetroViewBorderImpl2.attachTo(recyclerView);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, ">> onWindowFocusChanged " + hasFocus);

    }

    /**
     * Shows the no-videos tip when the list is empty and hides it otherwise. It then sets a fresh
     * adapter built on mDetailInfoList with the given item layout, and makes item clicks open the
     * detail page.
     */
    private void createData(RecyclerView recyclerView, int id) {
        TextView tvNoVideos = (TextView) findViewById(R.id.tv_tip_no_videos);
        if (mDetailInfoList.size() == 0) {
            tvNoVideos.setVisibility(View.VISIBLE);
        } else {
            tvNoVideos.setVisibility(View.GONE);
        }
        final DetailListAdapter adapter = new DetailListAdapter(DetailListActivity.this, mDetailInfoList, id);
        recyclerView.setAdapter(adapter);
        // Each rebuild scrolls back to the first item. When a later page arrives, the grid returns
        // to the top.
        recyclerView.scrollToPosition(0);
        adapter.setOnItemClickListener(new DetailListAdapter.OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, String data) {
                // The adapter's click gives a string, which is passed as the "vodid" extra to
                // NewAlbumDetailActivity.
                Intent intent = new Intent(DetailListActivity.this, NewAlbumDetailActivity.class);
                intent.putExtra("vodid", data);
                startActivity(intent);
            }
        });

    }

    /**
     * True once a fetch has been posted for the row at mLastPosition. It stops a second fetch when
     * focus leaves that row and comes back, and it clears when another row takes focus.
     */
    private boolean mIsFirstFocus = false;
    /**
     * Menu position, counting the header as 0, of the row whose fetch was posted last. It starts
     * at 0, the header, so the first tag row to take focus always differs from it and fetches.
     */
    private int mLastPosition = 0;

    /**
     * Builds the tag menu: a header row, then one row per mTagList entry. Focusing a tag row
     * fetches that tag's listing after 500 ms. Focusing the header title hides the filter panel.
     */
    private void createOptionItemData(ListView listView) {

        // The adapter gets mTagList directly, so its position p is mTagList index p, with "全部" at
        // position 0.
        final LeftTagItemAdapter adapter = new LeftTagItemAdapter(DetailListActivity.this, mTagList);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.detail_menu_header_item, null);
        // Focusing the title hides the panel and resets every filter choice. Up from any area
        // button leads here.
        mHeaderView.findViewById(R.id.tv_menu_title).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideFilterLayout();
                }
            }
        });
        // Added before setAdapter, the header becomes the list's row 0 and each tag row sits one
        // position below its adapter index.
        listView.addHeaderView(mHeaderView);
        listView.setAdapter(adapter);
        // The ListView asks for focus first. setItemsCanFocus lets focus move into the rows' own
        // views, which report focus changes to the adapter's listener below.
        listView.requestFocus();
        listView.setItemsCanFocus(true);
        adapter.setOnItemFocusChangeListener(new LeftTagItemAdapter.OnItemFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus, final int tempPosition) {

                Log.i(TAG, ">> OnItemFocusChangeListener onFocus " + hasFocus + ", position " + tempPosition);
                // Focus loss on a row does nothing. Only gaining focus can start a fetch.
                if (hasFocus) {
                    // list positions are shifted by one because of the header view
                    final int position = tempPosition + 1;
                    // Example: the first focus on adapter position 0 gives position 1, which
                    // differs from mLastPosition 0, so the flag clears and a fetch is posted. When
                    // focus returns to that row, position 1 equals mLastPosition and the flag is
                    // still set, so nothing is posted.
                    boolean isSameIndex = mLastPosition == position;
                    Log.i(TAG, ">> OnItemFocusChange mLastPosition " + mLastPosition + ", position " +
                            tempPosition);
                    if (!isSameIndex) {
                        mIsFirstFocus = false;
                    }

                    // The flag is clear here for any row other than the last one fetched, and for
                    // the very first focus.
                    if (!mIsFirstFocus) {
                        // The fetch runs 500 ms after focus arrives. Earlier posts are not
                        // cancelled, so stepping quickly through several items sends one request
                        // per item. The grid ends up showing the listing asked for last.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // mTagList is read when the runnable runs, 500 ms after focus.
                                // "全部" fetches the whole channel. Any other entry adds "&tag=" and
                                // that tag. Both add "&order=new". Example: channel 12 and tag A
                                // give "...category=12&tag=A&order=new".
                                String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                                if (mTagList.get(tempPosition).equals("全部")) {
                                    url = url + mChannelId + "&order=new";
                                } else {
                                    url = url + mChannelId + "&tag=" + mTagList.get(tempPosition) +
                                            "&order=new";
                                }

                                fetchTagData(url);
                            }
                        }, 500);
                        // Set right after posting, so further focus events on the same row post
                        // nothing, whether they come during the delay or after it.
                        mIsFirstFocus = true;
                        mLastPosition = position;
                    }
                }

            }
        });
        // Reacts to the ListView's own focus, not its rows'. When it loses focus while it has
        // child views, the selection goes back to row 0, focus moves to the header's first child,
        // and that child gets a click listener that opens the filter panel. Until this handler has
        // run once, the header child has no click listener from this class.
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                Log.i(TAG, ">> listView onFocusChange hasFocus:" + hasFocus);
                if (!hasFocus && listView.getChildCount() > 0) {
                    Log.i(TAG, ">> listView requestFocus() ");
                    listView.setSelection(0);
                    ((RelativeLayout) mHeaderView).getChildAt(0).requestFocus();
                    ((RelativeLayout) mHeaderView).getChildAt(0).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showFilterPanel();
                        }
                    });

                    View v2 = mRootView.findFocus();
                    Log.d(TAG, ">> why this view has focus ? v2=" + v2);
                }
            }
        });

        View v = mRootView.findFocus();
        Log.d(TAG, ">> why this view has focus ? v=" + v);
    }

    /**
     * Inflates a fresh panel into mFilterLayout on every call, whether from the header click or
     * from a first MENU press. Each call replaces the panel of an earlier open, and
     * hideFilterLayout only hides the container. Every lookup below goes through this panel's own
     * view. All four rows start with their first button green, which matches an empty mTempUrl: no
     * region, tag, year or order chosen yet.
     */
    private void showFilterPanel() {

        final View view = LayoutInflater.from(this).inflate(R.layout.filter_menu_layout, null);
        // The new panel is added after any earlier one, so the count minus one views ahead of it
        // are the older panels that removeViews drops below.
        mFilterLayout.addView(view);
        mFilterLayout.setVisibility(View.VISIBLE);
        // handleFocus sets every arrow-key neighbour inside the new panel before any of its
        // buttons takes focus.
        handleFocus(view);
        final Button button = (Button) view.findViewById(R.id.bt_area_1);
        final Button category1 = (Button) view.findViewById(R.id.bt_category_1);
        final Button year1 = (Button) view.findViewById(R.id.bt_year_1);
        final Button sort1 = (Button) view.findViewById(R.id.bt_sort_1);

        // Each open starts with focus on the first area button. This also moves focus out of the
        // tag list before the older panels are removed.
        button.requestFocus();
        // The panel of an earlier open goes only now that focus is in this one, so removing it
        // moves no focus to the list, whose focus loss would hide the panel.
        mFilterLayout.removeViews(0, mFilterLayout.getChildCount() - 1);
        // Each row's first button starts green to match the empty mTempUrl. Clicking a button in a
        // row moves the green to that button.
        button.setTextColor(getResources().getColor(R.color.green_color));
        // Up goes to the menu header's title, outside the panel. That title's focus listener hides
        // the panel and resets all filters.
        button.setNextFocusUpId(R.id.tv_menu_title);
        button.setNextFocusDownId(R.id.bt_category_1);

        // 地区
        view.findViewById(R.id.bt_area_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_area_2)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_3)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_4)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_5)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_6)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_7)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_1)).setTextColor(getResources().getColor(R.color
                        .green_color));

                // Built from empty, the URL has no region parameter, so the removals below leave
                // it unchanged.
                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                // replace removes every occurrence, but only "&region=" followed by one of these
                // six values is removed. A region value outside the six stays in the URL.
                if (mTempUrl.contains("region")) {
                    mTempUrl = mTempUrl.replace("&region=" + "大陆", "");
                    mTempUrl = mTempUrl.replace("&region=" + "香港", "");
                    mTempUrl = mTempUrl.replace("&region=" + "韩国", "");
                    mTempUrl = mTempUrl.replace("&region=" + "日本", "");
                    mTempUrl = mTempUrl.replace("&region=" + "台湾", "");
                    mTempUrl = mTempUrl.replace("&region=" + "欧美", "");
                }

                // Each click fetches at once, so it starts a new listing and the answers of any
                // earlier one are dropped.
                fetchTagData(mTempUrl);
            }
        });

        // Selects the region "大陆". The buttons for areas 3 to 7 repeat this pattern, each with its
        // own value.
        view.findViewById(R.id.bt_area_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_area_1)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_3)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_4)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_5)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_6)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_7)).setTextColor(getResources().getColor(R.color.white));

                ((Button) view.findViewById(R.id.bt_area_2)).setTextColor(getResources().getColor(R.color
                        .green_color));

                // When starting from empty, the URL is built with this region already set, so the
                // replacements below leave it unchanged. Otherwise any of the six known regions is
                // swapped for this one, and a URL with no region gets it appended. Example:
                // "...category=12&region=香港" becomes "...category=12&region=大陆".
                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId + "&region=" + "大陆";
                    mTempUrl = url;
                }
                if (mTempUrl.contains("region")) {
                    mTempUrl = mTempUrl.replace("&region=" + "大陆", "&region=" + "大陆");
                    mTempUrl = mTempUrl.replace("&region=" + "香港", "&region=" + "大陆");
                    mTempUrl = mTempUrl.replace("&region=" + "韩国", "&region=" + "大陆");
                    mTempUrl = mTempUrl.replace("&region=" + "日本", "&region=" + "大陆");
                    mTempUrl = mTempUrl.replace("&region=" + "台湾", "&region=" + "大陆");
                    mTempUrl = mTempUrl.replace("&region=" + "欧美", "&region=" + "大陆");
                } else {
                    // No region is set yet, so it is appended after whatever tag, year or order
                    // parameters are already there.
                    mTempUrl = mTempUrl + "&region=" + "大陆";
                }
                fetchTagData(mTempUrl);

            }
        });

        // Same steps as area_2, with "香港": any of the six known regions is swapped for it, or it
        // is appended when the URL has none.
        view.findViewById(R.id.bt_area_3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_area_1)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_2)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_4)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_5)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_6)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_7)).setTextColor(getResources().getColor(R.color.white));

                ((Button) view.findViewById(R.id.bt_area_3)).setTextColor(getResources().getColor(R.color
                        .green_color));
                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId + "&region=" + "香港";
                    mTempUrl = url;
                }
                if (mTempUrl.contains("region")) {
                    mTempUrl = mTempUrl.replace("&region=" + "大陆", "&region=" + "香港");
                    mTempUrl = mTempUrl.replace("&region=" + "香港", "&region=" + "香港");
                    mTempUrl = mTempUrl.replace("&region=" + "韩国", "&region=" + "香港");
                    mTempUrl = mTempUrl.replace("&region=" + "日本", "&region=" + "香港");
                    mTempUrl = mTempUrl.replace("&region=" + "台湾", "&region=" + "香港");
                    mTempUrl = mTempUrl.replace("&region=" + "欧美", "&region=" + "香港");
                } else {
                    mTempUrl = mTempUrl + "&region=" + "香港";
                }
                fetchTagData(mTempUrl);
            }
        });

        // Same steps as area_2, with "韩国".
        view.findViewById(R.id.bt_area_4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_area_1)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_2)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_3)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_5)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_6)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_7)).setTextColor(getResources().getColor(R.color.white));

                ((Button) view.findViewById(R.id.bt_area_4)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId + "&region=" + "韩国";
                    mTempUrl = url;
                }
                if (mTempUrl.contains("region")) {
                    mTempUrl = mTempUrl.replace("&region=" + "大陆", "&region=" + "韩国");
                    mTempUrl = mTempUrl.replace("&region=" + "香港", "&region=" + "韩国");
                    mTempUrl = mTempUrl.replace("&region=" + "韩国", "&region=" + "韩国");
                    mTempUrl = mTempUrl.replace("&region=" + "日本", "&region=" + "韩国");
                    mTempUrl = mTempUrl.replace("&region=" + "台湾", "&region=" + "韩国");
                    mTempUrl = mTempUrl.replace("&region=" + "欧美", "&region=" + "韩国");
                } else {
                    mTempUrl = mTempUrl + "&region=" + "韩国";
                }
                fetchTagData(mTempUrl);
            }
        });

        // Same steps as area_2, with "日本".
        view.findViewById(R.id.bt_area_5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_area_1)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_2)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_3)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_4)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_6)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_7)).setTextColor(getResources().getColor(R.color.white));

                ((Button) view.findViewById(R.id.bt_area_5)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId + "&region=" + "日本";
                    mTempUrl = url;
                }
                if (mTempUrl.contains("region")) {
                    mTempUrl = mTempUrl.replace("&region=" + "大陆", "&region=" + "日本");
                    mTempUrl = mTempUrl.replace("&region=" + "香港", "&region=" + "日本");
                    mTempUrl = mTempUrl.replace("&region=" + "韩国", "&region=" + "日本");
                    mTempUrl = mTempUrl.replace("&region=" + "日本", "&region=" + "日本");
                    mTempUrl = mTempUrl.replace("&region=" + "台湾", "&region=" + "日本");
                    mTempUrl = mTempUrl.replace("&region=" + "欧美", "&region=" + "日本");
                } else {
                    mTempUrl = mTempUrl + "&region=" + "日本";
                }
                fetchTagData(mTempUrl);

            }
        });
        // Same steps as area_2, with "台湾". Here else-if skips the swaps for a URL just built from
        // empty, which already holds this value, so the result is the same as with the other
        // buttons.
        view.findViewById(R.id.bt_area_6).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_area_1)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_2)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_3)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_4)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_5)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_7)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_6)).setTextColor(getResources().getColor(R.color
                        .green_color));
                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId + "&region=" + "台湾";
                    mTempUrl = url;
                } else if (mTempUrl.contains("region")) {
                    mTempUrl = mTempUrl.replace("&region=" + "大陆", "&region=" + "台湾");
                    mTempUrl = mTempUrl.replace("&region=" + "香港", "&region=" + "台湾");
                    mTempUrl = mTempUrl.replace("&region=" + "韩国", "&region=" + "台湾");
                    mTempUrl = mTempUrl.replace("&region=" + "日本", "&region=" + "台湾");
                    mTempUrl = mTempUrl.replace("&region=" + "台湾", "&region=" + "台湾");
                    mTempUrl = mTempUrl.replace("&region=" + "欧美", "&region=" + "台湾");
                } else {
                    mTempUrl = mTempUrl + "&region=" + "台湾";
                }
                fetchTagData(mTempUrl);
            }
        });
        // Same steps as area_6, with "欧美".
        view.findViewById(R.id.bt_area_7).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_area_1)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_2)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_3)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_4)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_5)).setTextColor(getResources().getColor(R.color.white));
                ((Button) view.findViewById(R.id.bt_area_6)).setTextColor(getResources().getColor(R.color.white));

                ((Button) view.findViewById(R.id.bt_area_7)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId + "&region=" + "欧美";
                    mTempUrl = url;
                } else if (mTempUrl.contains("region")) {
                    mTempUrl = mTempUrl.replace("&region=" + "大陆", "&region=" + "欧美");
                    mTempUrl = mTempUrl.replace("&region=" + "香港", "&region=" + "欧美");
                    mTempUrl = mTempUrl.replace("&region=" + "韩国", "&region=" + "欧美");
                    mTempUrl = mTempUrl.replace("&region=" + "日本", "&region=" + "欧美");
                    mTempUrl = mTempUrl.replace("&region=" + "台湾", "&region=" + "欧美");
                    mTempUrl = mTempUrl.replace("&region=" + "欧美", "&region=" + "欧美");
                } else {
                    mTempUrl = mTempUrl + "&region=" + "欧美";
                }
                fetchTagData(mTempUrl);
            }
        });

        //分类
        category1.setNextFocusDownId(R.id.bt_year_1);
        // This sets the same Up neighbour that handleFocus has already set for category_1.
        category1.setNextFocusUpId(R.id.bt_area_1);
        // category_1 starts highlighted as the no-tag choice. The ten buttons after it take their
        // labels from mTagList indexes 1 to 10. With fewer server tags, or before they have
        // loaded, the buttons without a tag stay hidden.
        category1.setTextColor(getResources().getColor(R.color.green_color));
        if (mTagList.size() > 1) ((Button) view.findViewById(R.id.bt_category_2)).setText(mTagList.get(1));
        if (mTagList.size() > 2) ((Button) view.findViewById(R.id.bt_category_3)).setText(mTagList.get(2));
        if (mTagList.size() > 3) ((Button) view.findViewById(R.id.bt_category_4)).setText(mTagList.get(3));
        if (mTagList.size() > 4) ((Button) view.findViewById(R.id.bt_category_5)).setText(mTagList.get(4));
        if (mTagList.size() > 5) ((Button) view.findViewById(R.id.bt_category_6)).setText(mTagList.get(5));
        if (mTagList.size() > 6) ((Button) view.findViewById(R.id.bt_category_7)).setText(mTagList.get(6));
        if (mTagList.size() > 7) ((Button) view.findViewById(R.id.bt_category_8)).setText(mTagList.get(7));
        if (mTagList.size() > 8) ((Button) view.findViewById(R.id.bt_category_9)).setText(mTagList.get(8));
        if (mTagList.size() > 9) ((Button) view.findViewById(R.id.bt_category_10)).setText(mTagList.get(9));
        if (mTagList.size() > 10) ((Button) view.findViewById(R.id.bt_category_11)).setText(mTagList.get(10));

        // Text and visibility are set in two passes with the same size tests, so every button that
        // gets a tag label is also made visible.
        if (mTagList.size() > 1) ((Button) view.findViewById(R.id.bt_category_2)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 2) ((Button) view.findViewById(R.id.bt_category_3)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 3) ((Button) view.findViewById(R.id.bt_category_4)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 4) ((Button) view.findViewById(R.id.bt_category_5)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 5) ((Button) view.findViewById(R.id.bt_category_6)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 6) ((Button) view.findViewById(R.id.bt_category_7)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 7) ((Button) view.findViewById(R.id.bt_category_8)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 8) ((Button) view.findViewById(R.id.bt_category_9)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 9) ((Button) view.findViewById(R.id.bt_category_10)).setVisibility(View.VISIBLE);
        if (mTagList.size() > 10) ((Button) view.findViewById(R.id.bt_category_11)).setVisibility(View.VISIBLE);

        //year
        year1.setNextFocusDownId(R.id.bt_sort_1);
        year1.setNextFocusUpId(R.id.bt_category_1);
        // Year row: year_1 means no year, and year_2 to year_4 choose 2017, 2016 and 2015.
        year1.setTextColor(getResources().getColor(R.color.green_color));
        // Clears the year by removing "&year=" followed by 2015, 2016 or 2017. Unlike the other
        // year buttons, it leaves mYearTempUrl unchanged.
        view.findViewById(R.id.bt_year_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_year_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_1)).setTextColor(getResources().getColor(R.color
                        .green_color));

                // Built from empty, the URL has no year, so the removals below have nothing to do.
                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("year")) {
                    mTempUrl = mTempUrl.replace("&year=" + "2015", "");
                    mTempUrl = mTempUrl.replace("&year=" + "2016", "");
                    mTempUrl = mTempUrl.replace("&year=" + "2017", "");
                }

                fetchTagData(mTempUrl);
            }
        });
        // Chooses 2017. It swaps "year=2015" or "year=2016" for it, or appends "&year=2017" when
        // the URL has no year. Example: "...category=12&year=2015" becomes
        // "...category=12&year=2017".
        view.findViewById(R.id.bt_year_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_year_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_2)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                // "year=" is replaced without its "&", so the swap works wherever the year sits in
                // the URL.
                if (mTempUrl.contains("year")) {
                    mTempUrl = mTempUrl.replace("year=" + "2015", "year=" + "2017");
                    mTempUrl = mTempUrl.replace("year=" + "2016", "year=" + "2017");
                    mTempUrl = mTempUrl.replace("year=" + "2017", "year=" + "2017");
                } else {
                    mTempUrl = mTempUrl + "&year=" + "2017";
                }
                // The result is kept in mYearTempUrl as well as in mTempUrl.
                mYearTempUrl = mTempUrl;
                fetchTagData(mYearTempUrl);
            }
        });

        // Chooses 2016, with the same swap-or-append steps as year_2. Example: a URL with no year
        // gets "&year=2016" appended.
        view.findViewById(R.id.bt_year_3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_year_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_3)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("year")) {
                    mTempUrl = mTempUrl.replace("year=" + "2015", "year=" + "2016");
                    mTempUrl = mTempUrl.replace("year=" + "2016", "year=" + "2016");
                    mTempUrl = mTempUrl.replace("year=" + "2017", "year=" + "2016");
                } else {
                    mTempUrl = mTempUrl + "&year=" + "2016";
                }
                mYearTempUrl = mTempUrl;
                fetchTagData(mYearTempUrl);
            }
        });
        // Chooses 2015, with the same swap-or-append steps as year_2.
        view.findViewById(R.id.bt_year_4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_year_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_year_4)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("year")) {
                    mTempUrl = mTempUrl.replace("year=" + "2015", "year=" + "2015");
                    mTempUrl = mTempUrl.replace("year=" + "2016", "year=" + "2015");
                    mTempUrl = mTempUrl.replace("year=" + "2017", "year=" + "2015");
                } else {
                    mTempUrl = mTempUrl + "&year=" + "2015";
                }
                mYearTempUrl = mTempUrl;
                fetchTagData(mYearTempUrl);
            }
        });

        //sort
        sort1.setNextFocusDownId(R.id.bt_sort_1);
        sort1.setNextFocusUpId(R.id.bt_year_1);
        sort1.setTextColor(getResources().getColor(R.color.green_color));
        // Clears the order by removing "&order=" followed by new, star or hits. The start URL is
        // chosen first, as described at the checks below.
        view.findViewById(R.id.bt_sort_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_sort_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_1)).setTextColor(getResources().getColor(R.color
                        .green_color));

                // These two checks pick the start URL. If neither URL is set, it is the bare
                // channel URL. If only mYearTempUrl is set, it is copied into mTempUrl. If
                // mTempUrl is already set, both checks are skipped.
                if (TextUtils.isEmpty(mTempUrl) && TextUtils.isEmpty(mYearTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }

                if (TextUtils.isEmpty(mTempUrl) && !TextUtils.isEmpty(mYearTempUrl)) {
                    mTempUrl = mYearTempUrl;
                }

                if (mTempUrl.contains("order")) {
                    mTempUrl = mTempUrl.replace("&order=" + "new", "");
                    mTempUrl = mTempUrl.replace("&order=" + "star", "");
                    mTempUrl = mTempUrl.replace("&order=" + "hits", "");
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses order "star". It swaps "order=new" or "order=hits" for it, or appends
        // "&order=star" when the URL has no order. Example: "...category=12&year=2016" becomes
        // "...category=12&year=2016&order=star".
        view.findViewById(R.id.bt_sort_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_sort_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_2)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl) && TextUtils.isEmpty(mYearTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }

                if (TextUtils.isEmpty(mTempUrl) && !TextUtils.isEmpty(mYearTempUrl)) {
                    mTempUrl = mYearTempUrl;
                }
                if (mTempUrl.contains("order")) {
                    mTempUrl = mTempUrl.replace("order=" + "new", "order=" + "star");
                    mTempUrl = mTempUrl.replace("order=" + "hits", "order=" + "star");
                    mTempUrl = mTempUrl.replace("order=" + "star", "order=" + "star");
                } else {
                    mTempUrl = mTempUrl + "&order=" + "star";
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses order "hits", with the same start-URL choice and swap-or-append steps as sort_2.
        // A URL ending "&order=star" ends "&order=hits" after this click.
        view.findViewById(R.id.bt_sort_3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_sort_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_3)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl) && TextUtils.isEmpty(mYearTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (TextUtils.isEmpty(mTempUrl) && !TextUtils.isEmpty(mYearTempUrl)) {
                    mTempUrl = mYearTempUrl;
                }

                LogUtils.d(TAG, ">> mTempUrl " + mTempUrl);

                LogUtils.d(TAG, ">> replace " + mTempUrl.contains("order"));
                // The check looks for "order" anywhere in the URL, so the swaps run whenever an
                // order parameter is already present.
                if (mTempUrl.contains("order")) {
                    mTempUrl = mTempUrl.replace("order=" + "new", "order=" + "hits");
                    mTempUrl = mTempUrl.replace("order=" + "hits", "order=" + "hits");
                    mTempUrl = mTempUrl.replace("order=" + "star", "order=" + "hits");

                } else {
                    mTempUrl = mTempUrl + "&order=" + "hits";
                }
                fetchTagData(mTempUrl);

            }
        });
        // Chooses order "new", with the same steps as sort_2. This is the order the tag menu's own
        // requests always use.
        view.findViewById(R.id.bt_sort_4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_sort_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_sort_4)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl) && TextUtils.isEmpty(mYearTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }

                if (TextUtils.isEmpty(mTempUrl) && !TextUtils.isEmpty(mYearTempUrl)) {
                    mTempUrl = mYearTempUrl;
                }
                if (mTempUrl.contains("order")) {
                    mTempUrl = mTempUrl.replace("order=" + "new", "order=" + "new");
                    mTempUrl = mTempUrl.replace("order=" + "hits", "order=" + "new");
                    mTempUrl = mTempUrl.replace("order=" + "star", "order=" + "new");

                } else {
                    mTempUrl = mTempUrl + "&order=" + "new";
                }
                fetchTagData(mTempUrl);
            }
        });

        //分类
        view.findViewById(R.id.bt_category_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .green_color));
                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                // Removes the tag parameter for any of the ten tags at mTagList indexes 1 to 10.
                // The loop bound 11 matches the ten tag buttons, and it stops early when there are
                // fewer tags.
                if (mTempUrl.contains("tag")) {
                    for (int i = 1; i < 11 && i < mTagList.size(); i++) {
                        mTempUrl = mTempUrl.replace("&tag=" + mTagList.get(i), "");
                    }
                }

                fetchTagData(mTempUrl);
            }
        });

        // Chooses mTagList index 1. Each known tag after "tag=" is swapped for it, or "&tag=" with
        // it is appended when the URL has no tag. Example with mTagList [全部, A, B]: "...&tag=B"
        // becomes "...&tag=A", and "...category=12" becomes "...category=12&tag=A".
        view.findViewById(R.id.bt_category_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    for (int i = 1; i < 11 && i < mTagList.size(); i++) {
                        // Swapping one index at a time leaves the chosen tag in the URL: replacing
                        // the chosen tag with itself changes nothing, and every other known tag
                        // becomes the chosen one.
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(i), "tag=" + mTagList.get(1));
                    }
                } else {
                    // Appends index 1 without a size check.
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(1);
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses mTagList index 2, with the same swap-or-append loop as category_2.
        view.findViewById(R.id.bt_category_3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    for (int i = 1; i < 11 && i < mTagList.size(); i++) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(i), "tag=" + mTagList.get(2));
                    }
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(2);
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses mTagList index 3, with the same loop as category_2.
        view.findViewById(R.id.bt_category_4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    for (int i = 1; i < 11 && i < mTagList.size(); i++) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(i), "tag=" + mTagList.get(3));
                    }
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(3);
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses mTagList index 4, with the same loop as category_2.
        view.findViewById(R.id.bt_category_5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    for (int i = 1; i < 11 && i < mTagList.size(); i++) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(i), "tag=" + mTagList.get(4));
                    }
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(4);
                }

                fetchTagData(mTempUrl);

            }
        });
        // Chooses mTagList index 5, with the same loop as category_2.
        view.findViewById(R.id.bt_category_6).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    for (int i = 1; i < 11 && i < mTagList.size(); i++) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(i), "tag=" + mTagList.get(5));
                    }
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(5);
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses mTagList index 6, with the same loop as category_2.
        view.findViewById(R.id.bt_category_7).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    for (int i = 1; i < 11 && i < mTagList.size(); i++) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(i), "tag=" + mTagList.get(6));
                    }
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(6);
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses mTagList index 7. The swaps are written out one by one instead of using the loop
        // of category_2.
        view.findViewById(R.id.bt_category_8).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                // Indexes 1 to 7 are read without a size check. Indexes 8 to 10 are read only when
                // mTagList has them.
                if (mTempUrl.contains("tag")) {
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(1), "tag=" + mTagList.get(7));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(2), "tag=" + mTagList.get(7));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(3), "tag=" + mTagList.get(7));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(4), "tag=" + mTagList.get(7));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(5), "tag=" + mTagList.get(7));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(6), "tag=" + mTagList.get(7));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(7), "tag=" + mTagList.get(7));
                    if (mTagList.size() > 8) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(8), "tag=" + mTagList.get(7));
                    }
                    if (mTagList.size() > 9) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(9), "tag=" + mTagList.get(7));
                    }
                    if (mTagList.size() > 10) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(10), "tag=" + mTagList.get(7));
                    }
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(7);
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses mTagList index 8, with written-out swaps. Indexes 1 to 8 are read directly, and
        // 9 and 10 only when present.
        view.findViewById(R.id.bt_category_9).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {

                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(1), "tag=" + mTagList.get(8));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(2), "tag=" + mTagList.get(8));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(3), "tag=" + mTagList.get(8));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(4), "tag=" + mTagList.get(8));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(5), "tag=" + mTagList.get(8));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(6), "tag=" + mTagList.get(8));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(7), "tag=" + mTagList.get(8));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(8), "tag=" + mTagList.get(8));
                    if (mTagList.size() > 9) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(9), "tag=" + mTagList.get(8));
                    }
                    if (mTagList.size() > 10) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(10), "tag=" + mTagList.get(8));
                    }
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(8);
                }

                fetchTagData(mTempUrl);

            }
        });

        // Chooses mTagList index 9. Indexes 1 to 9 are read directly, and 10 only when present.
        view.findViewById(R.id.bt_category_10).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .white));

                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(1), "tag=" + mTagList.get(9));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(2), "tag=" + mTagList.get(9));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(3), "tag=" + mTagList.get(9));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(4), "tag=" + mTagList.get(9));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(5), "tag=" + mTagList.get(9));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(6), "tag=" + mTagList.get(9));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(7), "tag=" + mTagList.get(9));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(8), "tag=" + mTagList.get(9));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(9), "tag=" + mTagList.get(9));
                    if (mTagList.size() > 10) {
                        mTempUrl = mTempUrl.replace("tag=" + mTagList.get(10), "tag=" + mTagList.get(9));
                    }
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(9);
                }

                fetchTagData(mTempUrl);
            }
        });

        // Chooses mTagList index 10. All ten indexes are read with no size check.
        view.findViewById(R.id.bt_category_11).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                ((Button) view.findViewById(R.id.bt_category_1)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_2)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_3)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_4)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_5)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_6)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_7)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_8)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_9)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_10)).setTextColor(getResources().getColor(R.color
                        .white));
                ((Button) view.findViewById(R.id.bt_category_11)).setTextColor(getResources().getColor(R.color
                        .green_color));

                if (TextUtils.isEmpty(mTempUrl)) {
                    String url = AppManager.HOST + "//api/app/2.0/vodlist?category=";
                    url = url + mChannelId;
                    mTempUrl = url;
                }
                if (mTempUrl.contains("tag")) {
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(1), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(2), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(3), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(4), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(5), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(6), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(7), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(8), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(9), "tag=" + mTagList.get(10));
                    mTempUrl = mTempUrl.replace("tag=" + mTagList.get(10), "tag=" + mTagList.get(10));
                } else {
                    mTempUrl = mTempUrl + "&tag=" + mTagList.get(10);
                }

                fetchTagData(mTempUrl);
            }
        });

    }

    /**
     * Sees keys before the focused view does. Only the first press of Back or Menu, with repeat
     * count 0, is acted on. Held-key repeats and every other key go on to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        LogUtils.d(TAG, ">> dispatchKeyEvent keyCode " + event.getKeyCode() + ", action " + event.getAction());
        int code = event.getKeyCode();
        // Both ACTION_DOWN and a repeat count of 0 are required, so holding Menu opens the panel
        // once, not on every repeat.
        boolean isFirstDownEvent = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (code) {
                case KeyEvent.KEYCODE_BACK:
                    // Back closes an open panel and is consumed. With the panel closed, the key
                    // reaches super and gets the activity's default Back handling.
                    if (isFirstDownEvent && mFilterLayout.getVisibility() == View.VISIBLE) {
                        hideFilterLayout();

                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                // The media top-menu key does the same as Menu.
                case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
                    if (isFirstDownEvent) {
                        // This opens a panel even when one is already showing, replacing it in
                        // mFilterLayout.
                        showFilterPanel();

                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides the panel and empties all the filter URL state, so the next panel's first click starts
     * from the bare channel URL. The grid keeps showing the last filtered results, since nothing
     * is fetched here. The panel's view stays in mFilterLayout until showFilterPanel replaces it.
     */
    private void hideFilterLayout() {

        if (mFilterLayout != null) {
            mFilterLayout.setVisibility(View.GONE);
            // All three filter URLs go back to empty, so a reopened panel's green first buttons
            // match the state again.
            mTempUrl = "";
            mYearTempUrl = "";
            mOrderTempUrl = "";
        }
    }

    /**
     * Sets the D-pad neighbours of every panel button by id, with rows ordered area, tag, year,
     * order from top to bottom. Left on a row's first button and Right on its last stay put. Up
     * from the area row goes to the header title, and Down from the order row stays put. Where
     * rows differ in length, tags 8 to 11 go up to area_7 and tags 5 to 11 go down to year_4.
     */
    private void handleFocus(View view) {

        // 左右
        view.findViewById(R.id.bt_area_1).setNextFocusRightId(R.id.bt_area_2);
        view.findViewById(R.id.bt_area_2).setNextFocusRightId(R.id.bt_area_3);
        view.findViewById(R.id.bt_area_3).setNextFocusRightId(R.id.bt_area_4);
        view.findViewById(R.id.bt_area_4).setNextFocusRightId(R.id.bt_area_5);
        view.findViewById(R.id.bt_area_5).setNextFocusRightId(R.id.bt_area_6);
        view.findViewById(R.id.bt_area_6).setNextFocusRightId(R.id.bt_area_7);
        // Right from the last area button points to itself, so focus stops at the end of the row.
        view.findViewById(R.id.bt_area_7).setNextFocusRightId(R.id.bt_area_7);

        view.findViewById(R.id.bt_area_7).setNextFocusLeftId(R.id.bt_area_6);
        view.findViewById(R.id.bt_area_6).setNextFocusLeftId(R.id.bt_area_5);
        view.findViewById(R.id.bt_area_5).setNextFocusLeftId(R.id.bt_area_4);
        view.findViewById(R.id.bt_area_4).setNextFocusLeftId(R.id.bt_area_3);
        view.findViewById(R.id.bt_area_3).setNextFocusLeftId(R.id.bt_area_2);
        view.findViewById(R.id.bt_area_2).setNextFocusLeftId(R.id.bt_area_1);
        // Left from the first area button also points to itself.
        view.findViewById(R.id.bt_area_1).setNextFocusLeftId(R.id.bt_area_1);

        // 上
        view.findViewById(R.id.bt_area_2).setNextFocusUpId(R.id.tv_menu_title);
        view.findViewById(R.id.bt_area_3).setNextFocusUpId(R.id.tv_menu_title);
        view.findViewById(R.id.bt_area_4).setNextFocusUpId(R.id.tv_menu_title);
        view.findViewById(R.id.bt_area_5).setNextFocusUpId(R.id.tv_menu_title);
        view.findViewById(R.id.bt_area_6).setNextFocusUpId(R.id.tv_menu_title);
        view.findViewById(R.id.bt_area_7).setNextFocusUpId(R.id.tv_menu_title);

        // 下
        view.findViewById(R.id.bt_area_2).setNextFocusDownId(R.id.bt_category_2);
        // Down from area n goes to category n, keeping columns lined up under the area row.
        view.findViewById(R.id.bt_area_3).setNextFocusDownId(R.id.bt_category_3);
        view.findViewById(R.id.bt_area_4).setNextFocusDownId(R.id.bt_category_4);
        view.findViewById(R.id.bt_area_5).setNextFocusDownId(R.id.bt_category_5);
        view.findViewById(R.id.bt_area_6).setNextFocusDownId(R.id.bt_category_6);
        view.findViewById(R.id.bt_area_7).setNextFocusDownId(R.id.bt_category_7);

        // 年份
        // 左右
        view.findViewById(R.id.bt_year_1).setNextFocusRightId(R.id.bt_year_2);
        view.findViewById(R.id.bt_year_2).setNextFocusRightId(R.id.bt_year_3);
        view.findViewById(R.id.bt_year_3).setNextFocusRightId(R.id.bt_year_4);
        view.findViewById(R.id.bt_year_4).setNextFocusRightId(R.id.bt_year_4);

        view.findViewById(R.id.bt_year_4).setNextFocusLeftId(R.id.bt_year_3);
        view.findViewById(R.id.bt_year_3).setNextFocusLeftId(R.id.bt_year_2);
        view.findViewById(R.id.bt_year_2).setNextFocusLeftId(R.id.bt_year_1);
        view.findViewById(R.id.bt_year_1).setNextFocusLeftId(R.id.bt_year_1);

        // 上
        view.findViewById(R.id.bt_year_1).setNextFocusUpId(R.id.bt_category_1);
        // Up from year n goes to category n, which matches Down from category n for n from 1 to 4.
        view.findViewById(R.id.bt_year_2).setNextFocusUpId(R.id.bt_category_2);
        view.findViewById(R.id.bt_year_3).setNextFocusUpId(R.id.bt_category_3);
        view.findViewById(R.id.bt_year_4).setNextFocusUpId(R.id.bt_category_4);

        // 下
        view.findViewById(R.id.bt_year_1).setNextFocusDownId(R.id.bt_sort_1);
        view.findViewById(R.id.bt_year_2).setNextFocusDownId(R.id.bt_sort_2);
        view.findViewById(R.id.bt_year_3).setNextFocusDownId(R.id.bt_sort_3);
        view.findViewById(R.id.bt_year_4).setNextFocusDownId(R.id.bt_sort_4);

        // 排序
        // 左右
        view.findViewById(R.id.bt_sort_1).setNextFocusRightId(R.id.bt_sort_2);
        view.findViewById(R.id.bt_sort_2).setNextFocusRightId(R.id.bt_sort_3);
        view.findViewById(R.id.bt_sort_3).setNextFocusRightId(R.id.bt_sort_4);
        view.findViewById(R.id.bt_sort_4).setNextFocusRightId(R.id.bt_sort_4);

        view.findViewById(R.id.bt_sort_4).setNextFocusLeftId(R.id.bt_sort_3);
        view.findViewById(R.id.bt_sort_3).setNextFocusLeftId(R.id.bt_sort_2);
        view.findViewById(R.id.bt_sort_2).setNextFocusLeftId(R.id.bt_sort_1);
        view.findViewById(R.id.bt_sort_1).setNextFocusLeftId(R.id.bt_sort_1);

        // 下
        view.findViewById(R.id.bt_sort_4).setNextFocusDownId(R.id.bt_sort_4);
        // Down from each order button points to itself, so the order row is the bottom of the
        // panel.
        view.findViewById(R.id.bt_sort_3).setNextFocusDownId(R.id.bt_sort_3);
        view.findViewById(R.id.bt_sort_2).setNextFocusDownId(R.id.bt_sort_2);
        view.findViewById(R.id.bt_sort_1).setNextFocusDownId(R.id.bt_sort_1);

        // 上
        view.findViewById(R.id.bt_sort_1).setNextFocusUpId(R.id.bt_year_1);
        view.findViewById(R.id.bt_sort_2).setNextFocusUpId(R.id.bt_year_2);
        view.findViewById(R.id.bt_sort_3).setNextFocusUpId(R.id.bt_year_3);
        view.findViewById(R.id.bt_sort_4).setNextFocusUpId(R.id.bt_year_4);

        // 分类
        // 左右
        view.findViewById(R.id.bt_category_1).setNextFocusRightId(R.id.bt_category_2);
        view.findViewById(R.id.bt_category_2).setNextFocusRightId(R.id.bt_category_3);
        view.findViewById(R.id.bt_category_3).setNextFocusRightId(R.id.bt_category_4);
        view.findViewById(R.id.bt_category_4).setNextFocusRightId(R.id.bt_category_5);
        view.findViewById(R.id.bt_category_5).setNextFocusRightId(R.id.bt_category_6);
        view.findViewById(R.id.bt_category_6).setNextFocusRightId(R.id.bt_category_7);
        view.findViewById(R.id.bt_category_7).setNextFocusRightId(R.id.bt_category_8);
        view.findViewById(R.id.bt_category_8).setNextFocusRightId(R.id.bt_category_9);
        view.findViewById(R.id.bt_category_9).setNextFocusRightId(R.id.bt_category_10);
        view.findViewById(R.id.bt_category_10).setNextFocusRightId(R.id.bt_category_11);

        // All four directions of category_11 are set here. Its Up and Down are set again below
        // with the same values.
        view.findViewById(R.id.bt_category_11).setNextFocusRightId(R.id.bt_category_11);
        view.findViewById(R.id.bt_category_11).setNextFocusUpId(R.id.bt_area_7);
        view.findViewById(R.id.bt_category_11).setNextFocusDownId(R.id.bt_year_4);
        view.findViewById(R.id.bt_category_11).setNextFocusLeftId(R.id.bt_category_10);
        view.findViewById(R.id.bt_category_10).setNextFocusLeftId(R.id.bt_category_9);
        view.findViewById(R.id.bt_category_9).setNextFocusLeftId(R.id.bt_category_8);
        view.findViewById(R.id.bt_category_8).setNextFocusLeftId(R.id.bt_category_7);
        view.findViewById(R.id.bt_category_7).setNextFocusLeftId(R.id.bt_category_6);
        view.findViewById(R.id.bt_category_6).setNextFocusLeftId(R.id.bt_category_5);
        view.findViewById(R.id.bt_category_5).setNextFocusLeftId(R.id.bt_category_4);
        view.findViewById(R.id.bt_category_4).setNextFocusLeftId(R.id.bt_category_3);
        view.findViewById(R.id.bt_category_3).setNextFocusLeftId(R.id.bt_category_2);
        view.findViewById(R.id.bt_category_2).setNextFocusLeftId(R.id.bt_category_1);

        //上
        view.findViewById(R.id.bt_category_1).setNextFocusUpId(R.id.bt_area_1);
        view.findViewById(R.id.bt_category_2).setNextFocusUpId(R.id.bt_area_2);
        view.findViewById(R.id.bt_category_3).setNextFocusUpId(R.id.bt_area_3);
        view.findViewById(R.id.bt_category_4).setNextFocusUpId(R.id.bt_area_4);
        view.findViewById(R.id.bt_category_5).setNextFocusUpId(R.id.bt_area_5);
        view.findViewById(R.id.bt_category_6).setNextFocusUpId(R.id.bt_area_6);
        view.findViewById(R.id.bt_category_7).setNextFocusUpId(R.id.bt_area_7);
        // The area row has seven buttons, so tags 8 to 11 go up to its last one.
        view.findViewById(R.id.bt_category_8).setNextFocusUpId(R.id.bt_area_7);
        view.findViewById(R.id.bt_category_9).setNextFocusUpId(R.id.bt_area_7);
        view.findViewById(R.id.bt_category_10).setNextFocusUpId(R.id.bt_area_7);
        view.findViewById(R.id.bt_category_11).setNextFocusUpId(R.id.bt_area_7);


        //下

        view.findViewById(R.id.bt_category_1).setNextFocusDownId(R.id.bt_year_1);
        view.findViewById(R.id.bt_category_2).setNextFocusDownId(R.id.bt_year_2);
        view.findViewById(R.id.bt_category_3).setNextFocusDownId(R.id.bt_year_3);
        view.findViewById(R.id.bt_category_4).setNextFocusDownId(R.id.bt_year_4);
        // The year row has four buttons, so tags 5 to 11 go down to year_4.
        view.findViewById(R.id.bt_category_5).setNextFocusDownId(R.id.bt_year_4);
        view.findViewById(R.id.bt_category_6).setNextFocusDownId(R.id.bt_year_4);
        view.findViewById(R.id.bt_category_7).setNextFocusDownId(R.id.bt_year_4);
        view.findViewById(R.id.bt_category_8).setNextFocusDownId(R.id.bt_year_4);
        view.findViewById(R.id.bt_category_9).setNextFocusDownId(R.id.bt_year_4);
        view.findViewById(R.id.bt_category_10).setNextFocusDownId(R.id.bt_year_4);
        view.findViewById(R.id.bt_category_11).setNextFocusDownId(R.id.bt_year_4);

    }
}
