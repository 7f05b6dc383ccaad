/*
 * Runs a three-step OAuth 1.0 sign-in against the Twitter API and reports the outcome as a JSON
 * string to a KGSDK.SocialAuthHandler. initWithConfig fills the consumer key, consumer secret and
 * callback URL, either from the given JSON or, when it is null, from a bundled asset, and it must
 * run before auth. auth signs and sends the request-token call and stores the returned token and
 * token secret in protected fields; requestAuthorize then signs an authorize URL and opens it in a
 * KGTwitterView. That view reads the same fields and the handler from this single shared instance
 * to finish the token exchange. Each auth call overwrites the handler and token fields.
 */
package com.lorlabex.sdk.Social.twitter;

import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class KGTwitterSDK {

    /**
     * Package-visible so that KGTwitterView logs under the same tag.
     */
    static final String _TAG                    = KGTwitterSDK.class.getSimpleName();

    private static final String oauth_request_token_url      = "https://api.twitter.com/oauth/request_token";
    private static final String authorize_url               = "https://api.twitter.com/oauth/authorize";
    protected final      String access_token_url            = "https://api.twitter.com/oauth/access_token";
    protected final      String oauth_signature_method      = "HMAC-SHA1";
    protected final      String oauth_version               = "1.0";

    /**
     * These codes are sent as "errorCode" in the failure JSON: 49001 for any failed step, 49002
     * for a user cancel (raised by the view).
     */
    public static final  int    ERR_TWITTER_AUTH_FAILED     = 49001;
    public static final  int    ERR_TWITTER_USER_CANCEL     = 49002;

    protected String oauth_consumer_key;
    protected String oauth_consumer_secret;
    protected String callback_url;
    /**
     * Filled from the request-token response in auth, then read by requestAuthorize and by the
     * view's access-token exchange; both stay null until a request-token call succeeds.
     */
    protected String oauth_token;
    protected String oauth_token_secret;
    /**
     * Set by each auth call and also read by KGTwitterView, so a later auth call redirects results
     * that are still pending.
     */
    protected KGSDK.SocialAuthHandler mSocialAuthHandler;

    private KGTwitterSDK() {}

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the volatile field makes a fully built instance visible to other threads.
     */
    public static KGTwitterSDK getInstance() {
        if (_instance == null) {
            synchronized (KGTwitterSDK.class) {
                if (_instance == null) _instance = new KGTwitterSDK();
            }
        }
        return _instance;
    }

    private static volatile KGTwitterSDK _instance;

    /**
     * init
     * @param config json config
     * oauth_consumer_key
     * oauth_consumer_secret
     * callback_url
     */
    public void initWithConfig(JSONObject config) {
        // A null config falls back to the asset KGTwitterConfig.json, read through the current
        // activity; lines are joined with no separator, which JSON parsing tolerates.
        if (null == config) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                try (InputStream inputStream = KGTools.getActivity().getAssets().open("KGTwitterConfig.json");
                     BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream))) {
                    String line;
                    while ((line = bf.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                }
                JSONObject tempJson = new JSONObject(stringBuilder.toString());
                oauth_consumer_key    = tempJson.optString("oauth_consumer_key");
                oauth_consumer_secret = tempJson.optString("oauth_consumer_secret");
                callback_url          = tempJson.optString("callback_url");
            } catch (Throwable e) {
                // A missing asset or malformed JSON is only logged, so the three fields keep
                // whatever values they held before.
                KGLog.w(_TAG, "[KGTwitterSDK] initWithConfig failed", e);
            }
        } else {
            // optString gives "" for a missing key, so absent settings become empty strings rather
            // than null.
            oauth_consumer_key    = config.optString("oauth_consumer_key");
            oauth_consumer_secret = config.optString("oauth_consumer_secret");
            callback_url          = config.optString("callback_url");
        }
    }

    /**
     * login
     * @param handler callback
     */
    public void auth(KGSDK.SocialAuthHandler handler) {
        // Stored before the request so authFailedCallback can reach the caller if any later step
        // fails.
        mSocialAuthHandler = handler;
        // A new nonce and timestamp are made for every signed request; the timestamp is in whole
        // seconds, e.g. 1700000000123 ms gives "1700000000".
        String oauthNonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        String oauthTimestamp = Long.toString(System.currentTimeMillis() / 1000L);

        // Builds the parameter string from encoded name=value pairs joined by '&'; OAuth 1.0
        // requires these pairs in sorted name order, so any new parameter must be inserted in its
        // sorted place.
        StringBuilder stringBuilder = new StringBuilder(256)
                .append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&')
                .append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauthNonce)).append('&')
                .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&')
                .append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(oauthTimestamp)).append('&')
                .append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version));
        String base = stringBuilder.toString();

        // Signature base string is METHOD&URL&PARAMS, each part encoded, so the parameter string
        // is encoded a second time here.
        stringBuilder = new StringBuilder(300)
                .append(KGHttp.encode("GET")).append('&')
                .append(KGHttp.encode(oauth_request_token_url)).append('&')
                .append(KGHttp.encode(base));
        base = stringBuilder.toString();

        // Before a request token exists, the signing key is the consumer secret followed by '&'
        // with an empty token-secret part.
        String key = oauth_consumer_secret + "&";
        String oauth_signature = hmacSHA1(base, key);

        // The signature is encoded before it is added to the body, while the other values are
        // added as they are.
        KGRequestBody requestBody = new KGRequestBody()
                .add("oauth_consumer_key", oauth_consumer_key)
                .add("oauth_nonce", oauthNonce)
                .add("oauth_signature", KGHttp.encode(oauth_signature))
                .add("oauth_signature_method", oauth_signature_method)
                .add("oauth_timestamp", oauthTimestamp)
                .add("oauth_version", oauth_version);

        new KGRequest()
                .url(oauth_request_token_url)
                .get()
                .body(requestBody)
                .callback(new Callback() {

                    @Override
                    public void onError(KGResponse error) {
                        KGLog.w(_TAG, "[KGTwitterHelper|onError]==> request token failed: " + error);
                        authFailedCallback(error.message());
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.i(_TAG, "[KGTwitterHelper|onResponse]==> ", response);
                        // null when the body could not be read whole
                        String requestTokenResp = String.valueOf(response.string());
                        boolean result = false;
                        // All three names must be present, and oauth_callback_confirmed must equal
                        // exactly "true"; e.g.
                        // "oauth_token=a&oauth_token_secret=b&oauth_callback_confirmed=true"
                        // stores token "a" and secret "b" and opens the authorize page.
                        if (requestTokenResp.contains("oauth_callback_confirmed=")
                                && requestTokenResp.contains("oauth_token=")
                                && requestTokenResp.contains("oauth_token_secret=")) {
                            String[] parts = requestTokenResp.split("&");
                            if ("true".equals(findParamValue(parts, "oauth_callback_confirmed="))) {
                                // The prefix includes '=', so "oauth_token=" does not match the
                                // "oauth_token_secret=..." part.
                                oauth_token          = findParamValue(parts, "oauth_token=");
                                oauth_token_secret   = findParamValue(parts, "oauth_token_secret=");
                                if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
                                    requestAuthorize();
                                    result = true;
                                }
                            }
                        }
                        if (!result) {
                            // The raw response is appended straight after "auth failed" with no
                            // separator.
                            authFailedCallback("auth failed" + requestTokenResp);
                        }
                    }
                })
                .backOnThread()
                .start();
    }

    /**
     * Returns the text after the prefix in the first element that starts with it, e.g. prefix
     * "oauth_token=" on "oauth_token=abc" gives "abc"; an element equal to the prefix gives "",
     * and no match gives null.
     */
    private String findParamValue(String[] list, String prefix) {
        try {
            for (String item : list) {
                if (item.startsWith(prefix)) {
                    return item.substring(prefix.length());
                }
            }
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[KGTwitterSDK|findParamValue]==> prefix: " + prefix, e);
        }
        return null;
    }

    /**
     * Signs like auth but adds oauth_token in sorted position and signs with consumer secret '&'
     * token secret, so it relies on auth having stored both values.
     */
    private void requestAuthorize() {
        String oauthNonce = KGTools.md5(UUID.randomUUID().toString() + System.currentTimeMillis());
        String oauthTimestamp = Long.toString(System.currentTimeMillis() / 1000L);

        StringBuilder stringBuilder = new StringBuilder(256)
                .append(KGHttp.encode("oauth_consumer_key")).append('=').append(KGHttp.encode(oauth_consumer_key)).append('&')
                .append(KGHttp.encode("oauth_nonce")).append('=').append(KGHttp.encode(oauthNonce)).append('&')
                .append(KGHttp.encode("oauth_signature_method")).append('=').append(KGHttp.encode(oauth_signature_method)).append('&')
                .append(KGHttp.encode("oauth_timestamp")).append('=').append(KGHttp.encode(oauthTimestamp)).append('&')
                .append(KGHttp.encode("oauth_token")).append('=').append(KGHttp.encode(oauth_token)).append('&')
                .append(KGHttp.encode("oauth_version")).append('=').append(KGHttp.encode(oauth_version));
        String base = stringBuilder.toString();

        stringBuilder = new StringBuilder(300)
                .append(KGHttp.encode("GET")).append('&')
                .append(KGHttp.encode(authorize_url)).append('&')
                .append(KGHttp.encode(base));
        base = stringBuilder.toString();

        String key = oauth_consumer_secret + "&" + oauth_token_secret;
        String oauth_signature = hmacSHA1(base, key);

        // In the browser URL only the signature is encoded; the other values are appended as they
        // are.
        stringBuilder = new StringBuilder(360)
                .append(authorize_url).append('?')
                .append("oauth_consumer_key").append('=').append(oauth_consumer_key).append('&')
                .append("oauth_nonce").append('=').append(oauthNonce).append('&')
                .append("oauth_signature_method").append('=').append(oauth_signature_method).append('&')
                .append("oauth_timestamp").append('=').append(oauthTimestamp).append('&')
                .append("oauth_token").append('=').append(oauth_token).append('&')
                .append("oauth_version").append('=').append(oauth_version).append('&')
                .append("oauth_signature").append('=').append(KGHttp.encode(oauth_signature));
        String url = stringBuilder.toString();

        // The view is a UI object, so it is created and shown on the UI thread via runOnUiThread,
        // since the request callback that calls this method may run elsewhere.
        KGTools.getActivity().runOnUiThread(() -> KGTools.showKGView(new KGTwitterView(KGTools.getActivity(), url, KGTwitterSDK.this)));
    }

    /**
     * Returns the Base64 (no line breaks) HMAC-SHA1 of value's bytes in the platform default
     * charset; if any step throws, it logs and returns value unchanged.
     */
    protected String hmacSHA1(String value, String key) {
        String type = "HmacSHA1";
        String result = value;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), type);
            Mac mac = Mac.getInstance(type);
            mac.init(secretKey);
            byte[] bytes = mac.doFinal(value.getBytes());
            result = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGTwitterSDK|hmacSHA1]==> get hmacSHA1 failed", e);
        }
        return result;
    }

    /**
     * Does nothing when no handler is set; otherwise sends errorCode 49001 and a "Twitter:
     * "-prefixed message, delivered through ThreadUtil.runOnUI.
     */
    private void authFailedCallback(String msg) {
        if (null != mSocialAuthHandler) {
            JSONObject jsonData = new JSONObject();
            JsonUtil.put(jsonData, "errorCode", ERR_TWITTER_AUTH_FAILED);
            JsonUtil.put(jsonData, "errorMessage", "Twitter: " + msg);
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    mSocialAuthHandler.socialAuthFinish(jsonData.toString());
                }
            });
        }
    }

}
