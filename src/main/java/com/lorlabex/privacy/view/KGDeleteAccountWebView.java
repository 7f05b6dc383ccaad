/*
 * Shows a full-screen web page for account deletion in a window of the KGPrivacy group, with a
 * close button in the top-right corner. The constructor builds the layout, loads the URL with a
 * timestamp query added, and installs a WebViewClient whose two overloads both go through
 * overrideUrlLoading. A navigation to the path /deleteAccountCallback with code=0 sets
 * deleteStatus to 0. When the view is detached, onDetached passes that status to the optional
 * WebCloseListener, so the listener gets -1 whenever no such success callback arrived. Keyboard
 * show and hide events resize the page through its bottom margin.
 */
package com.lorlabex.privacy.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

public class KGDeleteAccountWebView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {

    private KGWebView mWebView;
    /**
     * -1 means no successful deletion was reported; only a callback with code 0 changes it, to 0,
     * and nothing sets it back.
     */
    private int deleteStatus = -1;
    /**
     * Computed once while the object is built; every realSize call multiplies by this value.
     */
    private float scale = calculateScale();
    private final WebCloseListener webCloseResult;
    private final KeyBoardListener keyBoardListener;

    public KGDeleteAccountWebView(Activity context, final String url) {
        this(context, url, null);
    }

    public KGDeleteAccountWebView(Activity context, final String url, WebCloseListener listener) {
        super(context);

        setWindowGroup(KGPrivacy.class.getName());
        setBackgroundColor(Color.WHITE);

        this.webCloseResult = listener;
        this.keyBoardListener = new KeyBoardListener(context);
        this.keyBoardListener.registerKeyBoardChangeListener(this);

        // True in portrait; the page then keeps its full width, and the notch width goes to the
        // close button's top margin instead of its right margin.
        boolean hasNoth = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        mWebView = new KGWebView(context);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Notch width from ScaleUtil, used as the page's left and right margins only when not in
        // portrait.
        int leftMargin = ScaleUtil.getMaxNotchWidth();

        if (!hasNoth) {
            webViewParams.leftMargin = leftMargin;
            webViewParams.rightMargin = leftMargin;
        }

        addView(mWebView, webViewParams);

        ImageView closeIv = new ImageView(context);
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams closeIvParams = new RelativeLayout.LayoutParams(realSize(46), realSize(46));
        closeIvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeIvParams.topMargin = realSize(6);
        closeIvParams.rightMargin = realSize(6);

        // Only a notch wider than the default 6-unit margin moves the button: with scale 1 and a
        // 40 px notch, landscape gives rightMargin 40 and portrait gives topMargin 40.
        if (leftMargin > realSize(6)) {
            if (!hasNoth) {
                closeIvParams.rightMargin = leftMargin;
            } else {
                closeIvParams.topMargin = leftMargin;
            }
        }

        addView(closeIv, closeIvParams);
        closeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });

        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__close.png")
                .asDrawable().into(closeIv);

        // A URL that already contains '?' gets '&ts=<millis>' and any other gets '?ts=<millis>',
        // so each load carries a new query value.
        String loadUrl = !TextUtils.isEmpty(url) && url.contains("?")
                ? url + "&ts=" + System.currentTimeMillis()
                : url + "?ts=" + System.currentTimeMillis();

        KGLog.d("[sdk-log-privacy]", "KGPrivacyWebView url:" + loadUrl);

        mWebView.loadUrl(loadUrl);

        // Both overloads hand off to overrideUrlLoading, the String one with a null Uri that is
        // parsed there; returning true stops the WebView from loading the callback URL.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (overrideUrlLoading(view, uri, uri.toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


    }

    /**
     * Returns true only for a URL whose path is exactly /deleteAccountCallback. Any exception is
     * logged and yields false, and the WebView then loads the URL itself; this covers a null path
     * in the switch and a missing or non-numeric code in deleteAccountCallback.
     */
    private boolean overrideUrlLoading(final WebView view, Uri uri, String url) {
        try {
            KGLog.i("[sdk-log-privacy]", "[KGH5View|overrideUrlLoading]==> url: ", url);
            if (null == uri) {
                uri = Uri.parse(url);
            }
            String path = uri.getPath();
            switch (path) {
                case "/deleteAccountCallback":
                    deleteAccountCallback(uri);
                    return true;
                default:
                    return false;
            }
        } catch (Throwable e) {
            KGLog.d("[sdk-log-privacy]", "[overrideUrlLoading|onError]==> " + e.toString());
        }
        return false;
    }

    private void deleteAccountCallback(Uri uri) {
        // Any code other than 0 leaves deleteStatus unchanged, so an earlier success is not
        // undone.
        int code = Integer.parseInt(uri.getQueryParameter("code"));
        if (code == 0) {
            deleteStatus = 0;
        }
    }

    /**
     * The cast truncates: with scale 0.9, realSize(6) is 5.4, cast to 5.
     */
    private int realSize(float size) {
        return (int) (scale * size);
    }

    @SuppressWarnings("unused")
    private float realSizeF(float size) {
        return scale * size;
    }

    /**
     * Passes a reference size of 1136x640 when isLandscape and 640x1136 otherwise; the field
     * initializer of scale calls it.
     */
    public float calculateScale() {
        return UIUtil.calculateScale(isLandscape
                ? new int[]{1136, 640}
                : new int[]{640, 1136}
        );
    }

    @Override
    public void keyBoardHide(int height) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            params.bottomMargin = 0;
            mWebView.setLayoutParams(params);
        }
    }

    @Override
    public void keyBoardShow(int height) {
        // Raises the page's bottom edge by the keyboard height so the web content stays above it;
        // keyBoardHide sets it back to 0.
        if (mWebView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            params.bottomMargin = height;
            mWebView.setLayoutParams(params);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history and closes the window through the
        // superclass only when there is none left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The keyboard listener is unregistered before the WebView is destroyed, and the listener
     * result is delivered last, with whatever deleteStatus the page set.
     */
    @Override
    protected void onDetached() {
        super.onDetached();
        keyBoardListener.unRegisterKeyBoardChangeListener();

        // mWebView takes the value returned by KGTools.destroyWebView; the null checks in the
        // keyboard and back handlers cover the case where it is null.
        mWebView = KGTools.destroyWebView(this, mWebView);

        if (webCloseResult != null) {
            webCloseResult.onResult(deleteStatus);
        }
    }

    /**
     * Called once the view is detached, with 0 after a reported successful deletion and -1
     * otherwise.
     */
    public interface WebCloseListener {
        void onResult(int deleteStatus);
    }
}
