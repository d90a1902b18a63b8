/*
 * Binds History records to grid cells; each cell shows a poster, a title and a "watched to" line.
 * During binding the cell stores the record's fields as view tags. The adapter is the click
 * listener for every inflated cell: onClick reads those tags back and forwards them to the
 * registered item listener, so a click reports whatever the cell's last bind wrote. stringForTime
 * formats play time with one StringBuilder/Formatter pair that is reset per call.
 */
package com.brivetor.funtv.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.R;
import com.brivetor.funtv.utils.ImageUtils;
import com.brivetor.funtv.utils.LogUtils;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = HistoryAdapter.class.getSimpleName();

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private View.OnFocusChangeListener mOnFocusChangeListener;

    private Context mContext;
    private List<History> mDataset;
    private HistoryAdapter.OnBindListener onBindListener;

    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Tag keys must match those written in onBindViewHolder. The Integer tags are unboxed into the
     * listener's int parameters.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (String) v.getTag(R.id.url), (String) v.getTag(R.id.name),
                    (String) v.getTag(R.id.albumId), (String) v.getTag(R.id.poster), (Integer) v.getTag(R.id.currentProgress),
                    (String) v.getTag(R.id.videoNo), (Integer) v.getTag(R.id.currentPosition));
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String url, String name, String album_id, String poster, int last_time, String video_no, int current_pos);
    }

    /**
     * The caller's list is kept by reference, so later changes to it show up in getItemCount.
     */
    public HistoryAdapter(Context context, List<History> mDataset) {
        this.mContext = context;
        if (this.mDataset != null) {
            this.mDataset.clear();
        }
        this.mDataset = mDataset;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        if (LogUtils.LOGD) {
            LogUtils.d(TAG, "mDataset " + mDataset.size());
        }
    }

    /**
     * Unlike the first constructor, this one stores a focus listener, which each cell receives at
     * bind time; with the other constructor the cells get null.
     */
    public HistoryAdapter(Context context, List<History> mDataset, View.OnFocusChangeListener focusChangeListener) {
        this.mContext = context;
        this.mDataset = mDataset;
        this.mOnFocusChangeListener = focusChangeListener;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    public void setOnItemClickListener(HistoryAdapter.OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnBindListener(HistoryAdapter.OnBindListener onBindListener) {
        this.onBindListener = onBindListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored; every cell uses the same layout and shares this adapter as its
        // click listener.
        int itemid = R.layout.history_list_item;
        View v = LayoutInflater.from(mContext).inflate(itemid, viewGroup, false);
        ViewHolder holder = new ViewHolder(v);
        v.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        if (LogUtils.LOGD) {
            LogUtils.d(TAG, ">> onBindViewHolder i:" + i + ",mDataset.size() " + mDataset.size());
        }

        // Positions past the end of the list leave the cell with whatever its previous bind set.
        if (mDataset.size() != 0 && i < mDataset.size()) {
            if (LogUtils.LOGD) {
                LogUtils.d(TAG, ">> onBindViewHolder title " + mDataset.get(i).getVideoNo());
            }

            // An episode string longer than three characters is labelled as an issue, e.g. "1024"
            // gives 第1024期. "0" or empty shows only the time. Anything else, e.g. "12", gives
            // 第12集.
            if (mDataset.get(i).getVideoNo().length() > 3) {
                viewHolder.mTextDesc.setText("观看到:第" + mDataset.get(i).getVideoNo() + "期," + stringForTime(mDataset.get(i).getPlayTime()));
            } else if (mDataset.get(i).getVideoNo().equals("0") || TextUtils.isEmpty(mDataset.get(i).getVideoNo())) {
                viewHolder.mTextDesc.setText("观看到:" + stringForTime(mDataset.get(i).getPlayTime()));
            } else {
                viewHolder.mTextDesc.setText("观看到:第" + mDataset.get(i).getVideoNo() + "集,"  + stringForTime(mDataset.get(i).getPlayTime()));
            }

            viewHolder.mTextTitle.setText(mDataset.get(i).getDetailInfo().getTitle());
            // A null poster falls back to the default vertical icon instead of loading an image.
            if (mDataset.get(i).getDetailInfo().getPoster() != null) {
                ImageUtils.displayImage(viewHolder.mPostImg, mDataset.get(i).getDetailInfo().getPoster(), getDimen(R.dimen.dimen_186dp), getDimen(R.dimen.dimen_278dp));
            } else {
                Drawable draw = AppManager.getResource().getDrawable(R.drawable.icon_v_default);
                viewHolder.mPostImg.setImageDrawable(draw);
            }

            // The untagged slot holds the position; the keyed tags below carry the fields onClick
            // passes on.
            viewHolder.itemView.setTag(i);

            viewHolder.itemView.setTag(R.id.tag_vodid, mDataset.get(i).getDetailInfo().getId());

            viewHolder.itemView.setTag(R.id.name, mDataset.get(i).getDetailInfo().getTitle());
            viewHolder.itemView.setTag(R.id.albumId, mDataset.get(i).getDetailInfo().getId());
            viewHolder.itemView.setTag(R.id.currentProgress, mDataset.get(i).getPlayTime());
            viewHolder.itemView.setTag(R.id.videoNo, mDataset.get(i).getVideoNo());
            viewHolder.itemView.setTag(R.id.poster, mDataset.get(i).getDetailInfo().getPoster());
            viewHolder.itemView.setTag(R.id.url, mDataset.get(i).getVideoUrl());
            viewHolder.itemView.setTag(R.id.currentPosition, mDataset.get(i).getCurrentPosition());

            viewHolder.itemView.setOnFocusChangeListener(mOnFocusChangeListener);

            if (onBindListener != null) {
                onBindListener.onBind(viewHolder.itemView, i);
            }
        } else {
            if (LogUtils.LOGD) {
                LogUtils.d(TAG, ">> mDataset has no data!");
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPostImg;
        public TextView mTextTitle;
        public TextView mTextDesc;

        public ViewHolder(View v) {
            super(v);
            mTextDesc = (TextView) v.findViewById(R.id.tv_desc);
            mPostImg = (ImageView) v.findViewById(R.id.iv_image);
            mTextTitle = (TextView) v.findViewById(R.id.tv_title);
        }
    }

    /**
     * ms to MM:SS or HH:MM:SS via mFormatter
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to the shared builder, so it is emptied first or each result would
        // include every earlier one.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged, as HistoryActivity
     * does.
     */
    public void setData(List<History> datas) {
        mDataset = datas;
    }

    private int getDimen(int dimen) {
        return (int) mContext.getResources().getDimension(dimen);
    }

    /**
     * Called at the end of each successful bind, after all tags and the focus listener are set.
     */
    public interface OnBindListener {
        void onBind(View itemView, int position);
    }
}
