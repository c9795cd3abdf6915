/*
 * Gives RecyclerView adapters one optional item click listener; it may be null, so subclasses
 * check it before calling, as HomeMenuAdapter does.
 */
package com.brivetor.media.base;

import androidx.recyclerview.widget.RecyclerView;

import com.brivetor.media.bean.BaseBean;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(BaseBean bean, int position);
    }
}
