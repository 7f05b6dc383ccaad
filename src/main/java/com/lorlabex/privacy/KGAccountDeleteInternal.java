/*
 * Runs two account actions and reports both results through callbackResult as a JSON string
 * holding code and msg. openDeleteAccountWeb adds the SDK version, app label and notch width to
 * the caller's JSON payload. It encodes that payload into one query parameter and shows a web
 * view, with screen orientation locked until the view returns a code. restoreAccount reads gameId,
 * fpid, lang and token from the payload and calls ApiManager.cancelUnregister, mapping the reply
 * or failure to a code. A failure in openDeleteAccountWeb is only logged, while restoreAccount
 * reports every failure path to the callback as code 9999.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGDeleteAccountWebView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public class KGAccountDeleteInternal {

    private static final String sdkLogTitle = "[sdk-log-privacy]";

    public static void openDeleteAccountWeb(String baseUrl, final String payload, final AccountCallback callback) {
        try {
            JSONObject payloadJson = JsonUtil.buildJSONObject(payload);
            JsonUtil.put(payloadJson, "sdk_ver", KGConfig.sdkVersion);
            JsonUtil.put(payloadJson, "game_name", getAppName(KGTools.getActivity()));
            JsonUtil.put(payloadJson,"notch_width", ScaleUtil.getMaxNotchWidth());

            KGLog.d_F(sdkLogTitle, "openDeleteAccountWeb params: {0}", payloadJson);
            String url = baseUrl + "/home" + "?params=" + KGHttp.encode(Base64.encodeToString(payloadJson.toString().getBytes(), Base64.NO_WRAP));
            KGLog.d_F(sdkLogTitle, "openDeleteAccountWeb url: {0}", url);

            Activity activity = KGTools.getActivity();
            // Locked before the view is shown; the only unlock is in the view's result lambda
            // below.
            KGPrivacy.getInstance().lockScreenOrientation();

            KGDeleteAccountWebView webView = new KGDeleteAccountWebView(activity, url, code -> {
                KGPrivacy.getInstance().unlockScreenOrientation();
                // Only the code from the web view carries information; msg is always the fixed
                // "No!".
                callbackResult(callback, code, "No!");
            });

            KGTools.showKGView(webView);
        } catch (Throwable e) {
            KGLog.w(sdkLogTitle, "openDeleteAccountWeb error", e);
        }
    }

    public static void restoreAccount(String baseUrl, final String payload, final AccountCallback callback) {
        try {
            JSONObject params = JsonUtil.buildJSONObject(payload);
            // Missing payload keys are sent as empty strings rather than causing a failure.
            ApiManager.cancelUnregister(baseUrl, params.optString("gameId", ""), params.optString("fpid", ""), params.optString("lang", ""), params.optString("token", ""), new Callback() {

                @Override
                public void onResponse(KGResponse response) {
                    try {
                        JSONObject jsonObject = response.toJSONObject();
                        // A reply without a code is reported as -1, not as 9999.
                        int code = jsonObject.optInt("code", -1);
                        String msg = jsonObject.optString("msg", "");
                        callbackResult(callback, code, msg);
                    } catch (Throwable e) {
                        // Code 9999 covers three cases: an unparsable reply here, a transport
                        // error in onError, and any exception while building the request.
                        callbackResult(callback, 9999, "unknown mistake：" + e.toString());
                    }
                }

                @Override
                public void onError(KGResponse error) {
                    callbackResult(callback, 9999, "unknown mistake：" + error.toString());
                }
            });
        } catch (Throwable e) {
            KGLog.w(sdkLogTitle, "cancelAccountDelete error", e);
            callbackResult(callback, 9999, "unknown mistake：" + e);

        }
    }

    /**
     * Without a callback the result is dropped silently; otherwise it emits, for example,
     * {"code":0,"msg":"ok"}.
     */
    private static void callbackResult(AccountCallback callback, int code, String msg) {
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "code", code);
            JsonUtil.put(data, "msg", msg);
            callback.onResult(data.toString());
        }
    }

    private static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the app label is a literal string rather than a resource;
            // getString(0) then throws, and the catch below returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
