/*
 * Shows a full-window web page on the current activity, set up from a JSON options object, and
 * reports what happens in it to a DataCallback as JSON strings. Attaching first checks the screen
 * orientation: if a rotation is needed, the continuation is parked in mScreenRotateDone and fired
 * from onConfigurationChanged once the target orientation arrives; otherwise it runs at once.
 * onScreenOrientationOK then builds the WebView, the loading spinner and the close button, and
 * loads the URL with cutout and button geometry appended. Page scripts reach handleJSEvents
 * through the JsHandler bridge, on the UI thread. Detaching destroys the WebView, reports
 * destroy_window and restores the orientation the activity had at construction.
 */
package com.lorlabex.tools.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLocalHtmlUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import org.json.JSONObject;

/**
 * Sizes from the options are in design units and are turned into pixels through ICalRealScale with
 * the SCALE fixed at construction.
 */
public final class SdkWebView extends KGViewGroup implements ICalRealScale {

    /**
     * Used as both window group and window id, so WebSdk.closeWindow can close every instance by
     * this group.
     */
    public static final String VID = "com.lorlabex.tools.webview.SdkWebView";

    /**
     * Computed once in the constructor, so a later rotation does not change how realSize converts
     * design units.
     */
    private final float SCALE;

    private ImageView btnClose;
    private KGWebView mWebView;
    private @Nullable
    View mLoading;
    private @Nullable
    IScreenRotateDone mScreenRotateDone;

    /**
     * Requested orientation of the activity before this view changed it; onDetached forces it
     * back.
     */
    private final int mOriginalScreenOrientation;
    /**
     * Holds a Configuration.ORIENTATION_* value, which the rotation and cutout logic compare
     * against.
     */
    private final int mTargetScreenOrientation;

    private final String mErrorPagePath;
    private final boolean mIgnoreSslError;
    private final boolean hasCloseButton;

    private @Nullable CloseClickListener mCloseClickListener;
    /**
     * Pixel distance from the top of this view to the bottom of the close button, sent to the page
     * as close_bottom; stays 0 without a button.
     */
    private int mCloseBottom;
    private int mTopCutout;
    private int mBothSidesCutout;

    private final String mOpenUrl;
    private final JSONObject mExtConfig;
    private final DataCallback mCallback;

    public SdkWebView(String url, String extConfig, DataCallback cb) {
        this(url, JsonUtil.buildJSONObject(extConfig), cb);
    }

    public SdkWebView(String url, JSONObject extConfig, DataCallback cb) {
        super(KGTools.getActivity());
        setCancelable(false);
        setWindowGroupAndId(VID, VID);

        SCALE = calculateScale();

        mCallback = cb;
        mOpenUrl = url;
        mExtConfig = extConfig;
        mOriginalScreenOrientation = KGTools.getActivity().getRequestedOrientation();
        // The default is the current screen orientation, so omitting screen_orientation never
        // triggers a rotation.
        mTargetScreenOrientation = extConfig.optInt("screen_orientation", UIUtil.isHorScreen(KGTools.getActivity())
                ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT);
        mErrorPagePath = extConfig.optString("error_page_path");
        // Only the exact value 1 turns these on, while show_close defaults to 1, so the button
        // appears unless the option is set to something else.
        mIgnoreSslError = extConfig.optInt("ignore_ssl_error") == 1;
        hasCloseButton = extConfig.optInt("show_close", 1) == 1;
        // Must run after mTargetScreenOrientation is assigned, because the cutout sides it
        // measures depend on the target.
        calculateCutoutSize();

        KGLog.d(WebSdk.TAG, "SdkWebView: mTopCutout -> " + mTopCutout);
        KGLog.d(WebSdk.TAG, "SdkWebView: mBothSidesCutout -> " + mBothSidesCutout);
    }

    @Override
    protected void onAttached() {
        KGLog.i(WebSdk.TAG, "SdkWebView.onAttached");
        // View creation is deferred until the screen is in the target orientation, since the
        // cutout and scale values assume it.
        checkAndSetScreenOrientation(this::onScreenOrientationOK);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes that arrive with no rotation pending are ignored.
        if (mScreenRotateDone == null) return;

        // Only a change that reaches the target orientation fires the callback; any other change
        // leaves it pending.
        if (mTargetScreenOrientation == Configuration.ORIENTATION_LANDSCAPE
            && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            KGLog.d(WebSdk.TAG, "SdkWebView.onConfigurationChanged: ORIENTATION_LANDSCAPE");
            mScreenRotateDone.done();
        } else if (mTargetScreenOrientation == Configuration.ORIENTATION_PORTRAIT
            && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            KGLog.d(WebSdk.TAG, "SdkWebView.onConfigurationChanged: ORIENTATION_PORTRAIT");
            mScreenRotateDone.done();
        }
    }

