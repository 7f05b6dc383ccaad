/*
 * Asks the announcement endpoint whether a notice applies to the current game, channel, language
 * and role. isShowWhitType builds a JSON body from its arguments and the FPNoticeSDK singleton's
 * init fields. It sends the body through buildAccountRequest and turns every outcome into a single
 * JSON callback posted with ThreadUtil.runOnUI. FPNoticeSDK's check methods read "code",
 * "data.open" and "data.announce_md5" from that object.
 */
package com.obterex.sdk.notice.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.api.FPRequestHelper;
import com.obterex.sdk.notice.FPNoticeSDK;
import com.obterex.sdk.notice.interfaces.LoadCallback;

import java.util.Locale;

import org.json.JSONObject;

public final class FPNoticeApi {
    private static final String IS_SHOW = "/sdk/announce";

    /**
     * The callback always gets a JSON object. Transport failures and unsuccessful HTTP responses
     * become code -1000, so a caller's code == 0 check fails for them. It is called on the UI
     * thread.
     */
    public void isShowWhitType(String type, String accountId, String serverId, String roleId, String lange, String level, LoadCallback<JSONObject> callback) {
        // Channel, app id and version come from the singleton, so FPNoticeSDK.initWithBaseUrl must
        // have run, or those values are null.
        JSONObject body = new JSONObject();
        FunJson.put(body, "country", Locale.getDefault().getCountry());
        FunJson.put(body, "os", "android");
        FunJson.put(body, "game_project", FPNoticeSDK.getInstance().appId);
        FunJson.put(body, "channel", FPNoticeSDK.getInstance().channel);
        FunJson.put(body, "sub_channel", FPNoticeSDK.getInstance().subChannel);
        // lange must not be null, because isEmpty is called on it. An empty value falls back to
        // the device locale language.
        if (lange.isEmpty()) {
            FunJson.put(body, "lang", FunLanguageUtils.getLocaleLang());
        } else {
            FunJson.put(body, "lang", lange);
        }
        FunJson.put(body, "version", AppUtils.getVersionName(FPNoticeSDK.getInstance().mContext));
        // A non-numeric type throws NumberFormatException here, before any request is sent, so the
        // callback never runs.
        FunJson.put(body, "type", Integer.parseInt(type));
        FunJson.put(body, "account_id", accountId);
        FunJson.put(body, "server_id", serverId);
        FunJson.put(body, "role_id", roleId);
        FunJson.put(body, "role_level", level);
        // Seconds since the epoch, for example 1700000000123 ms becomes 1700000000.
        FunJson.put(body, "timestamp", System.currentTimeMillis() / 1000);
        FunJson.put(body, "sdk_version", FPNoticeSDK.VERSION);
        FunJson.put(body, "country", Locale.getDefault().getCountry());

        FunRequest request = buildAccountRequest(IS_SHOW, body);
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onFailure(FunHttpException e) {
                JSONObject failJson = new JSONObject();
                FunJson.put(failJson, "code", -1000);
                FunJson.put(failJson, "msg", "http request failure [" + e.getMessage() + "]");
                // The failure JSON is built here, and only the delivery is posted to the UI
                // thread, so the callback sees the same shape as a server reply.
                ThreadUtil.runOnUI(() -> {
                    if (callback != null) callback.onCallback(failJson);
                });
                FunLog.w("[FPCmsApi|askRequiredQuestionnaire] failure, {0}", e.httpInfo());
            }

            @Override
            public void onResponse(FunResponse response) {
                if (response.isSuccessful()) {
                    String body = response.bodyString();
                    FunLog.i("[FPCmsApi|askRequiredQuestionnaire] body: {0}", body);
                    // A successful HTTP status passes the parsed body through unchanged, so a
                    // server-side error code reaches the caller as is.
                    JSONObject json = FunJson.toJObject(body);
                    ThreadUtil.runOnUI(() -> {
                        if (callback != null) callback.onCallback(json);
                    });
                } else {
                    FunLog.w("[FPCmsApi|askRequiredQuestionnaire] response error: {0}:{1}", response.httpCode(), response.msg());
                    JSONObject failJson = new JSONObject();
                    FunJson.put(failJson, "code", -1000);
                    FunJson.put(failJson, "msg", "http request failure [" + response.msg() + "]");
                    ThreadUtil.runOnUI(() -> {
                        if (callback != null) callback.onCallback(failJson);
                    });
                }
            }
        });
    }

    /**
     * The URL is the apiUrl from initWithBaseUrl with the suffix appended directly, for example
     * "/sdk/announce". The body goes to FPRequestHelper.buildAesRequestBuilder, and the timeout is
     * fixed at 10000.
     */
    private static FunRequest buildAccountRequest(String suffix, JSONObject body) {
        return FPRequestHelper.buildAesRequestBuilder(FPNoticeSDK.getInstance().apiUrl + suffix, body)
                .timeout(10000)
                .build();
    }
}
