/*
 * Runs a Discord OAuth2 authorization-code login inside an in-app web view and reports the outcome
 * as a JSON string to a SocialAuthHandler. auth stores the handler, drops repeat calls within 800
 * ms and reads clientId and redirect from the SDK config once. It then builds, on the UI thread,
 * an authorize URL carrying a fresh random state and shows it. Every navigation passes through the
 * URL interceptor, and the first URL starting with the redirect is checked for state, then error,
 * then code; each branch reports once and closes the window, while the close button reports a user
 * cancel. Handler, config and state live in one shared instance, so a new auth call replaces the
 * handler and state of any view still open.
 */
package com.lorlabex.sdk.Social;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.webview.SdkWebView;

import java.security.SecureRandom;

import org.json.JSONObject;

public final class KGDiscordHelper {
    /**
     * 用户主动取消
     */
    private static final int E_USER_CANCEL = 40100;

    /**
     * Reported when clientId or redirect is null or empty after the config has been read.
     */
    private static final int E_MISSING_PARAMS = 40101;

    /**
     * 登录状态信息错误，可能有安全隐患
     */
    private static final int E_STATE_INVALID = 40102;

    /**
     * 定向链接授权信息失败
     */
    private static final int E_AUTH_FAIL = 40103;

    private final static String TAG = "sdk-log-discord";

    /**
     * Replaced on every auth call, even one later dropped as a quick repeat, so results from an
     * open view go to the latest handler.
     */
    private KGSDK.SocialAuthHandler mAuthHandler;
    private String mClientId;
    private String mRedirect;
    /**
     * Set by openUrl for each view shown, and compared with the state query parameter of the
     * redirect.
     */
    private String mState;

    /**
     * elapsedRealtime of the last accepted auth call; it starts at 0.
     */
    private long mLastTime;

    private final static KGDiscordHelper helper = new KGDiscordHelper();

    /**
     * Sends only errorCode and errorMessage; it needs auth to have set mAuthHandler first.
     */
    private void backErrorJson(final int errorCode, final String errorMsg) {
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "errorCode", errorCode);
        JsonUtil.put(result, "errorMessage", errorMsg);

