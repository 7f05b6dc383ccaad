/*
 * Concrete notice view returned by FPH5View.create. It sizes against a 750 by 1334 design, dims
 * the backdrop with translucent black, and leaves the web view layout and background unchanged.
 */
package com.obterex.sdk.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.notice.FPNoticeCallback;

public class FPH5ViewImpl extends FPH5View {


    FPH5ViewImpl(Context context, String url, FPNoticeCallback callback) {
        super(context, url, callback);
    }

    @Override
    protected FunSizeAdapter initRealSize() {
        return FunSizeAdapter.obtain(750, 1334);
    }

    @Override
    protected void setWebViewLayoutParams(FunWebView mWebView) {
    }

    @Override
    protected void setRootViewBackground(View mRootView) {
        mRootView.setBackgroundColor(Color.parseColor("#50000000"));
    }

    @Override
    protected void setWebViewBackground(FunWebView mWebView) {
    }

    @Override
    protected void onWebViewPageFinished(WebView view, String url) {
        // Makes the whole notice visible and re-measures it once a page finishes.
        this.setVisibility(View.VISIBLE);
        this.requestLayout();
    }
}
