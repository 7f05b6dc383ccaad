/*
 * Runs a ShuMei captcha inside a full-screen overlay view and reports the outcome through
 * OnGuardCallback. show builds the overlay with the SmOption, size and game parameters and
 * displays it; when it attaches, onAttached creates the SmCaptchaWebView and initialises it. A
 * refused option is reported with a mapped error code and closes the overlay. A passing answer
 * triggers doVerify, which posts a signed report of the result to a "custom-verify/android"
 * endpoint; success is then reported and the overlay closed. The signature uses sorted key=value
 * pairs, a timestamp, a random nonce and a UUID, hashed with SHA-256, then Base64-encoded and
 * rotated.
 */
package com.lorlabex.guard.impl.shumei;

import android.app.Activity;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.widget.RelativeLayout;

import com.obterex.device.fingerprint.FPDeviceFinger;
import com.ishumei.sdk.captcha.SimpleResultListener;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.lorlabex.guard.KGGuard;
import com.lorlabex.guard.OnGuardCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.KGViewGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CaptchaView extends KGViewGroup {

    /**
     * The overlay cannot be cancelled or cleared by the view system and belongs to the guard
     * window group; #96000000 is black with partial alpha, dimming the screen behind the captcha.
     */
    private CaptchaView(Activity activity, SmCaptchaWebView.SmOption option, int width, int height, JSONObject params) {
        super(activity);
        setCanClear(false);
        setCancelable(false);
        setWindowGroup(KGGuard.V_GROUP_ID);
        setBackgroundColor(Color.parseColor("#96000000"));

        mOption = option;
        mParams = params;
        mCaptchaWidth = width;
        mCaptchaHeight = height;
    }

    private final SmCaptchaWebView.SmOption mOption;
    private final JSONObject mParams;
    private OnGuardCallback mCallback;
    private SmCaptchaWebView mCaptchaView;
    private final int mCaptchaWidth;
    private final int mCaptchaHeight;

    public static CaptchaView show(SmCaptchaWebView.SmOption option, int width, int height, JSONObject params, OnGuardCallback callback) {
        CaptchaView captchaView = new CaptchaView(KGTools.getActivity(), option, width, height, params);
        // set before it is shown: an option the captcha refuses is answered while it attaches
        captchaView.setCallback(callback);
        KGTools.showKGView(captchaView);
        return captchaView;
    }

    public void setCallback(OnGuardCallback mCallback){
        this.mCallback = mCallback;
    }

    /**
     * The web view is detached before the window closes, and the field is cleared afterwards, so a
     * later attach starts from a fresh instance.
     */
    @Override
    public void closeCurrentWindow() {
        KGLog.d(KGGuard.TAG, "CaptchaView.closeCurrentWindow");
        removeView(mCaptchaView);
        super.closeCurrentWindow();
        mCaptchaView = null;
    }

    @Override
    protected void onAttached() {
        // A new web view is made on each attach, using the overlay's context.
        mCaptchaView = new SmCaptchaWebView(getContext());

        int ret = mCaptchaView.
            initWithOption(mOption, new SimpleResultListener() {
                @Override
                public void onSuccessWithContent(JSONObject result) {
                    super.onSuccessWithContent(result);
                    KGLog.d(KGGuard.TAG, "CaptchaView.onAttached.onSuccess: " + result);
                    // Only an answer with "pass" true is verified and reported; otherwise nothing
                    // is sent and the overlay stays open for another try.
                    if (JsonUtil.optBool(result, "pass")) {
                        doVerify(result);
                        backData(0, "[ShuMei] captcha verify success", result);
                        closeCurrentWindow();
                    }
                }

                @Override
                public void onErrorWithContent(JSONObject error) {
                    // Errors from the web view are only logged; the overlay stays open and no
                    // callback is sent.
                    super.onErrorWithContent(error);
                    KGLog.w(KGGuard.TAG, "CaptchaView.onAttached.onErrorWithContent: " + error);
                }

                @Override
                public void onCloseWithContent(JSONObject event) {
                    super.onCloseWithContent(event);
                    KGLog.d(KGGuard.TAG, "CaptchaView.onAttached.onCloseWithContent: " + event);
                    // A close event from the captcha removes the overlay without sending any
                    // callback.
                    closeCurrentWindow();
                }
            });

        KGLog.d(KGGuard.TAG, "CaptchaView.onAttached.initWithOption.code: " + ret);

        // On success the web view is centered at the width and height given to show; any other
        // code is reported through mapToSdkCode with null data, and the overlay closes.
        if (ret == SmCaptchaWebView.SMCAPTCHA_SUCCESS) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCaptchaWidth, mCaptchaHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mCaptchaView, params);

        } else {
            String msg = "[ShuMei] SmCaptcha initWithOption fail, code: " + ret;
            backData(mapToSdkCode(ret), msg, null);
            closeCurrentWindow();
        }
    }

    /**
     * Folds ShuMei init codes into KGGuard codes: for example 1005 becomes ERROR_TIMEOUT (1002),
     * 2005 becomes ERROR_NO_NETWORK (1003), and any unlisted nonzero code becomes ERROR_VALIDATE
     * (1005).
     */
    private int mapToSdkCode(int source){
        switch (source){
            case 0:     return 0;
            case 1001:  return KGGuard.ERROR_INIT_FAILED;
            case 1002:  return KGGuard.ERROR_INIT_FAILED;
            case 1003:  return KGGuard.ERROR_INIT_FAILED;
            case 1004:  return KGGuard.ERROR_INIT_FAILED;
            case 1005:  return KGGuard.ERROR_TIMEOUT;
            case 2003:  return KGGuard.ERROR_INIT_FAILED;
            case 2005:  return KGGuard.ERROR_NO_NETWORK;
        }
        return KGGuard.ERROR_VALIDATE;
    }

    /**
     * The "type" follows from the code alone, so code 0 always reads "verification_success";
     * "validate" carries the captcha result as a JSON string, or null when none was given.
     */
    private void backData(int code, String msg, JSONObject data) {
        if (mCallback == null)
            return;

        JSONObject ret = new JSONObject();
        JsonUtil.put(ret, "code", code);
        JsonUtil.put(ret, "message", msg);
        JsonUtil.put(ret, "type", code == 0 ? "verification_success" : "verification_error");
        JsonUtil.put(ret, "validate", data == null? null: data.toString());

        mCallback.onCallback(ret);
    }

    /**
     * Combines fields of the captcha result (captchaUuid, pass, rid) with the game's parameters
     * and app details into a signed JSON body for the verify endpoint.
     */
    private void doVerify(JSONObject params) {
        String baseUrl = JsonUtil.optStr(mParams, "baseUrl", localPresetUrl());
        // The path is joined with exactly one slash: "x/" and "x" both become
        // "x/custom-verify/android".
        baseUrl += baseUrl.endsWith("/") ? "custom-verify/android": "/custom-verify/android";

        String captchaId = JsonUtil.optStr(params, "captchaUuid");
        String captchaPass = Boolean.toString(JsonUtil.optBool(params, "pass"));
        String organization = JsonUtil.optStr(mParams, "smOrganization");
        String rid = JsonUtil.optStr(params, "rid");
        String mode = mOption.getMode();
        String appId = JsonUtil.optStr(mParams, "gameId");
        String uid = JsonUtil.optStr(mParams, "uid", "0");
        String fpid = JsonUtil.optStr(mParams, "fpid", "0");
        String channel = JsonUtil.optStr(mParams, "pkgChannel");
        String tms = Long.toString(System.currentTimeMillis());
        String hash = KGTools.getSignature(getContext(), "SHA-1");
        String version = Long.toString(KGTools.versionCode(getContext()));
        String versionName = KGTools.versionName(getContext());

        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "smCaptchaUuid", captchaId);
        JsonUtil.put(obj, "smCaptchPass", captchaPass);
        JsonUtil.put(obj, "organization", organization);
        JsonUtil.put(obj, "rid", rid);
        JsonUtil.put(obj, "packageName", KGTools.pkgName);
        JsonUtil.put(obj, "signatureHash", hash);
        JsonUtil.put(obj, "versionCode", version);
        JsonUtil.put(obj, "versionName", versionName);

        String deviceId = null;
        try{
            deviceId = FPDeviceFinger.getFpDeviceId();
        }catch (Throwable exp){
            Log.w(KGGuard.TAG, "CaptchaView.doVerify: get device ID fail", exp);
        }
        JsonUtil.put(obj, "deviceId", StrUtil.fixEmpty(deviceId, ""));
        JsonUtil.put(obj, "expectedMode", mode);
        JsonUtil.put(obj, "expectedAppId", appId);
        JsonUtil.put(obj, "uid", uid);
        JsonUtil.put(obj, "fpid", fpid);
        JsonUtil.put(obj, "channel", StrUtil.fixEmpty(channel, "Android"));
        JsonUtil.put(obj, "timestampAsString", tms);
        // The signature is computed before its own key is added, so it covers every other field;
        // the nonce is the same millisecond timestamp sent in "timestampAsString", followed by 16
        // random characters.
        JsonUtil.put(obj, "signature", generateSignature(sortAndConvertJsonObject(obj), tms + generateRandomString()));

        KGRequestBody body = new KGRequestBody().json(obj.toString());

        // The server's reply is only logged, with up to 2 retries 500 ms apart; the success sent
        // to the callback right after doVerify does not depend on it.
        new KGRequest()
            .url(baseUrl)
            .body(body)
            .post()
            .callback(new Callback() {
                @Override
                public void onError(KGResponse response) {
                    KGLog.w(KGGuard.TAG, "CaptchaView.doVerify.error: " + response);
                }

                @Override
                public void onResponse(KGResponse response) {
                    KGLog.i(KGGuard.TAG, "CaptchaView.doVerify.success: ", response);
                }
            })
            .retryCount(2)
            .retryInterval(500L)
            .start();
    }

    private String localPresetUrl() {
        // Falls back to a "sm_captcha_verify_url" string resource when the parameters give no
        // baseUrl, and to "" when that resource does not exist.
        int findStrId = UIUtil.findStrId(getContext(), "sm_captcha_verify_url");
        if (findStrId > 0) {
            // 默认预设
            return getResources().getString(findStrId);
        }
        return "";
    }

    /**
     * Builds the canonical string to sign by sorting keys, so {"b":"2","a":"1"} becomes "a=1&b=2";
     * missing or null values print through optString.
     */
    private String sortAndConvertJsonObject(JSONObject params) {
        List<String> keyList = new ArrayList<>();
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            keyList.add(iterator.next());
        }

        Collections.sort(keyList);
        StringBuilder sb = new StringBuilder();

        for (String key : keyList) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).
                append("=").
                append(params.optString(key));
        }

        return sb.toString();
    }

    private String generateRandomString() {
        final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        final int LENGTH = 16;

        // Each of the 16 characters is drawn on its own from the 62 letters and digits, using
        // SecureRandom.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(LENGTH);

        for (int i = 0; i < LENGTH; i++) {
            int randomIndex = random.nextInt(CHARACTERS.length());
            char randomChar = CHARACTERS.charAt(randomIndex);
            sb.append(randomChar);
        }

        return sb.toString();
    }

    /**
     * Hashes params+nonce+uuid with SHA-256 and hex-encodes the hash, then appends the nonce and
     * uuid so the receiver can recompute it. That string is Base64-encoded and rotated: the last 8
     * characters move to the front and the first 12 to the end, so "ABCDEFGHIJKLMNOPQRSTU" becomes
     * "NOPQRSTU" + "M" + "ABCDEFGHIJKL".
     */
    private String generateSignature(String params, String nonce) {
        try {
            String uuid = UUID.randomUUID().toString();

            String content = params + nonce + uuid;

            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            byte[] hashBytes = digest.digest(content.getBytes(StandardCharsets.UTF_8));
            String hexString = KGTools.bytes2HexStr(hashBytes);
            String ret = hexString + nonce + uuid;

            String base64Str = Base64.encodeToString(ret.getBytes(), Base64.NO_WRAP);

            String begin = base64Str.substring(0, 12);
            String end = base64Str.substring(base64Str.length() - 8);
            String middle = base64Str.substring(12, base64Str.length() - 8);

            return end + middle + begin;
        } catch (Throwable exp) {
            Log.e(KGGuard.TAG, "CaptchaView.generateSignature fail", exp);
        }
        return "";
    }
}
