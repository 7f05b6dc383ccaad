/*
 * Acts as the single entry point that games use to reach device fingerprinting, risk checks and
 * captcha display. initWithConfig stores the game's callback and starts ShuMei fingerprinting;
 * after that, sendMessageToSdk reads a JSON command and routes its "method" to ShuMei,
 * SecurityRiskHelp or one of two captcha providers. The stored callback is shared by every route,
 * so results from any of them arrive through the same OnGuardCallback. The ERROR_ constants give
 * all providers one common set of failure codes.
 */
package com.lorlabex.guard;

import com.lorlabex.guard.impl.netease.Netease;
import com.lorlabex.guard.impl.shumei.ShuMei;
import com.lorlabex.guard.risk.SecurityRiskHelp;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import kg.sdk.guard.Version;

import org.json.JSONObject;

public final class KGGuard {

    public static final String V_GROUP_ID = "com.lorlabex.guard.KGGuard";

    /**
     * Created eagerly when the class loads, so the constructor, and its Version.print, runs once
     * per process.
     */
    private static final KGGuard sImpl = new KGGuard();

    public static final String TAG = "[sdk-log-guard]";

    /**
     * These values are written into the "code" field of result JSON by the Netease and ShuMei
     * captcha code, where 0 means success.
     */
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_INIT_FAILED = 1001;
    public static final int ERROR_TIMEOUT = 1002;
    public static final int ERROR_NO_NETWORK = 1003;
    public static final int ERROR_REQUEST_GET = 1004;
    public static final int ERROR_VALIDATE = 1005;
    public static final int ERROR_SM_GET_VALUE = 1006;

    /**
     * Set by initWithConfig and read by every later sendMessageToSdk route; until init runs it is
     * null and providers receive null.
     */
    private OnGuardCallback mCallback;

    private KGGuard() {
        Version.print();
    }

    public static KGGuard Instance() {
        return sImpl;
    }

    public void initWithConfig(String config, OnGuardCallback callback) {
        KGLog.i(TAG, "[KGGuard|initWithConfig]==> config: ", config);
        mCallback = callback;
        ShuMei.fpDeviceFinger(config, callback);
    }

    /**
     * Expects JSON like {"method":"smTrack","parameters":{...}}; a missing "method" becomes "" and
     * falls through to the logging default.
     */
    public void sendMessageToSdk(String json) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(json);
        String method = JsonUtil.optStr(jsonObject, "method", "");

        switch (method) {
            case "getSmDeviceId":
                ShuMei.getSmDeviceId(mCallback);
                break;

            case "smTrack":
                ShuMei.track(JsonUtil.optJObject(jsonObject, "parameters"));
                break;

            case "recordTarget":
                SecurityRiskHelp.getInstance().checkConfig(JsonUtil.optJObject(jsonObject, "parameters"), result -> {
                    // The risk check answers asynchronously, so the callback is checked when the
                    // result arrives rather than when the command is sent.
                    if(mCallback != null){
                        mCallback.onCallback(result);
                    }
                });
                break;

            case "displayCaptcha":
                showCaptcha(JsonUtil.optJObject(jsonObject, "parameters"));
                break;

            default:
                KGLog.i(TAG, "[KGGuard|sendMessageToSdk]==> unknown method: ", method);
                break;
        }
    }

    private void showCaptcha(JSONObject params) {
        // With no "sdkType" the Netease captcha is used; any value other than "netease" or
        // "shumei" shows nothing and sends no callback.
        String type = JsonUtil.optStr(params, "sdkType", "netease");
        switch (type){
            case "netease":
                Netease.showCaptcha(params, mCallback);
                break;

            case "shumei":
                ShuMei.showCaptcha(params, mCallback);
                break;
        }
    }
}
