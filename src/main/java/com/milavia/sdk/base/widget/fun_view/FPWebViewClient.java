package com.milavia.sdk.base.widget.fun_view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.log.FunLog;

import java.io.InputStream;

/**
 * The helper class for the {@link WebView}:
 * <ul>
 * <li>Serves local asset files for request URLs containing {@link #INJECTION_TOKEN}.</li>
 * </ul>
 * <p/>
 *
 * @see FunWebView
 */
public abstract class FPWebViewClient extends WebViewClient {

    private static final String INJECTION_TOKEN = "android_asset_font/";

    /**
     * Work for {@link  WebViewClient#shouldInterceptRequest(WebView, String)}
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = null;
        if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {
            try {
                int index = url.indexOf(INJECTION_TOKEN);
                String path = url.substring(index + INJECTION_TOKEN.length());
                InputStream stream = view.getContext().getAssets().open(path);
                String mimeType = "application/octet-stream";
                response = new WebResourceResponse(mimeType, "UTF8", stream);
            } catch (Exception e) {
                FunLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
                response = null;
            }
        }

        return (response == null) ? super.shouldInterceptRequest(view, url) : response;
    }

    /**
     * Work for {@link  WebViewClient#onReceivedError(WebView, int, String, String)}
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        FunLog.w("[FPWebViewClient|error] code:{0}, desc:{1}, failingUrl:{2}", errorCode, description, failingUrl);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        FunLog.w("[FPWebViewClient|onRenderProcessGone]");
        // Detach and destroy the dead WebView, then report the render process crash as handled.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        return true;
    }

    /**
     * Work for {@link WebViewClient#onPageStarted(WebView, String, Bitmap)}
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        FunLog.d("[FPWebViewClient|started] url: {0}", url);
    }

    /**
     * Work for {@link  WebViewClient#onPageFinished(WebView, String)}
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        FunLog.d("[FPWebViewClient|finished] url: {0}", url);
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    /**
     * callback function of {@link  WebViewClient#shouldOverrideUrlLoading(WebView, String)}
     *
     * @param view WebView
     */
    protected abstract boolean overrideUrlLoading(WebView view, String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FunLog.i("[FPWebViewClient|shouldOverrideUrlLoading] url: {0}", url);
        boolean override = overrideUrlLoading(view, url);
        if (override) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }


}
