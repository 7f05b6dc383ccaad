/*
 * Shows the Twitter authorize page in a web view over the app, watches its navigations for the
 * configured callback URL, exchanges the returned verifier for an access token and reports the
 * result to the handler held by the KGTwitterSDK instance it was given. It reads the consumer key
 * and secret, callback URL and request token and secret from that instance, so it only works after
 * a successful request-token step. The close button, the back key and a denied callback report
 * 49002; a bad callback, a failed exchange or a crashed renderer while the page is shown report
 * 49001; success reports errorCode 0 with socialId, socialName and socialToken. A keyboard
 * listener keeps the page above the soft keyboard, and onDetached releases the web view and the
 * listener.
 */
package com.lorlabex.sdk.Social.twitter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KeyBoardListener;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.KGLoading2;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class KGTwitterView extends KGViewGroup implements KeyBoardListener.OnKeyBoardChangeListener {

    private Activity  mActivity;
    private KGWebView webView;
    private KGTwitterSDK helper;
    /**
     * Registered in the constructor and unregistered in onDetached; it drives keyBoardShow and
     * keyBoardHide.
     */
    private final KeyBoardListener keyBoardListener;

    /**
     * Children are added in drawing order: full-size web view, then the centered spinner, then the
     * close button in the top-right corner on top of both.
     */
    public KGTwitterView(Activity activity, String url, KGTwitterSDK helper) {
        super(activity);
        mActivity = activity;
        this.helper = helper;

        // The background color and, below, the close drawable are looked up by resource name at
        // runtime.
        setBackgroundColor(UIUtil.getColor(mActivity, "kg_tools__transparent_180"));

        webView = new KGWebView(mActivity);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, webViewParams);

        KGLoading2 kg_loading = new KGLoading2(mActivity);
        RelativeLayout.LayoutParams kgLoadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        kgLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(kg_loading, kgLoadingParams);

        ImageView closeButton = new ImageView(mActivity);
        closeButton.setBackground(null);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int buttonSize = UIUtil.dp2px(mActivity, 30.0F);
        int padding = UIUtil.dp2px(mActivity, 5.0F);
        closeButton.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buttonParams.setMargins(padding, padding, padding, padding);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(closeButton, buttonParams);
        // getIdentifier resolves the drawable by name in the app package and returns 0 when no
        // such resource exists.
        int closeButtonId = mActivity.getResources().getIdentifier("kg_twitter_close_pop", "drawable", mActivity.getPackageName());
        closeButton.setImageResource(closeButtonId);
        // Closing the window by hand counts as a user cancel.
        closeButton.setOnClickListener(view -> {
            closeCurrentWindow();
            authFailedCallback(KGTwitterSDK.ERR_TWITTER_USER_CANCEL, "Twitter: user cancel");
        });

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner hides once progress reaches 99 or more, or in onPageFinished,
                // whichever comes first.
                if (newProgress >= 99) {
                    if (kg_loading.getVisibility() == View.VISIBLE) {
                        kg_loading.setVisibility(View.GONE);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                KGLog.i(KGTwitterSDK._TAG, "[KGTwitterView|onPageFinished]==> url: ", url);
                if (kg_loading.getVisibility() == View.VISIBLE) {
                    kg_loading.setVisibility(View.GONE);
                }
                // Turns automatic image loading back on if the settings have it off.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                KGLog.w(KGTwitterSDK._TAG, "[KGTwitterView|onRenderProcessGone]");
                // Once the token exchange has replaced the page, that exchange reports the result.
                if (view.getParent() == KGTwitterView.this) {
                    closeCurrentWindow();
                    authFailedCallback(KGTwitterSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: auth failed");
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                KGLog.i(KGTwitterSDK._TAG, "[KGTwitterView|shouldOverrideUrlLoading]==> url: ", url);
                // Callback URLs are consumed by overrideUrlLoading; any other URL gets the default
                // handling.
                if (overrideUrlLoading(webView, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

        });

        webView.loadUrl(url);

        keyBoardListener = new KeyBoardListener(mActivity);
        keyBoardListener.registerKeyBoardChangeListener(this);
    }

    /**
     * Unlike the SDK's own failure callback, this one calls the handler on the current thread, and
     * callers pass the full message, prefix included.
     */
    private void authFailedCallback(int code, String msg) {
        if (null != helper.mSocialAuthHandler) {
            JSONObject jsonData = new JSONObject();
            JsonUtil.put(jsonData, "errorCode", code);
            JsonUtil.put(jsonData, "errorMessage", msg);
            helper.mSocialAuthHandler.socialAuthFinish(jsonData.toString());
        }
    }

    private boolean overrideUrlLoading(WebView webView, String url) {
        // Any URL beginning with callback_url is consumed and never loaded; since startsWith("")
        // is true, an empty callback_url matches every URL.
        if (url.startsWith(helper.callback_url)) {
            // Only a query that begins with oauth_token or with denied is acted on; any other
            // callback URL is consumed with no report.
            if (url.contains("?oauth_token")) {
                Uri uri = Uri.parse(url);
                String oauthToken = uri.getQueryParameter("oauth_token");
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                if (!(TextUtils.isEmpty(oauthToken) || TextUtils.isEmpty(oauthVerifier))) {
                    // Replacing the children with a mask and spinner detaches the web view, which
                    // makes onRenderProcessGone ignore later crashes.
                    removeAllViews();
                    KGMaskView mask = new KGMaskView(mActivity);
                    addView(mask, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    KGLoading2 kg_loading = new KGLoading2(mActivity);
                    RelativeLayout.LayoutParams kgLoadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    kgLoadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    addView(kg_loading, kgLoadingParams);

                    // The access-token request adds oauth_token and oauth_verifier to the sorted
                    // parameter list and signs with consumer secret '&' request-token secret.
                    String oauthNonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
                    String oauthTimestamp = Long.toString(System.currentTimeMillis() / 1000L);

                    StringBuilder stringBuilder = new StringBuilder(300)
                            .append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(helper.oauth_consumer_key)).append('&')
                            .append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauthNonce)).append('&')
                            .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(helper.oauth_signature_method)).append('&')
                            .append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(oauthTimestamp)).append('&')
                            .append(KGHttp.encode("oauth_token")).append('=').append(KGHttp.encode(helper.oauth_token)).append('&')
                            .append(KGHttp.encode("oauth_verifier")).append('=').append(KGHttp.encode(oauthVerifier)).append('&')
                            .append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(helper.oauth_version));
                    String base = stringBuilder.toString();

                    stringBuilder = new StringBuilder(400)
                            .append(KGHttp.encode("GET")).append('&')
                            .append(KGHttp.encode(helper.access_token_url)).append('&')
                            .append(KGHttp.encode(base));
                    base = stringBuilder.toString();

                    String key = helper.oauth_consumer_secret + "&" + helper.oauth_token_secret;
                    String oauth_signature = helper.hmacSHA1(base, key);

                    KGRequestBody requestBody = new KGRequestBody()
                            .add("oauth_consumer_key", helper.oauth_consumer_key)
                            .add("oauth_nonce", oauthNonce)
                            .add("oauth_signature", KGHttp.encode(oauth_signature))
                            .add("oauth_signature_method", helper.oauth_signature_method)
                            .add("oauth_timestamp", oauthTimestamp)
                            .add("oauth_token", helper.oauth_token)
                            .add("oauth_verifier", oauthVerifier)
                            .add("oauth_version", helper.oauth_version);

                    new KGRequest()
                            .url(helper.access_token_url)
                            .body(requestBody)
                            .get()
                            .callback(new Callback() {

                                @Override
                                public void onError(KGResponse error) {
                                    KGLog.w(KGTwitterSDK._TAG, "[KGTwitterView|onError]==> " + error);
                                    closeCurrentWindow();
                                    authFailedCallback(KGTwitterSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: " + error.message());
                                }

                                @Override
                                public void onResponse(KGResponse response) {
                                    KGLog.i(KGTwitterSDK._TAG, "[KGTwitterView|onResponse]==> ", response);
                                    // The window closes first, so the overlay goes away before the
                                    // result is parsed and reported.
                                    closeCurrentWindow();
                                    // Hand-parses name=value pairs split on '&', e.g.
                                    // "oauth_token=t&oauth_token_secret=s&user_id=42&screen_name=x"
                                    // gives {oauth_token=t, oauth_token_secret=s, user_id=42,
                                    // screen_name=x}; values are not decoded.
                                    String responseString = response.string();
                                    Map<String, String> mapData = new HashMap<>();
                                    StringBuilder builder = new StringBuilder(64);
                                    String key = null;
                                    for (int i = 0; i < responseString.length(); i++) {
                                        char ch = responseString.charAt(i);
                                        if (ch == '=') {
                                            key = builder.toString();
                                            builder.setLength(0);
                                        } else if (ch == '&') {
                                            mapData.put(key, builder.toString());
                                            builder.setLength(0);
                                        } else {
                                            builder.append(ch);
                                        }
                                    }
                                    // The last pair has no trailing '&', so it is stored after the
                                    // loop; for an empty response this maps a null key to "".
                                    mapData.put(key, builder.toString());
                                    JSONObject json = new JSONObject();
                                    JsonUtil.put(json, "errorCode", 0);
                                    JsonUtil.put(json, "errorMessage", "ok");
                                    // Names missing from the response give null here.
                                    JsonUtil.put(json, "socialId", mapData.get("user_id"));
                                    JsonUtil.put(json, "socialName", mapData.get("screen_name"));
                                    JSONObject tempJson = new JSONObject();
                                    JsonUtil.put(tempJson, "oauth_token", mapData.get("oauth_token"));
                                    JsonUtil.put(tempJson, "oauth_token_secret", mapData.get("oauth_token_secret"));
                                    // socialToken is Base64 (no line breaks) of a JSON object
                                    // holding oauth_token and oauth_token_secret, so a receiver
                                    // must decode the Base64 before parsing the JSON.
                                    JsonUtil.put(json, "socialToken", Base64.encodeToString(tempJson.toString().getBytes(), Base64.NO_WRAP));
                                    if (null != helper.mSocialAuthHandler) {
                                        helper.mSocialAuthHandler.socialAuthFinish(json.toString());
                                    }
                                }

                            })
                            .start();
                } else {
                    // The callback query begins with oauth_token but the token or verifier is
                    // empty or absent, so sign-in is reported as failed.
                    closeCurrentWindow();
                    authFailedCallback(KGTwitterSDK.ERR_TWITTER_AUTH_FAILED, "Twitter: auth failed");
                    return true;
                }
            } else if (url.contains("?denied")) {
                closeCurrentWindow();
                authFailedCallback(KGTwitterSDK.ERR_TWITTER_USER_CANCEL, "Twitter: user cancel");
            }
            // Every URL under the callback prefix reaches this point as handled, whichever branch
            // ran.
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the parent's back handling and reports a user cancel.
        authFailedCallback(KGTwitterSDK.ERR_TWITTER_USER_CANCEL, "Twitter: user cancel");
    }

    @Override
    public void keyBoardHide(int i) {
        if (webView != null) {
            // Restores the web view to the full height once the keyboard hides.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            lp.bottomMargin = 0;
            webView.setLayoutParams(lp);
        }
    }

    @Override
    public void keyBoardShow(int i) {
        if (webView != null) {
            // The bottom margin is set to the keyboard height i, so the page shrinks above the
            // keyboard; e.g. i = 800 leaves 800 px free at the bottom.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            lp.bottomMargin = i;
            webView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onDetached() {
        // Releases the web view through KGTools and keeps its return value, then unregisters the
        // keyboard listener registered in the constructor.
        webView = KGTools.destroyWebView(this, webView);
        keyBoardListener.unRegisterKeyBoardChangeListener();
    }

}
