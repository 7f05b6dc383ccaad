/*
 * Hosts a help-center FAQ page in a WebView and turns the page's own navigation into native
 * actions. Each link the page opens is routed by its URL path: "/concat" reports an
 * openConversation event to the help-center callback, "/close" closes the window, and "/openFile"
 * opens an album picker and uploads the chosen files. The outcome is pushed back into the page
 * through the JS methods chooseFinish and backImgUrl. Subclasses supply the background, close
 * control, failure hint and handling for any other path. A keyboard listener moves the WebView's
 * bottom edge, and detaching unregisters it and destroys the WebView.
 */
package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyNewBoardListener;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KGFAQView extends KGViewGroup implements ICalRealScale, KeyNewBoardListener.OnKeyBoardChangeListener {
    private static final int              WEB_VIEW_PERMISSIONS_REQUEST_CODE = 0x1000;
    /**
     * Holds the last "/openFile" URI; the delayed picker task reads this field when it runs, so a
     * second "/openFile" within the 500 ms delay replaces the URI both tasks use.
     */
    private              Uri              openFileUrl;
    public               KGWebView        webView;
    /**
     * Fixed once in the constructor; realSize and realSizeF multiply by it, so every scaled size
     * in the view shares one factor.
     */
    protected final      float            SCALE;
    private              KGLoading        loading;
    private              KeyNewBoardListener keyBoardListener;
    /**
     * Bottom margin chosen at layout time (the cutout size in portrait, 0 in landscape), restored
     * when the keyboard hides.
     */
    private              int              webViewBottomMargin;

    public KGFAQView(Activity context, String url, boolean isIgnoreFaqVersion) {
        super(context);
        setWindowGroup(KGHelpCenter.GROUP_VIEW_ID);
        setWindowIdentifier(KGFAQView.class.getName());
        SCALE = calculateScale();

        // Registered before the WebView exists; the keyboard callbacks check webView for null, so
        // an early event does nothing.
        keyBoardListener = new KeyNewBoardListener(context);
        keyBoardListener.registerKeyBoardChangeListener(this);

        KGConfig config = KGHelpCenter.Instance().getConfig();
        int cutoutWidth = getSafeArea(context, config.cutoutWidth);
        KGLog.w("[sdk-log-help]", "cutoutWidth:" + cutoutWidth);

        // Children are added background image, spinner, then WebView, so the WebView lies on top
        // and its transparent background lets the spinner show through until the page draws.
        ImageView mainContent = new ImageView(getContext());
        mainContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT here and -2 below is WRAP_CONTENT.
        addView(mainContent, new RelativeLayout.LayoutParams(-1, -1));
        setParentContainerBackground(mainContent);

        loading = getKGLoading();
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loading, loadingLayoutParams);

        // Any throwable while building or loading the WebView is reported to the callback as a
        // webViewCrash event with its stack trace; webView may then stay null, which callJsApi,
        // loadUrl and the keyboard handlers tolerate.
        try {
            webView = new KGWebView(context);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            // Margins go on the long sides where a cutout can sit: e.g. a cutoutWidth of 80 in
            // portrait gives 80 px top and bottom, and that 80 is kept as webViewBottomMargin.
            if (isLandscape) {
                params.rightMargin = cutoutWidth;
                params.leftMargin = cutoutWidth;
            } else {
                params.bottomMargin = cutoutWidth;
                params.topMargin = cutoutWidth;
            }
            webViewBottomMargin = params.bottomMargin;
            addView(webView, params);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    KGLog.i("[sdk-log-help]", "[KGFAQView|onPageStarted]==> url: ", url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    KGLog.i("[sdk-log-help]", "[KGFAQView|onPageFinished]: ", url);
                    // If image loading was switched off before the load, it is turned back on once
                    // the page finishes.
                    if (!view.getSettings().getLoadsImagesAutomatically()) {
                        view.getSettings().setLoadsImagesAutomatically(true);
                    }

                     // Runs on every finished page, but only the first call acts because it nulls
                     // loading.
                     removeLoadingViewAndCloseView();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The newer overload passes the parsed Uri; the String overload below passes
                    // null and lets overrideUrlLoading parse the URL.
                    final var _Uri = request.getUrl();
                    if (KGFAQView.this.overrideUrlLoading(view, _Uri, _Uri.toString())) {
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (KGFAQView.this.overrideUrlLoading(view, null, url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    KGLog.w("[sdk-log-help]", "[KGFAQView|onRenderProcessGone]");
                    // The dead WebView can't be used again: closing the window destroys it.
                    closeCurrentWindow();
                    // Returning true tells the system the crash was handled, so the app process is
                    // not killed along with the renderer.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errCode, String desc, String failingUrl) {
                    KGLog.w_F("[sdk-log-help]", "[KGFAQView|onReceivedError] errCode:{0}, desc:{1}, failingUrl:{2}", errCode, desc, failingUrl);
                    // loadLocalH5 returns false unless a subclass overrides it, so by default
                    // every help-center view is closed and the failure hint is shown.
                    if (!loadLocalH5(view, errCode, desc, failingUrl)) {
                        KGHelpCenter.Instance().closeAllView(false);
                        loadFailedHintView();
                    }
                }
            });
            // The head_height parameter is added only when the config enables FAQ v2 and the
            // caller asked to ignore the FAQ version.
            loadUrl(url, config.isFaqV2 && isIgnoreFaqVersion);
        } catch (Throwable t) {
            t.printStackTrace();
            JSONObject _json = new JSONObject();
            JsonUtil.put(_json, "sdkEvent", "webViewCrash");
            JsonUtil.put(_json, "errorStack", Log.getStackTraceString(t));
            KGHelpCenter.Instance().getCallback().onCallback(KGHelpCenter.buildJson(0, "action", "ok", _json));
        }
        // Called outside the try block, so the close control is built even when the WebView could
        // not be created.
        initCloseView(context, cutoutWidth, config.isFaqV2);
    }

    /**
     * Returns the largest of the four cutout safe insets: insets of left 0, right 0, top 120 and
     * bottom 0 give 120. Below API 28, or when the window has no insets or no cutout yet, the
     * configured fallback is returned.
     */
    private int getSafeArea(Activity context, int emptyArea) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            var decorView = context.getWindow().getDecorView();
            if (decorView != null) {
                var windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    var cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        return Math.max(Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()), cutout.getSafeInsetTop()), cutout.getSafeInsetBottom());
                    }
                }
            }

        }
        return emptyArea;
    }

    protected abstract void initCloseView(Context context, int cutoutWidth, boolean isFaqV2);

    @Override
    public float currentScale() {
        return SCALE;
    }

    protected KGLoading getKGLoading() {
        return KGLoading.create(0.0F);
    }

    protected abstract boolean overrideUrlLoading(WebView webView, Uri uri, String url, String path);

    /**
     * Adds a translucent white ripple with no mask. From API 23 it is set as the foreground, which
     * keeps the view's background; on API 21–22 it replaces the background; below 21 nothing
     * changes.
     */
    protected void setBgDrawable(View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            var rippleColor = ColorStateList.valueOf(Color.parseColor("#30FFFFFF"));
            var rippleDrawable = new RippleDrawable(rippleColor, null, null);

            if (Build.VERSION.SDK_INT >= 23) {
                view.setForeground(rippleDrawable);
            } else {
                view.setBackground(rippleDrawable);
            }
        }
    }

    /**
     * count and albumType must be present decimal strings, because Integer.parseInt throws on a
     * missing or non-numeric value. The upload SDK is set up before the picker opens.
     */
    private void clickOpenPhotoAlbum(Uri uri) {
        final var count = uri.getQueryParameter("count");
        final var actionId = uri.getQueryParameter("actionId");
        final var apiKey = uri.getQueryParameter("apiKey");
        final var apiSecret = uri.getQueryParameter("apiSecret");
        final var albumType = uri.getQueryParameter("albumType");

        final var fileUploadUrl = uri.getQueryParameter("fileUploadUrl");
        // The "fpid" entry of userInfo is passed on as the upload fpid; initUploadSDK reads "uid"
        // separately.
        final var uid = KGHelpCenter.Instance().getConfig().userInfo.optString("fpid");
        final var storage = uri.getQueryParameter("storage");
        initUploadSDK(fileUploadUrl, uid, storage, apiKey, apiSecret);

        KGPictureSelectorHelper.openAlbum(getContext(), Integer.parseInt(count), Integer.parseInt(albumType), new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result != null) {
                    // Stays true unless some file fails the size check; every path is still
                    // collected.
                    var bool = true;
                    var paths = new ArrayList<String>();
                    for (var media : result) {
                        var path = media.getPath();
                        long size = media.getSize();
                        KGLog.i("[sdk-log]", "clickOpenPhotoAlbum.openAlbum.size: ", size);
                        paths.add(path);
                        // Files over 50 MB are rejected for album type 2
                        if (albumType.equals("2") && size > (1024 * 50 * 1024)) {
                            bool = false;
                        }
                    }

                    boolean isSuccess = bool;
                    // A size failure still reports the full selection count: three files with one
                    // of 60 MB under albumType "2" give code 11000 and count 3, and nothing is
                    // uploaded.
                    final var code = isSuccess ? 0 : 11000;
                    callJsStartUploadPicture(code, actionId, result.size());
                    // Recorded before the size check returns, so a rejected selection is reported
                    // as well.
                    KGHelpCenter.Instance().BiFileUploadReport(0, 0);
                    if (!isSuccess) {
                        return;
                    }

                    KGPictureSelectorHelper.uploadFile(paths, new FunUploadListener() {
                        @Override
                        public void process(double percentage) {
                        }

                        @Override
                        public void onComplete(List<FPUploadFile> result) {
                            // A null result list still counts as success: the page gets code 0
                            // with an empty data array.
                            var jsonArray = new JSONArray();
                            if (result != null) {
                                for (var item : result) {
                                    var _json = new JSONObject();
                                    JsonUtil.put(_json, "file_type", item.getType());
                                    JsonUtil.put(_json, "url", item.getUrl());
                                    JsonUtil.put(_json, "file_name", item.getName());
                                    jsonArray.put(_json);
                                }
                            }

                            callJsUploadPictureEnd(actionId, jsonArray);
                            KGHelpCenter.Instance().BiFileUploadReport(1, 1);
                        }

                        @Override
                        public void onFail(String error) {
                            // A null array makes callJsUploadPictureEnd send code 1 with no data.
                            callJsUploadPictureEnd(actionId, null);
                            KGHelpCenter.Instance().BiFileUploadReport(1, 0);
                        }
                    });
                } else {
                    // A null picker result tells the page code -1 with a count of 0.
                    callJsStartUploadPicture(-1, actionId, 0);
                }
            }

            // Cancelling sends nothing to the page, so it receives no chooseFinish for that
            // request.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Returns without initialising when the config, the upload URL or the storage value is missing
     * or empty. An empty fpid or uid is sent as "-1", and the other userInfo fields default to
     * empty strings.
     */
    private void initUploadSDK(String fileUploadUrl, String fpid, String storage, String apiKey, String apiSecret) {
        KGConfig config = KGHelpCenter.Instance().getConfig();
        if (config == null) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: config == null");
            return;
        }
        if (fileUploadUrl == null || fileUploadUrl.isEmpty()) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: url == null || url.isEmpty");
            return;
        }
        if (storage == null || storage.isEmpty()) {
            KGLog.e("HelpCenter", "KGFAQView | initUploadSDK error: storage == null || storage.isEmpty");
            return;
        }
        final var uid = config.userInfo.optString("uid", "-1");
        FunUploadSDK.Builder builder = new FunUploadSDK.Builder()
                .setAppId(apiKey)
                .setApiKey(apiSecret)
                .setServerUrl(fileUploadUrl)
                .setFpId(TextUtils.isEmpty(fpid) ? "-1" : fpid)
                .setStorage(storage)
                .setUserId(!TextUtils.isEmpty(uid) ? uid : "-1")
                .setServerId(config.userInfo.optString("serverId", ""))
                .setGameId(config.userInfo.optString("gameId", ""))
                .setChannel(config.userInfo.optString("pkgChannel", ""))
                .setLang(config.userInfo.optString("lang", ""));
        FunUploadSDK.getInstance().init(KGTools.getActivity(), builder);
    }

    /**
     * Passes the page's "source" query value to the host callback inside an openConversation
     * event.
     */
    private void concat(Uri uri) {
        final var source = uri.getQueryParameter("source");

        JSONObject actionJson = new JSONObject();
        JsonUtil.put(actionJson, "sdkEvent", "openConversation");
        JsonUtil.put(actionJson, "source", source);

        var state = KGHelpCenter.buildJson(0, "action", "ok", actionJson);
        KGHelpCenter.Instance().getCallback().onCallback(state);
    }

    /**
     * Routes on the URL path alone, so the scheme, host and query don't affect which branch runs.
     * The three known paths return true, meaning the WebView does not load them. Any other path
     * goes to the subclass, and if that returns false, the caller falls back to the default
     * WebViewClient behaviour.
     */
    private boolean overrideUrlLoading(WebView webView, Uri uri, String url) {
        KGLog.i("[sdk-log-help]", "[KGFAQView|overrideUrlLoading]==> url: ", url);
        if (uri == null) {
            uri = Uri.parse(url);
        }
        var path = uri.getPath();
        switch (path == null ? "" : path) {
            case "/concat":
                concat(uri);
                break;
            case "/close":
                closeCurrentWindow();
                break;
            case "/openFile":
                openFileUrl = uri;
                if (uri != null) {
                    // The picker is opened on the UI thread after a 500 ms delay rather than
                    // inside the navigation callback.
                    ThreadUtil.runOnUI(() -> clickOpenPhotoAlbum(openFileUrl), 500L);
                }
                break;
            default:
                KGLog.d("[sdk-log-help]", "KGFAQView.overrideUrlLoading.default");
                return overrideUrlLoading(webView, uri, url, path);
        }
        return true;
    }

    private void callJsStartUploadPicture(int code, String actionId, int count) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "actionId", actionId);
        JsonUtil.put(json, "count", count);

        // Posted to the UI thread because WebView calls must run there, and this helper is also
        // reached from picker results.
        ThreadUtil.runOnUI(() -> callJsApi("chooseFinish", json.toString()));
    }

    private void callJsUploadPictureEnd(String actionId, JSONArray jsonArray) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "actionId", actionId);
        // Code 0 with a data array means the upload finished; code 1 with no data means it failed.
        final var code = jsonArray != null ? 0 : 1;
        JsonUtil.put(json, "code", code);
        if (code == 0) {
            JsonUtil.put(json, "data", jsonArray);
        }
        ThreadUtil.runOnUI(() -> callJsApi("backImgUrl", json.toString()));
    }

    /**
     * Does nothing once onDetached has destroyed the WebView and replaced the field.
     */
    protected void callJsApi(String method, String arg) {
        if (webView == null) {
            return;
        }
        webView.callJSApi(method, arg);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
    }

    @Override
    protected void onDetached() {
        keyBoardListener.unRegisterKeyBoardChangeListener();
        // The field takes the returned reference, so later calls see whatever destroyWebView hands
        // back instead of the destroyed view.
        webView = KGTools.destroyWebView(this, webView);
    }

    protected abstract void setParentContainerBackground(ImageView mainContent);

    @Override
    public int realSize(float size) {
        // Truncates toward zero: with SCALE 1.5, realSize(61F) gives 91.
        return (int) (size * SCALE);
    }

    @Override
    public float realSizeF(float size) {
        return (size * SCALE);
    }

    protected boolean loadLocalH5(WebView webView, int errCode, String desc, String failingUrl) {
        return false;
    }

    protected abstract void loadFailedHintView();

    /**
     * The URL must already carry a query string, since "&" is appended directly: with SCALE 2 this
     * adds "&head_height=122".
     */
    public void loadUrl(String url, boolean isIgnoreFaqVersion) {
        if (isIgnoreFaqVersion) {
            int height = realSize(61F);
            url += "&head_height=" + height;
        }

        if (webView != null) {
            KGLog.i("[sdk-log-help]", "KGFAQView.loadUrl: ", url);
            webView.loadUrl(url);
        }
    }

    protected abstract void hideCloseView();

    @Override
    public void keyBoardShow(int i) {
        if (webView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.bottomMargin = i;
            webView.setLayoutParams(params);
        }
    }

    @Override
    public void keyBoardHide(int i) {
        if (webView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.bottomMargin = webViewBottomMargin;
            webView.setLayoutParams(params);
        }
    }

    /**
     * Safe to call repeatedly: after the first call loading is null, so the close view is hidden
     * only once.
     */
    private void removeLoadingViewAndCloseView() {
        if (loading == null) {
            return;
        }

        loading.setVisibility(GONE);
        removeView(loading);
        loading = null;
        hideCloseView();
    }
}
