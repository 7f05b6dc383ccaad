/*
 * Creates FunWebView instances, loads pages with safe-area query parameters appended, and wraps a
 * caller's FunWebViewClient in a WebViewClient that adds two URL protocols and asset-backed URLs.
 * The Context stored by init, or taken from FunSdk's activity in create, is used to launch the
 * external browser and open assets. The first page to start loading fixes a host. While the view
 * shows a page on that host, navigations are checked for the fp_systemBrowser and
 * fp_commonProtocol paths before the caller's client is asked. Page start and finish, the
 * code-based error, HTTP and SSL errors, render-process loss and URL overrides reach the caller's
 * client.
 */
package com.obterex.sdk.h5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.fun_view.FunWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FunH5SDK {

    private static final String TAG = "FunH5SDK";
    private static final String VERSION = "1.0.2";
    /**
     * Searched for anywhere in a request URL; the text after it is taken as a path inside the
     * app's assets and served from there.
     */
    private static final String INJECTION_TOKEN = "android_asset_font/";
    private static FunH5SDK instance;
    /**
     * Used to start the external browser and, in the request-based shouldInterceptRequest, to open
     * assets, so init or create must set it before either runs.
     */
    private Context mContext;

    public static FunH5SDK getInstance() {
        if (null == instance) {
            instance = new FunH5SDK();
        }
        return instance;
    }

    private String addCommonParams(String url) {
        if (url.startsWith("http")) {
            String fragment = "";
            // The fragment is cut off first so the new parameters land in the query, not after the
            // '#'.
            int hashIndex = url.indexOf('#');
            if (hashIndex >= 0) {
                fragment = url.substring(hashIndex);
                url = url.substring(0, hashIndex);
            }
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += "topSafe=" + (ScreenUtils.getMaxNotchWidth() + (int) (ScreenUtils.calculateScale(new int[]{1280, 720}) * 14)) + "&bottomSafe=0" + fragment;
        }
        return url;
    }

    /**
     * Optional: if it is skipped, create falls back to FunSdk's current activity.
     */
    public void init(Context mContext) {
        FunLog.d(TAG, "---init [FunH5SDK]  version :" + VERSION);
        this.mContext = mContext;
    }

    /**
     * NEW_TASK lets the launch work from a non-Activity Context. Any failure, such as a null url
     * or no app for the intent, is caught and printed, and the caller still reports the navigation
     * as handled.
     */
    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when one of the two SDK paths matched, so the WebView does not load the URL.
     * urisource is used when given, otherwise url is parsed. A URL without a path returns false,
     * and contains lets the marker sit anywhere in the path.
     */
    private boolean overrideUrlLoading(FunWebViewClient client, Uri urisource, String url) {
        FunLog.i(TAG, "[overrideUrlLoading]==> url: ", url);

        Uri uri = urisource;
        if (null == uri) {
            uri = Uri.parse(url);
        }
        String path = uri.getPath();
        if (path == null) {
            return false;
        }

        // 在系统浏览器中打开 fp_url
        if (path.contains("/fp_systemBrowser")) {
            String storeLink = uri.getQueryParameter("fp_url");
            openBrowser(storeLink);
            return true;
        }

        // 处理Javascript通过Webview调用Java 方法
        if (path.contains("/fp_commonProtocol")) {
            // fp_func names the call and stays empty when absent; every other key goes into params
            // with its decoded first value. Example: "/fp_commonProtocol?fp_func=share&title=Hi"
            // calls onJavaScriptCall("share", {title=Hi}).
            String functionName = "";
            Set<String> keys = uri.getQueryParameterNames();
            Map<String, String> params = new HashMap<>();

            Iterator<String> keysIterator = keys.iterator();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                if (key.equals("fp_func")) {
                    functionName = uri.getQueryParameter(key);
                } else {
                    params.put(key, uri.getQueryParameter(key));
                }
            }
            client.onJavaScriptCall(functionName, params);
            return true;
        }

        return false;
    }

    /**
     * True only when both URLs are non-null and the host of openedUrl equals the host of the page
     * the view currently shows; the URL being navigated to is not compared.
     */
    private static boolean isOpenedHost(String openedUrl, WebView view) {
        return openedUrl != null && view.getUrl() != null
                && TextUtils.equals(Uri.parse(openedUrl).getHost(), Uri.parse(view.getUrl()).getHost());
    }

    /**
     * A Context taken from FunSdk's activity here is also kept for later browser launches and
     * asset reads.
     */
    public FunWebView create() {
        if (null == this.mContext) {
            this.mContext = FunSdk.getActivity();
        }

        FunWebView webView = new FunWebView(this.mContext);
        return webView;
    }

    /**
     * url must be non-null, since addCommonParams runs before the view check; a null view makes
     * this a no-op.
     */
    public void loadUrl(FunWebView fpwebView, String url) {
        url = addCommonParams(url);
        if (fpwebView != null) {
            fpwebView.loadUrl(url);
        }
    }

    /**
     * A null webViewClient is logged and leaves the view's client unchanged; fpwebView must be
     * non-null.
     */
    public void setWebViewClient(FunWebView fpwebView, FunWebViewClient webViewClient) {

        if (webViewClient == null) {
            FunLog.e(TAG, "[FunH5SDK | loadUrl] error : webViewClient == null");
            return;
        }

        fpwebView.setWebViewClient(new WebViewClient() {
            // The first page loaded into the view: only pages on its host reach the protocol.
            private String mOpenedUrl;


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewClient.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set only once, so later navigations keep the first page's host as the reference.
                if (mOpenedUrl == null) {
                    mOpenedUrl = url;
                }
                webViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An AbstractMethodError from the client's implementation is caught and printed so
                // this callback still returns normally.
                try{
                webViewClient.onReceivedHttpError(view, request, errorResponse);}catch (AbstractMethodError e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                try{
                    webViewClient.onReceivedSslError(view, handler, error);
                }catch (AbstractMethodError e){
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // super is not called; the client's return value alone tells WebView whether the
                // crash was handled.
                return webViewClient.onRenderProcessGone(view, detail);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String urlStr = request.getUrl().toString();
                    if (urlStr.contains(INJECTION_TOKEN)) {// 从 assets 中读取 token 之后的文件
                        try {
                            String assetsPath = urlStr.substring(urlStr.indexOf(INJECTION_TOKEN) + 19);
                            // If the asset cannot be opened, the IOException is logged and the
                            // request falls through to super.
                            return new WebResourceResponse(
                                    "application/octet-stream", "UTF8",
                                    mContext.getAssets().open(assetsPath));
                        } catch (IOException e) {
                            FunLog.e("KGNoticeView|shouldInterceptRequest Exception ==> ", "", e);
                        }
                    }
                }

                return super.shouldInterceptRequest(view, request);
            }

            // Same token rule, but assets come from the view's Context and any exception falls
            // through to super.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {// 从 assets 中读取 token 之后的文件
                    try {
                        String assetsPath = url.substring(url.indexOf(INJECTION_TOKEN) + 19);
                        InputStream is = view.getContext().getAssets().open(assetsPath);
                        return new WebResourceResponse("application/octet-stream",
                                "UTF8", is);
                    } catch (Exception e) {
                        FunLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
                    }
                }

                return super.shouldInterceptRequest(view, url);

            }

            // Order: SDK protocols first, only while the view shows a page on the opened host,
            // then the caller's client, then super. Returning true stops the WebView from loading
            // the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                FunLog.d(TAG, "[setWebViewClient|shouldOverrideUrlLoading new] url:");

                Uri uri = null;
                // Without a Uri the protocol step is skipped and the client decides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri = request.getUrl();
                }
                if (null != uri && isOpenedHost(mOpenedUrl, view) && overrideUrlLoading(webViewClient, uri, uri.toString())) {
                    return true;
                }

                if (webViewClient.shouldOverrideUrlLoading(view, request)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FunLog.d(TAG, "[setWebViewClient|shouldOverrideUrlLoading] url:" + url);

                if (isOpenedHost(mOpenedUrl, view) && overrideUrlLoading(webViewClient, null, url)) {
                    return true;
                }

                if (webViewClient.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Implemented by the embedding app to receive page events, errors and fp_commonProtocol calls
     * from pages on the opened host.
     */
    public interface FunWebViewClient {

        /**
         * Checks if we want to override the url loading :
         * This could be for handling special url or to trigger functions in java
         */
        boolean shouldOverrideUrlLoading(WebView view, String url);


        /**
         * Checks if we want to override the url loading :
         * This could be for handling special url or to trigger functions in java
         *
         * @param view the WebView.
         * @param request the request.
         * @return If true, WebView should not handle the URL load; otherwise, this client
         *            handles loading the URL.
         */
        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        /**
         * Called when a javascript call is made.
         *
         * @param function name of the javascript method
         * @param args method arguments
         */
        void onJavaScriptCall(String function, Map<String, String> args);


        /**
         * on webview Error.
         */
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);


        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);


        /**
         * Default no-op so implementations need override only the error events they use.
         */
        default void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){

        }

        default void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){

        }

        /**
         * @param view the WebView which needs to be cleaned up.
         * @param detail the reason why it rendering became unresponsive.
         * @return {@code true} if the host application did handle the situation that the rendering
         * process crashed, and {@code false} otherwise.
         */

        boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);
    }


}
