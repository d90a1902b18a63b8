/*
 * Loads the list of video-on-demand categories from the server when the screen is created, turns
 * the JSON array into VodInfo entries and shows the first five posters. Seven focusable tiles
 * listen for center or enter key-down: five open DetailListActivity with the id and name of a
 * category picked by list index, and two open the history and search screens. A
 * MetroViewBorderImpl draws the focus border over the tile grid. Its animator listener moves the
 * child tagged "top" between the focused tile and the border view, using view tags set by the
 * focus listener.
 */
package com.brivetor.funtv;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.brivetor.funtv.detail.DetailListActivity;
import com.brivetor.funtv.detail.VodInfo;
import com.brivetor.funtv.history.HistoryActivity;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.ImageUtils;
import com.brivetor.funtv.widget.MetroViewBorderHandler;
import com.brivetor.funtv.widget.MetroViewBorderImpl;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class VodActivity extends Activity implements View.OnKeyListener {
    private static final String TAG = VodActivity.class.getSimpleName();
    private MetroViewBorderImpl metroViewBorderImpl;
    private ImageView mMovieImageView;
    private ImageView mSeriesImageView;
    private ImageView mCartoonImageView;
    private ImageView mVarietyImageView;
    private ImageView mAmericalImageView;

    /**
     * Built once when the class is initialized, so it uses the value of AppManager.sToken at that
     * moment.
     */
    private static final String URL = AppManager.HOST + "//api/app/2.0/vodcategories?token=" + AppManager.sToken;
    /**
     * Written from the HTTP callback and read on the UI thread by the poster runnable and
     * startDetailList. The copy-on-write list lets those reads run without locking.
     */
    private final List<VodInfo> mVodInfoList = new CopyOnWriteArrayList<>();
    /**
     * Passes the response text on to parseJson. It is the only StrProcessor used here.
     */
    private StrProcessor parser = new StrProcessor() {
        @Override
        public void OnParserJsonString(String json) {
            parseJson(json);
        }
    };

    /**
     * Callback that receives a raw JSON string for parsing.
     */
    public interface StrProcessor {
        public void OnParserJsonString(String strJson);
    }

    /**
     * Expects a JSON array of objects, each with "id", "poster" and "name". It rebuilds
     * mVodInfoList in server order and then posts the poster update to the UI thread. The list
     * index is what onKey later uses to choose a category.
     */
    private void parseJson(String content) {
        com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(content);
        // Clearing first means a repeated response replaces the categories instead of adding to
        // them.
        mVodInfoList.clear();
        for (int i = 0; i < jsonArray.size(); i++) {
            VodInfo info = new VodInfo();
            // Each array element has to be a JSON object, or this cast throws ClassCastException.
            com.alibaba.fastjson.JSONObject jsonObj = (com.alibaba.fastjson.JSONObject)jsonArray.get(i);
            String id = jsonObj.getString("id");
            String url = jsonObj.getString("poster");
            String title = jsonObj.getString("name");
            info.setPoster(url);
            info.setId(id);
            info.setTitle(title);
            mVodInfoList.add(info);
            Log.d(TAG, "parseJson mVodInfoList " + mVodInfoList.size());
        }

        for (int j = 0; j < mVodInfoList.size(); j++) {
            Log.d(TAG, "parseJson mVodInfoList : " + j  + "content : " + mVodInfoList.get(j).toString());
        }

        // Image views may be touched only on the UI thread, and this method runs from the HTTP
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, ">> performData");
                // Poster slots follow server order: 0 movie, 1 series, 2 cartoon, 3 variety, 4 the
                // iv_meiju view. With fewer categories only their slots get a poster.
                int count = mVodInfoList.size();
                if (count > 0) ImageUtils.displayImage(mMovieImageView, mVodInfoList.get(0).getPoster());
                if (count > 1) ImageUtils.displayImage(mSeriesImageView, mVodInfoList.get(1).getPoster());
                if (count > 2) ImageUtils.displayImage(mCartoonImageView, mVodInfoList.get(2).getPoster());
                if (count > 3) ImageUtils.displayImage(mVarietyImageView, mVodInfoList.get(3).getPoster());
                if (count > 4) ImageUtils.displayImage(mAmericalImageView, mVodInfoList.get(4).getPoster());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tiles, the border and the image views are set up before the request starts, so the
        // poster runnable finds its image views already assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        findViewById(R.id.view_1).setOnKeyListener(this);
        findViewById(R.id.view_2).setOnKeyListener(this);
        findViewById(R.id.view_3).setOnKeyListener(this);
        findViewById(R.id.view_4).setOnKeyListener(this);
        findViewById(R.id.view_5).setOnKeyListener(this);
        findViewById(R.id.view_6).setOnKeyListener(this);
        findViewById(R.id.view_7).setOnKeyListener(this);

        // Clipping is turned off so the border can draw outside the bounds of the view it wraps.
        FrameLayout roundedFrameLayout = new FrameLayout(this);
        roundedFrameLayout.setClipChildren(false);
        metroViewBorderImpl = new MetroViewBorderImpl<>(roundedFrameLayout);
        metroViewBorderImpl.setBackgroundResource(R.drawable.border_color);
        ViewGroup list = (ViewGroup) findViewById(R.id.list);
        metroViewBorderImpl.attachTo(list);
        // Records the newly focused view as the border view's plain tag. onAnimationEnd reads it
        // back when the border finishes moving.
        metroViewBorderImpl.getViewBorder().addOnFocusChanged(new MetroViewBorderHandler.FocusListener() {
            @Override
            public void onFocusChanged(final View oldFocus, final View newFocus) {
                metroViewBorderImpl.getView().setTag(newFocus);
            }
        });
        metroViewBorderImpl.getViewBorder().addAnimatorListener(mAnimatorListener);
        mCartoonImageView = (ImageView)findViewById(R.id.iv_cartoon);
        mSeriesImageView = (ImageView)findViewById(R.id.iv_dianshiju);
        mAmericalImageView = (ImageView)findViewById(R.id.iv_meiju);
        mVarietyImageView = (ImageView)findViewById(R.id.iv_variety);
        mMovieImageView = (ImageView)findViewById(R.id.iv_movie);
        // Fetches the categories without blocking creation. Until the response is parsed the list
        // is empty, and startDetailList ignores key presses.
        HttpUtils.asyncGet(URL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged: no retry is made and the list stays empty.
                Log.d(TAG, ">> onFailure : e" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses are closed and dropped silently. The body can be read only once,
                // so it is read into a string here.
                if (response.isSuccessful()) {
                    try {
                        String content = response.body().string();
                        Log.d(TAG, "vodInfo : content" + content);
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
     * Two tags on the border view pass state between the callbacks. The plain tag holds the newly
     * focused view, set by the focus listener. The tag keyed by the border view's id holds the
     * view that last gave its "top" child to the border.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // At the start of a move, a "top" child still inside the border view is handed back to
            // the tile it was taken from.
            View t = metroViewBorderImpl.getView().findViewWithTag("top");
            if (t != null) {
                ((ViewGroup) t.getParent()).removeView(t);
                View of = (View) metroViewBorderImpl.getView().getTag(metroViewBorderImpl.getView().getId());
                ((ViewGroup) of).addView(t);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // At the end of a move, the focused tile's "top" child is moved into the border view
            // so it draws above the border. The tile is then saved under the id-keyed tag for the
            // next onAnimationStart.
            View nf = (View) metroViewBorderImpl.getView().getTag();
            if (nf != null) {
                View top = nf.findViewWithTag("top");
                if (top != null) {
                    ((ViewGroup) top.getParent()).removeView(top);
                    ((ViewGroup) metroViewBorderImpl.getView()).addView(top);
                    metroViewBorderImpl.getView().setTag(metroViewBorderImpl.getView().getId(), nf);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d(TAG, ">> onKey, v.id=" + v.getId() + "keyCode=" + keyCode + ", event=" + event);
        // Tile-to-index mapping: view_1 to 0, view_2 to 1, view_3 to 4, view_4 to 2, view_5 to 3.
        // Only key-down of center or enter acts, so the key-up of the same press does nothing.
        switch (v.getId()) {
            case R.id.view_1:
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) || (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                    Log.d(TAG, ">> onKey, view1----------------------");
                    startDetailList(0);
                }
                break;
            case R.id.view_2:
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) || (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                    Log.d(TAG, ">> onKey, view2----------------------");
                    startDetailList(1);
                }
                break;
            case R.id.view_3:
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) || (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                    Log.d(TAG, ">> onKey, view3----------------------");
                    startDetailList(4);
                }
                break;
            case R.id.view_4:
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) || (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                    Log.d(TAG, ">> onKey, view4----------------------");
                    startDetailList(2);
                }
                break;
            case R.id.view_5:
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) || (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                    Log.d(TAG, ">> onKey, view5----------------------");
                    startDetailList(3);
                }
                break;

            case R.id.view_6:
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) || (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                    Log.d(TAG, ">> onKey, view6----------------------");
                    Intent intent = new Intent(this, HistoryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.view_7:
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) || (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                    Log.d(TAG, ">> onKey, view7----------------------");
                    Intent intent = new Intent(this, SearchActivity.class);
                    startActivity(intent);
                }
                break;
            default:

                break;
        }
        // Returning false does not consume the event, so default handling such as focus movement
        // still runs.
        return false;
    }

    /**
     * Opens the category at the given index, passing its id and title as the "id" and "name"
     * extras. For example, with only 3 categories loaded, view_3 asks for index 4; since 4 >= 3 it
     * returns without starting anything.
     */
    private void startDetailList(int position) {
        // categories may not be loaded yet
        if (position >= mVodInfoList.size()) {
            return;
        }
        Intent intent = new Intent(this, DetailListActivity.class);
        intent.putExtra("id", mVodInfoList.get(position).getId());
        intent.putExtra("name", mVodInfoList.get(position).getTitle());
        startActivity(intent);
    }
}