    @Override
    protected void onDetached() {
        hideLoading();
        // mWebView is null if the view detaches before the rotation finished or after the render
        // process was lost.
        if (mWebView != null) {
            // The bridge is removed under the same name initView registered, before the WebView is
            // destroyed.
            mWebView.removeJavascriptInterface("JsHandler");
            mWebView = KGTools.destroyWebView(this, mWebView);
        }
        callbackSdkData("destroy_window");
        UIUtil.forceScreenOrientation(KGTools.getActivity(), mOriginalScreenOrientation);
    }

    @Override
    public int realSize(float val) {
        // The value is multiplied and truncated: with SCALE 1.5, realSize(61) gives 91.
        return (int) (val * SCALE);
    }

    @Override
    public float realSizeF(float val) {
        return val * SCALE;
    }

    @Override
    public float calculateScale() {
        // isLandscape is inherited; landscape uses a 1280x720 design size, portrait 720x1280.
        if (isLandscape) {
            KGLog.d(WebSdk.TAG, "SdkWebView.calculateScale: ORIENTATION_LANDSCAPE");
            return UIUtil.calculateScale(new int[]{1280, 720});
        }

        KGLog.d(WebSdk.TAG, "SdkWebView.calculateScale: ORIENTATION_PORTRAIT");
        return UIUtil.calculateScale(new int[]{720, 1280});
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    public void callWebJS(String js, String data) {
        if (mWebView != null) mWebView.callJSApi(js, data);
    }

    public void setCloseClickListener(@Nullable CloseClickListener l) {
        mCloseClickListener = l;
    }

    public void setWebUrlInterceptor(@Nullable UrlInterceptor interceptor) {
        mUrlInterceptor = interceptor;
    }

    /*-------------- private region --------------*/

    private @Nullable
    UrlInterceptor mUrlInterceptor;

    /**
     * 计算刘海大小
     */
    private void calculateCutoutSize() {
        // DisplayCutout needs API 28; on older systems both cutout values stay 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

        WindowInsets windowInsets = KGTools.getActivity().getWindow().getDecorView().getRootWindowInsets();
        // The root window insets are null when the decor view is not attached yet; the cutouts
        // then stay 0.
        if (windowInsets == null) return;

        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) return;

        // A portrait page only needs the top inset, but if the device is still landscape, the left
        // or right notch will end up on top after rotation, so those sides are measured; a left
        // inset of 80 gives mTopCutout 80.
        if (mTargetScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isLandscape) {
                mTopCutout = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
            } else {
                mTopCutout = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
            }
        } else if (mTargetScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isLandscape) {
                mBothSidesCutout = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
            } else {
                mBothSidesCutout = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
            }
        } else {
            mTopCutout = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
            mBothSidesCutout = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
        }
    }

    /**
     * The listener runs first, then the event is reported and the window is closed whatever the
     * listener did.
     */
    private void clickClose(View v) {
        if (mCloseClickListener != null) {
            mCloseClickListener.onCloseClicked(this, v);
        }
        callbackSdkData("click_close_window");
        closeCurrentWindow();
    }

    /**
     * 将js传来的数据转发给回调
     */
    private void callbackJsData(String data) {
        // Wraps a page message as {"from":"js","data":...} for the callback.
        if (mCallback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "from", "js");
        JsonUtil.put(json, "data", data);

        mCallback.onPostData(json.toString());
    }

    /**
     * 向回调发送sdk事件
     */
    private void callbackSdkData(String data) {
        // Sends lifecycle events such as open_window, load_failed, click_reload,
        // click_close_window and destroy_window as {"from":"sdk","cmd":...}.
        if (mCallback == null) return;

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "from", "sdk");
        JsonUtil.put(json, "cmd", data);

        mCallback.onPostData(json.toString());
    }

    private interface IScreenRotateDone {

        void done();
    }

    /**
     * The callback runs synchronously when no rotation is needed; otherwise it is stored and run
     * by onConfigurationChanged after the forced rotation.
     */
    private void checkAndSetScreenOrientation(IScreenRotateDone callback) {
        Activity activity = KGTools.getActivity();

        if (mTargetScreenOrientation == Configuration.ORIENTATION_LANDSCAPE && UIUtil.isVerScreen(activity)) {
            mScreenRotateDone = callback;
            UIUtil.forceLandscapeScreen(activity);
        } else if (mTargetScreenOrientation == Configuration.ORIENTATION_PORTRAIT && UIUtil.isHorScreen(activity)) {
            mScreenRotateDone = callback;
            UIUtil.forcePortraitScreen(activity);
        } else {
            KGLog.d(WebSdk.TAG, "SdkWebView.checkAndSetScreenOrientation: no need to rotate");
            callback.done();
        }
    }

    /**
     * 创建关闭按钮
     */
    private void createCloseButton() {
        // Without a button, btnClose stays null and mCloseBottom stays 0.
        if (!hasCloseButton) {
            return;
        }

        btnClose = new ImageView(getContext());
        btnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The size falls back from 60 to the integer resource, then to close_size, and is then
        // scaled: close_size 60 with SCALE 1.5 gives 90 px.
        long defSize = 60;
        int id = UIUtil.findIntId(getContext(), "sdk_webview__close_size");
        if (id > 0) defSize = getResources().getInteger(id);

        defSize = realSize(mExtConfig.optLong("close_size", defSize));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) defSize, (int) defSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int top = realSize(mExtConfig.optInt("close_top_margin", 10));
        int right = realSize(mExtConfig.optInt("close_right_margin", 10));
        // The margin is never smaller than the cutout, so the button clears the notch: top 10
        // scaled to 15 with a cutout of 80 gives 80.
        lp.topMargin = Math.max(top, mTopCutout);
        lp.leftMargin = lp.rightMargin = Math.max(right, mBothSidesCutout);
        addView(btnClose, lp);

        String icon = mExtConfig.optString("close_icon", "android_asset://kg-sdk-webview/close.png");
        ImgLoader.load(icon).skipMemoryCache().size((int) defSize).asBitmap().into(btnClose);

        btnClose.setOnClickListener(this::clickClose);

        // With topMargin 80 and size 90 this is 170; it must be set before loadUrl builds the
        // close_bottom parameter.
        mCloseBottom = lp.topMargin + (int) defSize;
    }

    /**
     * 创建loading界面
     */
    private void createLoadingView() {
        // The spinner exists only when show_loading is exactly 1; otherwise mLoading is null and
        // every loading method returns early.
        if (mExtConfig.optInt("show_loading") == 1) {
            mLoading = new View(getContext());

            long defSize = 64;
            int id = UIUtil.findIntId(getContext(), "sdk_webview__loading_size");
            if (id > 0) defSize = getResources().getInteger(id);

            defSize = realSize(mExtConfig.optLong("loading_size", defSize));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) defSize, (int) defSize);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mLoading, lp);

            String icon = mExtConfig.optString("loading_icon", "android_asset://kg-sdk-webview/loading.png");
            ImgLoader.load(icon).skipMemoryCache().size((int) defSize).asDrawable().into(mLoading);
        } else {
            mLoading = null;
        }
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true marks the renderer loss as handled, so the app process is not
                // killed with it. The dead WebView is destroyed and the window is closed.
                if (view == mWebView) {
                    // The check ignores renderer loss reported for any WebView other than the
                    // current one.
                    mWebView = KGTools.destroyWebView(SdkWebView.this, mWebView);
                    closeCurrentWindow();
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();
                // Both overloads share overrideUrlLoading; the older String overload passes a null
                // Uri.
                if (overrideUrlLoading(view, uri, url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (overrideUrlLoading(view, null, url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                KGLog.d(WebSdk.TAG, "SdkWebView.onPageFinished: " + url);
                hideLoading();

                // Turns image loading back on if it was off, so images appear once the page has
                // finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    // 解决webview不显示图片的问题
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int code, String description, String failingUrl) {
                KGLog.d_F(WebSdk.TAG, "SdkWebView.onReceivedError: {0} | {1} | {2}", code, description, failingUrl);

                // The prefix 1 marks a network error and 2 an SSL error; the message goes to the
                // local error page.
                loadFailed(view, "1:" + code);

                JSONObject json = new JSONObject();
                JsonUtil.put(json, "event", "sdk_web_error");
                JsonUtil.put(json, "bi_tag", "custom");
                JsonUtil.put(json, "sdk_method", "onReceivedError");
                JsonUtil.put(json, "sdk_open_url", mOpenUrl);
                JsonUtil.put(json, "sdk_error", code + " | " + description);
                JsonUtil.put(json, "sdk_fail_url", failingUrl);
                // The same analytics event name is used for network and SSL failures, told apart
                // by sdk_method.
                BiHelper.sendBi(json);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                KGLog.d(WebSdk.TAG, "SdkWebView.onReceivedSslError: " + error);

                // With the option on, the base client handles the error and no error page is
                // shown; otherwise the load is cancelled and the error page loads.
                if (mIgnoreSslError) {
                    super.onReceivedSslError(view, handler, error);
                } else {
                    handler.cancel();
                    loadFailed(view, "2:" + error.getPrimaryError());
                }

                // The analytics event is sent in both branches.
                JSONObject json = new JSONObject();
                JsonUtil.put(json, "event", "sdk_web_error");
                JsonUtil.put(json, "bi_tag", "custom");
                JsonUtil.put(json, "sdk_method", "onReceivedSslError");
                JsonUtil.put(json, "sdk_open_url", mOpenUrl);
                JsonUtil.put(json, "sdk_error", error.toString());
                BiHelper.sendBi(json);
            }
        };
    }

    private boolean overrideUrlLoading(WebView view, @Nullable Uri uri, String url) {
        KGLog.d_F(WebSdk.TAG, "SdkWebView.overrideUrlLoading: {0}", url);

        // A consuming interceptor stops all further handling, including the built-in refresh link.
        if (mUrlInterceptor != null && mUrlInterceptor.handle(this, view, uri, url)) {
            return true;
        }

        // The error page's refresh link reloads the original URL with a new sdk_cts timestamp.
        if ("local://sdk.default.html/error/refresh".equals(url)) {
            showLoading();
            view.loadUrl(loadUrl());

            callbackSdkData("click_reload");
            return true;
        }
        return false;
    }

    private void handleJSEvents(String data) {
        // Commands match case-insensitively; any other string is forwarded to the callback as page
        // data.
        if ("close_loading".equalsIgnoreCase(data)) {
            hideLoading();
        } else if ("close_webview".equalsIgnoreCase(data)) {
            closeCurrentWindow();
        } else if ("reload_page".equalsIgnoreCase(data)) {
            // The window may already be torn down, so the reload is skipped when there is no
            // WebView.
            if (mWebView == null) return;

            try {
                mWebView.stopLoading();
            } catch (Throwable e) {
                Log.w(WebSdk.TAG, "WebViewClient.handleJSEvents exception", e);
            }

            // The reload is posted to run after stopLoading, and mWebView is checked again because
            // the window can be destroyed in between.
            mWebView.post(() -> {
                if (mWebView != null) mWebView.loadUrl(loadUrl());
            });
        } else if ("close_webview_close".equalsIgnoreCase(data)) {
            hideCloseButton();
        } else {
            callbackJsData(data);
        }
    }

    private void initView() {
        // The WebView is added first so the spinner and close button added later are drawn above
        // it.
        mWebView = new KGWebView(getContext());

        try {
            // A colour resource sets the background first; a bg_color option applied later
            // overrides it.
            int id = UIUtil.findColorId(getContext(), "sdk_webview__bg_color");
            if (id > 0) {
                Resources res = getResources();
                int color = res.getColor(id);
                mWebView.setBackgroundColor(color);
            }
        } catch (Throwable ignore) {
            Log.d(WebSdk.TAG, "SdkWebView::initView: get color error...", ignore);
        }

        addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.setWebViewClient(createWebViewClient());

        // support_js defaults to 1; the name JsHandler must match the one removed in onDetached.
        if (mExtConfig.optInt("support_js", 1) == 1) {
            mWebView.addJavascriptInterface(new JsInterface(this::handleJSEvents), "JsHandler");
        }

        String bgcolor = mExtConfig.optString("bg_color");
        if (!TextUtils.isEmpty(bgcolor)) {
            KGLog.d(WebSdk.TAG, "SdkWebView::initView: bg_color -> " + bgcolor);
            try {
                // An unparsable colour string throws and is only logged, leaving the resource
                // colour in place.
                int color = Color.parseColor(bgcolor);
                mWebView.setBackgroundColor(color);
            } catch (Throwable ignore) {
                Log.d(WebSdk.TAG, "SdkWebView::initView: parse bg color error...", ignore);
            }
        }

        createLoadingView();

        createCloseButton();
    }

    private void loadFailed(WebView view, String msg) {
        hideLoading();
        // The close button is shown again so the user can leave even if the page hid it with
        // close_webview_close.
        showCloseButton();

        try {
            view.stopLoading();
        } catch (Throwable e) {
            Log.w(WebSdk.TAG, "WebViewClient.onReceivedError", e);
        }

        // The error page load is posted so it runs after stopLoading rather than inside the client
        // callback.
        view.post(() -> view.loadUrl(KGLocalHtmlUtil.defErrorHtmlPath(view, mErrorPagePath, false, msg)));
        callbackSdkData("load_failed");
    }

    private String loadUrl() {
        // A null URL yields an empty string.
        if (mOpenUrl == null) return "";

        StringBuilder sb = new StringBuilder(mOpenUrl);

        // A timestamp parameter is appended with ? or & as the URL needs; "/p?x=1" becomes
        // "/p?x=1&sdk_cts=<millis>&top=80&both_sides=0&close_bottom=170".
        if (mOpenUrl.contains("?")) {
            sb.append("&sdk_cts=");
            sb.append(System.currentTimeMillis());
        } else {
            sb.append("?sdk_cts=");
            sb.append(System.currentTimeMillis());
        }

        sb.append("&top=").append(mTopCutout);
        sb.append("&both_sides=").append(mBothSidesCutout);
        sb.append("&close_bottom=").append(mCloseBottom);

        return sb.toString();
    }

    private void onScreenOrientationOK() {
        // Cleared first so configuration changes after this point no longer trigger view creation.
        mScreenRotateDone = null;

        // initView must run before loadUrl so mCloseBottom is already known.
        initView();
        showLoading();
        mWebView.loadUrl(loadUrl());

        callbackSdkData("open_window");
    }

    private void showCloseButton() {
        // The flag check means a window built without a button never shows one.
        if (!hasCloseButton) return;

        if (btnClose != null) btnClose.setVisibility(View.VISIBLE);
    }

    private void hideCloseButton() {
        if (!hasCloseButton) return;

        if (btnClose != null) btnClose.setVisibility(View.GONE);
    }

    private void showLoading() {
        if (mLoading == null) return;

        mLoading.setVisibility(View.VISIBLE);
        startLoadingAnim();
    }

    private void startLoadingAnim() {
        if (mLoading == null) return;

        // A spin around the centre, repeated without end at constant speed; one turn lasts 1000 ms
        // unless an integer resource overrides it.
        Animation rotate = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(false);

        long duration = 1_000;
        int id = UIUtil.findIntId(getContext(), "sdk_webview__loading_anim_duration");
        if (id > 0) duration = getResources().getInteger(id);
        rotate.setDuration(duration);

        mLoading.startAnimation(rotate);
    }

    private void hideLoading() {
        if (mLoading == null) return;

        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Returning true consumes the URL; uri is null when the older String callback was used.
     */
    public interface UrlInterceptor {

        boolean handle(SdkWebView webView, WebView wv, @Nullable Uri uri, String url);
    }

    /**
     * Holds only the callback passed in, which is handleJSEvents for the page bridge.
     */
    private static class JsInterface {
        private final DataCallback mCallback;

        private JsInterface(DataCallback cb) {
            mCallback = cb;
        }

        @JavascriptInterface
        public void callSdk(String data) {
            KGLog.d(WebSdk.TAG, "JsInterface.callSdk: " + data);
            if (mCallback == null) return;

            // Bridge methods are called off the UI thread, so the data is posted there before
            // handleJSEvents touches views.
            ThreadUtil.runOnUI(() -> mCallback.onPostData(data));
        }
    }

    /**---------------------------------扩展点---------------------------------**/

    public interface CloseClickListener {

        /**
         * Called before click_close_window is reported and before the window closes.
         */
        void onCloseClicked(SdkWebView webView, View closeView);
    }
}
