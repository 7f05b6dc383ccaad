package com.lorlabex.sdk.help_center;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * The FAQ window: the help-center page over a dimmed game, with a native close button. In the v2
 * FAQ the page brings its own close (the /close path), so the native one hides once it loads.
 */
public class KGFAQViewImpl extends KGFAQView {
    // Set from the KGFAQView constructor, before this class's initializers would run: no initializers.
    private ImageView closeView;
    private boolean   isFaqV2;

    public KGFAQViewImpl(Activity context, String url, boolean isIgnoreFaqVersion) {
        super(context, url, isIgnoreFaqVersion);
    }

    /**
     * Design sizes assume 1280x720, swapped for portrait.
     */
    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(isLandscape ? new int[]{1280, 720} : new int[]{720, 1280});
    }

    @Override
    protected void initCloseView(Context context, int cutoutWidth, boolean isFaqV2) {
        this.isFaqV2 = isFaqV2;
        closeView = new ImageView(context);
        setBgDrawable(closeView);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").into(closeView);
        int size = realSize(44F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin = realSize(10F);
        params.rightMargin = realSize(10F) + (isLandscape ? cutoutWidth : 0);
        addView(closeView, params);
        closeView.setOnClickListener(v -> closeCurrentWindow());
    }

    /**
     * Every way out (close button, the page's /close, back, closing the group) reports the close
     * once, while the view is still tracked.
     */
    @Override
    public void closeCurrentWindow() {
        super.closeCurrentWindow();
        if (KGHelpCenter.Instance().currentWeb.contains(this)) {
            KGHelpCenter.Instance().closeView(this);
        }
    }

    /**
     * Pages of the help center (http, https) open here; a link of another scheme
     * (market://details?id=..., or mailto: without a path) goes to the system.
     */
    @Override
    protected boolean overrideUrlLoading(WebView webView, Uri uri, String url, String path) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        KGHelpCenter.openSystemBrowser(url);
        return true;
    }

    @Override
    protected void setParentContainerBackground(ImageView mainContent) {
        mainContent.setBackgroundColor(UIUtil.getColor(getContext(), "kg_help__background"));
    }

    @Override
    protected void loadFailedHintView() {
        KGLog.w(KGHelpCenter._TAG, "[KGFAQViewImpl|loadFailedHintView]");
        Toast.makeText(getContext(), UIUtil.getString(getContext(), "kg_help__load_failed"), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void hideCloseView() {
        if (isFaqV2 && closeView != null) {
            closeView.setVisibility(View.GONE);
        }
    }
}
