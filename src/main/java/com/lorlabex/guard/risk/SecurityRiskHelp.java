/*
 * Decides whether a player action must be reported, and reports it. checkConfig fetches and
 * decrypts the risk config once per base URL and game, and caches it in the singleton. record then
 * checks the target against the config and posts a signed report. Every outcome, including "not
 * watched", reaches the callback through answer as a recordTarget JSON. With a cached config,
 * record runs at once; otherwise the callback fires after the asynchronous requests finish.
 */
package com.lorlabex.guard.risk;

import android.text.TextUtils;

import com.lorlabex.guard.KGGuard;
import com.lorlabex.guard.OnGuardCallback;
import com.lorlabex.guard.risk.util.AesUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.obterex.device.fingerprint.FPDeviceFinger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records a risk target (an action of the player the game's risk control watches). The game's risk config
 * comes encrypted from {baseUrl}/risk/config and is read with the game's appSecret (AesUtils); a target the
 * config lists is posted to {baseUrl}/risk/record, signed with AesUtils.reportSign.
 * Answers {"type":"recordTarget","code":0,"message":"recorded"|"not watched",...} or an error code of KGGuard.
 */
public final class SecurityRiskHelp {

    /**
     * An eager singleton, so the cached config is shared by all callers.
     */
    private static final SecurityRiskHelp sInstance = new SecurityRiskHelp();

    /** The last risk config read, and the base URL and game it is for. */
    private JSONObject mConfig;
    /**
     * The key has the form baseUrl|gameId. A call for another pair fetches again and replaces the
     * cache.
     */
    private String mConfigKey;

    public static SecurityRiskHelp getInstance() {
        return sInstance;
    }

    /** PARAMS: {baseUrl, gameId, appSecret, target, fpid, extra}. */
    public void checkConfig(JSONObject params, OnGuardCallback callback) {
        String baseUrl = JsonUtil.optStr(params, "baseUrl", "");
        String gameId = JsonUtil.optStr(params, "gameId", "");
        // For example, baseUrl "B" and gameId "7" give the key "B|7".
        String key = baseUrl + "|" + gameId;
        // Only a cached config for the same key skips the network. The first call, or a change of
        // server or game, fetches anew.
        if (mConfig != null && key.equals(mConfigKey)) {
            record(params, mConfig, callback);
            return;
        }
        new KGRequest()
                .url(baseUrl + "/risk/config")
                .body(new KGRequestBody().add("game_id", gameId).add("platform", "android"))
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        answer(callback, KGGuard.ERROR_REQUEST_GET, "risk config: " + response, null);
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        JSONObject json = response.toJSONObject();
                        // The data is decrypted only when the server's code is 0; a missing code
                        // reads as -1. appSecret doubles as the key for decryption and for the
                        // report signature.
                        String plain = json.optInt("code", -1) == 0
                                ? AesUtils.decryptAndVerify(json.optString("data"), JsonUtil.optStr(params, "appSecret", ""))
                                : null;
                        // A failed code, or anything else that leaves plain empty, ends as
                        // ERROR_VALIDATE. In that case mConfig and mConfigKey keep their earlier
                        // values.
                        if (TextUtils.isEmpty(plain)) {
                            answer(callback, KGGuard.ERROR_VALIDATE, "risk config unreadable: " + response.string(), null);
                            return;
                        }
                        // The cache is filled before record runs, so the next call with the same
                        // key answers without this request.
                        mConfig = JsonUtil.buildJSONObject(plain);
                        mConfigKey = key;
                        record(params, mConfig, callback);
                    }
                })
                .start();
    }

    private void record(JSONObject params, JSONObject config, OnGuardCallback callback) {
        String target = JsonUtil.optStr(params, "target", "");
        // An unwatched target answers code 0 at once and sends nothing.
        if (!watches(config, target)) {
            answer(callback, 0, "not watched", null);
            return;
        }
        JSONObject report = new JSONObject();
        JsonUtil.put(report, "game_id", JsonUtil.optStr(params, "gameId", ""));
        JsonUtil.put(report, "fpid", JsonUtil.optStr(params, "fpid", ""));
        JsonUtil.put(report, "target", target);
        JsonUtil.put(report, "extra", JsonUtil.optStr(params, "extra", ""));
        JsonUtil.put(report, "fp_device_id", String.valueOf(FPDeviceFinger.getFpDeviceId()));
        // ts is in Unix seconds. For example, 1700000000123 ms becomes "1700000000".
        JsonUtil.put(report, "ts", String.valueOf(System.currentTimeMillis() / 1000));
        KGRequestBody body = new KGRequestBody();
        // Every report field becomes a form field, and the same report object is what reportSign
        // signs. A field added to report is therefore both sent and signed.
        for (Iterator<String> it = report.keys(); it.hasNext(); ) {
            String name = it.next();
            body.add(name, report.optString(name));
        }
        // sign goes into the body only, after the loop, so it is not among the signed fields.
        body.add("sign", AesUtils.reportSign(report, JsonUtil.optStr(params, "appSecret", "")));
        new KGRequest()
                .url(JsonUtil.optStr(params, "baseUrl", "") + "/risk/record")
                .body(body)
                .post()
                .callback(new Callback() {
                    @Override
                    public void onError(KGResponse response) {
                        answer(callback, KGGuard.ERROR_REQUEST_GET, "risk record: " + response, null);
                    }

                    @Override
                    public void onResponse(KGResponse response) {
                        JSONObject json = response.toJSONObject();
                        KGLog.i(KGGuard.TAG, "[SecurityRiskHelp|record]==> ", json);
                        // Only code 0 counts as recorded, and the server's data object goes along
                        // in the answer. Any other code becomes ERROR_VALIDATE with the server's
                        // msg.
                        if (json.optInt("code", -1) == 0) {
                            answer(callback, 0, "recorded", json.optJSONObject("data"));
                        } else {
                            answer(callback, KGGuard.ERROR_VALIDATE, json.optString("msg"), null);
                        }
                    }
                })
                .start();
    }

    /** The config watches TARGET when it is on and lists it (or lists "*"). */
    private static boolean watches(JSONObject config, String target) {
        // A config without enable, or with enable false, watches nothing.
        if (!config.optBoolean("enable")) {
            return false;
        }
        JSONArray targets = config.optJSONArray("targets");
        // A missing targets array watches nothing, and a "*" entry watches every target.
        for (int i = 0; targets != null && i < targets.length(); i++) {
            String watched = targets.optString(i);
            if (watched.equals(target) || watched.equals("*")) {
                return true;
            }
        }
        return false;
    }

    private static void answer(OnGuardCallback callback, int code, String message, JSONObject data) {
        // With a null callback, the requests still run but no answer is built.
        if (callback == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        JsonUtil.put(ret, "code", code);
        JsonUtil.put(ret, "message", message);
        JsonUtil.put(ret, "type", "recordTarget");
        if (data != null) {
            JsonUtil.put(ret, "data", data);
        }
        callback.onCallback(ret);
    }

    private SecurityRiskHelp() {
    }
}
