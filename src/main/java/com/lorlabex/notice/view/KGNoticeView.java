/*
 * Shows a notice page in a transparent full-size overlay: a web view over a centred loading
 * indicator, plus a scaled close button at the top right. A WebViewClient serves font URLs from
 * app assets, routes close, reload and refresh links to overrideUrlLoading, swaps in a generated
 * error page on load failure, and hides the loader once a page finishes. Attaching reports
 * openNotice; detaching destroys the web view, reports closeNotice and asks KGNotice for notice
 * info again. lastUrl carries the failing URL from the error handler to the refresh link.
 */
package com.lorlabex.notice.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.notice.KGNotice;
import com.lorlabex.notice.util.BIUtil;
import com.lorlabex.notice.util.ScaleHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.io.IOException;

public final class KGNoticeView extends KGViewGroup {
    /**
     * Any requested URL containing this marker is answered from the app's assets instead of the
     * network.
     */
    private static final String INJECTION_TOKEN = "android_asset_font/";

    private final RelativeLayout rl_web_container;

    private String lastUrl;

    private final KGLoading v_loading;

    private KGWebView webView;

    public KGNoticeView(Activity activity, String noticeUrl) {
        super(activity);

        setWindowGroup(KGNotice.class.getName());

        setBackgroundColor(0);

        rl_web_container = new RelativeLayout(activity);
        rl_web_container.setId(VTools.getId());
        rl_web_container.setBackground(null);

        RelativeLayout.LayoutParams layoutParams0
                = new RelativeLayout.LayoutParams(-1, -1);
        // Rule 13 is CENTER_IN_PARENT; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        layoutParams0.addRule(13);
        addView(rl_web_container, layoutParams0);

        // Loading界面。
        v_loading = KGLoading.create(0.0f);

        RelativeLayout.LayoutParams layoutParams2
                = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.addRule(13);
        rl_web_container.addView(v_loading, layoutParams2);

        webView = new KGWebView(activity);
        // Layer type 2 renders the web view with a hardware layer.
        webView.setLayerType(2, null);
        webView.setBackgroundColor(0);

        rl_web_container.addView(webView, new RelativeLayout.LayoutParams(-1, -1));

        ImageView v_close = new ImageView(activity);
        int btn_w = ScaleHelper.realSize(30.0f);

        RelativeLayout.LayoutParams layoutParams1
                = new RelativeLayout.LayoutParams(btn_w, btn_w);
        // Rules 11 and 10 are ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP; any non-zero subject
        // enables them, so the button sits at this view's top-right, inset by the scaled margins.
        layoutParams1.addRule(11, rl_web_container.getId());
        layoutParams1.addRule(10, rl_web_container.getId());
        layoutParams1.topMargin = ScaleHelper.realSize(25.0f);
        layoutParams1.rightMargin = ScaleHelper.realSize(25.0f);
        addView(v_close, layoutParams1);

        v_close.setImageDrawable(UIUtil.getDrawable(activity, "kg_notice__close"));

        v_close.setOnClickListener(v -> closeCurrentWindow());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                // WebResourceRequest.getUrl needs API 21, so older devices fall through to the
                // default handling here and use the String overload below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.contains(KGNoticeView.INJECTION_TOKEN)) {
                        try {
                            url = url.substring(url.indexOf(KGNoticeView.INJECTION_TOKEN) + KGNoticeView.INJECTION_TOKEN.length());
                            return new WebResourceResponse("application/octet-stream", "utf-8", getContext().getAssets().open(url));
                        } catch (IOException ioe) {
                            KGLog.e("[sdk-log-notice]", "[KGNoticeView|shouldInterceptRequest-1] catch ioe", ioe);
                        }
                    }
                }
                // Reached for non-marker URLs, for a failed asset open, and below API 21.
                return super.shouldInterceptRequest(webView, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();
                KGLog.d("[sdk-log-notice]", "[KGNoticeView|shouldOverrideUrlLoading-2] url: " + url);

                // Both overrides share one routing method; returning true stops the web view from
                // navigating itself.
                if (KGNoticeView.this.overrideUrlLoading(view, uri, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KGLog.d("[sdk-log-notice]", "[KGNoticeView|shouldOverrideUrlLoading-1] url: " + url);
                // 覆盖加载。
                if (KGNoticeView.this.overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Legacy counterpart of the request-based override, with the same marker handling;
                // it catches any Exception, not only IOException.
                if (url != null && url.contains(KGNoticeView.INJECTION_TOKEN)) {
                    try {
                        url = url.substring(url.indexOf(KGNoticeView.INJECTION_TOKEN) + KGNoticeView.INJECTION_TOKEN.length());
                        return new WebResourceResponse("application/octet-stream", "utf-8", getContext().getAssets().open(url));
                    } catch (Exception ioe) {
                        KGLog.e("[sdk-log-notice]", "[KGNoticeView|shouldInterceptRequest-2] catch ioe", ioe);
                    }
                }
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                KGLog.w("[sdk-log-notice]", "[KGNoticeView|onReceivedError] desc: " + description + "; failingUrl: " + failingUrl + "; errorCode: " + errorCode);
                // Remembered so the refresh link in overrideUrlLoading can retry the page that
                // failed.
                lastUrl = failingUrl;

                try {
                    view.stopLoading();
                    view.clearView();
                } catch (Exception ex) {
                    KGLog.e("[sdk-log-notice]", "[KGNoticeView|onReceivedError] stop loading error", ex);
                }
                // The blank page replaces the broken content first; posting the error page load
                // defers it to the UI queue, where the view's width is read to size the generated
                // HTML.
                view.loadUrl("about:blank");
                view.post(() -> view.loadUrl(KGNotice.get().config().getErrorHtml(view.getWidth())));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                KGLog.d("[sdk-log-notice]", "[KGNoticeView|onPageStarted] url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.i("[sdk-log-notice]", "[KGNoticeView|onPageFinished] url: " + url);
                // Image auto-loading is switched on after each finished page if it was off.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // The loader is hidden after the first finished page, including the error page.
                if (v_loading.getVisibility() == View.VISIBLE) {
                    v_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w("[sdk-log-notice]", "[KGNoticeView|onRenderProcessGone] " + detail.toString());
                // The dead WebView cannot be used again, so close the overlay and release it.
                finish();
                return true;
            }
        });

        webView.loadUrl(noticeUrl);
    }

    /**
     * Handles links by path first, so "/closeWindow" or "/reloadWindow" on any host closes or
     * reloads; only after those does it check the exact refresh URL. A null uri is parsed from
     * url, letting the String-only callback share this logic. Returns false for every other link.
     */
    private boolean overrideUrlLoading(WebView webView, Uri uri, String url) {
        if (uri == null) {
            uri = Uri.parse(url);
        }

        String path = uri.getPath();

        if ("/closeWindow".equals(path)) {
            closeCurrentWindow();
            return true;
        }

        if ("/reloadWindow".equals(path)) {
            webView.reload();
            return true;
        }

        // Reloads the URL recorded by onReceivedError rather than the current page, which at that
        // point is the error page.
        if ("http://lorlabex.notice.com/refresh".equals(url)) {
            webView.loadUrl(KGNoticeView.this.lastUrl);
            return true;
        }

        return false;
    }

    /**
     * Closes the window and then destroys the web view, keeping the field as the value
     * destroyWebView returns.
     */
    public void finish() {
        closeCurrentWindow();
        webView = KGTools.destroyWebView(rl_web_container, webView);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        BIUtil.get().openNotice();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The web view is torn down before the close event is reported and before new notice info
        // is requested.
        webView = KGTools.destroyWebView(rl_web_container, webView);

        BIUtil.get().closeNotice();

        KGNotice.get().askNoticeInfo();
    }
}
