/*
 * A ViewHolder that remembers its KGAdapter and passes clicks to the adapter's item listener along
 * with its layout position. setAdapter returns the holder cast to T for chaining.
 */
package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class KGHolder<T> extends RecyclerView.ViewHolder {
    private KGAdapter adapter;

    public KGHolder(View view) {
        super(view);
    }

    public KGAdapter getAdapter() {
        return adapter;
    }

    public void onClick(View v) {
        // setAdapter must have been called first, since adapter is used without a null check.
        if (adapter.mItemClickListener != null) {
            adapter.mItemClickListener.onItemClick(this, v, getLayoutPosition());
        }
    }

    public T setAdapter(KGAdapter adapter) {
        this.adapter = adapter;
        return (T) this;
    }
}
