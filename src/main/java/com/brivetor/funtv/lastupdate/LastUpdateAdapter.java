/*
 * Binds a list of LastAlbum entries to poster cards, one inflated item view per holder. The
 * adapter is the click listener of every item view: bind stores the album id under tag_vodid, and
 * a click reads it back and forwards it as text to the registered item listener. Optional hooks
 * let the caller get a focus listener applied to each item and a callback after each bind.
 */
package com.brivetor.funtv.lastupdate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.R;
import com.brivetor.funtv.model.LastAlbum;
import com.brivetor.funtv.utils.ImageUtils;
import com.brivetor.funtv.utils.LogUtils;

import java.util.List;

public class LastUpdateAdapter extends RecyclerView.Adapter<LastUpdateAdapter.ViewHolder> implements View.OnClickListener {
    private static final String TAG = LastUpdateAdapter.class.getSimpleName();
    private List<LastAlbum> mDataset; // 需要填入数据源，列表展示列表
    private Context mContext;
    /**
     * While null, clicks on items do nothing.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private OnBindListener onBindListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;


    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    public interface OnBindListener {
        void onBind(View itemView, int position);
    }

    /**
     * The list is kept by reference, not copied, so later changes to it by the caller show up
     * here, though the RecyclerView redraws only when notified or rebinding.
     */
    public LastUpdateAdapter(Context context, List<LastAlbum> dataset) {
        mContext = context;
        if (mDataset != null) {
            mDataset.clear();
        }
        mDataset = dataset; // 需要填入数据源，列表展示列表
        if (LogUtils.LOGD) LogUtils.d(TAG, "mDataset " + mDataset.size());
    }

    /**
     * Only this constructor sets a focus listener; with the other one, bind passes null and so
     * clears any focus listener on a reused view.
     */
    public LastUpdateAdapter(Context context, List<LastAlbum> dataset, View.OnFocusChangeListener onFocusChangeListener) {
        mContext = context;
        mDataset = dataset; // 需要填入数据源，列表展示列表
        mOnFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, String.valueOf(v.getTag(R.id.tag_vodid)));
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnBindListener(OnBindListener onBindListener) {
        this.onBindListener = onBindListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextTitle;
        public TextView mTextDesc;
        public ImageView mPostImg;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            mPostImg = (ImageView) itemView.findViewById(R.id.iv_image);
            mTextTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.detail_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        // Set once per view because holders are reused; the tag written in each bind keeps clicks
        // pointing at the current item.
        view.setOnClickListener(this);//为ItemView设置监听器
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (LogUtils.LOGD)
            LogUtils.d(TAG, ">> onBindViewHolder i:" + i + ",mDataset.size() " + mDataset.size());
        // Guards against a position past the end, which is logged instead of throwing.
        if (mDataset.size() != 0 && i < mDataset.size()) {
            viewHolder.mTextDesc.setText(mDataset.get(i).getDesc());
            viewHolder.mTextTitle.setText(mDataset.get(i).getName());
            if (mDataset.get(i).getPoster() != null) {
                ImageUtils.displayImage(viewHolder.mPostImg, mDataset.get(i).getPoster(),
                        getDimen(R.dimen.dimen_186dp), getDimen(R.dimen.dimen_278dp));
            } else {
                viewHolder.mPostImg.setImageDrawable(AppManager.getResource().
                        getDrawable(R.drawable.icon_v_default));
            }
            // The plain tag holds the position, the keyed tag the id that onClick reads.
            viewHolder.itemView.setTag(i);
            viewHolder.itemView.setTag(R.id.tag_vodid, mDataset.get(i).getId());
            viewHolder.itemView.setOnFocusChangeListener(mOnFocusChangeListener);
            // Runs each time position 0 is bound, including after scrolling back to the top.
            if (i == 0) {
                viewHolder.itemView.requestFocus();
            }

            if (onBindListener != null) {
                onBindListener.onBind(viewHolder.itemView, i);
            }
        } else {
            if (LogUtils.LOGD) LogUtils.d(TAG, ">> mDataset has no data!");
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setData(List<LastAlbum> dataset) {
        this.mDataset = dataset;
    }

    /**
     * getDimension returns pixels as a float and the cast truncates: 186dp at density 1.5 gives
     * 279.0, so 279.
     */
    private int getDimen(int resId) {
        return (int) mContext.getResources().getDimension(resId);
    }
}
