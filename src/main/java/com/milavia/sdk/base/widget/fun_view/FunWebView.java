/*
 * Configures a WebView subclass with JavaScript, DOM storage, wide-viewport fitting and zoom
 * without controls. By default it lets the WebView load every navigation itself. Web content
 * debugging is turned on only in a debug configuration on API 19 and above. callJSApi builds and
 * runs a single JavaScript call with an optional escaped string argument. The static
 * destroyWebView posts the teardown of a WebView and its parent to the UI thread.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

/**
 * 自定义WebView ,设置特定参数，支持JS交互
 *
 * @see FPWebViewClient
 */
public class FunWebView extends WebView {

    public FunWebView(Context context) {
        super(context);
        setClickable(true);
        // Settings are applied in the constructor, so every instance starts with them before any
        // URL is loaded.
        initWebViewSettings();
    }

    /**
     * 初始化WebView基础配置
     */
    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        //打开js对window.open的支持
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Enable the webView to get a file.
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //缩放
        webSetting.setSupportZoom(true);
        webSetting.setTextZoom(100);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);
        //调整至屏幕大小
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Set default encoding to UTF-8.
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache mode is set twice in this method, and LOAD_DEFAULT is the value that remains.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSetting.setAllowUniversalAccessFromFileURLs(false);
        // 如果你的目标是Lollipop或更高，默认情况下WebView会阻止来自HTTPS来源的HTTP内容。如果需要，可以更改此默认行为。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Both overloads return false, so the WebView loads each URL itself. Owners such as
        // FPWebLayoutView replace this client.
        setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        // Boolean.TRUE.equals treats a null debug flag as off. The debugging switch is static, so
        // it affects every WebView in the process.
        if (Build.VERSION.SDK_INT >= 19 && Boolean.TRUE.equals(FunLog.isConfigDebug())) {
            Log.w("F+Sdk", "open sdk webView debugging");
            setWebContentsDebuggingEnabled(true);
        }
    }

    public void callJSApi(String jsMethod, final String arg) {
        // The capacity covers the log prefix, the URL, the method name and the argument, which
        // avoids regrowing the builder in the common case.
        int initialCapacity = 64 + FunStrUtil.length(getUrl()) + FunStrUtil.length(jsMethod) + FunStrUtil.length(arg);
        StringBuilder stringBuilder = new StringBuilder(initialCapacity);
        stringBuilder.append("[KGWebView|callJSApi]==> url: ").append(getUrl());
        stringBuilder.append("\n[Call_JS] --> ");
        // start marks where the call text begins, so the substring below leaves out the log
        // prefix. Example: method onResult with argument it's gives the call
        // javascript:onResult('it\'s').
        final int start = stringBuilder.length();
        stringBuilder.append("javascript:").append(jsMethod).append('(');
        // A null or empty argument produces a call with no arguments, such as
        // javascript:onResult().
        if (!TextUtils.isEmpty(arg)) {
            stringBuilder.append('\'').append(escapeJsString(arg)).append('\'');
        }
        stringBuilder.append(')');
        String jsCall = stringBuilder.substring(start);
        FunLog.i("F+Sdk", stringBuilder.toString());
        //从Api 19开始，可以使用方法evaluateJavascript()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and above, the script runs without a navigation. Older versions run it as
            // a javascript: URL.
            evaluateJavascript(jsCall, null);
        } else {
            loadUrl(jsCall);
        }
    }

    // Escapes the argument so it stays inside a single-quoted JS string literal.
    private static String escapeJsString(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. Example: a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void setOverScrollMode(int mode) {
        // View's constructor itself calls this method, so any exception from the WebView here is
        // logged and swallowed rather than aborting construction.
        try {
            super.setOverScrollMode(mode);
        } catch (Exception ex) {
            FunLog.w("F+Sdk", "[KGWebView|setOverScrollMode]", ex);
        }
    }

    public static FunWebView destroyWebView(ViewGroup parentView, FunWebView webView) {
        // The try only covers scheduling the work. Exceptions thrown later inside the posted
        // runnables are not caught here.
        try {
            if (parentView != null) {
                // All children of the parent are removed, not only this WebView.
                ThreadUtil.runOnUI(parentView::removeAllViews);
            }
            if (webView != null) {
                ThreadUtil.runOnUI(() -> {
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.freeMemory();
                    webView.stopLoading();
                    webView.onPause();
                    webView.clearHistory();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                    webView.destroy();
                });
            }
        } catch (Exception ex) {
            FunLog.w("F+Sdk", "[FunLog | destroyWebView] ==> destroy webview failed", ex);
        }
        // This always returns null, so a caller can write field = destroyWebView(parent, field) to
        // clear its reference.
        return null;
    }
}
