package com.lorlabex.tools.widget.recyclerview;

import android.view.View;

/** Click on a view of a KGAdapter row. */
public interface OnItemClickListener {

    void onItemClick(KGHolder holder, View view, int position);
}
