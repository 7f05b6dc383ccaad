/*
 * A base RecyclerView adapter whose item count is the size of the subclass's getData list. It
 * keeps one item click listener, which KGHolder reads directly, and offers a helper that replaces
 * the list contents.
 */
package com.lorlabex.tools.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class KGAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract List<?> getData();

    protected OnItemClickListener mItemClickListener;

    public OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void updateAllData(List<?> data) {
        List mList = getData();
        // Works on the list returned by getData in place, so that list must be mutable and stable;
        // null input leaves it empty, and no observers are notified here.
        mList.clear();
        if (data != null) {
            mList.addAll(data);
        }
    }
}
