package com.brivetor.funtv.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivetor.funtv.R;
import com.brivetor.funtv.model.ParentChannel;
import com.brivetor.funtv.utils.LogUtils;

import java.util.List;

/**
 * List adapter for the channel groups of the live menu, one row per group name. A row's title
 * taking focus tells the listener, so the channel list can follow the focused group.
 */
public class LiveItemAdapter extends BaseAdapter {
    private static final String TAG = LiveItemAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Kept by reference: the caller fills its list from the network after the adapter is set.
     */
    private List<ParentChannel> mDataSet;
    private OnParentFocusChangedListener mParentFocusChangedListener;

    public class ViewHolder {
        public TextView mTextView;

        public ViewHolder(View itemView) {
            mTextView = (TextView) itemView.findViewById(R.id.tv_live_title);
        }
    }

    public interface OnParentFocusChangedListener {
        void notifySubItemChanged(boolean hasFocus, int currentGroup);
    }

    public LiveItemAdapter(Context context, List<ParentChannel> dataSet) {
        this.mContext = context;
        this.mDataSet = dataSet;
    }

    public void setOnParentFocusChangedListener(OnParentFocusChangedListener listener) {
        this.mParentFocusChangedListener = listener;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.live_sub_item, parent, false);
            h = new ViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        h.mTextView.setText(mDataSet.get(position).getName());
        h.mTextView.setFocusable(true);
        // Set on every bind, so a recycled row reports its new position.
        h.mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, ">> onParentFocus position " + position + ", hasFocus " + hasFocus);
                if (mParentFocusChangedListener != null) {
                    mParentFocusChangedListener.notifySubItemChanged(hasFocus, position);
                }
            }
        });
        return convertView;
    }
}
