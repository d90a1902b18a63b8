package com.brivetor.funtv.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.R;
import com.brivetor.funtv.utils.ImageUtils;
import com.brivetor.funtv.utils.LogUtils;

import java.util.List;

/**
 * The grid of titles related to an album. Each item shows a title and its poster; a click reports
 * the item's id. The list is kept by reference, so changes the caller makes to it show once the
 * grid rebinds.
 */
public class RecommendListAdapter extends RecyclerView.Adapter<RecommendListAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = RecommendListAdapter.class.getSimpleName();
    private Context mContext;
    private List<DetailInfo> mDataset;
    private int mLayoutId;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    /**
     * layoutId is the item layout; it must hold iv_image and tv_title.
     */
    public RecommendListAdapter(Context context, List<DetailInfo> dataset, int layoutId) {
        mContext = context;
        mDataset = dataset;
        mLayoutId = layoutId;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (String) v.getTag(R.id.tag_vodid));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextTitle;
        public ImageView mPostImg;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mPostImg = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, viewGroup, false);
        // The grid itself is not focusable; D-pad focus moves between the items.
        view.setFocusable(true);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        LogUtils.d(TAG, ">> onBindViewHolder i:" + i + ",mDataset.size() " + mDataset.size());
        // The caller's list may shrink on a network thread; a position past its end keeps the old
        // content.
        if (i < mDataset.size()) {
            DetailInfo info = mDataset.get(i);
            viewHolder.mTextTitle.setText(info.getTitle());
            if (info.getPoster() != null) {
                ImageUtils.displayImage(viewHolder.mPostImg, info.getPoster(),
                        getDimen(R.dimen.dimen_186dp), getDimen(R.dimen.dimen_278dp));
            } else {
                viewHolder.mPostImg.setImageDrawable(AppManager.getResource().getDrawable(R.drawable.icon_v_default));
            }
            viewHolder.itemView.setTag(R.id.tag_vodid, info.getId());
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private int getDimen(int resId) {
        return (int) mContext.getResources().getDimension(resId);
    }
}
