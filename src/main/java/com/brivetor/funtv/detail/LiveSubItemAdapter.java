/*
 * Adapter for a list of SubChannel rows, each showing the channel name. A click, or a center or
 * enter key-down, passes the row's position, URL and name to the OnSubItemClickListener. Up and
 * down key-downs report the position above or below to the OnSubFocusChangedListener. setDataSet
 * replaces the contents but does not notify observers itself. Both listeners must be set before
 * rows receive input, because they are called without a null check.
 */
package com.brivetor.funtv.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivetor.funtv.R;
import com.brivetor.funtv.model.SubChannel;
import com.brivetor.funtv.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveSubItemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A copy-on-write list, so replacing it in setDataSet does not disturb a reader that is
     * already going through it.
     */
    private List<SubChannel> mDataSet = new CopyOnWriteArrayList<>();
    private OnSubItemClickListener mOnSubItemClickListener;
    private OnSubFocusChangedListener mSubFocusChangedListener;

    private static final String TAG = LiveSubItemAdapter.class.getSimpleName();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public class ViewHolder {
        public TextView mTextView;
        public ImageView mArrowImage;
        public LinearLayout mLinearLayout;

        public ViewHolder(View itemView) {
            mTextView = (TextView) itemView.findViewById(R.id.tv_live_title);
            mArrowImage = (ImageView) itemView.findViewById(R.id.iv_live_arrow);
            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.ll_sub_item_layout);
        }
    }

    public LiveSubItemAdapter(Context context) {
        this.mContext = context;
    }

    public interface OnSubFocusChangedListener {
        /**
         * The position can be one past either end of the list, such as -1 from the first row or
         * getCount() from the last. No range check is made before the call.
         */
        void notifyItemChanged(boolean up, int position);
    }

    public void setOnSubFocusChangedListener(OnSubFocusChangedListener listener) {
        this.mSubFocusChangedListener = listener;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the SubChannel at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled rows keep their ViewHolder in the view tag. The listeners are bound again on every
     * call because a recycled row may now stand for a different position, and each listener
     * captures its position as a final value.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            // Inflated without a parent, so the layout parameters of the row's root element are
            // not applied from the parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.live_sub_item, null);
            h = new ViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder)convertView.getTag();
        }

        h.mTextView.setText(mDataSet.get(position).getName());
        h.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mDataSet.get(position).getUrl();
                LogUtils.d(TAG, ">> onSubClick item!!! position " + position);
                mOnSubItemClickListener.OnSubItemClick(position, url, mDataSet.get(position).getName());
            }
        });

        h.mTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d(TAG, ">> onSubKey item!!! keyCode " + keyCode);
                // True for ACTION_DOWN on every key press, not only the first. Key-up and repeat
                // events that are not down actions are filtered out here.
                boolean isFirstDownEvent = event.getAction() == KeyEvent.ACTION_DOWN;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Reacts only to ACTION_DOWN, and takes both actions so the row's own click
                        // on key-up does not open the channel a second time.
                        if (isFirstDownEvent) {
                            String url = mDataSet.get(position).getUrl();
                            LogUtils.d(TAG, ">> onSubKey item!!! position " + position);
                            mOnSubItemClickListener.OnSubItemClick(position, url, mDataSet.get(position).getName());
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (isFirstDownEvent) {
                            mSubFocusChangedListener.notifyItemChanged(true, position - 1);
                        }
                        // Breaking out returns false, so the list's own focus movement still
                        // happens after the listener has been told.
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (isFirstDownEvent) {
                            mSubFocusChangedListener.notifyItemChanged(true, position + 1);
                        }
                        break;
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Copies the given elements in, so changing the caller's list later does not affect the
     * adapter.
     */
    public void setDataSet(List<SubChannel> dataSet) {
        mDataSet.clear();
        mDataSet.addAll(dataSet);
    }

    public interface OnSubItemClickListener {
        void OnSubItemClick(int position, String url, String subTitle);
    }

    public void setOnSubItemClickListener(OnSubItemClickListener listener) {
        this.mOnSubItemClickListener = listener;
    }
}
