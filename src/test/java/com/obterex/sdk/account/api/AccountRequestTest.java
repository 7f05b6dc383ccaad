package com.obterex.sdk.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lorlabex.standin.AccountServer;
import com.lorlabex.standin.GameServer;
import com.lorlabex.ww2.UnityPlayerActivity;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The account requests as FPRequestHelper makes them: AES body, AUTH HMAC, encrypted answers; sessions; captcha. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        base = GameServer.start(0);
    }

    @Before
    public void init() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // the account's keys, as the game inits it
        FPInfo info = new FPInfo();
        info.AppId = AccountServer.APP_ID;
        info.AppSecret = AccountServer.APP_SECRET;
        info.ApiKey = AccountServer.API_KEY;
        info.ApiIV = AccountServer.API_IV.getBytes(StandardCharsets.UTF_8);
        info.ServerUrl = base;
        FPAccountSDK.getInstance().init(info);
    }

    @AfterClass
    public static void stop() {
        GameServer.stop();
    }

    /** FPRequestHelper's request (its AUTH signed with secret), and its answer through FPRequestHelper's decryption. */
    private static JSONObject signed(String secret, String path, Object... fields) throws Exception {
        JSONObject body = new JSONObject().put("app_id", AccountServer.APP_ID).put("device_uuid", "test-device");
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        FPInfo info = FPAccountSDK.getInstance().getFpInfo();
        String appSecret = info.AppSecret;
        info.AppSecret = secret;
        try {
            FunResponse response = FunHttpHelper.sendSync(FPRequestHelper.buildAesRequestBuilder(base + path, body).build());
            return new JSONObject(response.bodyString()).put("http", response.httpCode());
        } finally {
            info.AppSecret = appSecret;
        }
    }

    private static JSONObject post(String path, Object... fields) throws Exception {
        return signed(AccountServer.APP_SECRET, path, fields);
    }

    @Test
    public void passwordLoginRoundTripsAndItsSessionIsReusedUntilTheNextLogin() throws Exception {
        long uid = AccountServer.account("ann@example.com", "pw-1");
        JSONObject first = post("/api/password_login", "username", "ann@example.com", "password", "pw-1");
        assertEquals(0, first.getInt("code"));
        assertEquals(uid, first.getJSONObject("data").getLong("fp_uid"));
        assertEquals("an***@example.com", first.getJSONObject("data").getString("display_name"));
        String session = first.getJSONObject("data").getString("session_key");

        JSONObject again = post("/api/session_login", "session_key", session);
        assertEquals(0, again.getInt("code"));
        assertEquals(session, again.getJSONObject("data").getString("session_key"));

        String next = post("/api/password_login", "username", "ann@example.com", "password", "pw-1")
                .getJSONObject("data").getString("session_key");
        assertNotEquals(session, next);
        assertEquals(110017, post("/api/session_login", "session_key", session).getInt("code"));
        assertEquals(0, post("/api/session_login", "session_key", next).getInt("code"));
        assertEquals(110002, post("/api/session_login", "session_key", "unknown").getInt("code"));
    }

    @Test
    public void aBadAuthIsRefused() throws Exception {
        JSONObject answer = signed("not-the-app-secret", "/api/get_config", "country_code", "US");
        assertEquals(403, answer.getInt("http"));
        assertEquals(0, post("/api/get_config", "country_code", "US").getInt("code"));
    }

    @Test
    public void repeatedWrongPasswordsAskForTheCaptchaUntilItIsPassed() throws Exception {
        AccountServer.account("bob@example.com", "pw-2");
        for (int i = 0; i < 3; i++) {
            assertEquals(110004, post("/api/password_login", "username", "bob@example.com", "password", "no").getInt("code"));
        }
        assertEquals(110011, post("/api/password_login", "username", "bob@example.com", "password", "pw-2").getInt("code"));
        assertEquals(0, post("/api/behavior_verify", "verify_data", new JSONObject().put("rid", "rid-1")).getInt("code"));
        assertEquals(0, post("/api/password_login", "username", "bob@example.com", "password", "pw-2").getInt("code"));
    }
}
