// Stand-in for the privacy, account-delete, guard and Shumei-private servers (beside GameServer, on the same
// 127.0.0.1 server). Each answer is computed from the request. Endpoints:
//   POST /api/privacy/global            the global privacy config for the request's lang (ja: JP, ko: KR, else global)
//   POST /api/privacy/cn                the CN privacy config, published now
//   GET  /privacy/doc?key=&lang=        a privacy document page
//   GET  /account-delete/home?params=   the delete-account page for the base64 JSON params
//   POST /account-delete/api/cancelUnregister   takes back the account's deletion
//   POST /guard/custom-verify/android   checks a passed Shumei captcha
//   POST /guard/risk/config             the game's risk config, encrypted for the game's secret
//   POST /guard/risk/record             records a watched risk target, signed with the game's secret
//   POST /sm/decdevicetoken             the device id of a Shumei device token
package com.lorlabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PrivacyGuardServer {

    /** The game's risk secret, known to the game (recordTarget's appSecret) and to this server. */
    public static final String RISK_SECRET = "ww2-risk-secret";

    /** The privacy version each region's policy is at. */
    private static final int GLOBAL_VERSION = 2, KR_VERSION = 3, JP_VERSION = 4, CN_VERSION = 2;

    static void register(HttpServer server) {
        server.createContext("/api/privacy/global", post(PrivacyGuardServer::globalPrivacy));
        server.createContext("/api/privacy/cn", post(PrivacyGuardServer::cnPrivacy));
        server.createContext("/privacy/doc", exchange -> html(exchange, "<h1>" + GameServer.query(exchange).get("key")
                + "</h1><p>lang " + GameServer.query(exchange).get("lang") + "</p>"));
        server.createContext("/account-delete/home", PrivacyGuardServer::deletePage);
        server.createContext("/account-delete/api/cancelUnregister", post(PrivacyGuardServer::cancelUnregister));
        server.createContext("/guard/custom-verify/android", post(PrivacyGuardServer::customVerify));
        server.createContext("/guard/risk/config", post(PrivacyGuardServer::riskConfig));
        server.createContext("/guard/risk/record", post(PrivacyGuardServer::riskRecord));
        server.createContext("/sm/decdevicetoken", post(PrivacyGuardServer::decDeviceToken));
    }

    interface Handler {
        JSONObject answer(Map<String, String> fields, String host) throws Exception;
    }

    /** An endpoint answering JSON from the fields of the request's query and form or JSON body. */
    static com.sun.net.httpserver.HttpHandler post(Handler handler) {
        return exchange -> {
            byte[] body;
            int status = 200;
            try {
                Map<String, String> fields = GameServer.query(exchange);
                String raw = new String(GameServer.body(exchange), StandardCharsets.UTF_8);
                if (raw.startsWith("{")) {
                    JSONObject json = new JSONObject(raw);
                    for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String name = it.next();
                        fields.put(name, json.optString(name));
                    }
                } else {
                    fields.putAll(GameServer.form(raw));
                }
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                body = handler.answer(fields, host).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            GameServer.send(exchange, status, "application/json; charset=UTF-8", body);
        };
    }

    private static void html(HttpExchange exchange, String body) throws java.io.IOException {
        GameServer.send(exchange, 200, "text/html; charset=UTF-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject doc(String host, String key, String value, String lang) throws Exception {
        return new JSONObject().put("key", key).put("value", value).put("link", host + "/privacy/doc?key=" + key + "&lang=" + lang);
    }

    /** Fields game_id, fpid, lang, version (last agreed). Allowed when that version is the region's. */
    static JSONObject globalPrivacy(Map<String, String> f, String host) throws Exception {
        if (f.getOrDefault("game_id", "").isEmpty()) {
            return fail(1, "missing game_id");
        }
        String lang = f.getOrDefault("lang", "en");
        boolean jp = lang.startsWith("ja"), kr = lang.startsWith("ko");
        int version = jp ? JP_VERSION : kr ? KR_VERSION : GLOBAL_VERSION;
        String region = jp ? "Japan" : kr ? "Korea" : "global";
        JSONObject ret = new JSONObject()
                .put("version", version)
                .put("allowed", Long.parseLong(f.getOrDefault("version", "0")) >= version)
                .put("privacy_type", jp ? 2 : 1)
                .put("privacy", new JSONArray().put(doc(host, "TERMS_OF_USE", "Terms of Use", lang))
                        .put(doc(host, "PRIVACY_POLICY", "Privacy Policy", lang)))
                .put("pop_title", "Privacy (" + region + ", version " + version + ")")
                .put("content", "Player " + f.get("fpid") + ", please read the Terms of Use and the Privacy Policy"
                        + " of game " + f.get("game_id") + " before playing.")
                .put("pop_agree", "Agree").put("pop_disagree", "Refuse").put("pop_agree_all", "Agree to all")
                .put("agree_then_confirm", "Tick every item first")
                .put("confirm_content", "Without agreeing you can't play. Exit the game?")
                .put("confirm_do", "Exit").put("confirm_cancel", "Back")
                .put("tip_message", jp ? "Payments follow the Act on Specified Commercial Transactions." : "");
        if (kr) {
            ret.put("agree", new JSONArray().put("[Required] Terms of Use").put("[Required] Collection of personal data")
                    .put("[Required] Transfer of personal data abroad"));
        }
        if (jp) {
            ret.put("payment_privacy", new JSONArray()
                    .put(doc(host, "FUND_SETTLEMENT_METHOD", "Fund Settlement Act", lang))
                    .put(doc(host, "SPECIFIED_COMMERCIAL_TRANSACTION_LAW", "Specified Commercial Transactions", lang)));
        }
        return new JSONObject().put("code", 0).put("ret", ret);
    }

    /** The CN policy at CN_VERSION, its timestamp the moment of the request. */
    static JSONObject cnPrivacy(Map<String, String> f, String host) throws Exception {
        if (f.getOrDefault("game_id", "").isEmpty()) {
            return fail(1, "missing game_id");
        }
        JSONObject ret = new JSONObject()
                .put("version", CN_VERSION)
                .put("timestamp", System.currentTimeMillis() / 1000)
                .put("content", "《隐私条款》 updated to version " + CN_VERSION + " for game " + f.get("game_id")
                        + ". Please read it and the 《用户协议》.")
                .put("sub_content", "You must agree to the 《隐私条款》 version " + CN_VERSION + " to keep playing.")
                .put("privacy", new JSONArray().put(doc(host, "PRIVACY_POLICY", "《隐私条款》", "cn"))
                        .put(doc(host, "USER_AGREEMENT", "《用户协议》", "cn")));
        return new JSONObject().put("code", 0).put("ret", ret);
    }

    /** The page shows the account of the params (base64 JSON); its button goes to /deleteAccountCallback?code=0. */
    static void deletePage(HttpExchange exchange) throws java.io.IOException {
        String params = GameServer.query(exchange).getOrDefault("params", "");
        JSONObject account;
        try {
            account = new JSONObject(new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8));
        } catch (Exception e) {
            GameServer.send(exchange, 400, "text/plain", ("bad params: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        html(exchange, "<h1>Delete account " + account.optString("fpid") + " of " + account.optString("game_name")
                + "</h1><a href=\"/deleteAccountCallback?code=0\">Delete</a>");
    }

    /** Fields fpid, token: the account's deletion is taken back. */
    static JSONObject cancelUnregister(Map<String, String> f, String host) throws Exception {
        if (f.getOrDefault("fpid", "").isEmpty() || f.getOrDefault("token", "").isEmpty()) {
            return fail(1001, "missing fpid or token");
        }
        return new JSONObject().put("code", 0).put("msg", "account " + f.get("fpid") + " of game " + f.get("game_id") + " restored");
    }

    /** A passed captcha with its request id and the app's package. */
    static JSONObject customVerify(Map<String, String> f, String host) throws Exception {
        if (!"true".equals(f.get("smCaptchPass")) || f.getOrDefault("rid", "").isEmpty()) {
            return fail(1, "captcha not passed");
        }
        if (f.getOrDefault("packageName", "").isEmpty() || f.getOrDefault("signature", "").isEmpty()) {
            return fail(2, "unsigned request");
        }
        return new JSONObject().put("code", 0).put("msg", "verified rid " + f.get("rid") + " for " + f.get("packageName"));
    }

    /**
     * The config {"enable":true,"targets":[...]} as the SDK reads it (AesUtils.decryptAndVerify): base64 of the XOR
     * with the secret of base64(key) + base64(AES-CBC of base64(config)) + base64(iv), key and iv fresh each time.
     */
    static JSONObject riskConfig(Map<String, String> f, String host) throws Exception {
        if (f.getOrDefault("game_id", "").isEmpty()) {
            return fail(1, "missing game_id");
        }
        JSONObject config = new JSONObject().put("enable", true).put("game_id", f.get("game_id"))
                .put("targets", new JSONArray().put("login").put("pay").put("chat"));
        byte[] key = new byte[16], iv = new byte[16];
        new SecureRandom().nextBytes(key);
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        Base64.Encoder b64 = Base64.getEncoder();
        String inner = b64.encodeToString(cipher.doFinal(b64.encode(config.toString().getBytes(StandardCharsets.UTF_8))));
        byte[] message = (b64.encodeToString(key) + inner + b64.encodeToString(iv)).getBytes(StandardCharsets.UTF_8);
        byte[] secret = RISK_SECRET.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < message.length; i++) {
            message[i] ^= secret[i % secret.length];
        }
        return new JSONObject().put("code", 0).put("data", b64.encodeToString(message));
    }

    /** Signed md5(values sorted by name + secret), as AesUtils.reportSign: a record id for the target. */
    static JSONObject riskRecord(Map<String, String> f, String host) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(f);
        String sign = sorted.remove("sign");
        sorted.remove("platform");
        sorted.remove("sdk_ver");
        StringBuilder sb = new StringBuilder();
        for (String value : sorted.values()) {
            sb.append(value);
        }
        if (sign == null || !GameServer.md5(sb + RISK_SECRET).equals(sign)) {
            return fail(1, "bad sign");
        }
        JSONObject data = new JSONObject().put("target", f.get("target"))
                .put("record_id", GameServer.md5(sb.toString()).substring(0, 16));
        return new JSONObject().put("code", 0).put("data", data);
    }

    /** Fields app_id, fp_device_token: the device id made from them. */
    static JSONObject decDeviceToken(Map<String, String> f, String host) throws Exception {
        if (f.getOrDefault("fp_device_token", "").isEmpty()) {
            return fail(1, "missing fp_device_token");
        }
        String id = "FP" + GameServer.md5(f.get("app_id") + "|" + f.get("fp_device_token"));
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("fp_device_id", id));
    }

    private PrivacyGuardServer() {
    }
}