        mAuthHandler.socialAuthFinish(result.toString());
    }

    /**
     * The Discord authorization code goes back as socialToken, while id, name and email stay empty
     * because no profile request is made. A missing code becomes an empty token, so errorCode 0
     * can still arrive with an empty socialToken.
     */
    private void backSuccessJson(final String token) {
        JSONObject result = new JSONObject();
        JsonUtil.put(result, "errorCode", 0);
        JsonUtil.put(result, "errorMessage", "success");
        JsonUtil.put(result, "socialId", "");
        JsonUtil.put(result, "socialName", "");
        JsonUtil.put(result, "socialEmail", "");
        JsonUtil.put(result, "socialToken", token == null ? "" : token);

        mAuthHandler.socialAuthFinish(result.toString());
    }

    private void closeAuthWebView(final SdkWebView webView) {
        KGWindowManager.closeWindow(webView);
    }

    public static KGDiscordHelper get() {
        return helper;
    }

    /**
     * The close button reports 40100 before the window is closed.
     */
    private void handleClickCloseButton(final SdkWebView webView, final View view) {
        backErrorJson(E_USER_CANCEL, "Discord: user cancel");
        closeAuthWebView(webView);
    }

    /**
     * Returns false for URLs outside the redirect prefix so that they load normally. A redirect
     * URL returns true, so it never loads, and exactly one result is reported. Example: with
     * mState 123, ...?state=123&code=abc reports success with token abc, while state=999 reports
     * 40102 even when a code is present.
     */
    private boolean handleWebOverrideUrlLoading(final SdkWebView webView, final WebView view, Uri request, final String url) {
        if (!url.startsWith(mRedirect)) {
            return false;
        }

        // Parses the URL string when the caller passes no Uri.
        if (request == null) {
            request = Uri.parse(url);
        }

        String val = request.getQueryParameter("state");
        // mState is non-null here because openUrl set it before the view was shown. A missing
        // state parameter gives null, which fails the check.
        if (!mState.equals(val)) {
            final String errorString = StrUtil.formatStr("Discord: state invalid | {0} & {1}", mState, val);
            backErrorJson(E_STATE_INVALID, errorString);
            closeAuthWebView(webView);
            return true;
        }

        // An error parameter, as OAuth 2.0 sends when the user denies access, takes precedence
        // over any code.
        val = request.getQueryParameter("error");
        if (val != null) {
            final String errDesc = request.getQueryParameter("error_description");
            final String errorString = StrUtil.formatStr("Discord: auth fail | {0} & {1}", val, errDesc);
            backErrorJson(E_AUTH_FAIL, errorString);
            closeAuthWebView(webView);

            return true;
        }

        // The code is passed on as it arrives, and this class makes no token exchange.
        val = request.getQueryParameter("code");
        backSuccessJson(val);
        closeAuthWebView(webView);

        return true;
    }

    /**
     * Masking with Long.MAX_VALUE clears the sign bit, so the state is a non-negative decimal; a
     * raw -5 becomes 9223372036854775803. The scope spaces are written as %20, and only the
     * redirect goes through KGHttp.encode.
     */
    private String openUrl() {
        // unpredictable OAuth state value
        mState = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);

        final StringBuilder url = new StringBuilder();
        url.append("https://discord.com/oauth2/authorize?response_type=code");
        url.append("&client_id=").append(mClientId);
        url.append("&scope=identify%20guilds.join%20email");
        url.append("&state=").append(mState);
        url.append("&redirect_uri=").append(KGHttp.encode(mRedirect));
        url.append("&prompt=consent");

        return url.toString();
    }

    private void showAuthView(final String params) {
        // openUrl runs here, so each view shown gets its own state.
        final SdkWebView webView = new SdkWebView(openUrl(), params, null);
        webView.setCloseClickListener(this::handleClickCloseButton);
        // The interceptor receives the web view, the WebView, an optional Uri and the URL string.
        webView.setWebUrlInterceptor(this::handleWebOverrideUrlLoading);
        KGTools.showKGView(webView);
    }

    /**
     * The config is read only while both fields are null. Once either is set, even to an empty
     * string, later calls skip the config, so values added afterwards are not picked up. If the
     * discord object is absent, both stay null.
     */
    private void tryParseDiscordConfig() {
        if (mClientId != null || mRedirect != null) {
            return;
        }

        final JSONObject discord = KGSDK.getInstance().getConfig().optObject("discord");
        if (discord != null) {
            mClientId = discord.optString("clientId", "");
            mRedirect = discord.optString("redirect", "");
        }
    }

    /**
     * 让用户授权登录
     *
     * @param authHandler 回调
     * @see KGSDK.SocialAuthHandler
     */
    public void auth(final KGSDK.SocialAuthHandler authHandler) {
        mAuthHandler = authHandler;

        final long now = SystemClock.elapsedRealtime();
        // A call within 800 ms of the last accepted one is dropped with no callback: after an
        // accepted call at 10,000 ms, a call at 10,500 is ignored and one at 10,800 proceeds.
        if (now - mLastTime < 800) {
            Log.d(TAG, "KGDiscordHelper: quick click, ignore...");
            return;
        }

        mLastTime = now;

        tryParseDiscordConfig();

        // isEmpty covers both null, when there is no discord block, and empty, when the block
        // lacks a key.
        if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(mRedirect)) {
            KGLog.w_F(TAG, "KGDiscordHelper.auth: missing params | {0} & {1}", mClientId, mRedirect);

            final String errorString = StrUtil.formatStr("Discord: missing params | {0} & {1}", mClientId, mRedirect);
            backErrorJson(E_MISSING_PARAMS, errorString);

            return;
        }

        final JSONObject webViewSettings = new JSONObject();
        // Opaque black background, with the loading indicator and close button shown.
        JsonUtil.put(webViewSettings, "bg_color", "#FF000000");
        JsonUtil.put(webViewSettings, "show_loading", 1);
        JsonUtil.put(webViewSettings, "show_close", 1);
        JsonUtil.put(webViewSettings, "support_js", 0);

        // The view is built on the UI thread, so auth itself may be called from any thread.
        ThreadUtil.runOnUI(() -> showAuthView(webViewSettings.toString()));
    }
}
