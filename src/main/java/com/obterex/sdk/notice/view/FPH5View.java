/*
 * Hosts a notice page in a full-size overlay holding two web views: a main view for the given URL
 * and an error view that shows a bundled asset page when loading fails or stalls. The constructor
 * stacks a tap-to-close backdrop and both views, starts the load with the views hidden, and arms a
 * 10 second timeout. A finished load reveals the main view and disarms the timeout, while errors
 * or the timeout go to loadErrorPage. Command URLs close, reload or dismiss FPLoadingView, and
 * JavaScript calls go to the callback. Detaching cancels pending tasks, destroys both views and
 * reports onClosed.
 */
package com.obterex.sdk.notice.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.notice.FPNoticeCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class FPH5View extends FunViewGroup<FPH5View> {

    protected Map<String, String> mTmpData = new HashMap<String, String>();
    protected final View mRootView;
    protected FunWebView mWebView;
    protected FunWebView mErrorWebView;
    protected final FunSizeAdapter mSizeAdapter;
    protected FPNoticeCallback fpNoticeCmsCallback;

    private final String openUrl;
    /**
     * Stays true until the page sends fp_closeLoading; while it is true, the task posted 10 s
     * after each page finish dismisses FPLoadingView.
     */
    private volatile boolean isLoadingTimeOut = true;
    /**
     * Armed by startTimeout and cleared by onPageFinished; webViewTimeout switches to the error
     * page only if no finish arrived in between.
     */
    private volatile boolean isTimeOut;
    /**
     * Milliseconds, so 10 seconds, used both for the load timeout and for the delayed loading
     * dismissal.
     */
    private final static long TIME_OUT = 10000;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * view, so posted tasks run there; onDetached clears every task posted here.
     */
    private final Handler mHandler = new Handler();
    /**
     * Kept as one instance so startTimeout can remove the earlier posting before queueing it
     * again.
     */
    private final Runnable webViewTimeout = new Runnable() {

        @Override
        public void run() {
            if (isTimeOut) {
                FPH5View.this.loadErrorPage();
            }
        }
    };

    protected FPH5View(Context context, String url, final FPNoticeCallback callback) {
        super(context);
        fpNoticeCmsCallback = callback;

        openUrl = url;
        // initRealSize and the other abstract hooks run from this constructor, before any subclass
        // constructor body, so implementations must not depend on subclass fields.
        mSizeAdapter = initRealSize();
        mRootView = new View(context);
        mRootView.setId(FunResUtil.generateViewId());
        // Added first, so both web views added later draw above it; taps reach it only where they
        // leave it uncovered, and those taps close the notice.
        this.addView(mRootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mRootView.setOnClickListener(v -> closeCurrentView());


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mSizeAdapter.realSize(50f), mSizeAdapter.realSize(50f));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Any Throwable while building or loading the web views closes the notice instead of
        // leaving a half-built overlay.
        try {
            /**
             *  create error webview
             */
            mErrorWebView = FunH5SDK.getInstance().create();
            mErrorWebView.setBackgroundColor(Color.TRANSPARENT);
            mErrorWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // The error view skips the cache, while the main view uses the default cache policy.
            mErrorWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            /**
             *  create webview
             */
            mWebView = FunH5SDK.getInstance().create();
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            //set web client to allow js calling and handle activity webView loading process
            FunH5SDK.getInstance().setWebViewClient(mErrorWebView, new FunH5SDK.FunWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }


                @Override
                public void onJavaScriptCall(String data, Map<String, String> map) {
                    if (callback != null)
                        callback.onJavaScriptCallback(data, map);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                }

                @TargetApi(Build.VERSION_CODES.O)
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return false;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The request URL is read only on Lollipop and later; a null URL returns
                    // false, which lets the web view load as usual.
                    Uri url = null;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        url = request.getUrl();

                    if (url != null) {
                        String oUrl = url.toString();
                        return FPH5View.this.processOverrideUrlLoading(view, oUrl);
                    }

                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The String overload goes through the same command handler, so both callback
                    // variants behave alike.
                    return FPH5View.this.processOverrideUrlLoading(view, url);
                }
            });

            //set web client to allow js calling and handle activity webView loading process
            FunH5SDK.getInstance().setWebViewClient(mWebView, new FunH5SDK.FunWebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Reveals the main view that the constructor hid, but only if it is not
                    // already visible.
                    if (mWebView != null && mWebView.getVisibility() != View.VISIBLE) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                    // Clearing the flag makes the pending webViewTimeout do nothing.
                    FPH5View.this.isTimeOut = false;
                    FPH5View.this.onWebViewPageFinished(webView, url);

                    // Each finish posts its own check; 10 s later FPLoadingView is dismissed
                    // unless the page already asked for fp_closeLoading.
                    mHandler.postDelayed(() -> {
                        if (isLoadingTimeOut) {
                            FPLoadingView.dismissView();
                        }
                    }, TIME_OUT);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error in the main view switches to the bundled error page, as an
                    // SSL error does below.
                    FPH5View.this.loadErrorPage();
                }


                @Override
                public void onJavaScriptCall(String data, Map<String, String> map) {
                    if (callback != null)
                        callback.onJavaScriptCallback(data, map);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    FPH5View.this.loadErrorPage();
                }

                @TargetApi(Build.VERSION_CODES.O)
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return false;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri url = null;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        url = request.getUrl();

                    if (url != null) {
                        String oUrl = url.toString();
                        return FPH5View.this.processOverrideUrlLoading(view, oUrl);
                    }

                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return FPH5View.this.processOverrideUrlLoading(view, url);
                }
            });

            // Subclass hooks adjust the main view before it is added to the layout.
            setWebViewLayoutParams(mWebView);
            setWebViewBackground(mWebView);

            this.addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Added after the main view, so when both are visible the error view draws on top.
            this.addView(mErrorWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            FunLog.d("[FP Notice url:]" + url);
            // Loading starts before both views are hidden. The load continues while they are GONE,
            // and onPageFinished later shows the main view.
            mWebView.loadUrl(url);

            mErrorWebView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);

            setRootViewBackground(mRootView);
            // Armed last, so the 10 s count covers the load started above.
            startTimeout();

        } catch (Throwable e) {
            // Closes the notice on failure, then logs the message and stack trace.
            closeCurrentView();
            FunLog.e("FPNotice Error:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The factory always builds FPH5ViewImpl.
     */
    public static FPH5View create(Context context, String url, FPNoticeCallback callback) {
        return new FPH5ViewImpl(context, url, callback);
    }


    private void loadErrorPage() {
        if (mErrorWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.loadUrl("about:blank");
            mHandler.postDelayed(() -> {
                mErrorWebView.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(openUrl);
                String[] pars = openUrl.split("[?]");
                if (pars.length == 2) {
                    if (mErrorWebView.getUrl() == null || mErrorWebView.getUrl().isEmpty())
                        mErrorWebView.loadUrl("file:///android_asset/fp_cms/index.html" + "?" + pars[1]);
                } else {
                    if (mErrorWebView.getUrl() == null || mErrorWebView.getUrl().isEmpty())
                        mErrorWebView.loadUrl("file:///android_asset/fp_cms/index.html");
                }
                // The loading overlay closes once the error page is shown.
                FPLoadingView.dismissView();
            }, 1000L);
        }
    }

    private boolean processOverrideUrlLoading(WebView webView, String url) {

        if (url.startsWith("http")) {
            final String path = Uri.parse(url).getPath();
            switch (path) {
                case "/fp_closeH5View":
                    return closeView();
                case "/fp_reloadH5View":
                    // Reload shows the loading overlay, hides both views, reloads openUrl and
                    // re-arms the timeout. It returns true even when the main view is null.
                    FPLoadingView.showView();
                    if (mWebView != null) {
                        mWebView.setVisibility(View.GONE);
                        mErrorWebView.setVisibility(View.GONE);
                        mWebView.loadUrl(this.openUrl);
                        this.startTimeout();
                    }
                    return true;
                case "/fp_closeLoading":
                    // Cancels the post-finish dismissal and closes the overlay right away.
                    isLoadingTimeOut = false;
                    FPLoadingView.dismissView();
                    return true;
            }
        } else {
            if (url.contains("/fp_closeH5View")) {
                return closeView();
            } else if (url.contains("fp_reloadH5View")) {
                if (this.mWebView != null) {
                    FPLoadingView.showView();
                    this.mWebView.setVisibility(View.GONE);
                    mErrorWebView.setVisibility(View.GONE);
                    this.mWebView.loadUrl(this.openUrl);
                    this.startTimeout();
                }
                return true;
            } else if (url.contains("/fp_closeLoading")) {
                isLoadingTimeOut = false;
                FPLoadingView.dismissView();
                return true;
            }
        }

        return false;
    }

    /**
     * Each call drops any queued timeout and posts a new delayed runnable, so only the latest
     * one reads the flag.
     */
    private void startTimeout() {
        // The flag is set before queueing the check; onPageFinished clears it to disarm that
        // check.
        isTimeOut = true;
        mHandler.removeCallbacks(webViewTimeout);
        mHandler.postDelayed(webViewTimeout, TIME_OUT);
    }


    /**
     * Returns true so URL interception reports the close command as handled.
     */
    protected boolean closeView() {
        closeCurrentView();
        return true;
    }

    /**
     * Runs on every main-view page finish, after the main view is made visible and the timeout is
     * disarmed.
     */
    protected abstract void onWebViewPageFinished(WebView view, String url);

    /**
     * Called from the constructor; the result is stored in mSizeAdapter.
     */
    protected abstract FunSizeAdapter initRealSize();

    protected abstract void setWebViewLayoutParams(FunWebView mWebView);

    protected abstract void setRootViewBackground(View mRootView);

    protected abstract void setWebViewBackground(FunWebView mWebView);

    @Override
    protected void onDetached() {
        // Removes the timeout and every delayed dismissal or error-page task first, so none of
        // them runs against destroyed web views.
        mHandler.removeCallbacksAndMessages(null);
        mWebView = FunWebView.destroyWebView(this, mWebView);
        mErrorWebView = FunWebView.destroyWebView(this, mErrorWebView);
        // The callback receives onClosed on every detach.
        if (null != fpNoticeCmsCallback)
            fpNoticeCmsCallback.onClosed();
    }

}
