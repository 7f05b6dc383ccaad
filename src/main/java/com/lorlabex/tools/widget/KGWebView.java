package com.lorlabex.tools.widget;

import android.content.Context;

import com.milavia.sdk.base.widget.fun_view.FunWebView;

/** The SDK's web view; its settings and callJSApi are FunWebView's. */
public class KGWebView extends FunWebView {

    public KGWebView(Context context) {
        super(context);
    }
}
