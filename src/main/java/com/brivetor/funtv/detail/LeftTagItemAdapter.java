package com.brivetor.funtv.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivetor.funtv.R;
import com.brivetor.funtv.utils.LogUtils;

import java.util.List;

/**
 * The left tag menu of a channel list, one row per tag. Each row's title takes focus itself and
 * reports it with the row's position, counted without any header of the list.
 */
public class LeftTagItemAdapter extends BaseAdapter {
    private static final String TAG = LeftTagItemAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Kept by reference, as the caller's tag list.
     */
    private List<String> mDataSet;
    private OnItemFocusChangeListener mOnItemFocusChangeListener;

    public interface OnItemFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus, int position);
    }

    public class ViewHolder {
        public TextView mTextView;

        public ViewHolder(View itemView) {
            mTextView = (TextView) itemView.findViewById(R.id.tv_live_title);
        }
    }

    public LeftTagItemAdapter(Context context, List<String> dataSet) {
        mContext = context;
        mDataSet = dataSet;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener listener) {
        this.mOnItemFocusChangeListener = listener;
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

        h.mTextView.setText(mDataSet.get(position));
        h.mTextView.setFocusable(true);
        // Set on every bind, so a recycled row reports its new position.
        h.mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.d(TAG, ">> onFocusChange position " + position + ", hasFocus " + hasFocus);
                if (mOnItemFocusChangeListener != null) {
                    mOnItemFocusChangeListener.onFocusChange(v, hasFocus, position);
                }
            }
        });
        return convertView;
    }
}
