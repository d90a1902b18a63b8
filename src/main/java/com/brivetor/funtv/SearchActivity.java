/*
 * Runs a TV-style search screen where text is entered with the D-pad through nine key buttons, not
 * the soft keyboard. Each key button opens a grid of four characters, and picking one appends it
 * to mInputText and copies the text into mSearchInput. Each change of the field, through
 * EditChangedListener, sends an HTTP GET with the whole text as keywords. Each reply, and the
 * fixed startup query sent from onCreate, goes through parser to parseSearchContent, which fills
 * mDetailInfoList and shows it in mListView. Clicking a result row opens NewAlbumDetailActivity
 * for that item's id.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.detail.DetailInfo;
import com.brivetor.funtv.detail.NewAlbumDetailActivity;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SearchActivity extends Activity  {

    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * The typed text is appended to this prefix as it is, with no encoding, by
     * EditChangedListener.afterTextChanged.
     */
    private static final String BASE_SEARCH_URL = AppManager.HOST + "//api/app/2.0/vodlist?keywords=";
    /**
     * Fixed query sent once from onCreate, so the list shows results under the title set there
     * before anything is typed.
     */
    private static final String SEARCH_URL = AppManager.HOST + "//api/app/2.0/vodlist?keywords=YJ";
    /**
     * Type code that parser routes to parseSearchContent; both request callbacks pass it.
     */
    private static final int SEARCH_DETAIL = 1;

    /**
     * Refilled on the UI thread with the results that parseSearchContent builds on the OkHttp
     * callback thread, and read by SearchResultAdapter on the UI thread.
     */
    private final List<DetailInfo> mDetailInfoList = new CopyOnWriteArrayList<>();
    /**
     * Holds the four characters of the key button pressed last. Each grid's adapter is built over
     * this same list, and each grid's item click reads from it, so the character a click appends
     * comes from whichever key filled the list most recently.
     */
    private final List<String> mKeyList = new CopyOnWriteArrayList<>();

    /**
     * Each mKeyBoardN pairs with mKeyBoardGridViewN below: the button is hidden while its grid is
     * shown, and it comes back after a grid item click or a Back press.
     */
    private Button mKeyBoard1;
    private Button mKeyBoard2;
    private Button mKeyBoard3;
    private Button mKeyBoard4;
    private Button mKeyBoard5;
    private Button mKeyBoard6;
    private Button mKeyBoard7;
    private Button mKeyBoard8;
    private Button mKeyBoard9;

    private Button mButtonClear;
    private Button mButtonDelete;

    private GridView mKeyBoardGridView1;
    private GridView mKeyBoardGridView2;
    private GridView mKeyBoardGridView3;
    private GridView mKeyBoardGridView4;
    private GridView mKeyBoardGridView5;
    private GridView mKeyBoardGridView6;
    private GridView mKeyBoardGridView7;
    private GridView mKeyBoardGridView8;
    private GridView mKeyBoardGridView9;

    private EditText mSearchInput;
    private ListView mListView;
    private TextView mSearchTitle;
    private TextView mSearchEmpyText;

    private SearchResultAdapter mSearchResultAdapter;
    private int offsetWidth;
    private int offsetHeight;

    /**
     * The activity's own copy of the query. The clear, delete and grid handlers edit this string
     * first and then write it into mSearchInput with setText, which fires EditChangedListener and
     * so a new search.
     */
    private String mInputText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);


        offsetWidth = (int) getResources().getDimension(R.dimen.dimen_35dp);
        offsetHeight = (int) getResources().getDimension(R.dimen.dimen_085dp);

        mSearchInput = (EditText) findViewById(R.id.et_search_text);
        // Returns true for D-pad up and center, on both down and up events, so the field does not
        // handle them: focus cannot leave it upward and center does nothing there. All other keys
        // go on to normal handling.
        mSearchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                switch(event.getKeyCode()){
                    case KeyEvent.KEYCODE_DPAD_UP:
                        consumed = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        consumed = true;
                        break;
                }
                return consumed;
            }
        });
        mKeyBoard1 = (Button) findViewById(R.id.tv_keyboard_1);
        // The watcher fires on every text change, including the setText calls made by the clear,
        // delete and grid handlers, so each of those sends a request.
        mSearchInput.addTextChangedListener(new EditChangedListener());
        mKeyBoard2 = (Button) findViewById(R.id.tv_keyboard_2);
        mKeyBoard3 = (Button) findViewById(R.id.tv_keyboard_3);
        mKeyBoard4 = (Button) findViewById(R.id.tv_keyboard_4);
        mKeyBoard5 = (Button) findViewById(R.id.tv_keyboard_5);
        // Starts focus on the middle key, so D-pad navigation begins at the centre of the
        // three-by-three pad.
        mKeyBoard5.requestFocus();
        mKeyBoard6 = (Button) findViewById(R.id.tv_keyboard_6);
        mKeyBoard7 = (Button) findViewById(R.id.tv_keyboard_7);
        mKeyBoard8 = (Button) findViewById(R.id.tv_keyboard_8);
        mKeyBoard9 = (Button) findViewById(R.id.tv_keyboard_9);

        mKeyBoardGridView1 = (GridView) findViewById(R.id.popupLayout_gv1);
        mKeyBoardGridView2 = (GridView) findViewById(R.id.popupLayout_gv2);
        mKeyBoardGridView3 = (GridView) findViewById(R.id.popupLayout_gv3);
        mKeyBoardGridView4 = (GridView) findViewById(R.id.popupLayout_gv4);
        mKeyBoardGridView5 = (GridView) findViewById(R.id.popupLayout_gv5);
        mKeyBoardGridView6 = (GridView) findViewById(R.id.popupLayout_gv6);
        mKeyBoardGridView7 = (GridView) findViewById(R.id.popupLayout_gv7);
        mKeyBoardGridView8 = (GridView) findViewById(R.id.popupLayout_gv8);
        mKeyBoardGridView9 = (GridView) findViewById(R.id.popupLayout_gv9);

        mSearchTitle = (TextView) findViewById(R.id.tv_search_title);
        mSearchTitle.setText("热门搜索");
        mSearchEmpyText = (TextView) findViewById(R.id.tv_empty_text);
        mButtonClear = (Button) findViewById(R.id.bt_clear);
        mButtonDelete = (Button) findViewById(R.id.bt_delete);

        mListView = (ListView) findViewById(R.id.lv_search);

        // Resets both the string and the field; the setText fires the watcher, which sends a
        // request with empty keywords.
        mButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputText = "";
                mSearchInput.setText(mInputText);
            }
        });

        // Drops the last character; for example "ABE" becomes "AB". On empty text nothing changes,
        // so no request is sent.
        mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( mInputText.length() > 0){
                    mInputText = mInputText.substring(0 , mInputText.length()-1);
                    mSearchInput.setText(mInputText);
                }
            }
        });

        // Each key handler works the same way: it refills the shared mKeyList with three letters
        // and a digit, binds a new adapter over that list to its own grid, hides the button, shows
        // and focuses the grid, and checks item 0. Pressing this key gives A, B, C, 1.
        mKeyBoard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                mKeyList.add("A");
                mKeyList.add("B");
                mKeyList.add("C");
                mKeyList.add("1");

                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView1.setAdapter(keyBoardAdapter);
                mKeyBoard1.setVisibility(View.GONE);
                mKeyBoardGridView1.setVisibility(View.VISIBLE);
                mKeyBoardGridView1.requestFocus();
                // Checking item 0 marks the first character, so the grid opens with a highlighted
                // starting choice.
                mKeyBoardGridView1.setItemChecked(0 ,true);
            }
        });
        mKeyBoard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                mKeyList.add("D");
                mKeyList.add("E");
                mKeyList.add("F");
                mKeyList.add("2");
                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView2.setAdapter(keyBoardAdapter);
                mKeyBoard2.setVisibility(View.GONE);
                mKeyBoardGridView2.setVisibility(View.VISIBLE);
                mKeyBoardGridView2.requestFocus();
                mKeyBoardGridView2.setItemChecked(0 ,true);
            }
        });
        mKeyBoard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                mKeyList.add("G");
                mKeyList.add("H");
                mKeyList.add("I");
                mKeyList.add("3");
                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView3.setAdapter(keyBoardAdapter);
                mKeyBoard3.setVisibility(View.GONE);
                mKeyBoardGridView3.setVisibility(View.VISIBLE);
                mKeyBoardGridView3.requestFocus();
                mKeyBoardGridView3.setItemChecked(0 ,true);
            }
        });
        mKeyBoard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                mKeyList.add("J");
                mKeyList.add("K");
                mKeyList.add("L");
                mKeyList.add("4");
                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView4.setAdapter(keyBoardAdapter);
                mKeyBoard4.setVisibility(View.GONE);
                mKeyBoardGridView4.setVisibility(View.VISIBLE);
                mKeyBoardGridView4.requestFocus();
                mKeyBoardGridView4.setItemChecked(0 , true);
            }
        });
        mKeyBoard5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                mKeyList.add("M");
                mKeyList.add("N");
                mKeyList.add("O");
                mKeyList.add("5");
                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView5.setAdapter(keyBoardAdapter);
                mKeyBoard5.setVisibility(View.GONE);
                mKeyBoardGridView5.setVisibility(View.VISIBLE);
                mKeyBoardGridView5.requestFocus();
                mKeyBoardGridView5.setItemChecked(0 , true);
            }
        });
        mKeyBoard6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                mKeyList.add("P");
                mKeyList.add("Q");
                mKeyList.add("R");
                mKeyList.add("6");
                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView6.setAdapter(keyBoardAdapter);
                mKeyBoard6.setVisibility(View.GONE);
                mKeyBoardGridView6.setVisibility(View.VISIBLE);
                mKeyBoardGridView6.requestFocus();
                mKeyBoardGridView6.setItemChecked(0 , true);
            }
        });
        mKeyBoard7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                mKeyList.add("S");
                mKeyList.add("T");
                mKeyList.add("U");
                mKeyList.add("7");
                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView7.setAdapter(keyBoardAdapter);
                mKeyBoard7.setVisibility(View.GONE);
                mKeyBoardGridView7.setVisibility(View.VISIBLE);
                mKeyBoardGridView7.requestFocus();
                mKeyBoardGridView7.setItemChecked(0 , true);
            }
        });
        mKeyBoard8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                // This key holds V, W, 8 and 0, so 0 can only be entered here.
                mKeyList.add("V");
                mKeyList.add("W");
                mKeyList.add("8");
                mKeyList.add("0");
                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView8.setAdapter(keyBoardAdapter);
                mKeyBoard8.setVisibility(View.GONE);
                mKeyBoardGridView8.setVisibility(View.VISIBLE);
                mKeyBoardGridView8.requestFocus();
                mKeyBoardGridView8.setItemChecked(0 , true);
            }
        });
        mKeyBoard9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKeyList.clear();
                mKeyList.add("X");
                mKeyList.add("Y");
                mKeyList.add("Z");
                mKeyList.add("9");
                KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(SearchActivity.this, mKeyList);
                mKeyBoardGridView9.setAdapter(keyBoardAdapter);
                mKeyBoard9.setVisibility(View.GONE);
                mKeyBoardGridView9.setVisibility(View.VISIBLE);
                mKeyBoardGridView9.requestFocus();
                mKeyBoardGridView9.setItemChecked(0 , true);
            }
        });


         // Startup request with the fixed keyword. OkHttp calls the callback on its own thread,
         // which is why parseSearchContent posts its view changes to the UI thread. A failure is
         // only logged, and the list stays empty.
         HttpUtils.asyncGet(SEARCH_URL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, ">> onFailure : e" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if ( response.isSuccessful() ) {
                    try {
                        // string() reads the whole body into memory, and OkHttp closes the body
                        // after reading it.
                        String content = response.body().string();
                        Log.d(TAG, "search : content" + content);
                        parser.OnParserJsonString(content, SEARCH_DETAIL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success reply is closed without reading, so its connection is released
                    // and the screen is left as it was.
                    response.close();
                }
            }
        });
        // Must run after all nine grids are found above, because it attaches their item click
        // listeners.
        initView();
        try {
            // Looks up the public EditText method named setSoftInputShownOnFocus with one boolean
            // parameter and calls it with false, so that focusing the field does not raise the
            // soft keyboard. If the method does not exist, getMethod throws NoSuchMethodException;
            // that and any other exception is caught and printed, and the field keeps its default
            // behaviour.
            final Class< EditText > cls = EditText.class;
            final Method setShowSoftInputOnFocus;
            setShowSoftInputOnFocus = cls.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(mSearchInput, false);
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes Back close an open character grid instead of leaving the screen. Only the first down
     * event, with repeat count 0, counts; repeats and up events go to the default handling. Each
     * grid is checked on its own, so if several are visible all are closed, and focus ends on the
     * highest-numbered key restored. Returning true stops the activity from seeing Back while a
     * grid was open.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils.d(TAG, ">> dispatchKeyEvent keyCode " + event.getKeyCode() + ", action " + event.getAction() );
        int code = event.getKeyCode();
        boolean firstDownEvent = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (code) {
                case KeyEvent.KEYCODE_BACK:
                    if (firstDownEvent
                            && (mKeyBoardGridView1.getVisibility()==View.VISIBLE ||
                            mKeyBoardGridView2.getVisibility() == View.VISIBLE ||
                            mKeyBoardGridView3.getVisibility() == View.VISIBLE ||
                            mKeyBoardGridView4.getVisibility() == View.VISIBLE ||
                            mKeyBoardGridView5.getVisibility() == View.VISIBLE ||
                            mKeyBoardGridView6.getVisibility() == View.VISIBLE ||
                            mKeyBoardGridView7.getVisibility() == View.VISIBLE ||
                            mKeyBoardGridView8.getVisibility() == View.VISIBLE ||
                            mKeyBoardGridView9.getVisibility() == View.VISIBLE)) {

                        if(mKeyBoardGridView1.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView1.setVisibility(View.GONE);
                            mKeyBoard1.setVisibility(View.VISIBLE);
                            mKeyBoard1.requestFocus();
                        }
                        if(mKeyBoardGridView2.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView2.setVisibility(View.GONE);
                            mKeyBoard2.setVisibility(View.VISIBLE);
                            mKeyBoard2.requestFocus();
                        }
                        if(mKeyBoardGridView3.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView3.setVisibility(View.GONE);
                            mKeyBoard3.setVisibility(View.VISIBLE);
                            mKeyBoard3.requestFocus();
                        }
                        if(mKeyBoardGridView4.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView4.setVisibility(View.GONE);
                            mKeyBoard4.setVisibility(View.VISIBLE);
                            mKeyBoard4.requestFocus();
                        }
                        if(mKeyBoardGridView5.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView5.setVisibility(View.GONE);
                            mKeyBoard5.setVisibility(View.VISIBLE);
                            mKeyBoard5.requestFocus();
                        }
                        if(mKeyBoardGridView6.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView6.setVisibility(View.GONE);
                            mKeyBoard6.setVisibility(View.VISIBLE);
                            mKeyBoard6.requestFocus();
                        }
                        if(mKeyBoardGridView7.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView7.setVisibility(View.GONE);
                            mKeyBoard7.setVisibility(View.VISIBLE);
                            mKeyBoard7.requestFocus();
                        }
                        if(mKeyBoardGridView8.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView8.setVisibility(View.GONE);
                            mKeyBoard8.setVisibility(View.VISIBLE);
                            mKeyBoard8.requestFocus();
                        }
                        if(mKeyBoardGridView9.getVisibility() == View.VISIBLE) {
                            mKeyBoardGridView9.setVisibility(View.GONE);
                            mKeyBoard9.setVisibility(View.VISIBLE);
                            mKeyBoard9.requestFocus();
                        }

                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Gives each grid an item click that appends mKeyList.get(i) to mInputText, writes the text
     * into the field (starting a search) and swaps back to the key button with focus. For example,
     * with key 2 open and item 1 picked, "E" is appended, so "AB" becomes "ABE".
     */
    private void initView(){
        mKeyBoardGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView1.setVisibility(View.GONE);
                mKeyBoard1.setVisibility(View.VISIBLE);
                mKeyBoard1.requestFocus();
            }
        });
        mKeyBoardGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView2.setVisibility(View.GONE);
                mKeyBoard2.setVisibility(View.VISIBLE);
                mKeyBoard2.requestFocus();
            }
        });
        mKeyBoardGridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView3.setVisibility(View.GONE);
                mKeyBoard3.setVisibility(View.VISIBLE);
                mKeyBoard3.requestFocus();
            }
        });
        mKeyBoardGridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView4.setVisibility(View.GONE);
                mKeyBoard4.setVisibility(View.VISIBLE);
                mKeyBoard4.requestFocus();
            }
        });

        mKeyBoardGridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView5.setVisibility(View.GONE);
                mKeyBoard5.setVisibility(View.VISIBLE);
                mKeyBoard5.requestFocus();
            }
        });
        mKeyBoardGridView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView6.setVisibility(View.GONE);
                mKeyBoard6.setVisibility(View.VISIBLE);
                mKeyBoard6.requestFocus();
            }
        });
        mKeyBoardGridView7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView7.setVisibility(View.GONE);
                mKeyBoard7.setVisibility(View.VISIBLE);
                mKeyBoard7.requestFocus();
            }
        });
        mKeyBoardGridView8.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView8.setVisibility(View.GONE);
                mKeyBoard8.setVisibility(View.VISIBLE);
                mKeyBoard8.requestFocus();
            }
        });
        mKeyBoardGridView9.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mInputText = mInputText +  mKeyList.get(i);
                mSearchInput.setText(mInputText);
                mKeyBoardGridView9.setVisibility(View.GONE);
                mKeyBoard9.setVisibility(View.VISIBLE);
                mKeyBoard9.requestFocus();
            }
        });
    }

    /**
     * Shows the characters of one key in a grid. It keeps the list it is given, not a copy, so any
     * refill of mKeyList also changes what an existing adapter shows.
     */
    class KeyBoardAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<String> mKeyBoardKeyList;

        public KeyBoardAdapter(Context context, List<String> keyList){
            mContext = context;
            mKeyBoardKeyList = keyList;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return mKeyBoardKeyList.size();
        }

        @Override
        public Object getItem(int index) {
            // Returns the position, not the character; the click handlers read the character from
            // mKeyList themselves.
            return index;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled cell when one is passed in, taking its TextView from the ViewHolder2
         * tag, and inflates a new cell only when view is null.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder2 holder2 = null;
            if(view == null){
                view = mInflater.inflate(R.layout.keyboard_popup_item, null);
                holder2 = new ViewHolder2();
                holder2.textView = (TextView) view.findViewById(R.id.popupitem_name);
                view.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) view.getTag();
            }
            holder2.textView.setText(mKeyBoardKeyList.get(i));
            return view;
        }
        class ViewHolder2{
            TextView textView;
        }
    }
    /**
     * Hands a response body to the parser chosen by a type code.
     */
    public interface  onProcessor {
        void OnParserJsonString(String jsonString , int type);
    }


    /**
     * Handles only SEARCH_DETAIL; any other type code is ignored and the body is dropped.
     */
    private   final  onProcessor parser = new onProcessor() {
        @Override
        public void OnParserJsonString(String jsonString, int type) {
            switch (type) {
                case SEARCH_DETAIL:
                    parseSearchContent(jsonString);
                    break;
            }
        }
    };

    /**
     * Called on the OkHttp callback thread, so every view and list change is posted with
     * runOnUiThread. The body must be an object with an "items" array and a "total" field.
     */
    private void parseSearchContent(String json) {
        JSONObject jason = JSONObject.parseObject(json);
        JSONArray data = jason.getJSONArray("items");
        // total is read as a string and parsed; if it is missing or not a number, parseInt throws
        // NumberFormatException. That is not an IOException, so the catch in onResponse does not
        // stop it. The value is only logged.
        int totalCount = Integer.parseInt(jason.getString("total"));
        Log.d(TAG, ">> parseJson totalCount " + totalCount);
        // Each response builds its own list, so results of different queries do not mix.
        final List<DetailInfo> found = new ArrayList<>();
        // With no items the list is cleared, so no old results stay behind, and hidden; the empty
        // text is shown instead.
        if (data.size() == 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDetailInfoList.clear();
                    // The adapter is still null if no non-empty result has arrived yet, since
                    // updateUI is what creates it.
                    if (mSearchResultAdapter != null) mSearchResultAdapter.notifyDataSetChanged();
                    mSearchEmpyText.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mSearchTitle.setVisibility(View.GONE);
                }
            });

        } else {
            // Runs before the list is filled, so the list and title are made visible first and the
            // rows follow in the later post.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSearchEmpyText.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mSearchTitle.setVisibility(View.VISIBLE);
                }
            });
            for ( int i =0 ;i < data.size() ; i++ ) {
                DetailInfo info = new DetailInfo();
                // Each element must be a JSON object. id, poster and name are read as strings, and
                // a missing field is stored as null.
                JSONObject jsonObj = (JSONObject) data.get(i);
                String id = jsonObj.getString("id");
                String url=jsonObj.getString("poster");
                String title = jsonObj.getString("name");
                info.setPoster(url);
                info.setId(id);
                info.setTitle(title);
                found.add(info);
                Log.d(TAG, "parseJson mDetailInfoList " + found.size());
            }

            for ( int i = 0 ;i < found.size() ; i++){
                Log.d(TAG, "parseJson mDetailInfoList : " + i + ", content : " + found.get(i).toString());
            }
            // The list is replaced on the UI thread just before the adapter updates, so the
            // adapter sees the complete result set.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, ">> performData");
                    mDetailInfoList.clear();
                    mDetailInfoList.addAll(found);
                    // Runs on the UI thread inside this post, so the adapter is created or
                    // notified only after mDetailInfoList holds the new results.
                    mOnDataFinishedListener.updateUI();
                }
            });
        }

    }

    /**
     * Called once the new result list is in place, to bind the list to mListView.
     */
    public interface OnDataFinishedListener{
        void updateUI();
    }

    private OnDataFinishedListener mOnDataFinishedListener = new OnDataFinishedListener() {
        @Override
        public void updateUI() {
            // The first result set creates and attaches the adapter, and later ones only notify
            // it. The item click listener is set again on each call, replacing the one set before.
            if ( mSearchResultAdapter == null){
                mSearchResultAdapter = new SearchResultAdapter();
                mListView.setAdapter(mSearchResultAdapter);
            } else {
                mSearchResultAdapter.notifyDataSetChanged();
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(SearchActivity.this, NewAlbumDetailActivity.class);
                    // The clicked position indexes mDetailInfoList, the same list the adapter
                    // draws its rows from, so the row shown and the id sent match. The id goes in
                    // the "vodid" extra.
                    intent.putExtra("vodid", mDetailInfoList.get(i).getId());
                    startActivity(intent);
                }
            });

        }
    };

    /**
     * Shows one row per entry in mDetailInfoList, with only the title. getItem returns the
     * position, and click handling reads the list directly.
     */
    class SearchResultAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mDetailInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            SearchActivity.ViewHolder viewHolder = null;
            if (convertView == null){
                // Inflated with a null parent, then cached through the ViewHolder tag so recycled
                // rows skip findViewById.
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_result_item, null);
                viewHolder = new SearchActivity.ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_search_result_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder =(ViewHolder)convertView.getTag();
            }
            viewHolder.textView.setText(mDetailInfoList.get(position).getTitle());
            return convertView;
        }
    }

    /**
     * Cache for the single TextView of a search result row.
     */
    class ViewHolder{
        TextView textView;
    }

    /**
     * Sends a search for the whole current text on every change, so each added or removed
     * character starts a new request. Replies can arrive in any order, and each one fully replaces
     * the shown list, so the reply that arrives last decides what is displayed.
     */
    class EditChangedListener implements TextWatcher {
        /**
         * Most characters the field may keep; longer text is cut down in afterTextChanged.
         */
        private final int charMaxNum = 10;
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // This value is replaced in afterTextChanged before it is read, so only the text after
            // the change is used.
            temp = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            temp = editable.toString();
            // The selection is read after the change has been applied; the cut for the limit below
            // uses these values.
            editStart = mSearchInput.getSelectionStart();
            editEnd = mSearchInput.getSelectionEnd();
            Log.d(TAG,">> afterTextChanged s="+editable.toString());
            String url = BASE_SEARCH_URL + editable.toString();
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
                            Log.d(TAG, "search really : content" + content);
                            parser.OnParserJsonString(content, SEARCH_DETAIL);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success search reply is closed unread and changes nothing on
                        // screen.
                        response.close();
                    }
                }
            });

            // With 10 characters and the cursor at the end, typing an 11th gives editStart 11, and
            // delete(10, 11) removes that character. A keypad pick sets the whole text, which
            // leaves the cursor at 0; then what is past the limit is cut. Both the delete and the
            // setText change the text again, so this method runs again and sends a request for the
            // shorter text.
            if ( temp.length() > charMaxNum){
                Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
                editable.delete(editStart > 0 ? editStart-1 : charMaxNum, editStart > 0 ? editEnd : temp.length());
                int tempSelection = editStart;
                mSearchInput.setText(editable);
                mSearchInput.setSelection(tempSelection);
            }
        }
    }
}
