package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.common.view.KGLoadingView;

/**
 * The loading window: a dimmed full-screen layer, which swallows taps, with the KGLoading
 * indicator in its centre.
 */
public final class KGLoadingViewImpl extends KGLoadingView {

    public KGLoadingViewImpl(float scale) {
        super(scale);
    }

    @Override
    protected void initView(float scale) {
        setBackgroundColor(Color.parseColor("#66000000"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(KGLoading.create(scale), lp);
    }
}
