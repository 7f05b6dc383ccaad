/*
 * Shows a full-screen web page in a layout that puts a close view above it and adjusts that view's
 * margins for orientation and display notches. The constructor sizes the group to fill its parent
 * and builds a FunWebView whose client sends each navigation through an optional
 * UrlLoadingCallback. The close view is supplied by the caller or, when none is given, by the
 * Builder's default image. Its notch margins are applied after an 800 ms delay, both when it is
 * added and on each orientation flip. Builder.show builds the layout, loads the URL with the extra
 * headers and hands the layout to FunViewManager.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTools;
import com.milavia.sdk.base.utils.FunViewManager;

import java.util.Map;

public class FPWebLayoutView extends FunViewGroup<FPWebLayoutView> {

    /**
     * Returning true marks the navigation as handled, so the WebView does not load it. Returning
     * false lets the WebView load it as usual. The layout itself is passed in, so a handler can
     * close or restyle it.
     */
    public interface UrlLoadingCallback {
        boolean callback(FPWebLayoutView fpView, WebView view, Uri requestUri, String urlString);
    }

    private FunWebView webView;
    private View closeView;
    private OnFunViewCloseListener clickListener;
    private UrlLoadingCallback urlLoadingCallback;
    // The close view's params before any notch margin; each notch pass starts from a copy.
    private RelativeLayout.LayoutParams closeBaseParams;

    public FPWebLayoutView(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        setCancelable(false);
        // Both the group id and the view id are the fully qualified class name.
        setGroupAndViewId(getClass().getName(), getClass().getName());
        // initView reads isLandscape, which the base constructor has already set, to choose which
        // axis of the design size is the long one.
        initView();
    }

    /**
     * With no callback set, this returns false and every URL loads inside the WebView.
     */
    private boolean overrideUrlLoading(WebView view, Uri requestUri, String urlString) {
        FunLog.i("FunWebView overrideUrlLoading:" + urlString);
        if (urlLoadingCallback != null) {
            return urlLoadingCallback.callback(this, view, requestUri, urlString);
        }
        return false;
    }

    public UrlLoadingCallback getUrlLoadingCallback() {
        return urlLoadingCallback;
    }

    public FunWebView getWebView() {
        return webView;
    }

    public void initView() {
        // The 1280x720 design size goes through the override below, which reorders it for the
        // current orientation.
        setAxureSize(1280, 720);

        webView = new FunWebView(getContext());
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // This replaces the pass-through client that FunWebView installs in its own constructor.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below Lollipop the request is not inspected here, and the default result is
                // returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri requestUri = request.getUrl();
                    String urlString = requestUri.toString();
                    if (overrideUrlLoading(view, requestUri, urlString)) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                // This legacy overload only receives a string, so the Uri is parsed from it and
                // the callback gets both forms.
                Uri requestUri = FunTools.parseUrl(urlString, null);
                if (overrideUrlLoading(view, requestUri, urlString)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, urlString);
            }
        });
        addView(webView, new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait counts as landscape, the same rule doFirst uses.
        final boolean isLandscape = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT;
        // The layout is rebuilt only on a real flip. A configuration change that keeps the
        // orientation leaves the adapter and margins untouched.
        if (this.isLandscape != isLandscape) {
            this.isLandscape = isLandscape;
            setAxureSize(1280, 720);
            if (closeView != null) {
                // Notch margins are reapplied for the new orientation. They start again from
                // closeBaseParams, so the old margin is not added on top.
                postDelayed(() -> setNotchScreen(closeView), 800);
            }
        }
    }

    @Override
    public void setAxureSize(int axureW, int axureH) {
        // Example: a call with (1280, 720) in portrait passes (720, 1280) to the base, and the
        // same call in landscape passes (1280, 720).
        int max = Math.max(axureW, axureH);
        int min = Math.min(axureW, axureH);
        if (isLandscape) {
            super.setAxureSize(max, min);
        } else {
            super.setAxureSize(min, max);
        }
    }

    /**
     * When the params are null, the close view is a square of 30 design units at the top-right
     * with a 20-unit margin on every side. It is added after the web view, so it draws on top of
     * it.
     */
    public void setCloseView(View closeView, ViewGroup.LayoutParams layoutParams) {
        this.closeView = closeView;
        if (layoutParams == null) {
            FunSizeAdapter sizeAdapter = getSizeAdapter();
            int ivClearSize = sizeAdapter.realSize(30);
            RelativeLayout.LayoutParams ivCloseLp = new RelativeLayout.LayoutParams(ivClearSize, ivClearSize);
            ivCloseLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ivCloseLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            final int margin = sizeAdapter.realSize(20);
            ivCloseLp.setMargins(margin, margin, margin, margin);
            layoutParams = ivCloseLp;
        }
        addView(closeView, layoutParams);
        postDelayed(() -> setNotchScreen(closeView), 800);
        // closeCurrentView only posts the removal, so clickListener runs right away, before the
        // layout leaves its parent.
        this.closeView.setOnClickListener(v -> {
            closeCurrentView();
            if (clickListener != null) {
                clickListener.onClosed(this);
            }
        });
    }

    /**
     * The notch info arrives through a callback, and the margins are changed only inside it. The
     * stored close view gets a fresh copy of its base params on each pass. Any other view has its
     * current params adjusted in place.
     */
    public void setNotchScreen(View closeView) {
        NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), closeView, info -> {
            // Without a notch, the params stay exactly as they were.
            if (!info.hasNotch) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
            // The first pass snapshots the stored close view's params, and each later pass copies
            // that snapshot. Example: with a base margin of 20 and a landscape notch 80 px wide,
            // the left and right margins become 100. After two flips back to landscape they are
            // still 100, not 180.
            if (closeView == this.closeView && layoutParams instanceof RelativeLayout.LayoutParams) {
                if (closeBaseParams == null) {
                    closeBaseParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) layoutParams);
                }
                layoutParams = new RelativeLayout.LayoutParams(closeBaseParams);
            }
            // Only the first notch rectangle is used.
            final Rect rect = info.notchRects.get(0);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
                // In landscape the notch width is added to the left and right margins. In portrait
                // the notch height is added to the top and bottom margins.
                if (isLandscape) {
                    int padding;
                    padding = Math.abs(rect.right - rect.left);
                    lp.setMargins(lp.leftMargin + padding, lp.topMargin, lp.rightMargin + padding, lp.bottomMargin);
                    // Start and end margins are raised only when they are already non-zero, so a
                    // view positioned with relative margins shifts too, while a zero stays zero.
                    if (lp.getMarginStart() != 0) {
                        lp.setMarginStart(lp.getMarginStart() + padding);
                    }
                    if (lp.getMarginEnd() != 0) {
                        lp.setMarginEnd(lp.getMarginEnd() + padding);
                    }
                } else {
                    int padding;
                    padding = Math.abs(rect.bottom - rect.top);
                    lp.setMargins(lp.leftMargin, lp.topMargin + padding, lp.rightMargin, lp.bottomMargin + padding);
                }
            }
            // Setting the params triggers a new layout pass, so the new margins take effect.
            closeView.setLayoutParams(layoutParams);
        });
    }

    @Override
    public FPWebLayoutView setOnCloseListener(OnFunViewCloseListener closeListener) {
        this.clickListener = closeListener;
        return this;
    }

    public void setUrlLoadingCallback(UrlLoadingCallback urlLoadingCallback) {
        this.urlLoadingCallback = urlLoadingCallback;
    }

    /**
     * The layout is created as soon as the Builder is, and each setter acts on it immediately.
     */
    public static class Builder {
        final private FPWebLayoutView view;

        public Builder(Context context) {
            view = new FPWebLayoutView(context);
        }

        public FPWebLayoutView build() {
            // The default close image is added only when no close view is set yet, so calling
            // build and then show does not add a second one.
            if (view.closeView == null) {
                ImageView closeView = new ImageView(view.getContext());
                closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                closeView.setImageResource(FunResUtil.getDrawable("fp__base_close"));
                view.setCloseView(closeView, null);
            }
            return view;
        }

        public Builder setCloseClickListener(OnFunViewCloseListener closeListener) {
            view.setOnCloseListener(closeListener);
            return this;
        }

        public Builder setCloseImage(View closeView, int closeSize, OnFunViewCloseListener closeListener) {
            // closeSize is in design units and is scaled by the layout's adapter. The margin here
            // is 10 units, not the 20 used by the default params.
            FunSizeAdapter sizeAdapter = view.getSizeAdapter();
            int ivClearSize = sizeAdapter.realSize(closeSize);
            RelativeLayout.LayoutParams ivCloseLp = new RelativeLayout.LayoutParams(ivClearSize, ivClearSize);
            ivCloseLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ivCloseLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            final int margin = sizeAdapter.realSize(10);
            ivCloseLp.setMargins(margin, margin, margin, margin);
            closeView.setLayoutParams(ivCloseLp);
            return setCloseView(closeView, closeListener);
        }

        public Builder setCloseView(View closeView, OnFunViewCloseListener closeListener) {
            // If the view has no layout params yet, null is passed and setCloseView falls back to
            // its default top-right placement.
            view.setCloseView(closeView, closeView.getLayoutParams());
            view.setOnCloseListener(closeListener);
            return this;
        }

        public Builder setUrlLoadingCallback(UrlLoadingCallback urlLoadingCallback) {
            view.setUrlLoadingCallback(urlLoadingCallback);
            return this;
        }

        /**
         * The URL starts loading before the layout is handed to FunViewManager for display.
         */
        public FPWebLayoutView show(String url, Map<String, String> additionalHttpHeaders) {
            build();
            view.webView.loadUrl(url, additionalHttpHeaders);
            FunViewManager.showView(view);
            return view;
        }
    }
}
